package com.neusoft.qdrivezeusbase.utils.myinterface;

import java.io.File;

import okhttp3.Request;

/**
 * 返回文件的回调
 */

public interface FileCallBackInter {

    /**
     * 在请求之前的执行
     */
    void onBefore(Request request, int id);

    /**
     * 正在运行中
     */
    void inProgress(long current, long total, int id);

    /**
     * 当回调成功的回调
     */
    void onResponse(File file, int id);

    /**
     * 当回调失败的回调
     */
    void onError(int id);
}
