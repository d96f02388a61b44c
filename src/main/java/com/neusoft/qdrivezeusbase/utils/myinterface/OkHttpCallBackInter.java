package com.neusoft.qdrivezeusbase.utils.myinterface;

import java.util.HashMap;

/**
 * OKHttp的返回回调
 */

public interface OkHttpCallBackInter {
    /**
     * 当请求成功的回调
     */
    void requestSuccess(HashMap hashMap);

    /**
     * 当请求失败的回调
     */
    void requestFail(int failCode);
}
