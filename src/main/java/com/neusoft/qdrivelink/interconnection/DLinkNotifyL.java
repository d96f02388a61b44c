/*
 * Runs as the Android service that MirrorSdk calls back into: each start registers one Bluetooth
 * broadcast receiver and initializes MirrorSdk with this object as its LinkCallback. onReceiveData
 * parses control frames from the car by logic ID and replies with SSPProtocol-encoded strings sent
 * through MirrorSdk.sendControl. Bluetooth results come from profile-proxy listeners, the receiver
 * and a 3-second timer, and are reported by the route in notifyType: 0 calls
 * MirrorSdk.setCaptureType, 1 sends a BT_AUTO_CONNECTED reply. For upgrades, HUINFO leads to
 * checkLinkUpgrade and then checkNeedUpgrade, which records the package file; a later ASSISTANT-04
 * request streams that file to the car in Base64 blocks. Once the car is known, a one-second timer
 * can check the foreground app against a per-car whitelist and check whether a launcher is in
 * front, and notifyUsbDisconnected clears this per-connection state.
 */
package com.neusoft.qdrivelink.interconnection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import app.link.LinkCallback;

import com.neu.ssp.mirror.screencap.utils.LogcatHelper;
import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.interconnection.linkconnection.newmessage.bean.BTInfo;
import com.neusoft.interconnection.linkconnection.newmessage.bean.LegalApp;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.parse.DataParser;
import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.interconnection.bean.DBInfo;
import com.neusoft.qdrivelink.interconnection.utils.CompareBT;
import com.neusoft.qdrivelink.interconnection.utils.QD_DBUtil;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.music.onlinemusic.MusicPlayView;
import com.neusoft.qdrivelink.upgrade.CustomPushLinkPackageToCar;
import com.neusoft.qdrivelink.upgrade.bean.UpGradeBean;
import com.neusoft.qdrivelink.upgrade.update.MD5Generator;
import com.neusoft.qdrivelink.upgrade.update.UpdateUtils;
import com.neusoft.qdrivelink.upgrade.updateinterface.UpGradeLinkCallBack;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import com.neusoft.ssp.protocol.SSPProtocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.vidageek.mirror.dsl.Mirror;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import protocol.TouchPacket;
import protocol.TouchPoint;

/**
 * MirrorSdk callbacks, the Bluetooth receiver, profile-proxy listeners and Timer threads all read
 * and write the fields below; the volatile ones are the ones read from the watch and proxy
 * callbacks.
 */
