/*
 * Reports a package as installed when PackageManager returns its application info, and as not
 * installed when that lookup throws NameNotFoundException.
 */
package com.neusoft.qdrivelink.mapnavi;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
