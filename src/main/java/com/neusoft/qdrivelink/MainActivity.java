/*
 * Hosts the main page, starts screen capture and the Wi-Fi link through
 * WifiInterconnectionManager, binds the music and phone services, and checks whether the car-side
 * link app needs downloading. Work reaches the main thread through the static mainHandler.
 * checkLinkAppUpdate compares a locally stored package's MD5 with the server record and posts
 * message 258. The handler then shows a dialog whose confirm button calls downloadLinkApp, which
 * stores the package name, version, size and check value under car-type keys for the next check.
 * When MirrorSdk.getStatus() is -1 the page is laid out and sized locally; otherwise views are
 * handed to the interconnection manager. Static fields (parentLayout, screenWidth, screenHeight,
 * mainHandler) are shared by the receivers, the handler and the focus callback.
 */
package com.neusoft.qdrivelink;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import call.CallStateCallback;

import com.neu.ssp.mirror.screencap.utils.BitmapUtils;
import com.neu.ssp.mirror.screencap.utils.LogUtil2;
import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;
import com.neusoft.qdrivelink.interconnection.ConnectActivity;
import com.neusoft.qdrivelink.interconnection.DLinkNotifyL;
import com.neusoft.qdrivelink.interconnection.UsageAccessHelper;
import com.neusoft.qdrivelink.interconnection.UsageAccessListener;
import com.neusoft.qdrivelink.listener.LanguageChangeListener;
import com.neusoft.qdrivelink.mainpage.MainPageView;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.service.MusicPlayService;
import com.neusoft.qdrivelink.phone.service.PhoneService;
import com.neusoft.qdrivelink.receiver.ScreenStateMonitor;
import com.neusoft.qdrivelink.upgrade.CustomPushLinkPackageToCar;
import com.neusoft.qdrivelink.upgrade.bean.UpGradeBean;
import com.neusoft.qdrivelink.upgrade.update.MD5Generator;
import com.neusoft.qdrivelink.upgrade.update.UpdateUtils;
import com.neusoft.qdrivelink.upgrade.updateinterface.CheckLinkAppResultCallBack;
import com.neusoft.qdrivelink.upgrade.updateinterface.UpGradeLinkCallBack;
import com.neusoft.qdrivelink.wifilink.CustomAccessDialog;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import com.neusoft.qdrivezeusbase.utils.myinterface.FileCallBackInter;
import com.neusoft.qdrivezeusbase.utils.okhttp.OkHttpUtils;
import com.neusoft.qdrivezeusbase.view.BaseActivity;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.qdrivezeusbase.view.customview.CustomDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements LanguageChangeListener so that MyApplication, after registerActivity adds it, can
 * trigger a full rebuild of the main page through languageChange.
 */
public class MainActivity extends BaseActivity implements LanguageChangeListener {

    /**
     * Assigned in initViews from cl_parent; the update receiver, handler message 1 and
     * onWindowFocusChanged read it to size the capture and the main view.
     */
    public static ConstraintLayout parentLayout;
    /**
     * Broadcast action that UpdateUiReceiver answers by resizing the capture to screenWidth by
     * screenHeight and resuming the main view.
     */
    public static final String UPDATE_UI_ACTION = "com.neusoft.qdrive.updateUI.ACTION";
    /**
     * Replaced by a new dialog each time handler message 260 arrives with arg1 equal to 0.
     */
    public static CustomPushLinkPackageToCar pushLinkDialog = null;
    public UpdateUiReceiver updateUiReceiver;
    /**
     * Built in onCreate with a HandlerListener; because onCreate runs on the main thread, the
     * Handler binds to the main looper, so posted messages and runnables run there.
     */
    public static Handler mainHandler;
    private WindowManager windowManager;
    /**
     * Written by updateMainViewSize (real display size) and by onWindowFocusChanged (parentLayout
     * size, or 0 if reading it throws); read when setting the capture size.
     */
    private static int screenWidth;
    private static int screenHeight;
    private DisplayManager displayManager;
    /**
     * Only one timer is kept; startOrientationTimer cancels any earlier timer and task before
     * scheduling new ones.
     */
    private Timer orientationTimer;
    private TimerTask orientationTimerTask;


    /**
     * Listener handed to the phone binder; on state 866 it resumes screen capture, but only while
     * the app is not in the foreground.
     */
    private final CallStateCallback connectionCallback = new CallStateCallback() {
        @Override
        public void onStateChanged(int state) {
            if (state == 866) {
                if (!BitmapUtils.isAppInForeground(MainActivity.this)) {
                    WifiInterconnectionManager.getInstance(MainActivity.this).resumeScreenCapture();
                }
            }
        }

        @Override
        public void onStateReset() {

        }
    };