public class DLinkNotifyL extends Service implements LinkCallback {
    private final static String TAG = "QdriveConnService";
    /**
     * Static, so a single throttle window is shared by bringToFront and the ssphome request in
     * onReceiveData, and by every instance of the service.
     */
    private static long lastThrottleTime;
    private static final int THROTTLE_INTERVAL = 1000; //节流时间为1秒
    /**
     * Set true when the car type matches AppConstants.SPECIAL_MODELS_SUBSET; this class clears it
     * only in notifyUsbDisconnected, so it stays true for the rest of the connection.
     */
    public static volatile boolean isPermissionCarType;
    /**
     * Set true by notifyLegalApp when the car type matches AppConstants.SPECIAL_MODELS; cleared in
     * this class only by notifyUsbDisconnected.
     */
    public static volatile boolean isWhiteListCarType;
    // a2dp 断开次数达到此值后不再通知蓝牙已开启
    private static final int MAX_A2DP_CONNECT_NUM = 11;
    /**
     * Static flag set once the target car device is found connected; it stops the off-timer
     * report, the adapter-on restart and the auto-connect check from running again.
     */
    private static boolean btConnected;
    /**
     * Chooses which look-back window getTopApp passes to queryUsageStats: intervalA when true,
     * intervalB otherwise.
     */
    public boolean useIntervalA;
    public long lastCheckTime;
    public Field processStateField;
    private BluetoothAdapter bluetoothAdapter;
    private volatile BluetoothA2dp a2dp;
    /**
     * Device built from btInfo's MAC in connectA2dpProfile; the bond-state branch of the receiver
     * compares incoming devices against it by upper-cased address.
     */
    private volatile BluetoothDevice targetDevice;
    private Handler mainHandler;
    /**
     * Launcher package names, gathered once in onCreate and used by the foreground watch to detect
     * that the home screen is in front.
     */
    private List<String> homePackages;
    /**
     * Reused for each touch event; it is only touched inside runnables posted to mainHandler, so
     * events are rebuilt one after another on the main thread.
     */
    private List<MouseAccessibilityService.TouchPointInfo> touchInfoList;
    /**
     * These three are filled by checkNeedUpgrade only when it decides an upgrade is needed, and
     * sendSubApp reads them when the car later requests the file.
     */
    private String upgradeFilePath = "";
    private String upgradeFileName = "";
    private String upgradeFileCheck = "";
    /**
     * Set true when the car requests a file (ASSISTANT-04) and checked before each block in
     * sendFileToCar, so setting it false, as an error or USB disconnect does, stops a running
     * transfer after the current block.
     */
    private boolean isTransferring = false;
    private Timer progressTimer = null;
    private TimerTask progressTask = null;
    // 0: 通过 MirrorSdk 通知; 1: 通过协议回复车机
    private int notifyType = -1;
    private DataParser dataParser = new DataParser();
    private List<String> legalAppList = new ArrayList<>();
    /**
     * 0 when the whitelist watch was requested by a HUINFO frame, 1 when requested by
     * notifyLegalApp, -1 after a USB disconnect; the watch task picks its reaction from this
     * value.
     */
    private volatile int legalAppMode = -1;
    private volatile boolean legalAppWatch = false;
    // 发送文件时每次读取的大小（KB）
    private int readBlockKb = 330;
    Timer watchTimer = null;
    TimerTask watchTask = null;
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604800000 ms, the same seven-day span getLastUsedPackage writes as
     * a literal.
     */
    private long weekMillis = 7 * 24 * 60 * 60 * 1000L;
    public String ownPackageName = "com.neusoft.qdrivelink";
    /**
     * 1000 * 1000 = 1,000,000 ms, about 16.7 minutes of usage history looked back over by
     * getTopApp; intervalB has the same value.
     */
    public long intervalA = 1000 * 1000L;
    public long intervalB = 1000 * 1000L;
    private BroadcastReceiver bluetoothReceiver = null;
    /**
     * Counts bond attempts for targetDevice; the bond-state receiver gives up and reports 1 once
     * it exceeds 2, then resets it to 0.
     */
    private int bondRetryCount = 0;
    /**
     * Counts A2DP connect attempts made by checkBTConnected; the disconnect handler compares it
     * with MAX_A2DP_CONNECT_NUM to choose between reporting 3 and 2.
     */
    private int a2dpConnectNum = 0;
    /**
     * Car Bluetooth details from notifyBTinfoAutoConnected or a BT_AUTO_CONNECTED frame; the
     * receiver sets it to null once the car's device connects, which stops later adapter-on
     * broadcasts from restarting the connect flow.
     */
    private BTInfo btInfo = null;
    String connectedMac = "";
    String carMac = "";
    private Timer btOffTimer = null;
    private TimerTask btOffTask = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound: a null binder means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ownPackageName = getOwnPackageName();
        homePackages = getHomePackages();
        // onTouchEvent posts to this handler, so touch conversion and accessibility dispatch run
        // on the main thread whatever thread MirrorSdk calls from.
        mainHandler = new Handler(getMainLooper()); // 这里要注意是  getMainLooper()
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // onStartCommand can run many times; the guard keeps a single receiver registered instead
        // of adding one per start.
        ensureBluetoothReceiver();
        // This service is passed as both the context and the LinkCallback, so every method marked
        // @Override below is driven by MirrorSdk.
        MirrorSdk.getInstance().init(this, this);
        MirrorSdk.getInstance().setProtocolType("com.neusoft.interconnection.service.RotateScreenService.startRotateScreenService");
        return super.onStartCommand(intent, flag, startId);
    }

    /**
     * 去掉版本号前缀 "2.00000."
     */
    public static String stripVersionPrefix(String str) {
        // Null or empty input is returned unchanged. Example: "2.00000.3.1" has length 11 and the
        // matching first 8 characters, so it becomes "3.1"; "2.00000." alone (length 8) is kept
        // because the length must exceed 8.
        if (!TextUtils.isEmpty(str)) {
            int len = str.length();
            if (len > 8 && "2.00000.".equals(str.substring(0, 8))) {
                str = str.substring(8, len);
            }
        }
        return str;
    }

    /**
     * Lets callers pass null checksums: null and "" both give "", anything else is trimmed.
     */
    private String trimOrEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.trim();
    }

    /**
     * Also writes ownPackageName itself when the name is non-empty; onCreate then assigns the
     * returned value to the same field.
     */
    private String getOwnPackageName() {
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(packageName))
            ownPackageName = packageName;
        return packageName;
    }

    /**
     * 返回桌面应用的包名集合
     */
    private List<String> getHomePackages() {
        // Resolves every activity that answers ACTION_MAIN with CATEGORY_HOME and keeps its
        // package; a package with several such activities appears more than once, which does not
        // change the contains() checks that use this list.
        List<String> mHomeList = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            mHomeList.add(resolveInfo.activityInfo.packageName);
        }
        return mHomeList;
    }

    /**
     * True only when the JSON in ext has legal_app_watch equal to 1. Invalid JSON is caught and a
     * missing key gives optInt's 0, so for example "" or {"legal_app_watch":2} both return false.
     */
    private boolean isLegalAppWatch(String ext) {
        boolean legal_app_watch = false;
        int legal_app_watch_int = 0;
        try {
            JSONObject jsonObject = new JSONObject(ext);
            legal_app_watch_int = jsonObject.optInt("legal_app_watch");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (legal_app_watch_int == 1) {
            legal_app_watch = true;
        }
        return legal_app_watch;
    }

    /**
     * 检查是否存在使用情况访问权限的设置页面
     */
    private boolean hasUsageAccessSettings() {
        PackageManager localPackageManager = getApplicationContext().getPackageManager();
        Intent localIntent = new Intent(
                "android.settings.USAGE_ACCESS_SETTINGS");
        if (localPackageManager.queryIntentActivities(localIntent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Queries all history from time 0 to now. The platform returns an empty list when usage access
     * has not been granted, so false here means usage stats cannot be used.
     */
    private boolean hasUsageStats() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService("usagestats");
        long ts = System.currentTimeMillis();
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, 0, ts);
        if (queryUsageStats == null || queryUsageStats.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * 从数据库读取该车型的应用白名单
     */
    private List<String> getLegalAppList(String str, String str2, String str3) {
        List<String> dBList = new ArrayList<>();
        if (MyApplication.dbUtil == null) {
            MyApplication.dbUtil = QD_DBUtil.getInstance(this, com.neusoft.qdrivelink.R.raw.linkmanager);
        }
        DBInfo dbInfo = MyApplication.dbUtil.getDBInfo(str, str2, str3);
        if (dbInfo != null) {
            String ext = dbInfo.getExtrajson();
            try {
                JSONObject jsonObject = new JSONObject(ext);
                JSONArray jsonArray = jsonObject.optJSONArray("legalapplist");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dBList.add(jsonArray.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dBList;
    }

    /**
     * Any earlier timer and task are cancelled first, so only one watch runs at a time; each call
     * starts a new Timer thread.
     */
    private void startForegroundWatch(final boolean watchLegalApp, final String tag, final boolean watchHomeApp, final int interval) {
        if (watchTimer != null) {
            watchTimer.cancel();
        }
        if (watchTask != null) {
            watchTask.cancel();
        }
        watchTimer = new Timer();
        watchTask = new TimerTask() {
            @Override
            public void run() { // 1:前台应用是否白名单
                // The whitelist check. legalAppList includes this app's own package, so mirroring
                // this app counts as allowed; a null foreground package fails contains() and
                // counts as not allowed.
                if (watchLegalApp) {
                    String pkname = getForegroundPackage();
                    UsageStatsManager usm = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && pkname != null) {
                        usm.isAppInactive(pkname);
                    }
                    if (legalAppList != null && legalAppList.contains(pkname)) {
                        // Mode 0 (HUINFO) tells the car through LEGAL_APP_ON, with 1 for allowed
                        // and 0 otherwise; mode 1 (notifyLegalApp) sets the MirrorSdk quality to 1
                        // or 0 instead.
                        if (legalAppMode == 0) {
                            sendLegalAppOn(31, true, 1, "p0");
                        } else if (legalAppMode == 1) {
                            setMirrorQuality(3465, 1);
                        }
                    } else {
                        if (legalAppMode == 0) {
                            sendLegalAppOn(456, false, 0, "p1");
                        } else if (legalAppMode == 1) {
                            setMirrorQuality(765, 0);
                        }
                    }
                }
                // 2:最后使用的应用是否为桌面
                if (watchHomeApp) {
                    String pkg = getLastUsedPackage(getApplicationContext());
                    if (homePackages != null && pkg != null && homePackages.contains(pkg)) {
                        MirrorSdk.getInstance().pauseMirror();
                        MirrorSdk.getInstance().setAudioEnabled(true);
                    } else {
                        MirrorSdk.getInstance().setAudioEnabled(false);
                    }
                }
            }
        };

        // The first check runs after 1 s, then once every 1 s on the Timer thread.
        watchTimer.schedule(watchTask, 1000L, 1000L);
    }

    private String getForegroundPackage() {
        String topPackageName = getForegroundProcess();
        // The usage-stats fallback is tried only when the process check gives null or this app's
        // own package and usage access is available. The "" returned when the process check cannot
        // run matches neither case and is returned as it is.
        if ((topPackageName == null || ownPackageName.equals(topPackageName)) && hasUsageAccessSettings() && hasUsageStats()) {
            try {
                // Events from the last 30 minutes take precedence over getTopApp. Example:
                // getTopApp gives "com.a" and events give "com.b", so "com.b" is returned. If
                // events give null while getTopApp found a package, this app's own package is
                // returned.
                topPackageName = getTopApp();
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService("usagestats");
                if (topPackageName == null) {
                    topPackageName = getTopPackageFromEvents(mUsageStatsManager);
                } else {
                    String topPackageName2 = getTopPackageFromEvents(mUsageStatsManager);
                    LogUtils.e("top 111 : topPackageName:" + topPackageName2);
                    if (topPackageName2 != null) {
                        if (!topPackageName.equals(topPackageName2)) {
                            topPackageName = topPackageName2;
                        }
                    } else {
                        topPackageName = ownPackageName;
                    }
                }
                LogUtils.e("getForegroundPackage() : topPackageName:" + topPackageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return topPackageName;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and the watch timer stopped first, so no broadcast or timer
        // task runs against a destroyed service.
        unregisterBluetoothReceiver();
        stopForegroundWatch();
        super.onDestroy();
    }

    private void stopForegroundWatch() {
        if (watchTimer != null) {
            // purge drops cancelled tasks from the queue before cancel ends the timer thread;
            // setting both fields to null lets startForegroundWatch create new ones.
            watchTimer.purge();
            watchTimer.cancel();
            watchTimer = null;
        }
        if (watchTask != null) {
            watchTask.cancel();
            watchTask = null;
        }
    }

    public void sendLegalAppOn(final int force_close_pk_delay, final boolean close_pk_type, final int close_pk_type_error, final String tag) {
        SSPProtocol instance = SSPProtocol.getInstance();
        // Builds a LEGAL_APP_ON frame whose one field is close_pk_type_error encoded as an int
        // ("i"), and sends it to the car as the frame's bytes.
        String str = DataParser.createData(0, "QDRIVE_ASSISTANT", "LEGAL_APP_ON", new String[]{instance.getStr_x64(instance.sspDataNewBaseType_x64("i", close_pk_type_error))});
        MirrorSdk.getInstance().sendControl(str.getBytes());
    }

    /**
     * 返回最近使用时间最晚的应用包名
     */
    @SuppressLint({"NewApi"})
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getTopApp() {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService("usagestats");
        List<UsageStats> mList = null;
        long nowTime = System.currentTimeMillis();
        // Daily buckets covering the last intervalA or intervalB milliseconds are scanned, and the
        // entry with the latest getLastTimeUsed wins; on a tie the earlier entry is kept. Returns
        // null when the query gives null or no entries.
        if (useIntervalA) {
            mList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, nowTime - intervalA, nowTime);
        } else {
            mList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, nowTime - intervalB, nowTime);
        }
        if (mList != null) {
            String topPackageName = null;
            UsageStats currentUs = null;
            for (UsageStats us : mList) {
                if (currentUs == null || us.getLastTimeUsed() > currentUs.getLastTimeUsed()) {
                    currentUs = us;
                }
            }
            if (currentUs != null) {
                topPackageName = currentUs.getPackageName();
                LogUtils.e("getTopApp() topPackageName:" + topPackageName);
                return topPackageName;
            }
        }
        return null;
    }

    /**
     * 根据最近30分钟的事件查找前台应用
     */
    public static String getTopPackageFromEvents(UsageStatsManager mUsageStatsManager) {
        String topPackageName = null;
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - 30 * 60 * 1000;
        // Events are replayed in time order: each MOVE_TO_FOREGROUND sets the top package, and a
        // MOVE_TO_BACKGROUND of that same package clears it. Example: A foreground, B foreground,
        // B background gives null, because A is not restored.
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(beginTime, endTime);
        while (usageEvents.hasNextEvent()) {
            // getNextEvent fills in the object it is given, so each event needs its own Event
            // instance.
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            int eventType = event.getEventType();
            if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                topPackageName = event.getPackageName();
            } else if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND && event.getPackageName().equals(topPackageName)) {
                // 当前前台应用进入后台
                topPackageName = null;
            }
        }
        return topPackageName;
    }

    /**
     * 根据最近7天的事件查找最后使用的应用包名
     */
    private String getLastUsedPackage(Context mContext) {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService("usagestats");
        String topPackageName = null;
        long endTime = System.currentTimeMillis();
        // 604800000 ms is seven days (7 * 24 * 60 * 60 * 1000); the replay rule is the same as
        // getTopPackageFromEvents, only over the longer window.
        long beginTime = endTime - 604800000L;
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(beginTime, endTime);
        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            int eventType = event.getEventType();
            if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                topPackageName = event.getPackageName();
            } else if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND && event.getPackageName().equals(topPackageName)) {
                topPackageName = null;
            }
        }
        return topPackageName;
    }

    // 通过 processState 获取前台进程
    private String getForegroundProcess() {
        // Three kinds of result: "" when ActivityManager, the hidden processState field or reading
        // it fails, or when the process list is null or empty; a process name when a
        // foreground-importance process has processState 2; null when processes exist but none
        // matches.
        String foregroundPackage = "";
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            LogUtils.e("ActivityManager == null");
            return foregroundPackage;
        }
        Field field = null;
        try {
            // processState is a hidden field of RunningAppProcessInfo, so it is looked up by
            // reflection; if it does not exist, the method gives up with "".
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            return foregroundPackage;
        }
        List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
        if (appList != null && !appList.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo app : appList) {
                if (app != null) {
                    if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Integer state = null;
                        try {
                            state = field.getInt(app);
                        } catch (Exception e) {
                            return foregroundPackage;
                        }
                        if (state != null && state == 2) {
                            // Returns the process name, which equals the package name for an app's
                            // default process.
                            return app.processName;
                        }
                    }
                }
            }
            return null;
        }
        return foregroundPackage;
    }

    private void ensureBluetoothReceiver() {
        if (bluetoothReceiver == null) {
            registerBluetoothReceiver();
        }
    }

    /**
     * 取消广播BroadcastReceiver
     */
    public void unregisterBluetoothReceiver() {
        try {
            if (null != bluetoothReceiver) {
                unregisterReceiver(bluetoothReceiver);
                bluetoothReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    private void printTouchEvent(TouchPacket touchEvent) {
        LogUtils.e("printTouchEvent start touchEvent.getFingerCount():" + (int) touchEvent.getFingerCount());
        for (int i = 0; i < touchEvent.getFingers().size(); i++) {
            LogUtils.e(touchEvent.getFingers().size() + "个手指 " + "第" + (i + 1) + "个手指 printTouchEvent action:" + touchEvent.getEventId()
                    + ",x:" + ((TouchPoint) touchEvent.getFingers().get(i)).getX()
                    + ",y:" + ((TouchPoint) touchEvent.getFingers().get(i)).getY()
                    + ",touchEvent.getTouchFinger():" + (int) ((TouchPoint) touchEvent.getFingers().get(i)).getFingerAction()
                    + ",touchEvent.getAciton():" + touchEvent.getEventId());
        }
    }

    @Override
    public void onLinkReset() {
        // Clears the initialization flag, deletes the saved capture zip and the H.264 file on a
        // separate thread so the callback does not wait on file I/O, then sets the remote address
        // list.
        MyApplication.isInitialized = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogcatHelper.deleteFile(LinkConfig.saveFilePath + File.separator + "save264.zip");
                LogcatHelper.deleteFile(LinkConfig.saveFilePath + File.separator + "save264" + File.separator + LinkConfig.h264FileName);
            }
        }).start();
        MirrorSdk.getInstance().setRemoteAddresses(true, new String[]{"28B", "297", "298", "299", "29A", "29B", "2C7"});
    }

    @Override
    public void bringToFront() {
        // Throttled to one launch per second. The activity is started through a PendingIntent with
        // FLAG_ACTIVITY_NEW_TASK, which a service needs to start an activity; FLAG_IMMUTABLE is
        // supplied on Android 12 and later, where a mutability flag is required.
        if (checkThrottle()) {
            Intent reStartIntent = new Intent(this, MainActivity.class);
            reStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                PendingIntent reStartIntentact;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    reStartIntentact = PendingIntent.getActivity(this, 0, reStartIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    reStartIntentact = PendingIntent.getActivity(this, 0, reStartIntent, 0);
                }
                reStartIntentact.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean checkThrottle() {
        long nowTime = System.currentTimeMillis();
        // Example: with lastThrottleTime 10000, a call at 10400 returns false and leaves the time
        // unchanged; a call at 11000 returns true and stores 11000.
        if (nowTime - lastThrottleTime >= THROTTLE_INTERVAL) {
            lastThrottleTime = nowTime;
            return true;
        }
        return false;
    }

    @Override
    public void onVoiceData(byte[] voiceData, int length) {

    }

    @Override
    public void onLinkStateChanged(int state) {
    }

    @Override
    public void notifyBTinfoAutoConnected(BTInfo info) {
        // The MirrorSdk route is chosen even when info is null. btauto 0 only checks and reports
        // the current A2DP connection; any other value actively enables Bluetooth, bonds and
        // connects.
        notifyType = 0;
        if (info != null) {
            LogUtils.e("notifyBTinfoAutoConnected(BTInfo btInfo) btState:" + info.getBtstate() + ",btMac:" + info.getBtmac());
            btInfo = info;
            if (info.getBtauto() == 0) {
                initBluetoothNoAutoConnect(btInfo);
            } else {
                initBluetoothAutoConnect();
            }
        }
    }

    /**
     * Any pending off-timer is replaced. The one-shot task fires after 3000 ms and, if the car is
     * still not connected, reports 0 by the route in notifyType.
     */
    private void startBtOffTimer() {
        if (btOffTimer != null) {
            btOffTimer.cancel();
            btOffTimer = null;
        }
        if (btOffTask != null) {
            btOffTask.cancel();
            btOffTask = null;
        }
        btOffTimer = new Timer();
        btOffTask = new TimerTask() {
            @Override
            public void run() {
                if (!btConnected) {
                    if (notifyType == 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MirrorSdk.getInstance().setCaptureType(0);
                            }
                        }).start();
                    } else if (notifyType == 1) {
                        sendBtAutoConnected(0, "");
                    }
                }
            }
        };
        btOffTimer.schedule(btOffTask, 3000L);
    }

    private void initBluetoothNoAutoConnect(final BTInfo info) {
        LogUtils.e("initBluetoothNoAutoConnect()");
        // Passive check through an A2DP proxy: it reports 1 when the proxy is null or has no
        // connected devices, and 2 when a connected device's address matches info's MAC after both
        // are upper-cased. Connected devices that do not match are not reported.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            LogUtils.e("initBluetoothNoAutoConnect have no bluetooth adapter.");
            return;
        }
        bluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                a2dp = null;
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                a2dp = (BluetoothA2dp) proxy;
                if (a2dp != null) {
                    try {
                        List<BluetoothDevice> devices = a2dp.getConnectedDevices();
                        if (devices.size() == 0) {
                            Log.e("textwang", "onServiceConnected:a2dp 11111 == null flag:");
                            if (notifyType == 0) {
                                // setCaptureType runs on a fresh thread, so the proxy callback
                                // returns without waiting for MirrorSdk; each report below does
                                // the same.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MirrorSdk.getInstance().setCaptureType(1);
                                    }
                                }).start();
                            } else if (notifyType == 1) {
                                sendBtAutoConnected(1, "");
                            }
                        }

                        for (BluetoothDevice device : devices) {
                            if (device != null) {
                                connectedMac = device.getAddress();
                                if (connectedMac != null) {
                                    connectedMac = connectedMac.toUpperCase();
                                }
                                // An exception here, such as a null MAC in info, is caught by the
                                // outer catch and ends the check with no report for the remaining
                                // devices.
                                if (info != null) {
                                    carMac = info.getBtmac().toUpperCase();
                                }
                                if (connectedMac != null && connectedMac.equals(carMac)) {
                                    Log.e("textwang", "onServiceConnected:a2dp 22222 == null flag:");
                                    if (notifyType == 0) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MirrorSdk.getInstance().setCaptureType(2);
                                            }
                                        }).start();
                                    } else if (notifyType == 1) {
                                        sendBtAutoConnected(2, "");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (notifyType == 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MirrorSdk.getInstance().setCaptureType(1);
                            }
                        }).start();
                    } else if (notifyType == 1) {
                        sendBtAutoConnected(1, "");
                    }
                    Log.e("textwang", "onServiceConnected:a2dp == null flag:");
                }
            }
        }, BluetoothProfile.A2DP);
    }

    private void initBluetoothAutoConnect() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        // If the adapter is off, it is only switched on here; the receiver's STATE_ON branch
        // continues the flow once the switch completes. btInfo must already be set, because both
        // callers assign it before calling.
        if (!bluetoothAdapter.isEnabled()) {
            try {
                bluetoothAdapter.enable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With the adapter on: if the car is not yet connected and btstate is 0, existing
            // connections are checked; otherwise the A2DP profile is used to bond or connect.
            if (!btConnected && btInfo.getBtstate() == 0) {
                checkConnectedDevice(btInfo.getBtmac());
            } else {
                connectA2dpProfile();
            }
        }
    }

    private void connectA2dpProfile() {
        if (bluetoothAdapter == null) {
            return;
        }
        // getRemoteDevice needs a well-formed MAC in btInfo. Once the A2DP proxy arrives,
        // checkBTConnected decides whether to bond or connect.
        targetDevice = bluetoothAdapter.getRemoteDevice(btInfo.getBtmac());
        bluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int i, final BluetoothProfile bluetoothProfile) {
                if (i == BluetoothProfile.A2DP) {
                    a2dp = (BluetoothA2dp) bluetoothProfile;
                    checkBTConnected();
                }
            }

            @Override
            public void onServiceDisconnected(int i) {

            }
        }, BluetoothProfile.A2DP);
    }

    private void checkBTConnected() {
        try {
            // An unbonded device starts a bond and counts a bond attempt; a bonded or bonding
            // device counts a connect attempt and calls connect. The bond-state broadcast picks up
            // the first case.
            if (targetDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                bondTargetDevice();
                bondRetryCount++;
            } else {
                Log.e(TAG, "checkBTConnected a2dpConnectNum:" + a2dpConnectNum);
                a2dpConnectNum++;
                connectA2dp(targetDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bondTargetDevice() {
        // createBond is skipped while MirrorSdk.getStatus() returns -1 or targetDevice is null.
        if (targetDevice != null && MirrorSdk.getStatus() != -1) {
            targetDevice.createBond();
        }
    }

    private void connectA2dp(BluetoothDevice result) {
        if (a2dp == null) {
            return;
        }
        if (result == null) {
            return;
        }
        try {
            // 通过反射调用 BluetoothA2dp.connect
            Method method = a2dp.getClass().getDeclaredMethod("connect", BluetoothDevice.class);
            method.setAccessible(true);
            method.invoke(a2dp, result);
            if (notifyType == 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MirrorSdk.getInstance().setCaptureType(2);
                    }
                }).start();
            } else if (notifyType == 1) {
                sendBtAutoConnected(2, "");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void checkConnectedDevice(final String btmac) {
        try {
            // A2DP is preferred; if it is neither connected nor connecting, HEADSET and then
            // HEALTH are tried. Example: A2DP disconnected and HEADSET connected gives profileId
            // HEADSET. If none applies, -1 starts the 3-second off-timer instead of opening a
            // proxy.
            int connectState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int connectState_HEADSET = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int connectState_HEALTH = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            int profileId = BluetoothProfile.A2DP;
            if (connectState != BluetoothProfile.STATE_CONNECTED && connectState != BluetoothProfile.STATE_CONNECTING) {
                if (connectState_HEADSET == BluetoothProfile.STATE_CONNECTED || connectState_HEADSET == BluetoothProfile.STATE_CONNECTING) {
                    connectState = connectState_HEADSET;
                    profileId = BluetoothProfile.HEADSET;
                } else if (connectState_HEALTH == BluetoothProfile.STATE_CONNECTED || connectState_HEALTH == BluetoothProfile.STATE_CONNECTING) {
                    connectState = connectState_HEALTH;
                    profileId = BluetoothProfile.HEALTH;
                } else {
                    connectState = -1;
                }
            }
            if (connectState != -1) {
                bluetoothAdapter.getProfileProxy(getBaseContext(), new BluetoothProfile.ServiceListener() {

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {

                        final List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                        // The proxy is closed as soon as the device list has been taken. A
                        // matching device reports 2, sets btConnected and returns; otherwise 0 is
                        // reported unless already connected. An empty list reports nothing here.
                        bluetoothAdapter.closeProfileProxy(profile, proxy);
                        if (mDevices != null && mDevices.size() > 0) {
                            for (BluetoothDevice device : mDevices) {
                                try {
                                    if (device.getAddress().toUpperCase().equals(btmac.toUpperCase())) {
                                        if (notifyType == 0) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MirrorSdk.getInstance().setCaptureType(2);
                                                }
                                            }).start();
                                        } else if (notifyType == 1) {
                                            sendBtAutoConnected(2, "");
                                        }
                                        btConnected = true;
                                        return;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (!btConnected) {
                                if (notifyType == 0) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MirrorSdk.getInstance().setCaptureType(0);
                                        }
                                    }).start();
                                } else if (notifyType == 1) {
                                    sendBtAutoConnected(0, "");
                                }
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int i) {
                    }
                }, profileId);
            } else {
                startBtOffTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkConnectedDeviceOnStateOn(final String btmac) {
        // Same profile selection as checkConnectedDevice, used after the adapter turns on. Here no
        // active profile and an empty device list both report 0 at once, instead of starting the
        // off-timer or staying silent.
        try {
            int connectState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int connectState_HEADSET = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int connectState_HEALTH = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            int profileId = BluetoothProfile.A2DP;
            if (connectState != BluetoothProfile.STATE_CONNECTED && connectState != BluetoothProfile.STATE_CONNECTING) {
                if (connectState_HEADSET == BluetoothProfile.STATE_CONNECTED || connectState_HEADSET == BluetoothProfile.STATE_CONNECTING) {
                    connectState = connectState_HEADSET;
                    profileId = BluetoothProfile.HEADSET;
                } else if (connectState_HEALTH == BluetoothProfile.STATE_CONNECTED || connectState_HEALTH == BluetoothProfile.STATE_CONNECTING) {
                    connectState = connectState_HEALTH;
                    profileId = BluetoothProfile.HEALTH;
                } else {
                    connectState = -1;
                }
            }
            if (connectState != -1) {
                bluetoothAdapter.getProfileProxy(getBaseContext(), new BluetoothProfile.ServiceListener() {

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {

                        final List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                        bluetoothAdapter.closeProfileProxy(profile, proxy);
                        if (mDevices != null && mDevices.size() > 0) {
                            for (BluetoothDevice device : mDevices) {
                                try {
                                    if (device.getAddress().toUpperCase().equals(btmac.toUpperCase())) {
                                        if (notifyType == 0) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MirrorSdk.getInstance().setCaptureType(2);
                                                }
                                            }).start();
                                        } else if (notifyType == 1) {
                                            sendBtAutoConnected(2, "");
                                        }
                                        btConnected = true;
                                        return;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (!btConnected) {
                                if (notifyType == 0) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MirrorSdk.getInstance().setCaptureType(0);
                                        }
                                    }).start();
                                } else if (notifyType == 1) {
                                    sendBtAutoConnected(0, "");
                                }
                            }
                        } else {
                            if (!btConnected) {
                                if (notifyType == 0) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MirrorSdk.getInstance().setCaptureType(0);
                                        }
                                    }).start();
                                } else if (notifyType == 1) {
                                    sendBtAutoConnected(0, "");
                                }
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int i) {
                    }
                }, profileId);
            } else {
                if (!btConnected) {
                    if (notifyType == 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MirrorSdk.getInstance().setCaptureType(0);
                            }
                        }).start();
                    } else if (notifyType == 1) {
                        sendBtAutoConnected(0, "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getBluetoothAddress() {
        String BTgongge = "";
        // Before Android 6.0 the adapter's public getter is used. From 6.0 on that getter no
        // longer returns the real address, so the hidden service call is tried, then the
        // bluetooth_address secure setting. The result is upper-cased, or null when nothing was
        // found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BluetoothAdapter adp = BluetoothAdapter.getDefaultAdapter();
            if (adp != null) {
                BTgongge = adp.getAddress().toUpperCase();
            }
        } else {
            BTgongge = getBluetoothAddressByReflection();
            if (BTgongge == null) {
                try {
                    BTgongge = Settings.Secure.getString(getContentResolver(), "bluetooth_address");
                } catch (Exception e) {
                    LogUtils.e("bluetooth_address 反射 e.toString():" + e.toString());
                    BTgongge = null;
                }
            }
        }
        if (BTgongge != null) {
            BTgongge = BTgongge.toUpperCase();
        }
        return BTgongge;
    }

    public String getBluetoothAddressByReflection() {
        BluetoothAdapter adp = BluetoothAdapter.getDefaultAdapter();
        // The Mirror library reads the adapter's hidden mService field and calls its getAddress
        // with no arguments; a missing service, an exception or a non-String result all give null.
        Object bluetoothService = new Mirror().on(adp).get().field("mService");
        if (bluetoothService == null) {
            return null;
        }
        try {
            Object pp = new Mirror().on(bluetoothService).invoke().method("getAddress").withoutArgs();
            if (pp != null && pp instanceof String) {
                return (String) pp;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void registerBluetoothReceiver() {
        // One receiver handles adapter power, A2DP connection and bond changes; ACTION_FOUND is
        // registered as well but falls to the default branch.
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String actionName = intent.getAction();
                switch (actionName) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        // When the adapter finishes turning on and the car is not yet connected,
                        // the connect flow continues in the mode btstate selects, mirroring
                        // initBluetoothAutoConnect.
                        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON
                                && !btConnected && btInfo != null) {
                            if (btInfo.getBtstate() == 0) {
                                checkConnectedDeviceOnStateOn(btInfo.getBtmac());
                            } else {
                                connectA2dpProfile();
                            }
                        }
                        break;
                    case BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED:
                        intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                        break;
                    case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED: {
                        int status = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                        switch (status) {
                            case BluetoothProfile.STATE_CONNECTED:
                                try {
                                    BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                    // Only the car's device, compared by upper-cased address,
                                    // counts as connected: 2 is reported, btConnected set and
                                    // btInfo cleared, so later STATE_ON broadcasts do not restart
                                    // the flow.
                                    if (dev != null && btInfo != null
                                            && dev.getAddress().toUpperCase().equals(btInfo.getBtmac().toUpperCase())) {
                                        if (notifyType == 0) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MirrorSdk.getInstance().setCaptureType(2);
                                                }
                                            }).start();
                                        } else if (notifyType == 1) {
                                            sendBtAutoConnected(2, "");
                                        }
                                        btConnected = true;
                                        btInfo = null;
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            case BluetoothProfile.STATE_DISCONNECTING:
                                if (intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) != null) {
                                    break;
                                }
                                // 没有设备信息时按断开处理
                            case BluetoothProfile.STATE_DISCONNECTED:
                                if (intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) != null) {
                                    LogUtils.e("BluetoothA2dp.STATE_DISCONNECTED a2dpConnectNum:" + a2dpConnectNum);
                                }
                                // This branch covers any A2DP device. Fewer than 11 connect
                                // attempts report 3; from 11 on, 2 is reported instead. Example:
                                // after the 11th checkBTConnected attempt a2dpConnectNum is 11,
                                // not below 11, so a disconnect reports 2.
                                if (a2dpConnectNum < MAX_A2DP_CONNECT_NUM) {
                                    if (notifyType == 0) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MirrorSdk.getInstance().setCaptureType(3);
                                            }
                                        }).start();
                                    } else if (notifyType == 1) {
                                        sendBtAutoConnected(3, "");
                                    }
                                } else {
                                    if (notifyType == 0) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MirrorSdk.getInstance().setCaptureType(2);
                                            }
                                        }).start();
                                    } else if (notifyType == 1) {
                                        sendBtAutoConnected(2, "");
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                        final int bondStatus = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                        final BluetoothDevice resultDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // A failed or removed bond of the target is retried. Trace:
                        // checkBTConnected bonds (count 1); the first failure bonds again (count
                        // 2); the second bonds again (count 3); the third sees 3 > 2, reports 1
                        // and resets the count. That makes three bond attempts in all.
                        if (bondStatus == BluetoothDevice.BOND_NONE) {
                            if (a2dp != null && targetDevice != null
                                    && resultDevice.getAddress().toUpperCase().equals(targetDevice.getAddress().toUpperCase())) {
                                if (bondRetryCount > 2) {
                                    bondRetryCount = 0;
                                    if (notifyType == 0) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MirrorSdk.getInstance().setCaptureType(1);
                                            }
                                        }).start();
                                    } else if (notifyType == 1) {
                                        sendBtAutoConnected(1, "");
                                    }
                                } else {
                                    bondTargetDevice();
                                    bondRetryCount++;
                                }
                            }
                        } else if (bondStatus == BluetoothDevice.BOND_BONDED && targetDevice != null
                                && targetDevice.getAddress().toUpperCase().equals(resultDevice.getAddress().toUpperCase())) {
                            try {
                                // Once the target is bonded, discovery is cancelled before the
                                // A2DP connect is invoked.
                                bluetoothAdapter.cancelDiscovery();
                                connectA2dp(targetDevice);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        iFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        iFilter.addAction(BluetoothDevice.ACTION_FOUND);
        iFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // From Android O on, the overload with the RECEIVER_EXPORTED flag is used so the system
        // Bluetooth broadcasts can reach this receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(bluetoothReceiver, iFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(bluetoothReceiver, iFilter);
        }
    }

    /**
     * 投送文件至OEM
     */
    public boolean sendFileToCar(String financialPath, String fileName, String packageName) {
        // Streams the file as type-0 ASSISTANT-04 frames, each carrying the total length, the
        // block length and a Base64 block. A missing file sends one type-1 frame with zero lengths
        // and reports an error. Example: a 700000-byte file goes in blocks of 337920, 337920 and
        // 24160 bytes. It returns true on every path that completes without a runtime exception.
        File file = new File(financialPath + "/" + fileName);
        notifyFileState(0);
        if (!file.exists()) {
            sendFtpFile(1, packageName, 0, 0, fileName, "");
            isTransferring = false;
            notifyFileState(2);
            return true;
        }
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);
            int len;
            byte[] temp = new byte[readBlockKb * 1024];
            while ((len = fis.read(temp, 0, readBlockKb * 1024)) != -1) {
                String content;
                if (len != (readBlockKb * 1024)) {
                    // A short final block is copied into an array of exactly len bytes, so the
                    // Base64 text does not carry stale bytes left in the buffer by the previous
                    // block.
                    byte[] temp2 = new byte[len];
                    for (int i = 0; i < len; i++) {
                        temp2[i] = temp[i];
                    }
                    content = Base64.encodeToString(temp2, Base64.NO_WRAP);
                } else {
                    content = Base64.encodeToString(temp, Base64.NO_WRAP);
                }
                // If isTransferring was cleared while sending, the loop stops, error state 2 is
                // reported and the end state 1 is skipped.
                if (isTransferring) {
                    sendFtpFile(0, packageName, (int) file.length(), len, fileName, content);
                } else {
                    notifyFileState(2);
                    break;
                }
            }
            if (isTransferring) {
                notifyFileState(1);
            }
            fis.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            isTransferring = false;
            notifyFileState(2);
        } catch (IOException e) {
            e.printStackTrace();
            isTransferring = false;
            notifyFileState(2);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * 返回文件传输状态
     *
     * @param state 0：开始; 1：结束; 2：错误
     */
    public void notifyFileState(int state) {
        // Start (0) goes to MainActivity's handler as message 260 with arg1 0. If the activity has
        // no handler yet, a 50 ms poll sends it once one appears. Other states are ignored.
        switch (state) {
            case 0:
                if (MainActivity.mainHandler != null) {
                    Message message = new Message();
                    message.what = 260;
                    message.arg1 = state;
                    MainActivity.mainHandler.sendMessage(message);
                } else {
                    startFileProgressTimer();
                }
                break;
            case 1:
            case 2:
                // The end and error messages go through MainActivity's handler after its start
                // message, so they reach the push screen that message opens. Without the handlers
                // they are dropped.
                final int what = state == 1 ? 135681 : 135682;
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (CustomPushLinkPackageToCar.pushHandler != null) {
                                CustomPushLinkPackageToCar.pushHandler.sendEmptyMessage(what);
                            }
                        }
                    });
                }
                break;
        }

    }

    // 等待 MainActivity 的 Handler 可用后再通知开始传输
    public void startFileProgressTimer() {
        // Replaces any earlier poll. The task runs every 50 ms until MainActivity.mainHandler is
        // non-null, sends the start message once and then cancels its own timer and task.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (MainActivity.mainHandler != null) {
                    Message message = new Message();
                    message.what = 260;
                    message.arg1 = 0;
                    MainActivity.mainHandler.sendMessage(message);
                    if (progressTimer != null) {
                        progressTimer.purge();
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    if (progressTask != null) {
                        progressTask.cancel();
                        progressTask = null;
                    }
                }
            }
        };

        progressTimer.schedule(progressTask, 50, 50);
    }

    public void sendSubApp(String ftpsn) {
        // The package name and checksum go out first, then the file. Both use the path, name and
        // checksum that checkNeedUpgrade stored, so that method must have decided an upgrade
        // earlier.
        sendSubAppPkgMd5(ftpsn, "", trimOrEmpty(upgradeFileCheck));
        sendFileToCar(upgradeFilePath, upgradeFileName, ftpsn);
    }

    public void setCarType(String carType) {
        // Stores the car type for the app and refreshes the current main view, if one exists, so
        // it can show type-specific content.
        MyApplication.carType = carType;
        BaseLayoutView mainView = (BaseLayoutView) Construct.getMainView();
        if (mainView != null) {
            mainView.viewResume();
        }
    }

    /**
     * 检查车机端应用是否需要升级
     */
    public void checkLinkUpgrade(final String version, String factory, String type) {
        // Factory and car type are saved to preferences before any check. With both non-empty, the
        // local package path is <save dir>/linkCar/<factory>/<type>/<stored package name>, and the
        // server is asked for the latest version; empty values go straight to "no upgrade".
        AppConstants.currentFactoryName = factory;
        AppConstants.carType = type;
        SharedPreferencesUtils.setParam(this, "key_save_factory_name", AppConstants.currentFactoryName);
        SharedPreferencesUtils.setParam(this, "key_save_car_type", AppConstants.carType);
        if (!TextUtils.isEmpty(AppConstants.currentFactoryName) && !TextUtils.isEmpty(AppConstants.carType)) {
            String savePath = UpdateUtils.getInstance(this).CheckSaveLocalPath(this);
            String separator = File.separator;
            final String linkDir = savePath + separator + "linkCar" + separator + AppConstants.currentFactoryName + separator
                    + AppConstants.carType;
            final String packageName = (String) SharedPreferencesUtils.getParam(this, AppConstants.carType + "PackageName", "");
            final String linkPath = linkDir + separator + packageName;
            final File linkFile = new File(linkPath);
            UpdateUtils.getInstance(this).checkLinkAppOrListVersion(AppConstants.linkCount, AppConstants.currentFactoryName,
                    AppConstants.carType, new UpGradeLinkCallBack() {
                @Override
                public void linkUpGradeBean(int code, UpGradeBean bean) {
                    if (code == 0) {
                        // For a successful server reply, a local file whose MD5 equals the
                        // server's apk_check is kept and its stored version and checksum are
                        // offered to checkNeedUpgrade; otherwise the main screen gets message 259
                        // with factory and type, and the car is told no upgrade is available.
                        boolean needUpgrade = true;
                        if (linkFile.exists()) {
                            try {
                                String md5EncryptedFile = MD5Generator.getMD5EncryptedFile(linkPath);
                                // Empty checksums never count as a match, so a failed MD5 or a
                                // server reply without apk_check leads to the download branch.
                                if (!"".equals(md5EncryptedFile) && !"".equals(bean.getApk_check())
                                        && bean.getApk_check().equals(md5EncryptedFile)) {
                                    needUpgrade = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (needUpgrade) {
                            if (MainActivity.mainHandler != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("qdriveFactoryName", AppConstants.currentFactoryName);
                                bundle.putString("qdriveCarType", AppConstants.carType);
                                message.what = 259;
                                message.setData(bundle);
                                MainActivity.mainHandler.sendMessage(message);
                            }
                            checkNeedUpgrade(version, "", "", "", "");
                        } else {
                            checkNeedUpgrade(version, linkDir, packageName,
                                    (String) SharedPreferencesUtils.getParam(DLinkNotifyL.this, AppConstants.carType + "Version", ""),
                                    (String) SharedPreferencesUtils.getParam(DLinkNotifyL.this, AppConstants.carType + "LinkCheck", ""));
                        }
                    } else if (linkFile.exists()) {
                        checkNeedUpgrade(version, linkDir, packageName,
                                (String) SharedPreferencesUtils.getParam(DLinkNotifyL.this, AppConstants.carType + "Version", ""),
                                (String) SharedPreferencesUtils.getParam(DLinkNotifyL.this, AppConstants.carType + "LinkCheck", ""));
                    } else {
                        checkNeedUpgrade(version, "", "", "", "");
                    }
                }
            });
        } else {
            checkNeedUpgrade(version, "", "", "", "");
        }
    }

    /**
     * 比较车机版本与本地安装包版本，决定是否需要升级
     */
    public void checkNeedUpgrade(String carVersion, String filePath, String fileName, String linkVersion, String linkCheck) {
        String check = trimOrEmpty(linkCheck);
        String version = stripVersionPrefix(linkVersion);
        int needUpgrade;
        // An upgrade (0) needs a car version, a stripped local version, an existing file and
        // UpdateUtils.compareVersion(carVersion, version) below 0. Example: car "1.2" with local
        // "2.00000.1.3" compares "1.2" against "1.3". Anything missing gives 1.
        if (!TextUtils.isEmpty(carVersion) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(filePath)
                && !TextUtils.isEmpty(fileName) && new File(filePath + "/" + fileName).exists()
                && UpdateUtils.compareVersion(carVersion, version) < 0) {
            needUpgrade = 0;
            upgradeFilePath = filePath;
            upgradeFileName = fileName;
            upgradeFileCheck = check;
        } else {
            needUpgrade = 1;
        }
        sendNeedUpgrade(needUpgrade);
    }

    /**
     * 投送文件至OEM
     */
    public void sendFtpFile(int ftpFileType, String ftpsn, int filelen, int len, String filename, String content) {
        SSPProtocol instance = SSPProtocol.getInstance();
        // The payload is the tuple (isiiss): frame type, serial sent by the car, total file
        // length, block length, file name and Base64 content.
        String str = DataParser.createData(0, "QDRIVE_ASSISTANT", "ASSISTANT-04", new String[]{instance.getStr_x64(instance.sspDataNewBaseType_x64("(isiiss)", ftpFileType, ftpsn, filelen, len, filename, content))});
        MirrorSdk.getInstance().sendControl(str.getBytes());
    }

    /**
     * 通知OEM是否需要更新程序
     *
     * @param needUpgrade 状态 0：需要升级，1：无需升级
     */
    public void sendNeedUpgrade(int needUpgrade) {
        SSPProtocol instance = SSPProtocol.getInstance();
        // One int field: 0 means the car should upgrade, 1 means it need not.
        String str = DataParser.createData(0, "QDRIVE_ASSISTANT", "NEEDUPGRADE", new String[]{instance.getStr_x64(instance.sspDataNewBaseType_x64("i", needUpgrade))});
        MirrorSdk.getInstance().sendControl(str.getBytes());
    }

    /**
     * 返回手机蓝牙地址
     */
    public void sendBtAddress() {
        // When no address could be read, a fixed placeholder is sent so the car still receives a
        // reply.
        String BTgongge = getBluetoothAddress();
        if (BTgongge == null) {
            BTgongge = "00:00:00:00:00:00";
        }
        SSPProtocol instance = SSPProtocol.getInstance();
        String str = DataParser.createData(0, "QDRIVE_ASSISTANT", "BTADDRESS", new String[]{instance.getStr_x64(instance.sspDataNewBaseType_x64("s", BTgongge))});
        MirrorSdk.getInstance().sendControl(str.getBytes());
    }

    public void sendPhoneInitOk() {
        try {
            // The frame has no fields; an IllegalArgumentException from building or sending it is
            // swallowed and nothing is sent.
            String str = DataParser.createData(0, "QDRIVE_ASSISTANT", "phoneinitok", new String[]{});
            MirrorSdk.getInstance().sendControl(str.getBytes());
        } catch (IllegalArgumentException e) {
        }
    }

    public void sendPhoneReady() {
        try {
            String str = DataParser.createData(0, "QDRIVE_ASSISTANT", "phoneready", new String[]{});
            MirrorSdk.getInstance().sendControl(str.getBytes());
        } catch (IllegalArgumentException e) {
        }
    }

    public void sendBtAutoConnected(int autoConnected, String mac) {
        SSPProtocol instance = SSPProtocol.getInstance();
        // Payload (is): the state code and a MAC string; every caller in this class passes an
        // empty MAC.
        String str = DataParser.createData(0, "QDRIVE_ASSISTANT", "BT_AUTO_CONNECTED", new String[]{instance.getStr_x64(instance.sspDataNewBaseType_x64("(is)", autoConnected, mac))});
        MirrorSdk.getInstance().sendControl(str.getBytes());
    }

    @Override
    public void notifyPhoneReady() {
        // Blocks the calling thread for about 600 ms in total: 300 ms before phoneready and 300 ms
        // more before phonereadynew, which keeps the two frames in that order and spaced apart.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendPhoneReady();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendPhoneReadyNew();
    }

    public void sendPhoneReadyNew() {
        try {
            String str = DataParser.createData(0, "QDRIVE_ASSISTANT", "phonereadynew", new String[]{});
            MirrorSdk.getInstance().sendControl(str.getBytes());
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * 通知OEM子应用包名及校验值
     *
     * @param pkname
     * @param setiingKey
     * @param md5Str
     */
    public void sendSubAppPkgMd5(String pkname, String setiingKey, String md5Str) {
        SSPProtocol instance = SSPProtocol.getInstance();
        // Payload (sss): the serial the car sent, a settings key (empty from sendSubApp) and the
        // trimmed MD5 of the package.
        String str = DataParser.createData(0, "QDRIVE_ASSISTANT", "SUBAPP_PKGMD5", new String[]{instance.getStr_x64(instance.sspDataNewBaseType_x64("(sss)", pkname, setiingKey, md5Str))});
        MirrorSdk.getInstance().sendControl(str.getBytes());
    }

    @Override
    public void notifyMainRefresh() {
        // Forwards the refresh request to MainActivity as message 3; it is dropped if the activity
        // has no handler.
        Handler mHandler = MainActivity.mainHandler;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onTouchEvent(final TouchPacket touchPacket, final float touchXRadio, final float touchYRadio) {
        // Events are dropped before the service has created mainHandler. Each finger becomes a
        // TouchPointInfo, and dispatch happens only when the accessibility service instance exists
        // and the device runs Android O or later.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    printTouchEvent(touchPacket);
                    if (touchInfoList == null) {
                        touchInfoList = new ArrayList<>();
                    } else {
                        touchInfoList.clear();
                    }
                    for (int i = 0; i < touchPacket.getFingerCount(); i++) {
                        MouseAccessibilityService.TouchPointInfo touchEvent = new MouseAccessibilityService.TouchPointInfo(
                                ((TouchPoint) touchPacket.getFingers().get(i)).getFingerId(),
                                ((TouchPoint) touchPacket.getFingers().get(i)).getFingerAction(),
                                ((TouchPoint) touchPacket.getFingers().get(i)).getX(),
                                ((TouchPoint) touchPacket.getFingers().get(i)).getY());
                        touchInfoList.add(touchEvent);
                    }
                    //判断系统版本是不是大于8.0
                    MouseAccessibilityService mouseService = MouseAccessibilityService.instance;
                    if (mouseService != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mouseService.dispatchTouch(touchPacket.getEventId(), touchInfoList);
                    }
                }
            });
        }
    }

    @Override
    public void onMusicNext() {
        // The saved playback progress is reset before changing track so the new track's progress
        // starts at 0; onMusicPrevious does the same.
        MusicPlayView.lastProgress = 0;
        MusicUtils.playerBinder.nextTrack();
    }

    @Override
    public void onMusicResume() {
        try {
            MusicUtils.playerBinder.resumePlayback();
        } catch (Exception e) {
        }
    }

    @Override
    public void onMusicPlayPause() {
        try {
            // Play state -1 starts playback, 0 (playing) pauses, and 1 (paused) resumes. Other
            // states, and any exception, are ignored.
            if (MusicUtils.musicService.getPlayStatus() == -1) {
                MusicUtils.playerBinder.replayCurrent();
            } else if (MusicUtils.musicService.getPlayStatus() == 0) {
                MusicUtils.playerBinder.pausePlayback();
            } else if (MusicUtils.musicService.getPlayStatus() == 1) {
                MusicUtils.playerBinder.resumePlayback();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMusicPause() {
        try {
            if (MusicUtils.musicService.getPlayStatus() == -1) {
                MusicUtils.playerBinder.replayCurrent();
            } else {
                MusicUtils.playerBinder.pausePlayback();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMusicPrevious() {
        MusicPlayView.lastProgress = 0;
        MusicUtils.playerBinder.previousTrack();
    }

    @Override
    public void notifyNeedUpgrade() {
        // Sends message 259 with an empty bundle, unlike checkLinkUpgrade, whose 259 carries
        // factory name and car type.
        if (MainActivity.mainHandler != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            message.what = 259;
            message.setData(bundle);
            MainActivity.mainHandler.sendMessage(message);
        }
    }

    @Override
    public void notifyConnectSuccess(int carWidth, int carHeight) {
        LogUtils.e("notifyConnectSuccess() success carWidth:" + carWidth + ",carHeight:" + carHeight + ",orientation:"
                + getResources().getConfiguration().orientation);
        AppConstants.carHeight = carHeight;
        // Link type 1 is treated as Wi-Fi. It posts EmptyHolder and sends the main screen
        // message 4.
        if (LinkConfig.getInstance().getLinkMode() == 1) {
            LogUtils.e("notifyConnectSuccess() wifi link ");
            EventBus.getDefault().post(new EmptyHolder());
            Handler handler = MainActivity.mainHandler;
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        } else {
            LogUtils.e("notifyConnectSuccess() usb link ");
        }
    }

    @Override
    public void wifiPhoneBack(int i) {
        // The argument is only logged; the back action goes to the accessibility service when it
        // is running. wifiPhoneRecent and wifiPhoneHome follow the same pattern.
        LogUtils.e("wifiPhoneBack i:" + i);
        MouseAccessibilityService mouseService = MouseAccessibilityService.instance;
        if (mouseService != null) {
            mouseService.performBack();
        }
    }

    @Override
    public void wifiPhoneRecent(int i) {
        LogUtils.e("wifiPhoneRecent i:" + i);
        MouseAccessibilityService mouseService = MouseAccessibilityService.instance;
        if (mouseService != null) {
            mouseService.performRecent();
        }
    }

    @Override
    public void wifiPhoneHome(int i) {
        LogUtils.e("wifiPhoneHome i:" + i);
        MouseAccessibilityService mouseService = MouseAccessibilityService.instance;
        if (mouseService != null) {
            mouseService.performHome();
        }
    }

    @Override
    public void notifyAppTempScreen(int width, int height) {
        // Stores the temporary screen height and marks temp-screen mode; the width is not stored.
        AppConstants.carHeight = height;
        MyApplication.isTempScreen = true;
        Log.e("QDriveConn11", "notifyAppTempScreen Constants.carHeight:" + AppConstants.carHeight);
    }

    @Override
    public void notifyLegalApp(LegalApp app) {
        // Same car recognition as a HUINFO frame, but for legal-app notifications from MirrorSdk:
        // no row gives an empty type. The two setLegalCar calls leave the final value equal to
        // isWhiteListCarType.
        DBInfo dbInfo = MyApplication.dbUtil.getDBInfo(app.getCarFactory(), app.getCarType(), app.getHuFactory());
        String type;
        if (dbInfo != null) {
            dbInfo.getFac();
            type = dbInfo.getType();
        } else {
            type = "";
        }
        SharedPreferencesUtils.setParam(this, "key_save_car_type", type);
        MirrorSdk.getInstance().setLegalCar(true);
        setCarType(type);
        for (int i = 0; i < AppConstants.SPECIAL_MODELS.length; i++) {
            if (AppConstants.SPECIAL_MODELS[i].equals(type)) {
                isWhiteListCarType = true;
                break;
            }
        }
        MirrorSdk.getInstance().setLegalCar(isWhiteListCarType);
        // legal_app_watch 1 selects whitelist mode 1, and this app's own package is appended to
        // the list from the database so the app itself counts as allowed.
        if (app.getLegal_app_watch() == 1) {
            legalAppMode = 1;
            legalAppWatch = true;
            List<String> list = getLegalAppList(app.getCarFactory(), app.getCarType(), app.getHuFactory());
            legalAppList = list;
            if (list != null) {
                list.add(ownPackageName);
            }
        } else {
            legalAppWatch = false;
        }
        for (int i = 0; i < AppConstants.SPECIAL_MODELS_SUBSET.length; i++) {
            if (AppConstants.SPECIAL_MODELS_SUBSET[i].equals(type)) {
                isPermissionCarType = true;
                break;
            }
        }
        // The watch timer starts only when there is something to check: the whitelist, the
        // launcher check for permission car types, or both.
        if (legalAppWatch || isPermissionCarType) {
            startForegroundWatch(legalAppWatch, "p0", isPermissionCarType, 3244);
        }
    }

    @Override
    @RequiresApi(api = 23)
    public void toggleMute() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            if (audioManager.isStreamMute(AudioManager.STREAM_MUSIC)) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void notifyConnectFail() {
        // Only clears the first-launch flag; no other connection state is reset on failure.
        LogUtils.e("notifyConnectFail() fail");
        MyApplication.isFirstLaunch = false;
    }

    @Override
    public void notifyUsbDisconnected() {
        LogUtils.e("notify usb disConnected");
        AppConstants.carHeight = -1;
        MyApplication.isFirstLaunch = false;
        MyApplication.carType = null;
        unregisterBluetoothReceiver();
        legalAppMode = -1;
        legalAppWatch = false;
        isPermissionCarType = false;
        isWhiteListCarType = false;
        bondRetryCount = 0;
        a2dpConnectNum = 0;
        btConnected = false;
        stopForegroundWatch();
        MyApplication.isTempScreen = true;
        isTransferring = false;
        SharedPreferencesUtils.setParam(this, "key_save_car_type", "");
        MirrorSdk.getInstance().reset();
        Handler handler = MainActivity.mainHandler;
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onReceiveData(byte[] data) {
        try {
            if (new String(data, "utf-8").contains("A6A6")) {
                dataParser.parse(data);
                if (dataParser.getLogicID().equals("ssphome")) {
                    // A home request brings MainActivity forward with CLEAR_TOP, at most once per
                    // throttle window shared with bringToFront.
                    if (checkThrottle()) {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            PendingIntent pendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                            }
                            pendingIntent.send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (dataParser.getLogicID().equals("HUINFO")) {
                    String value = dataParser.getData()[0];
                    SSPProtocol instance = SSPProtocol.getInstance();
                    String version = "";
                    String carFactory = "";
                    String carType = "";
                    String huFactory = "";
                    String ext = "";
                    try {
                        // The payload is (sssss): car version, car factory, car type, head-unit
                        // factory and extra JSON; unless all of them decode, the fields stay
                        // empty.
                        Object[] values = instance.sspDataGetBaseType_x64(value, "(sssss)");
                        Object versionValue = values[0];
                        Object factoryValue = values[1];
                        Object typeValue = values[2];
                        Object huFactoryValue = values[3];
                        Object extValue = values[4];
                        if (versionValue instanceof String && factoryValue instanceof String
                                && typeValue instanceof String && extValue instanceof String) {
                            version = (String) versionValue;
                            carFactory = (String) factoryValue;
                            carType = (String) typeValue;
                            huFactory = (String) huFactoryValue;
                            ext = (String) extValue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ext = "";
                    }
                    // Any exception from here on is caught by the outer catch and ends handling
                    // without a reply. A null dbInfo (database unreadable) counts as an unknown
                    // car: empty factory and type.
                    DBInfo dbInfo = MyApplication.dbUtil.getDBInfo(carFactory, carType, huFactory);
                    String fac = dbInfo != null ? dbInfo.getFac() : "";
                    String type = dbInfo != null ? dbInfo.getType() : "";
                    Handler handler = MainActivity.mainHandler;
                    if (handler != null) {
                        // Order matters here: message 261 to the main screen, save and apply the
                        // car type, wait 500 ms on this thread, send phoneinitok, then run the
                        // upgrade check before the watch setup.
                        handler.obtainMessage(261, 0, 0, null).sendToTarget();
                    }
                    SharedPreferencesUtils.setParam(this, "key_save_car_type", type);
                    setCarType(type);
                    Thread.sleep(500L);
                    sendPhoneInitOk();
                    checkLinkUpgrade(version, fac, type);
                    // An extra JSON with legal_app_watch 1 selects whitelist mode 0, replied to
                    // through LEGAL_APP_ON; this app's package is added to the list as in
                    // notifyLegalApp.
                    if (isLegalAppWatch(ext)) {
                        legalAppMode = 0;
                        legalAppWatch = true;
                        List<String> list = getLegalAppList(carFactory, carType, huFactory);
                        legalAppList = list;
                        if (list != null) {
                            list.add(ownPackageName);
                        }
                    } else {
                        legalAppWatch = false;
                    }
                    for (int i = 0; i < AppConstants.SPECIAL_MODELS_SUBSET.length; i++) {
                        if (AppConstants.SPECIAL_MODELS_SUBSET[i].equals(type)) {
                            isPermissionCarType = true;
                            break;
                        }
                    }
                    // With neither the whitelist nor a permission car type there is nothing to
                    // watch, so no timer is started.
                    if (!legalAppWatch && !isPermissionCarType) {
                        return;
                    }
                    startForegroundWatch(legalAppWatch, "p1", isPermissionCarType, 5467);
                } else if (dataParser.getLogicID().equals("ASSISTANT-04")) {
                    // Transfer is marked active before streaming, since sendFileToCar checks the
                    // flag before each block; a non-string serial becomes "".
                    isTransferring = true;
                    String value = dataParser.getData()[0];
                    Object sn = SSPProtocol.getInstance().sspDataGetBaseType_x64(value, "s")[0];
                    sendSubApp(sn instanceof String ? (String) sn : "");
                } else if (dataParser.getLogicID().equals("BTADDRESS")) {
                    sendBtAddress();
                } else if (dataParser.getLogicID().equals("CARBTADDRESS")) {
                    String value = dataParser.getData()[0];
                    Object address = SSPProtocol.getInstance().sspDataGetBaseType_x64(value, "s")[0];
                    if (address instanceof String) {
                        // The car's own Bluetooth address, when it decodes as a string, is handed
                        // to CompareBT together with this service.
                        CompareBT.compareBTAddress((String) address, this);
                    }
                } else if (dataParser.getLogicID().equals("BT_AUTO_CONNECTED")) {
                    // A request from the car switches reporting to protocol replies (route 1). The
                    // payload is (iiss): auto flag, state, MAC and name, of which only state and
                    // MAC are kept; a failed decode leaves state -1 and an empty MAC.
                    notifyType = 1;
                    String value = dataParser.getData()[0];
                    SSPProtocol instance = SSPProtocol.getInstance();
                    int btState = -1;
                    String btMac = "";
                    try {
                        Object[] values = instance.sspDataGetBaseType_x64(value, "(iiss)");
                        Object autoValue = values[0];
                        Object stateValue = values[1];
                        Object macValue = values[2];
                        Object nameValue = values[3];
                        if (autoValue instanceof Integer && stateValue instanceof Integer && macValue instanceof String
                                && nameValue instanceof String) {
                            btState = (Integer) stateValue;
                            btMac = (String) macValue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    btInfo = new BTInfo();
                    btInfo.setBtstate(btState);
                    btInfo.setBtmac(btMac.toUpperCase());
                    initBluetoothAutoConnect();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onModeChanged(int mode) {
    }

    @Override
    public void onTransmitUSBProtocolListener(int cmd, byte[] data, int length) {
    }

    @Override
    public void onStateListener(int state) {
    }

    public void setMirrorQuality(int pp, int open) {
        // Only the open value is passed on, to MirrorSdk.setQuality.
        MirrorSdk.getInstance().setQuality(open);
    }
}
