package com.neusoft.interconnection.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams of the open link, shared by the link helpers that open them and the link manager that
 * reads and writes them: the USB accessory pair and the Wi-Fi socket pair.
 */
public class ConnConstant {
    public static FileInputStream connFileInputStream;
    public static FileOutputStream connFileOutputStream;
    public static InputStream wifiInputStream;
    public static OutputStream wifiOutputStream;

    /** Screen capture may be requested (set while the capture service is bound). */
    public static boolean captureActive = false;

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
