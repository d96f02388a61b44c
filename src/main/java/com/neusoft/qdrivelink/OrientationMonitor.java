/*
 * Passes each angle from OrientationEventListener, unchanged, to one settable listener. Nothing
 * arrives until enable() from the base class is called.
 */
package com.neusoft.qdrivelink;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 监听手机方向变化，把传感器给出的角度交给监听者
 */
public class OrientationMonitor extends OrientationEventListener {

    private OnOrientationChangedListener listener;

    public OrientationMonitor(Context context) {
        super(context);
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (listener != null) {
            listener.onOrientationChanged(orientation);
        }
    }

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int orientation);
    }
}
