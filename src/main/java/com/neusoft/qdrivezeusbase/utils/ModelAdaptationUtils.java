/*
 * Opens a device maker's auto-start settings screen, choosing the target activity from the
 * Build.BRAND string.
 */
package com.neusoft.qdrivezeusbase.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ModelAdaptationUtils {

    public static void associationStart(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK lets the launch work from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = null;
            String brand = Build.BRAND;
            LogUtils.e("launchIt xyz brand=== " + brand);

            // Matching is a case-sensitive substring test. For any other brand the component stays
            // null, and any launch failure is caught and printed.
            if (brand.contains("nubia")) {
                componentName = new ComponentName("cn.nubia.security2", "cn.nubia.security.appmanage.selfstart.ui.SelfStartActivity");
            } else if (brand.contains("vivo")) {
                componentName = new ComponentName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivityRom30");
            }
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ModelAdaptationUtils() {
    }

}
