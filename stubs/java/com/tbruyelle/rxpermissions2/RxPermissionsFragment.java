/*
 * Sends the system request for the ungranted permissions and answers the one waiting emitter once
 * with a single Permission named after the whole set.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import io.reactivex.ObservableEmitter;

/**
 * Stand-in for RxPermissions' headless fragment: sends the system's permission request and turns
 * the answer into one combined Permission.
 */
public class RxPermissionsFragment extends Fragment {
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    private String[] mAllPermissions;
    private ObservableEmitter<Permission> mEmitter;

    void request(String[] unrequested, String[] allPermissions, ObservableEmitter<Permission> emitter) {
        mAllPermissions = allPermissions;
        mEmitter = emitter;
        requestPermissions(unrequested, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_CODE || mEmitter == null)
            return;
        boolean granted = grantResults.length == permissions.length;
        boolean shouldShowRationale = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                shouldShowRationale |= getActivity().shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        ObservableEmitter<Permission> emitter = mEmitter;
        mEmitter = null;
        emitter.onNext(new Permission(TextUtils.join(", ", mAllPermissions), granted, shouldShowRationale));
        emitter.onComplete();
    }
}