    /**
     * Once bound, hands connectionCallback to PhoneService as its secondary listener so phone
     * state changes can resume capture.
     */
    private ServiceConnection phoneServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder returned by PhoneService must be a PhoneBinder, or this cast throws
            // ClassCastException.
            phoneBinder = (PhoneService.PhoneBinder) service;
            phoneBinder.setSecondaryListener(connectionCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is cleared before the reference is dropped, so the service no longer
            // calls back into this activity.
            phoneBinder.setSecondaryListener(null);
            phoneBinder = null;
        }
    };
    private PhoneService.PhoneBinder phoneBinder;
    private UpGradeBean upGradeBean = null;
    private UsageAccessHelper linkManager = null;
    /**
     * Time of the latest onMainViewReady call. The 8 second delayed rebuild compares against it,
     * so only the rebuild scheduled by the most recent call goes ahead.
     */
    private volatile long lastViewTime = 0;
    private ScreenStateMonitor screenStateReceiver = null;
    /**
     * A single worker thread, so bitrate changes from screen events run off the main thread one at
     * a time, in the order they arrive.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS (sent, among other cases, when the home key is
     * pressed) and only logs the link status.
     */
    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("textwang", "homeReceiver onReceive action:" + action);
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                Log.e("textwang", "homeReceiver onReceive back phone home currentLinkMode:" + MirrorSdk.getStatus());
            }
        }
    };
    /**
     * Time of the last back press that was not consumed by a dialog or page; onKeyDown uses it as
     * the 2 second double-press window.
     */
    private long lastBackPressTime = 0;

    private void registerHomeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, intentFilter);
    }

    /**
     * Reports through callBack: 0 when a download is needed, 1 when it is not, when factory or car
     * type is empty, or when the server returns 1, and 2 for any other server result. With mode 2
     * a needed download also raises the download dialog.
     */
    public static void checkLinkAppUpdate(Context context, String val, String val2, int mode, CheckLinkAppResultCallBack callBack) {
        Log.e("testwang", "last save factoryName:" + val + ",save carType:" + val2);
        if (!TextUtils.isEmpty(val) && !TextUtils.isEmpty(val2)) {
            // Example: a storage path "/p", factory "F" and car "C" give downLoadPath
            // "/p/linkCar/F/C", and the package file is that folder plus the name stored under key
            // "CPackageName".
            String path = UpdateUtils.getInstance(context).CheckSaveLocalPath(context);
            Log.e("testwang", "current factoryName carType:path:" + path);
            String factoryName = val;
            String carType = val2;
            String downLoadPath = path + File.separator + "linkCar" + File.separator + factoryName + File.separator + carType;
            // The "<carType>PackageName" key is written by downloadLinkApp after a successful
            // download. Before that the name is empty and the path points at the folder itself.
            Object linkPackageName = SharedPreferencesUtils.getParam(context, carType + "PackageName", "");
            String packagePath = downLoadPath + File.separator + linkPackageName;
            File packagefile = new File(packagePath);
            // The callback may run off the main thread; mode 2 therefore only posts message 258 to
            // mainHandler, which shows the dialog on the main looper.
            UpdateUtils.getInstance(context).checkLinkAppOrListVersion(AppConstants.linkCount, factoryName, carType, new UpGradeLinkCallBack() {
                @Override
                public void linkUpGradeBean(int isSuccess, UpGradeBean bean) {
                    Log.e("testwang", "checkLinkAppOrListVersion isSuccess:" + isSuccess);
                    // isSuccess 0 means the server returned a record, so the local package is
                    // checked against it.
                    if (isSuccess == 0) {
                        // Starts at 1, so a missing file, an empty MD5 on either side, a mismatch
                        // or an exception while hashing all lead to a download.
                        int isNeedDown = 1;
                        if (packagefile.exists()) {
                            Log.e("testwang", "true true true");
                            try {
                                String md5Check = MD5Generator.getMD5EncryptedFile(packagePath);
                                // The package counts as current only when its computed MD5 is
                                // non-empty and equals the server's apk_check value exactly.
                                if ("".equals(md5Check) || "".equals(bean.getApk_check()) || !bean.getApk_check().equals(md5Check)) {
                                    isNeedDown = 1;
                                } else {
                                    isNeedDown = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("testwang", "false false false");
                        }
                        // callBack is told 0 before message 258 is posted, so callers learn the
                        // result whether or not the dialog is shown.
                        if (isNeedDown != 0) {
                            callBack.checkLinkAppResult(0);
                            if (mode == 2) {//update link app
                                // The bundle carries everything showUpgradeDetailDialog and
                                // downloadLinkApp need, because the dialog is built later on the
                                // main thread from this message alone.
                                Message msg1 = new Message();
                                Bundle b = new Bundle();
                                b.putString("linkUrl", bean.getUrl());
                                b.putString("packagetName", bean.getPackageName());
                                b.putString("currVersion", bean.getVersion());
                                b.putString("linkSize", bean.getSize());
                                b.putString("downloadPath", downLoadPath);
                                b.putString("carType", carType);
                                b.putString("factoryName", factoryName);
                                b.putString("linkCheck", bean.getApk_check());
                                msg1.what = 258;
                                msg1.setData(b);
                                mainHandler.sendMessage(msg1);
                            }
                        } else {//no need to update dlink app
                            callBack.checkLinkAppResult(1);
                        }
                    } else if (isSuccess == 1) {
                        callBack.checkLinkAppResult(1);
                    } else {
                        callBack.checkLinkAppResult(2);
                    }
                }
            });
        } else {
            // With no stored factory or car type, the check ends here without any network request.
            callBack.checkLinkAppResult(1);
        }
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on. The 10 second timeout
     * caps how long it can be held, and the lock is released right after acquiring.
     */
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
        wakeLock.acquire(10 * 1000L);
        wakeLock.release();
    }

    /**
     * Takes the size from getRealSize, which includes system decoration areas, and stores it in
     * the static fields. It resizes the main view only when the main view exists and
     * MirrorSdk.getStatus() is -1.
     */
    public static void updateMainViewSize(int width, int height, int rotation, Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        Point screenSize = new Point();
        wm.getDefaultDisplay().getRealSize(screenSize);
        Log.e("wqwqwq", "getAppScreen width:" + screenSize.x + ",height:" + screenSize.y);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        if (Construct.getMainView() != null && MirrorSdk.getStatus() == -1) {
            ViewGroup.LayoutParams layoutParams = Construct.getMainView().getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            Construct.getMainView().setLayoutParams(layoutParams);
        }
    }

    /**
     * The capture is given the main view, so onCreate must call setMainView before this.
     * Orientation 2 is set before capture and the Wi-Fi connection start.
     */
    private void initViews() {
        parentLayout = (ConstraintLayout) findViewById(R.id.cl_parent);
        WifiInterconnectionManager.getInstance(this).setOrientation(2);
        WifiInterconnectionManager.getInstance(this).startScreenCapture(MainActivity.class, (ViewGroup) Construct.getMainView());
        WifiInterconnectionManager.getInstance(this).startWifiConnectionWithMode(this, true);
    }

    /**
     * Both bindings use BIND_AUTO_CREATE, so the services are created if needed. Their binders
     * arrive later in the ServiceConnection callbacks, not in this call.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void bindServices() {
        Intent musicIntent = new Intent(this, MusicPlayService.class);
        this.bindService(musicIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);
        Intent phoneIntent = new Intent(this, PhoneService.class);
        this.bindService(phoneIntent, phoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registers a fresh UpdateUiReceiver for UPDATE_UI_ACTION and keeps it in updateUiReceiver.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_UI_ACTION);
        updateUiReceiver = new UpdateUiReceiver();
        registerReceiver(updateUiReceiver, intentFilter);
    }

    /**
     * Does the same resize-and-resume work as handler message 1, but is started by a broadcast.
     */
    private class UpdateUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("textwang", "UpdateUIBroadcastReceiver intent.getAction:" + intent.getAction());
            if (UPDATE_UI_ACTION.equals(intent.getAction())) {
                WifiInterconnectionManager.getInstance(MainActivity.this).setCaptureSize(parentLayout, screenWidth, screenHeight);
                BaseLayoutView baseLayoutView = (BaseLayoutView) Construct.getMainView();
                if (baseLayoutView != null) {
                    baseLayoutView.viewResume();
                    Log.e("onReceive", "onReceive notifyChangeLayout baseLayoutView != null end MyApplication:" + MyApplication.layoutRefreshPending);
                }
            }
        }
    }

    /**
     * Builds the app upgrade prompt. Confirm downloads the new package; cancel falls through to
     * checking the car-side link app.
     */
    private void showUpgradeDialog(Context c, UpGradeBean upGradeBean) {
        UpGradeBean bean = upGradeBean;
        CustomDialog dialog = new CustomDialog(c);
        // The size string is read as bytes and shown in MB to two decimals; for example "5242880"
        // gives 5242880/1024/1024 = "5.00M". A non-numeric size makes Float.parseFloat throw
        // NumberFormatException.
        dialog.setTitle(c.getResources().getString(R.string.textupdate01) + bean.getVersion() +
                c.getResources().getString(R.string.textupdate02) + "\n" +
                c.getResources().getString(R.string.textupdate03) +
                String.format("%1.2f", Float.parseFloat(bean.getSize()) / 1024 / 1024) + "M");
        dialog.setCancelText(c.getResources().getString(R.string.btnnoupdate));
        dialog.setConfirmText(c.getResources().getString(R.string.btnupdate));
        dialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
            @Override
            public void onConfirm() {
                dialog.dismissDialog();
                // Downloads through UpdateUtils with the record's URL and check value, using the
                // application context so the download does not hold onto the dialog.
                UpdateUtils.onlyDownLoadFile(bean.getUrl(), bean.getApk_check(), getApplicationContext());
            }

            @Override
            public void onCancel() {
                dialog.dismissDialog();
                // Declining the app upgrade still runs the link app check (mode 2), but only when
                // MirrorSdk.getStatus() is -1, using the factory and car type saved in
                // preferences.
                if (MirrorSdk.getStatus() == -1) {
                    String factoryName = (String) SharedPreferencesUtils.getParam(MainActivity.this, "key_save_factory_name", "");
                    String carType = (String) SharedPreferencesUtils.getParam(MainActivity.this, "key_save_car_type", "");
                    MainActivity.checkLinkAppUpdate(MainActivity.this, factoryName, carType, 2, new CheckLinkAppResultCallBack() {
                        @Override
                        public void checkLinkAppResult(int result) {

                        }
                    });
                }
            }
        });
        dialog.showCustomDialog();
    }

    /**
     * Shown for handler message 258. Confirm starts downloadLinkApp with the values carried in
     * that message; cancel only closes the dialog.
     */
    private void showUpgradeDetailDialog(Context c, String linkUrl, String downloadPath, String packagetName, String carType, String version, String linkSize, String linkCheck) {
        CustomDialog dialog = new CustomDialog(c);
        dialog.setTitle(c.getResources().getString(R.string.car_upgrade_detail));
        dialog.setCancelText(c.getResources().getString(R.string.upgrade_cancel));
        dialog.setConfirmText(c.getResources().getString(R.string.upgrade));
        dialog.setDialogOnClickListener(new CustomDialog.DialogClickListener() {
            @Override
            public void onConfirm() {
                dialog.dismissDialog();
                downloadLinkApp(c, linkUrl, downloadPath, packagetName, carType, version, linkSize, linkCheck);
            }

            @Override
            public void onCancel() {
                dialog.dismissDialog();
            }
        });
        dialog.showCustomDialog();
    }

    /**
     * Publishes the binder and the service through MusicUtils static fields, so other code, such
     * as the back-key exit path, can reach the player, and starts playback of MusicUtils.queue.
     */
    private ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlayService.MusicPlayBinder playerBinder = (MusicPlayService.MusicPlayBinder) service;
            MusicUtils.playerBinder = playerBinder;
            if (MusicUtils.playerBinder != null) {
                MusicUtils.musicService = playerBinder.getService();
                MusicUtils.playerBinder.startPlaylist(MusicUtils.queue, 0, "localautoalbum", 1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException if homeReceiver is not currently
     * registered.
     */
    private void unregisterHomeReceiver() {
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
    }

    /**
     * Kills every other process listed by getRunningAppProcesses, then its own process;
     * System.exit follows in case the kill returns.
     */
    public void killAllProcesses() {
        ActivityManager am = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(appProcess.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Cancels and purges any earlier timer and task first, so repeated calls never leave two tasks
     * running.
     */
    public void startOrientationTimer() {
        if (orientationTimer != null) {
            orientationTimer.purge();
            orientationTimer.cancel();
            orientationTimer = null;
        }
        if (orientationTimerTask != null) {
            orientationTimerTask.cancel();
            orientationTimerTask = null;
        }
        orientationTimer = new Timer();
        orientationTimerTask = new TimerTask() {
            @Override
            public void run() {
                int currentapiVersion = Build.VERSION.SDK_INT;
                Log.e("testwangs", "showCustomUpdateDialog run() Build.VERSION.SDK_INT:" + currentapiVersion);
                if (currentapiVersion >= Build.VERSION_CODES.R) {
                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    int rotation = getDisplay().getRotation();
                    WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
                    WindowInsets windowInsets = metrics.getWindowInsets();
                    // Navigation bar and display cutout insets are summed per axis. For example,
                    // bounds of 1920 by 1080 with a 96 px bottom inset give a Size of 1920 by 984.
                    Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                    int insetsWidth = insets.right + insets.left;
                    int insetsHeight = insets.top + insets.bottom;
                    Rect bounds = metrics.getBounds();
                    Size size = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
                    int width = bounds.width();
                    int height = bounds.height();
                    Log.e("testwangs", "showCustomUpdateDialog run() or:" + rotation + ",Width:" + width + ",Height:" + height + ",getRequestedOrientation():" + createDisplayContext(displayManager.getDisplay(0)).getDisplay().getRotation() + ",w:" + displayManager.getDisplay(0).getWidth());
                    createDisplayContext(displayManager.getDisplay(0)).getDisplay().getRotation();
                } else {
                    Log.e("testwangs", "showCustomUpdateDialog111 run() or:" + windowManager.getDefaultDisplay().getRotation() + ",getRequestedOrientation():" + getRequestedOrientation());
                }
            }
        };
        // First run 3 seconds after scheduling, then every 1 second until the timer is cancelled.
        orientationTimer.schedule(orientationTimerTask, 3000, 1000);
    }

    /**
     * Main-thread dispatcher for mainHandler messages. It returns false, so Handler.handleMessage
     * is also called afterwards.
     */
    private class HandlerListener implements Handler.Callback {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The handler already runs on the main looper, so runOnUiThread here runs the
                    // block straight away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WifiInterconnectionManager.getInstance(MainActivity.this).setCaptureSize(parentLayout, screenWidth, screenHeight);
                            BaseLayoutView baseLayoutView = (BaseLayoutView) Construct.getMainView();
                            if (baseLayoutView != null) {
                                baseLayoutView.viewResume();
                                Log.e("exit", "exit notifyChangeLayout baseLayoutView != null end MyApplication:" + MyApplication.layoutRefreshPending);
                            }
                        }
                    });
                    break;
                case 3:
                    // Message 3 stops both the link and the capture.
                    WifiInterconnectionManager.getInstance(MainActivity.this).stopLinkAndCapture();
                    break;
                case 1191937:
                    // Message 1191937 resumes capture, the same action connectionCallback takes
                    // for phone state 866.
                    WifiInterconnectionManager.getInstance(MainActivity.this).resumeScreenCapture();
                    break;
                case 257:
                    // Message 257 builds the dialog from the upGradeBean field, so that field must
                    // hold a record when this message is sent.
                    showUpgradeDialog(MainActivity.this, upGradeBean);
                    break;
                case 258://update linkapp
                    // Message 258 is posted by checkLinkAppUpdate; missing keys become empty
                    // strings.
                    Bundle b = msg.getData();
                    if (b != null) {
                        String linkUrl = b.getString("linkUrl", "");
                        String packagetName = b.getString("packagetName", "");
                        String currVersion = b.getString("currVersion", "");
                        String linkSize = b.getString("linkSize", "");
                        String downloadPath = b.getString("downloadPath", "");
                        String carType = b.getString("carType", "");
                        String linkCheck = b.getString("linkCheck", "");
                        showUpgradeDetailDialog(MainActivity.this, linkUrl, downloadPath, packagetName, carType, currVersion, linkSize, linkCheck);
                    }
                    break;
                case 259:
                    // Message 259 carries the factory and car type of a connected car and runs the
                    // mode 2 check, which can in turn post message 258.
                    Bundle bLinkConnected = msg.getData();
                    if (bLinkConnected != null) {
                        String qdriveFactoryName = bLinkConnected.getString("qdriveFactoryName", "");
                        String qdriveCarType = bLinkConnected.getString("qdriveCarType", "");
                        Log.e("testwang", "link connected: qdriveFactoryName:" + qdriveFactoryName + ",qdriveCarType:" + qdriveCarType);
                        MainActivity.checkLinkAppUpdate(MainActivity.this, qdriveFactoryName, qdriveCarType, 2, new CheckLinkAppResultCallBack() {
                            @Override
                            public void checkLinkAppResult(int result) {

                            }
                        });
                    }
                    break;
                case 260:
                    Log.e("testwang", "MainAcitivty myHandler != null 0x00104");
                    // For message 260, arg1 0 opens a new push dialog; any other arg1 is ignored.
                    switch (msg.arg1) {
                        case 0:
                            Log.e("testwang", "MainAcitivty myHandler != null 0x00104 case 0");
                            pushLinkDialog = new CustomPushLinkPackageToCar(MainActivity.this);
                            pushLinkDialog.showCustomDialog();
                            break;
                    }
                    break;
                case 261:
                    Log.e("testwang", "MainAcitivty myHandler != null 0x00105 open permission");
                    // Message 261 uses a new UsageAccessHelper with no listener, so its result
                    // does not start the link app check the way linkManager's does.
                    new UsageAccessHelper(MainActivity.this).checkUsageAccess();
                    break;
                case 4:
                    new CustomAccessDialog(MainActivity.this).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    public void openConnectActivity() {
        // Link mode is set to 1 before ConnectActivity starts, so the new screen sees the updated
        // mode.
        LinkConfig.getInstance().setLinkMode(1);
        Intent intent = new Intent();
        intent.setClass(this, ConnectActivity.class);
        // FLAG_ACTIVITY_NEW_TASK also allows the call from contexts outside an activity task, such
        // as the EventBus subscriber.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    @Override
    protected void onMainViewReady(View view) {
        super.onMainViewReady(view);
        /**
         * record time for mirror view create
         */
        lastViewTime = System.currentTimeMillis();
        ((MainPageView) Construct.getMainView()).showLoadingDialog();
        // Pushes the current default locale into the resources before the rebuild, so the new
        // MainPageView loads strings in the newly chosen language.
        Resources resources = getResources();//deal with language changed
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(LocaleList.getDefault().get(0));
        } else {
            config.locale = Locale.getDefault();
        }
        resources.updateConfiguration(config, dm);
        getLayoutParent().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((System.currentTimeMillis() - lastViewTime) < 1000 * 8) {
                    return;
                }
                clearViews();
                MainPageView mainPageView = new MainPageView(MainActivity.this);
                // Width and height 0 with all four edges constrained to cl_parent make the new
                // page fill the parent layout.
                ConstraintLayout.LayoutParams parame = new ConstraintLayout.LayoutParams(0, 0);
                parame.topToTop = R.id.cl_parent;
                parame.bottomToBottom = R.id.cl_parent;
                parame.startToStart = R.id.cl_parent;
                parame.endToEnd = R.id.cl_parent;
                // When MirrorSdk.getStatus() is -1, the page replaces every child of the layout
                // parent and becomes the capture view; otherwise it is only handed to the
                // interconnection manager as its display view.
                if (MirrorSdk.getStatus() != -1) {
                    WifiInterconnectionManager.getInstance(MainActivity.this).setDisplayView(mainPageView);
                } else {
                    getLayoutParent().removeAllViews();
                    getLayoutParent().addView(mainPageView, parame);
                    WifiInterconnectionManager.getInstance(MainActivity.this).setCaptureView(mainPageView);
                }
                mainPageView.viewResume();
                Log.e("wwwq", "MainActivity resetMainView() run");
                setMainView(mainPageView);
            }
        }, 1000 * 8);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("MainAc==wang onActivityResult:" + requestCode + " EVENT_SCREEN_CAPTRURE_ACT_RES:123");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("wwwww", "MainActivity onCreate111 isCreateMainActivity:" + AppConstants.serverChangeEnabled);
        // a second instance brought to front while one already exists closes itself
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (AppConstants.serverChangeEnabled) {
                Log.e("wwwww", "MainActivity onCreate222");
                finish();
                return;
            }
        }
        // Set before anything else so that a later instance brought to front finds it true and
        // finishes.
        AppConstants.serverChangeEnabled = true;
        AppConstants.mainActivity = this;
        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.e("wwwww", "MainActivity onCreate333");
        setContentView(R.layout.activity_main);//main layout with viewGroup
        setMainView(findViewById(R.id.layout_main_page_view));
        setLayoutParentIfAbsent((ViewGroup) findViewById(R.id.cl_parent));
        initViews();
        registerImmersiveListener();
        bindServices();
        registerActivity();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        screenStateReceiver = new ScreenStateMonitor(this);
        // Each screen event queues a bitrate change on the executor: 2 when the screen turns on, 1
        // when it locks, 3 when the user unlocks.
        screenStateReceiver.registerListener(new ScreenStateMonitor.ScreenStateCallback() {
            @Override
            public void onScreenOn() {
                LogUtils.e("屏幕点亮");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MirrorSdk.getInstance().setBitrate(2);
                    }
                });

            }

            @Override
            public void onScreenOff() {
                LogUtils.e("屏幕锁定");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MirrorSdk.getInstance().setBitrate(1);
                    }
                });

            }

            @Override
            public void onUserPresent() {
                LogUtils.e("屏幕解锁且可以正常使用");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MirrorSdk.getInstance().setBitrate(3);
                    }
                });
            }
        });
        // Stored server choice, passed by checkLinkAppUpdate to the version request; defaults to
        // 0.
        AppConstants.linkCount = (int) SharedPreferencesUtils.getParam(this, "key_save_change_server", 0);
        // A stored 0 turns all three loggers off; any other value turns them all on.
        int logFlag = (int) SharedPreferencesUtils.getParam(this, "key_save_log_switch_inter", 0);
        if (logFlag == 0) {
            LogUtils.enableLog(false);
            LogUtil2.enableLog(false);
            LogUtils2.enableLog(false);
        } else {
            LogUtils.enableLog(true);
            LogUtil2.enableLog(true);
            LogUtils2.enableLog(true);
        }
        // A stored 0 clears LinkConfig.saveH264Data; any other value sets it.
        int h264Flag = (int) SharedPreferencesUtils.getParam(this, "key_save_h264_data_inter", 0);
        if (h264Flag == 0) {
            LinkConfig.saveH264Data = false;
        } else {
            LinkConfig.saveH264Data = true;
        }
        linkManager = new UsageAccessHelper(this);
        // Any result code from the usage access check starts the link app check in mode 2 with the
        // saved factory and car type.
        linkManager.setListener(new UsageAccessListener() {
            @Override
            public void onResult(int code) {
                String factoryName = (String) SharedPreferencesUtils.getParam(MainActivity.this, "key_save_factory_name", "");
                String carType = (String) SharedPreferencesUtils.getParam(MainActivity.this, "key_save_car_type", "");
                MainActivity.checkLinkAppUpdate(MainActivity.this, factoryName, carType, 2, new CheckLinkAppResultCallBack() {
                    @Override
                    public void checkLinkAppResult(int result) {

                    }
                });
            }
        });
        // Called only after the listener is set, so its result reaches the update check.
        linkManager.checkUsageAccess();
        HandlerListener handlerListener = new HandlerListener();
        mainHandler = new Handler(handlerListener);
        // The monitor only logs orientation values; the local reference is not kept after
        // onCreate.
        OrientationMonitor mOrientationMonitor = new OrientationMonitor(this);
        mOrientationMonitor.enable();
        mOrientationMonitor.setOnOrientationChangedListener(new OrientationMonitor.OnOrientationChangedListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.e("textwangss", "orientation:" + orientation);
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (screenStateReceiver != null) {
            screenStateReceiver.unregisterListener();
        }
        // shutdown still lets queued bitrate tasks finish but rejects new ones.
        if (executor != null) {
            executor.shutdown();
        }
        Log.e("textwang", "qdlinkOnDestroy()");
        // unbindService throws IllegalArgumentException when the connection is not bound; that
        // case is ignored.
        try {
            if (null != phoneServiceConnection) {
                unbindService(phoneServiceConnection);
            }
        } catch (Exception e) {

        }
        WifiInterconnectionManager.getInstance(this).stopScreenCapture2();
        stopService(new Intent(MainActivity.this, DLinkNotifyL.class));
        resetConstructState();
        // Ends the process, which also resets the static fields (parentLayout, mainHandler,
        // AppConstants flags) for the next start.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.e("wwwqq", "MainActivity onKeyDown keyCode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.e("wwwqq", "MainActivity onKeyDown keyCode 99999999:" + keyCode);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.e("wwwqq", "MainActivity onKeyDown keyCode 1010101001010:" + keyCode);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                Log.e("wwwqq", "MainActivity onKeyDown keyCode 11111111:" + keyCode);
                if (BaseLayoutView.isDialogShow()) {//dismiss dialog first
                    Log.e("wwwqq", "MainActivity onKeyDown keyCode 2222222:" + keyCode);
                    Construct.getCurrentView().dismissDialog();
                    return true;
                } else if (Construct.pageBack()) {//level show
                    Log.e("wwwqq", "MainActivity onKeyDown keyCode 3333333:" + keyCode);
                    return true;
                } else if ((System.currentTimeMillis() - lastBackPressTime) > 2 * 1000) {
                    Log.e("wwwqq", "MainActivity onKeyDown keyCode 44444444:" + keyCode);
                    // When MirrorSdk.getStatus() is not -1, the first press only records the time
                    // and shows no toast.
                    if (MirrorSdk.getStatus() != -1) {//connection back to phone
                        Log.e("wwwqq", "MainActivity onKeyDown keyCode 55555555:" + keyCode);
                    } else {
                        Log.e("wwwqq", "MainActivity onKeyDown keyCode 666666666:" + keyCode);
                        BaseLayoutView.showToastShort(this, getResources().getString(R.string.exit_next_time));
                    }
                    lastBackPressTime = System.currentTimeMillis();
                    return true;
                } else {
                    Log.e("wwwqq", "MainActivity onKeyDown keyCode 88888888:" + keyCode);
                    if (MirrorSdk.getStatus() != -1) {//connection back to phone
                        Log.e("wwwqq", "MainActivity onKeyDown keyCode 999999990:" + keyCode);
                        // Returning false leaves the second back press to the system instead of
                        // exiting.
                        return false;
                    } else {
                        Log.e("wwwqq", "MainActivity onKeyDown keyCode 9101010101010:" + keyCode);
                        // Stops capture, the notification service and music playback before ending
                        // the process; a failure while releasing music is ignored so the exit
                        // still happens.
                        WifiInterconnectionManager.getInstance(this).stopScreenCapture2();
                        stopService(new Intent(MainActivity.this, DLinkNotifyL.class));
                        try {
                            MusicPlayService musicPlayService = MusicUtils.musicService;
                            if (musicPlayService != null) {
                                musicPlayService.release();
                            }
                        } catch (Exception e) {

                        }
                        System.exit(0);
                    }
                }
        }
        // All other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The resume work is posted to mainHandler, so it runs after onResume returns, and only
        // when LinkConfig's link mode is not -1.
        super.onResume();
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    if (LinkConfig.getInstance().getLinkMode() != -1) {
                        WifiInterconnectionManager.getInstance(MainActivity.this).resumeScreenCapture();
                        // Mirroring is paused again right after capture resumes while
                        // isTempScreen is set.
                        if (MyApplication.isTempScreen) {
                            MirrorSdk.getInstance().pauseMirror();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        screenWidth = parentLayout.getWidth();
                        screenHeight = parentLayout.getHeight();
                        Log.e("wqwq", "onWindowFocusChanged width:" + parentLayout.getWidth() + ",height:" + parentLayout.getHeight());
                    } catch (Exception e) {
                        screenWidth = 0;
                        screenHeight = 0;
                    }
                    // The same resize as updateMainViewSize, but using the parent layout's size
                    // instead of the display's real size.
                    if (Construct.getMainView() != null && MirrorSdk.getStatus() == -1) {
                        ViewGroup.LayoutParams layoutParams = Construct.getMainView().getLayoutParams();
                        layoutParams.width = screenWidth;
                        layoutParams.height = screenHeight;
                        Construct.getMainView().setLayoutParams(layoutParams);
                    }
                }
            });
        }

    }

    /**
     * Downloads the link app package into bigLinkPath under saveFileName. On success it writes the
     * keys that checkLinkAppUpdate reads back. Errors only show a toast.
     */
    private void downloadLinkApp(Context context, String url, String bigLinkPath, String saveFileName, String carType, String version, String linkSize, String linkCheck) {
        Context c = context;
        OkHttpUtils.postRequestDownloadFileWithJSON(url, null, null, bigLinkPath, saveFileName, new FileCallBackInter() {
            @Override
            public void onBefore(Request request, int id) {
                Log.e("testwang", "onBefore 下载之前");
                // This toast is shown directly, unlike the error and finish toasts, which are
                // posted to the main looper.
                Toast.makeText(c, c.getResources().getString(R.string.startdownload), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int id) {
                Log.e("testwang", "onError 下载错误");
                // The toast is posted to the main looper, so it shows whichever thread runs this
                // callback.
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(c, c.getResources().getString(R.string.errordownload), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {

                }
            }

            @Override
            public void onResponse(File response, int id) {
                Log.e("testwang", "onResponse 完成");
                // Example: carType "C" writes "CPackageName", "CVersion", "CLinkSize" and
                // "CLinkCheck". The next check then hashes the file at downloadPath/saveFileName.
                SharedPreferencesUtils.setParam(c, carType + "PackageName", saveFileName);
                SharedPreferencesUtils.setParam(c, carType + "Version", version);
                SharedPreferencesUtils.setParam(c, carType + "LinkSize", linkSize);
                SharedPreferencesUtils.setParam(c, carType + "LinkCheck", linkCheck);
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(c, c.getResources().getString(R.string.finishdownload), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {

                }
            }

            @Override
            public void inProgress(long progress, long total, int id) {
                // Progress is only logged; progress and total are not shown to the user.
                Log.e("testwang", "inProgress 下载中 。。。");
            }
        });
    }

    private void registerActivity() {
        // Adds this activity as a language listener on the application, so languageChange is
        // called when the language changes.
        MyApplication.getInstance().addLanguageChangeListener(this);
    }

    @Override
    public void languageChange(String language) {
        onMainViewReady(null);
    }

    /**
     * EventBus delivers each posted SearchDevice on the main thread and opens ConnectActivity for
     * it; registration happens in onCreate and ends in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startUsbConnect(SearchDevice searchDevice) {
        openConnectActivity();
    }
}
