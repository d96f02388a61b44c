package com.neu.ssp.mirror.screencap.utils;

import android.util.Log;

/**
 * Debug log of the screen capture code, switched on and off by the app's log setting.
 */
public class LogUtil2 {
    private static final String TAG = "LogUtil2";
    private static boolean enabled = true;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void log(String msg) {
        d(msg);
    }
}
