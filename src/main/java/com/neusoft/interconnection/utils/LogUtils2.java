package com.neusoft.interconnection.utils;

import android.util.Log;

/**
 * Debug log of the link SDK, switched on and off by the app's log setting.
 */
public class LogUtils2 {
    private static final String TAG = "LogUtils2";
    private static boolean enabled = true;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg) {
        log(msg);
    }

    public static void print(String msg) {
        log(msg);
    }
}
