/*
 * Maps rows of an xUtils table: only the five @Column fields are stored. appIcon, selected and
 * appType have no @Column. A bean read back from the table therefore has a null icon, is
 * unselected and has appType 0 (an app, not the add button) until it is filled in again.
 */
package com.neusoft.qdrivelink.otherapp.bean;

import android.graphics.drawable.Drawable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One app of the other-apps page. The rows of this table are the apps the user chose; the icon,
 * selection and item type live only in memory.
 */
@Table(name = "my_app_information")
public class MyAppInformationBean {
    /**
     * isId with autoGen leaves the value to the database on insert, so new beans don't set it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "appName")
    private String appName;
    @Column(name = "packageName")
    private String packageName;
    @Column(name = "versionName")
    private String versionName;
    @Column(name = "versionCode")
    private int versionCode;
    /**
     * Not stored, so the icon has to be loaded again from the package after each database read.
     */
    private Drawable appIcon;
    /**
     * Selection state of the page, kept only in memory.
     */
    private boolean selected;
    // 0 应用 1 添加按钮
    private int appType;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}
