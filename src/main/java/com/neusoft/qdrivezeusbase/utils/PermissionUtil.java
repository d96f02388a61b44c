/*
 * Requests runtime permissions through RxPermissions and reports the outcome to a
 * PermissionListener. requestPermission asks for the whole set at once and sends the single
 * combined result to one of three callbacks.
 */
package com.neusoft.qdrivezeusbase.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * RxPermissions工具类
 *
 */

public class PermissionUtil {

    private static RxPermissions mRxPermissions;

    /**
     * Returns the cached field when it is set; otherwise it creates a new RxPermissions bound to
     * the given activity.
     */
    public static RxPermissions getInstance(Activity  activity){
        if(mRxPermissions != null){
            return  mRxPermissions;
        }else{
            return  new RxPermissions(activity);
        }
    }

    /**
     * The set gives one combined Permission, mapped to one callback. Granted calls okOnclick.
     * Denied with a rationale still allowed calls onRefusePermission. Denied with "don't ask
     * again" calls onRefusePermissionAndSettings.
     */
    public static void requestPermission(Activity activity, final PermissionListener permissionListener, String... strings){
        // requestEachCombined emits one Permission for the whole set. Its granted flag holds only
        // when each requested permission was granted. Its shouldShowRationale flag holds when at
        // least one denied permission can still be asked again, so the last branch is reached only
        // when every denial is final.
        PermissionUtil.getInstance(activity).requestEachCombined(strings).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) { // 用户已经同意该权限
                    permissionListener.okOnclick();
                    Log.e("wqwq", "用户已经同意该权限" + " permission.name:" + permission.name);
                } else if (permission.shouldShowRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』
                    Log.e("wqwq", "用户拒绝了该权限1，未选中『不再询问』" + "permission.name:" + permission.name);
                    permissionListener.onRefusePermission();
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    permissionListener.onRefusePermissionAndSettings();
                    Log.e("wqwq", "用户拒绝了该权限，选中『不再询问』" + "permission.name:" + permission.name);

                }
            }
        });
    }

    public interface PermissionListener{
        public void okOnclick();
        public void onRefusePermission();
        public void onRefusePermissionAndSettings();
    }

    public interface ViewPermissionListener{
        public void okOnclick(View view);
        public void onRefusePermission(View view);
    }
}
