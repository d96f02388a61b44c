/*
 * Wraps the xUtils image loader: the public methods bind a URL's image into an ImageView with a
 * chosen shape, and a private method loads an image file. Each public preset calls loadImage with
 * different flags. loadImage builds ImageOptions and forwards each library callback event straight
 * to the caller's ImageLoadCallBackInter, so the callback must not be null.
 */
package com.neusoft.qdrivezeusbase.utils.xutils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.neusoft.qdrivezeusbase.utils.myinterface.ImageLoadCallBackInter;
import com.neusoft.qdrivezeusbase.utils.myinterface.ImageLoadFileCallBackInter;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyImageLoadXUtils {
    /**
     * 加载图片文件
     */
    private static void imageLoadFile(String path, final ImageLoadFileCallBackInter callback) {
        // File loading uses centre-crop scaling and the memory cache, with no size, shape or
        // placeholders.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(true)
                .build();
        x.image().loadFile(path, imageOptions, new Callback.CacheCallback<File>() {
            @Override
            public boolean onCache(File file) {
                // The cached file is passed to the caller's callback, and false is returned to the
                // library whatever the callback does with it.
                callback.onCache(file);
                return false;
            }

            @Override
            public void onSuccess(File file) {
                callback.onSuccess(file);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                callback.onError(throwable,b);
            }

            @Override
            public void onCancelled(CancelledException e) {
                callback.onCancelled(e);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }

    /**
     * 正常
     */
    public static void loadImageNormal(ImageView iv, String url, int loadingDrawable, int failureDrawable, ImageLoadCallBackInter callback) {
        // The presets differ only in arguments: Normal uses radius 0 and no flags, Radius passes a
        // corner radius, Square sets square, Gif sets the ignore-GIF option and Circular sets
        // circular.
        loadImage(iv, url, loadingDrawable, failureDrawable, 0, false, false, false, callback);
    }

    /**
     * 圆角
     */
    public static void loadImageRadius(ImageView iv, String url, int loadingDrawable, int failureDrawable, int radius, ImageLoadCallBackInter callback) {
        loadImage(iv, url, loadingDrawable, failureDrawable, radius, false, false, false, callback);
    }

    /**
     * 正方形
     */
    public static void loadImageSquare(ImageView iv, String url, int loadingDrawable, int failureDrawable, ImageLoadCallBackInter callback) {
        loadImage(iv, url, loadingDrawable, failureDrawable, 0, false, false, true, callback);
    }

    /**
     * gif不加载
     */
    public static void loadImageGif(ImageView iv, String url, int loadingDrawable, int failureDrawable, ImageLoadCallBackInter callback) {
        loadImage(iv, url, loadingDrawable, failureDrawable, 0, true, false, false, callback);
    }

    /**
     * 圆形
     */
    public static void loadImageCircular(ImageView iv, String url, int loadingDrawable, int failureDrawable, ImageLoadCallBackInter callback) {
        loadImage(iv, url, loadingDrawable, failureDrawable, 0, false, true, false, callback);
    }

    /**
     * 通用图片加载
     */
    public static void loadImage(ImageView iv, final String url, int loadingDrawable, int failureDrawable, int radius, boolean gif, boolean circular, boolean square, final ImageLoadCallBackInter callback) {
        // The target size comes from the view's current width and height, which are 0 before the
        // view has been laid out. Placeholders are drawable resource ids, and gif set to true
        // means GIF images are ignored.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(iv.getWidth(),iv.getHeight())
                .setRadius(radius)
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(loadingDrawable)
                .setFailureDrawableId(failureDrawable)
                .setUseMemCache(true)
                .setIgnoreGif(gif)//过滤GIF格式
                .setCircular(circular)//圆形
                .setSquare(square)//正方形
                .build();
        // bind attaches the result to iv; only success, cancel, error and finish are forwarded
        // here, with no cache event.
        x.image().bind(iv, url, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                callback.onSuccess(drawable);
            }

            @Override
            public void onCancelled(CancelledException e) {
                callback.onCancelled(e);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                callback.onError(throwable,b);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }
}
