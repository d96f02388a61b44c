/*
 * Splash screen that requests runtime permissions chosen by API level and opens MainActivity no
 * sooner than two seconds after onCreate. When permission is refused, it adds dialogs to the decor
 * view that retry the request or finish. A further path opens system settings and then offers a
 * recheck dialog. A launch that only brings an existing task to the front finishes at once. Menu
 * and back keys are swallowed, and volume keys adjust the music stream.
 */
package com.neusoft.qdrivelink;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.neusoft.qdrivezeusbase.utils.PermissionSettingsUtil;
import com.neusoft.qdrivezeusbase.utils.PermissionUtil;
import com.neusoft.qdrivezeusbase.view.BaseActivity;
import com.neusoft.qdrivezeusbase.view.customview.CustomDialog;

public class SplashActivity extends BaseActivity {

    /**
     * Minimum time, in milliseconds, the splash stays on screen, measured from startTime.
     */
    private static final int SPLASH_DELAY_MS = 2000;
    /**
     * Set in onCreate just before permissions are requested and used to compute the remaining
     * delay.
     */
    private long startTime = 0L;

    private void requestStartupPermissions() {
        // The permission set depends on API level. Below 23 nothing is requested. Levels 23 to 30
        // use the basic set, and 31 to 32 the Bluetooth set. At 33 and above the nearby-Wi-Fi set
        // is used for Huawei and the Android 13 set otherwise.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 23) {
            String[] requiredPermissions = AppConstants.PERMISSIONS_BASIC;
            if (sdkInt >= 31 && sdkInt < 33) {
                requiredPermissions = AppConstants.PERMISSIONS_BLUETOOTH;
            } else if (sdkInt >= 33) {
                requiredPermissions = MyApplication.getInstance().isHuaweiApi33Plus()
                        ? AppConstants.PERMISSIONS_NEARBY_WIFI
                        : AppConstants.PERMISSIONS_ANDROID_13;
            }

            PermissionUtil.requestPermission(this, new PermissionUtil.PermissionListener() {
                @Override
                public void okOnclick() {
                    // If permissions are granted after 500 ms, the main screen opens after another
                    // 1500 ms. After 2500 ms, it opens at once.
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed >= SPLASH_DELAY_MS) {
                        goToMainActivity();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToMainActivity();
                            }
                        }, SPLASH_DELAY_MS - elapsed);
                    }
                }

                @Override
                public void onRefusePermission() {
                    CustomDialog firstDialog = new CustomDialog(SplashActivity.this);
                    firstDialog.setTitle(getString(R.string.text_permission_check_fail));
                    firstDialog.setConfirmText(getString(R.string.text_permission_confirm));
                    firstDialog.setCancelText(getString(R.string.text_permission_cancel));
                    firstDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                        @Override
                        public void onConfirm() {
                            // Requesting again before the dialog is removed keeps the two steps in
                            // this order. Cancel closes the splash.
                            requestStartupPermissions();
                            ((ViewGroup) getWindow().getDecorView()).removeView(firstDialog);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    ((ViewGroup) getWindow().getDecorView()).addView(firstDialog);
                }

                @Override
                public void onRefusePermissionAndSettings() {
                    CustomDialog settingsDialog = new CustomDialog(SplashActivity.this);
                    settingsDialog.setTitle(getString(R.string.permission_set_title));
                    settingsDialog.setConfirmText(getString(R.string.permission_set));
                    settingsDialog.setCancelText(getString(R.string.text_permission_cancel));
                    settingsDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                        @Override
                        public void onConfirm() {
                            ((ViewGroup) getWindow().getDecorView()).removeView(settingsDialog);
                            // The settings dialog is removed first, then settings are opened. A
                            // recheck dialog is added so the user can request again after
                            // returning, or cancel to finish.
                            PermissionSettingsUtil.getInstance(SplashActivity.this).GoToSetting();

                            CustomDialog recheckDialog = new CustomDialog(SplashActivity.this);
                            recheckDialog.setTitle(getString(R.string.text_permission_recheck));
                            recheckDialog.setConfirmText(getString(R.string.text_permission_confirm));
                            recheckDialog.setCancelText(getString(R.string.text_permission_cancel));
                            recheckDialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
                                @Override
                                public void onConfirm() {
                                    ((ViewGroup) getWindow().getDecorView()).removeView(recheckDialog);
                                    requestStartupPermissions();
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
            }, requiredPermissions);
        } else {
            // Below API 23 no permissions are needed. The delay is 2000 ms minus the time since
            // onCreate, which is close to zero here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMainActivity();
                }
            }, SPLASH_DELAY_MS - (System.currentTimeMillis() - startTime));
        }
    }

    private void goToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() after startActivity removes the splash from the back stack. The fade transition
        // is applied after both calls.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The window type is set before super.onCreate.
        getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        super.onCreate(savedInstanceState);
        // When an existing task is only brought to the front, the splash closes without showing or
        // requesting anything again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        startTime = System.currentTimeMillis();
        requestStartupPermissions();
    }
    /**
     * Returning true consumes the key, so menu and back do nothing here. Volume keys change the
     * music stream and show the system volume UI.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
