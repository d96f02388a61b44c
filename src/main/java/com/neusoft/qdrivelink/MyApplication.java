/*
 * Application object that sets up shared services at launch and reacts to configuration changes.
 * onCreate stores the singleton, initialises XUtils, the database and screen size, and records the
 * launch language. It configures the mirror SDK session and notification, then prepares LinkConfig
 * and logging on a background thread. onConfigurationChanged tracks smallest screen width in
 * AppConstants.currentLinkState and resizes the main view. When the language differs from the
 * stored one, it switches audio by layout direction, may set layoutRefreshPending, and notifies
 * registered language listeners under listenerLock. Public static fields act as process-wide flags
 * read by other code.
 */
package com.neusoft.qdrivelink;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.neu.ssp.mirror.screencap.utils.LogcatHelper;
import com.neu.ssp.mirror.screencap.utils.NotificationHelper;
import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.qdrivelink.interconnection.DTLinkNotificationReceiver;
import com.neusoft.qdrivelink.interconnection.utils.QD_DBUtil;
import com.neusoft.qdrivelink.listener.LanguageChangeListener;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import com.neusoft.qdrivezeusbase.utils.StringUtils;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;

import java.io.File;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    /**
     * Filled by initScreenSize as the larger and smaller of width and height. A 1080x2400 display
     * gives short side 1080 and long side 2400.
     */
    private int screenLongSide;
    private int screenShortSide;

    public static volatile String carType;
    /**
     * Starts true. onConfigurationChanged sets it true when a language change needs the layout
     * rebuilt, and never clears it here.
     */
    public static volatile boolean layoutRefreshPending = true;

    public static volatile boolean isConnected;
    public static boolean isInitialized;
    public static boolean isFirstLaunch;
    public static boolean isLandscape;
    public static boolean isTempScreen;
    public static QD_DBUtil dbUtil;

    /**
     * Assigned first thing in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;

    /**
     * Adds, removes and notification all hold listenerLock. A Vector accepts duplicates, so a
     * listener added twice is notified twice, and remove drops only one occurrence.
     */
    private final Vector<LanguageChangeListener> languageListeners = new Vector<LanguageChangeListener>();
    private Lock listenerLock = new ReentrantLock();

    /**
     * If no WindowManager is returned, the metrics keep their default zero fields, so both sides
     * become 0.
     */
    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        screenShortSide = w > h ? h : w;
        screenLongSide = w < h ? h : w;
    }

    public void addLanguageChangeListener(LanguageChangeListener languageListener) {
        try {
            listenerLock.lock();
            languageListeners.add(languageListener);
        } catch (Exception ignored) {
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * 适配 Android 13 并且为华为手机
     */
    public boolean isHuaweiApi33Plus() {
        String brand = android.os.Build.BRAND;
        Log.i(TAG,"品牌 brand:"+brand);
        if (!TextUtils.isEmpty(brand)){
            // The brand is lowercased with a fixed locale so "HUAWEI" and "Huawei" both match. A
            // null or empty brand returns false.
            String lowerCaseBrand = brand.toLowerCase(Locale.ENGLISH);
            int apiLevel = android.os.Build.VERSION.SDK_INT;
            Log.i(TAG,"apiLevel:"+apiLevel);
            if ("huawei".equals(lowerCaseBrand) && apiLevel >= 33) {
               return true;
           }
        }
        return false;
    }

    public void removeLanguageChangeListener(LanguageChangeListener languageListener) {
        try {
            listenerLock.lock();
            languageListeners.remove(languageListener);
        } catch (Exception ignored) {
        } finally {
            listenerLock.unlock();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("wwwww","application smallestScreenWidthDp:" + newConfig.smallestScreenWidthDp);
        try {
            // currentLinkState holds the last seen smallestScreenWidthDp, and 0 means none
            // recorded yet. A change, for example 411 to 600, resizes the main view, stores 600
            // and stops the capture service. On the first call it only stores the value, resizing
            // only when it exceeds 580.
            int curSmallestScreenWidthDp = AppConstants.currentLinkState;
            if (curSmallestScreenWidthDp != 0){
                if (curSmallestScreenWidthDp != newConfig.smallestScreenWidthDp) {
                    Log.e("wwwww", "application onConfigurationChanged Constants.curSmallestScreenWidthDp:" + AppConstants.currentLinkState);
                    MainActivity.updateMainViewSize(newConfig.screenWidthDp, newConfig.screenHeightDp, newConfig.densityDpi, MyApplication.getInstance());
                    AppConstants.currentLinkState = newConfig.smallestScreenWidthDp;
                    WifiInterconnectionManager.getInstance(this).stopCaptureService();
                }
            } else{
                AppConstants.currentLinkState = newConfig.smallestScreenWidthDp;
                if (AppConstants.currentLinkState > 580){
                    MainActivity.updateMainViewSize(newConfig.screenWidthDp, newConfig.screenHeightDp, newConfig.densityDpi, MyApplication.getInstance());
                }
            }
        } catch (Exception e){
            Log.e("wwwww","application onConfigurationChanged e:" + e.toString());
        }
        String language = Locale.getDefault().getLanguage();
        // The stored language is overwritten before the comparison result is used, so the next
        // change is compared against this one.
        String firstLanguage = (String) SharedPreferencesUtils.getParam(this, "APP_LANGUAGE", "");
        Log.e("YZS", "onConfigurationChanged===locale language===" + language+",firstLanguage:"+firstLanguage );
        // A missing or empty stored value becomes "", so any non-empty current language counts as
        // a change.
        if (StringUtils.isEmpty(firstLanguage)) {
            firstLanguage = "";
        }
        SharedPreferencesUtils.setParam(this,"APP_LANGUAGE",language);
        if (!firstLanguage.equals(language)) {
            // Right-to-left locales enable audio and set layoutRefreshPending only for car types
            // missing from the list below. An empty carType leaves the flag unchanged.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                WifiInterconnectionManager.getInstance(this).setAudioEnabled(true);
                Log.e("QDriveConn11", "notifyChangeLayout baseLayoutView != null start1111111111111 MyApplication.carType:" + MyApplication.carType);
                if (!StringUtils.isEmpty(MyApplication.carType)) {
                    switch (MyApplication.carType) {
                        case "NL-3RC":

                        case "SK83_r":

                        case "T19C_R":

                        case "SS11R1":

                        case "SX11RC":

                        case "X70MC2":

                        case "T19FLR_i":

                        case "T1Dr_H_i":

                        case "T1Dr_L_i":

                        case "T1Er_H_i":

                        case "T1Er_L_i":

                        case "T19FL_r":

                        case "SV91-D4":

                        case "YF-T1A_R":

                        case "YF-T1D_R":

                        case "YF-T1E_R":

                        case "YF-M1DFL_R":

                        case "MC2":

                        case "X70":

                        case "PIMC2":

                        case "T03_i":

                        case "T1A_R":

                        case "X50_H":

                        case "X50_L":

                        case "SX11RA_8":

                        case "SX11RA_10":

                        case "SX11_R2_D":

                        case "SX11_R2_G":

                        case "VX11_R1":

                        case "YF-T19FL_R":

                        case "SV91D1D2_R_i":
                            // 当前进入的布局已适配 不需要 重新进入
                            break;
                        default:
                            // 当前进入的布局未适配 需要 重新进入
                            layoutRefreshPending = true;
                            break;
                    }
                }

            } else {
                // Left-to-right locales disable audio and always mark the layout for refresh.
                Log.e("QDriveConn11", "notifyChangeLayout baseLayoutView != null start2222222222222222 MyApplication.carType:" + MyApplication.carType);
                WifiInterconnectionManager.getInstance(this).setAudioEnabled(false);
                layoutRefreshPending = true;

            }

            // An exception from any listener is swallowed and stops the remaining listeners from
            // being notified.
            try {
                listenerLock.lock();
                if (languageListeners.size() > 0) {
                    for (LanguageChangeListener languageListener : languageListeners) {
                        languageListener.languageChange(language);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                listenerLock.unlock();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance works for the code that follows and for every
        // later caller.
        instance = this;
        // 初始化Xutils
        MyXUtils.initXUtils(this);
        dbUtil = QD_DBUtil.getInstance(this, R.raw.linkmanager);
        initScreenSize();

        String language = Locale.getDefault().getLanguage();
        // Seeds the stored language so the first onConfigurationChanged compares against the
        // language at launch.
        SharedPreferencesUtils.setParam(this, "APP_LANGUAGE", language);

        MirrorSdk.setSessionInfo(AppConstants.NOTIFICATION_ID, AppConstants.NOTIFICATION_CHANNEL_ID, AppConstants.NOTIFICATION_CHANNEL_NAME);
        NotificationHelper.configure(R.layout.layout_notification_link, this,

                DTLinkNotificationReceiver.class.getName(), DTLinkNotificationReceiver.WIFI_LINK_STOP,

                R.id.btn_link, R.id.tv_notifi_content, R.mipmap.ic_launcher_round);
        Log.e("YZS", "onCreate==LANGUAGE===" + language);

        // Runs off the main thread in this order: the save path is initialised before the save264
        // directory under it is deleted and before LinkConfig.init runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkConfig.initSaveFilePath(getApplicationContext());
                Log.e("wwwww", "setFilePath LinkConfig.saveFilePath:" + LinkConfig.saveFilePath);
                LogcatHelper.deleteDirectory(LinkConfig.saveFilePath + File.separator + "save264");
                LinkConfig.init(getApplicationContext());
                LogcatHelper.getInstance(getApplicationContext()).start();
            }
        }).start();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        WifiInterconnectionManager.getInstance(this).pauseScreenCapture();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }
}
