/*
 * Each getInstance call wraps the given Activity in a new helper. GoToSetting then starts the
 * system's application-details screen for that activity's package.
 */
package com.neusoft.qdrivezeusbase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings, where refused permissions can be granted.
 */
public class PermissionSettingsUtil {
    private final Activity activity;

    private PermissionSettingsUtil(Activity activity) {
        this.activity = activity;
    }

    public static PermissionSettingsUtil getInstance(Activity activity) {
        return new PermissionSettingsUtil(activity);
    }

    public void GoToSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The data URI, such as package:com.example.app, picks whose details page opens.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
