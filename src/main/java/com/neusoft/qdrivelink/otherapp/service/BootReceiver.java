/*
 * Turns package install and removal broadcasts into MyAppInformationBean objects and passes them
 * to an optional PackageChangeListener. For an installed package it queries the application's
 * PackageManager to fill in name, package, version and icon. For a removed package the bean
 * carries only the package name. With no listener set, events are only logged.
 */
package com.neusoft.qdrivelink.otherapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;
import com.neusoft.qdrivezeusbase.utils.LogUtils;

public class BootReceiver extends BroadcastReceiver {

    private PackageChangeListener listener = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
            //安装程序的包名
            String packageName = intent.getData().getSchemeSpecificPart();
            try {
                // Flags 0 requests only the basic package info, which is all the bean needs.
                PackageInfo packageInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(packageName,0);
                MyAppInformationBean info = new MyAppInformationBean();
                info.setAppName(packageInfo.applicationInfo.loadLabel(MyApplication.getInstance().getPackageManager()).toString());
                info.setPackageName(packageInfo.packageName);
                info.setVersionName(packageInfo.versionName);
                info.setVersionCode(packageInfo.versionCode);
                info.setAppIcon(packageInfo.applicationInfo.loadIcon(MyApplication.getInstance().getPackageManager()));
                if (listener != null){
                    listener.onPackageAdded(info);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            LogUtils.d("Intent.ACTION_PACKAGE_ADDED");
        }else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")){
            //卸载程序的包名
            String packageName = intent.getData().getSchemeSpecificPart();
            MyAppInformationBean info = new MyAppInformationBean();
            // Only the name is filled in; the other bean fields stay at their defaults for
            // removals.
            info.setPackageName(packageName);
            if (listener != null){
                listener.onPackageRemoved(info);
            }
            LogUtils.d("Intent.ACTION_PACKAGE_REMOVED");
        }
    }

    public void setListener(PackageChangeListener listener) {
        this.listener = listener;
    }

    public interface PackageChangeListener{
        void onPackageAdded(MyAppInformationBean info);
        void onPackageRemoved(MyAppInformationBean info);
    }
}
