package com.neu.ssp.mirror.screencap.viewhelper.view;

import android.view.View;

import com.neu.ssp.mirror.screencap.viewhelper.view.animation.ViewTransformAnimation;

/**
 * Scales a view: with View's own properties from API 11, else through ViewTransformAnimation.
 */
public final class ViewTransforms {

    private ViewTransforms() {
    }

    public static void setScaleX(View view, float scaleX) {
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getOrCreate(view).setScaleX(scaleX);
        } else {
            view.setScaleX(scaleX);
        }
    }

    public static void setScaleY(View view, float scaleY) {
        if (ViewTransformAnimation.isLegacySdk) {
            ViewTransformAnimation.getOrCreate(view).setScaleY(scaleY);
        } else {
            view.setScaleY(scaleY);
        }
    }
}
