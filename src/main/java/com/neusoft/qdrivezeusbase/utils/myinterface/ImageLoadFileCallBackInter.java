package com.neusoft.qdrivezeusbase.utils.myinterface;

import java.io.File;

import org.xutils.common.Callback;

/**
 * 图片加载返回的文件
 */

public interface ImageLoadFileCallBackInter {
    // 下载成功
    void onSuccess(File file);

    // 当有cache时
    boolean onCache(File result);

    // 当加载失败了
    void onError(Throwable ex, boolean isOnCallback);

    // 取消了
    void onCancelled(Callback.CancelledException cex);

    // 请求结束了，无论成功还是失败
    void onFinished();
}
