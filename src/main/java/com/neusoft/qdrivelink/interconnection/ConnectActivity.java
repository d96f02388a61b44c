/*
 * Entry activity for mirroring that configures the session notification, starts the DLinkNotifyL
 * service, asks for runtime permissions and then opens MainActivity. Permission callbacks set
 * permissionGranted, and launchMainIfGranted checks it both right after a grant and whenever
 * refreshState runs. A refused request adds dialogs to the window that retry, send the user to
 * system settings, or finish the activity. When stopMirror runs and autoLinkEnabled is still true,
 * the activity closes itself.
 */
package com.neusoft.qdrivelink.interconnection;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.neu.ssp.mirror.screencap.utils.NotificationHelper;
import com.neusoft.interconnection.MirrorActivity;
import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.utils.PermissionSettingsUtil;
import com.neusoft.qdrivezeusbase.utils.PermissionUtil;
import com.neusoft.qdrivezeusbase.view.customview.CustomDialog;

public class ConnectActivity extends MirrorActivity {

    public static final String LOG_TAG = "conn==alex:";
    /**
     * Set only by the permission callbacks; until it is true, launchMainIfGranted does nothing, so
     * an early refreshState has no effect.
     */
    private boolean permissionGranted = false;
    private Intent serviceIntent;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(LOG_TAG, "ConnectActivity onCreate()");
        // Set on every creation; stopMirror reads autoLinkEnabled to decide whether to finish.
        AppConstants.autoLinkEnabled = true;
        MyApplication.isFirstLaunch = true;
        // Any exception while configuring the notification is swallowed, so the permission request
        // below still runs.
        try {
            MirrorSdk.setSessionInfo(AppConstants.NOTIFICATION_ID, AppConstants.NOTIFICATION_CHANNEL_ID, AppConstants.NOTIFICATION_CHANNEL_NAME);
            NotificationHelper.configure(R.layout.layout_notification_link, this, DTLinkNotificationReceiver.class.getName(),
                    DTLinkNotificationReceiver.WIFI_LINK_STOP, R.id.btn_link, R.id.tv_notifi_content, R.mipmap.ic_launcher_round);
        } catch (Exception e) {
        }
        requestPermissions();
        try {
            // Session info is set again in its own try block, so this call and the service start
            // still run even if the block above threw.
            MirrorSdk.setSessionInfo(AppConstants.NOTIFICATION_ID, AppConstants.NOTIFICATION_CHANNEL_ID, AppConstants.NOTIFICATION_CHANNEL_NAME);
            serviceIntent = new Intent(this, DLinkNotifyL.class);
            startService(serviceIntent);
        } catch (Exception e) {
        }
    }

    private void requestPermissions() {
        // Below API 23 there are no runtime permissions, so the else branch treats them as
        // granted.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = AppConstants.PERMISSIONS_BASIC;
            // Permission set by API level: 23 to 30 keep the basic set, 31 and 32 use the
            // Bluetooth set, 33 and up use the nearby-Wi-Fi set when the application's API-33
            // check returns true and the Android 13 set otherwise; for example API 32 picks
            // PERMISSIONS_BLUETOOTH.
            if (Build.VERSION.SDK_INT >= 31 && Build.VERSION.SDK_INT < 33) {
                permissions = AppConstants.PERMISSIONS_BLUETOOTH;
            } else if (Build.VERSION.SDK_INT >= 33) {
                permissions = MyApplication.getInstance().isHuaweiApi33Plus() ? AppConstants.PERMISSIONS_NEARBY_WIFI : AppConstants.PERMISSIONS_ANDROID_13;
            }
            PermissionUtil.requestPermission(this, new PermissionUtil.PermissionListener() {
                @Override
                public void okOnclick() {
                    permissionGranted = true;
                    launchMainIfGranted();
                }

                @Override
                public void onRefusePermission() {
                    // The dialog is added straight into the window's decor view rather than shown
                    // as its own window, so it stays until removed from that view by hand.
                    final CustomDialog rationaleDialog = new CustomDialog(ConnectActivity.this);
                    rationaleDialog.setTitle(getString(R.string.text_permission_check_fail));
                    rationaleDialog.setConfirmText(getString(R.string.text_permission_confirm));
                    rationaleDialog.setCancelText(getString(R.string.text_permission_cancel));
                    rationaleDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                        @Override
                        public void onConfirm() {
                            // Requests again before removing this dialog; a second refusal adds
                            // another rationale dialog.
                            requestPermissions();
                            ((ViewGroup) getWindow().getDecorView()).removeView(rationaleDialog);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    ((ViewGroup) getWindow().getDecorView()).addView(rationaleDialog);
                }

                @Override
                public void onRefusePermissionAndSettings() {
                    // Refusal case that routes the user to the system settings page through
                    // PermissionSettingsUtil.
                    final CustomDialog settingsDialog = new CustomDialog(ConnectActivity.this);
                    settingsDialog.setTitle(getString(R.string.permission_set_title));
                    settingsDialog.setConfirmText(getString(R.string.permission_set));
                    settingsDialog.setCancelText(getString(R.string.text_permission_cancel));
                    settingsDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                        @Override
                        public void onConfirm() {
                            ((ViewGroup) getWindow().getDecorView()).removeView(settingsDialog);
                            PermissionSettingsUtil.getInstance(ConnectActivity.this).GoToSetting();

                            // After leaving for settings a recheck dialog is added, so on return
                            // the user can confirm to request the permissions again or cancel to
                            // finish.
                            final CustomDialog recheckDialog = new CustomDialog(ConnectActivity.this);
                            recheckDialog.setTitle(getString(R.string.text_permission_recheck));
                            recheckDialog.setConfirmText(getString(R.string.text_permission_confirm));
                            recheckDialog.setCancelText(getString(R.string.text_permission_cancel));
                            recheckDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                                @Override
                                public void onConfirm() {
                                    ((ViewGroup) getWindow().getDecorView()).removeView(recheckDialog);
                                    requestPermissions();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                            ((ViewGroup) getWindow().getDecorView()).addView(recheckDialog);

                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    ((ViewGroup) getWindow().getDecorView()).addView(settingsDialog);
                }
            }, permissions);
        } else {
            // Posted with a 1 ms delay instead of called directly, so the launch runs on the main
            // looper only after onCreate has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    permissionGranted = true;
                    launchMainIfGranted();
                }
            }, 1L);
        }
    }

    private void launchMainIfGranted() {
        if (permissionGranted) {
            // Each call issues a new start request, so every refreshState after a grant asks for
            // MainActivity again.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(LOG_TAG, "ConnectActivity onActivityResult()");
        // Every result is passed on to the base class's screen-capture handler, whatever the
        // request code.
        onScreenCaptureResult(requestCode, resultCode, data);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    public void stopMirror() {
        super.stopMirror();
        Log.e(LOG_TAG, "ConnectActivity destroyMirrorActivity()");
        // onCreate sets the flag true; the activity finishes here only while it stays true.
        if (AppConstants.autoLinkEnabled) {
            finish();
        }
    }

    @Override
    public void refreshState() {
        super.refreshState();
        Log.e(LOG_TAG, "ConnectActivity resumeMirrorActivity()");
        // Each refresh retries the launch, which has no effect until permissions are granted.
        launchMainIfGranted();
    }
}
