package com.neusoft.qdrivezeusbase.utils;

import android.util.Log;

/**
 * Log wrapper of the base library. One global switch turns every call on or off.
 */
public class LogUtils {
    private static final String TAG = "QDriveZeusBase";
    private static boolean enabled = false;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void e(String msg) {
        if (enabled)
            Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (enabled)
            Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (enabled)
            Log.i(TAG, String.valueOf(msg));
    }
}
