/*
 * No-argument callback; NotificationHelper holds one through setCallback and getCallback.
 */
package com.neu.ssp.mirror.screencap.utils;

public interface OnFinishListener {
    void onFinished();
}
