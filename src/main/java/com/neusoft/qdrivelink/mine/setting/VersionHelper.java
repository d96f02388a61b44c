/*
 * Passes the context to UpdateUtils.getVersionName and returns its result unchanged.
 */
package com.neusoft.qdrivelink.mine.setting;

import android.content.Context;

import com.neusoft.qdrivelink.upgrade.update.UpdateUtils;

/**
 * 设置页显示的版本号
 */
public class VersionHelper {

    public static String getVersionText(Context context) {
        return UpdateUtils.getVersionName(context);
    }
}
