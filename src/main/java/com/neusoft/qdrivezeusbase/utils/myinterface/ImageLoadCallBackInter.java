package com.neusoft.qdrivezeusbase.utils.myinterface;

import android.graphics.drawable.Drawable;

import org.xutils.common.Callback;

/**
 * 图片加载返回的Drawable
 */

public interface ImageLoadCallBackInter {
    //下载成功
    void onSuccess(Drawable drawable);

    //当加载失败了
    void onError(Throwable ex, boolean isOnCallback);

    //取消了
    void onCancelled(Callback.CancelledException cex);

    //请求结束了，无论成功还是失败
    void onFinished();
}
