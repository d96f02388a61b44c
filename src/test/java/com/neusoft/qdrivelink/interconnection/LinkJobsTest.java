package com.neusoft.qdrivelink.interconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.neu.ssp.mirror.screencap.service.ScreenCaptureService;
import com.neu.ssp.mirror.screencap.utils.NotificationHelper;
import com.neusoft.interconnection.linkconnection.LinkSessionTest;
import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.wificonnection.CarStandInProcess;
import com.neusoft.interconnection.wificonnection.WifiConnectionManager;
import com.neusoft.qdrive.wifidirect.WifiDirectManager;
import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.wifilink.CustomAccessDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The link jobs as the app joins them: the picked car opens ConnectActivity, which starts the
 * DLinkNotifyL link service; the car stand-in (stubs/car) plays the head unit on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LinkJobsTest.PeerDiscovery.class)
public class LinkJobsTest {
    /**
     * The device's Wi-Fi Direct, which Robolectric lacks in part: it finds no peers and is in no
     * group (the link runs on loopback).
     */
    @Implements(WifiP2pManager.class)
    public static class PeerDiscovery extends ShadowWifiP2pManager {
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        @Override
        protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }
    }

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Application app;
    private CarStandInProcess car;
    private MainActivity main;
    private ScreenCaptureService capture;

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        // What ConnectActivity and the link set, as a new process has it, for the tests after this one.
        AppConstants.autoLinkEnabled = false;
        MyApplication.isFirstLaunch = false;
        MyApplication.layoutRefreshPending = true;
        LinkConfig.getInstance().setConnectState(-1);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        if (car != null) {
            car.close();
        }
    }

    /** The user starts the app and picks the car in the link dialog; the car connects. */
    private void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new process: no Wi-Fi managers or notification left from other tests in this JVM.
        ReflectionHelpers.setStaticField(WifiDirectManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiConnectionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiInterconnectionManager.class, "mConInter", null);
        NotificationHelper.notification = null;
        // The device: an H.264 encoder (SPS/PPS first, then one IDR slice a frame), the services
        // the app binds, and a usage-access settings screen.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 16,
                (in, out) -> out.put(new byte[]{0, 0, 0, 1, 0x67, 0, 0, 0, 1, 0x68, 0, 0, 0, 0, 1, 0x65, in.get(0)})));
        capture = Robolectric.setupService(ScreenCaptureService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ScreenCaptureService.class),
                new ComponentName(app, ScreenCaptureService.class), capture.onBind(new Intent()));
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        main = start(new Intent(app, MainActivity.class), MainActivity.class);
        // As after discovery: the car was picked and told the mirror port (no UDP broadcast, so that
        // runs on one machine do not meet).
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        LinkConfig.getInstance().setMirrorPort(port);
        DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        LinkConfig.getInstance().setDatagramSocket(udp);
        LinkConfig.getInstance().sendPacket(new DatagramPacket(new byte[1], 1, udp.getLocalSocketAddress()));
        car = new CarStandInProcess("--port", String.valueOf(port));
        // What the link dialog posts once the picked car answered.
        EventBus.getDefault().post(new SearchDevice());
        settle();
        carAwait("car: connected");
        carAwait("\"CMD\":\"PHONE_INFO\"");
    }

    /**
     * One link from the app's start to its end; the jobs in the order a drive meets them. (The
     * link SDK keeps its state in statics, so one connection per test run.)
     */
    @Test
    public void linkFromTheStartToTheEnd() throws Exception {
        connect();
        carAwait("HEARTBEAT");
        // The car asks for video: the user allows the capture, the system starts the capture service.
        ConnectActivity connectActivity = (ConnectActivity) activities.get(1).get();
        for (long end = System.currentTimeMillis() + 20000; shadowOf(connectActivity).peekNextStartedActivityForResult() == null; settle()) {
            assertTrue(System.currentTimeMillis() < end);
        }
        shadowOf(connectActivity).receiveResult(shadowOf(connectActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, LinkSessionTest.projectionGrant());
        carAwait("\"VideoSupport\":1");
        settle();
        carAwait("nal 7,8,5");
        settle();
        // On a Wi-Fi link the app asks for the accessibility service.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomAccessDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Car type: an unknown car keeps the phone layout; a known one gets its layout.
        car.send("a6 HUINFO (sssss) 1.0 F09 T09 H09 {}");
        carAwait("A6A6 phoneinitok");
        settle();
        assertEquals("", MyApplication.carType);
        ResolveInfo usageSettings = new ResolveInfo();
        usageSettings.activityInfo = new ActivityInfo();
        usageSettings.activityInfo.packageName = "com.android.settings";
        usageSettings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), usageSettings);
        car.send("a6 HUINFO (sssss) 1.0 F02 T03 H02 {}");
        carAwait("A6A6 phoneinitok", 2);
        settle();
        assertEquals("T19C_R", MyApplication.carType);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_exit).getVisibility());
        // Usage access is missing: the app's dialog opens the usage-access settings.
        findText(main.getWindow().getDecorView(), app.getString(R.string.btnsure)).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Head-unit messages.
        // The phone's Bluetooth address, which the device keeps in its secure settings.
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_address", "00:11:22:aa:bb:cc");
        car.send("a6 BTADDRESS");
        carAwait("A6A6 BTADDRESS [00:11:22:AA:BB:CC]");
        // The phone plays audio over A2DP to the car's Bluetooth address.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a2dp).addDevice(adapter.getRemoteDevice("00:11:22:33:44:55"), BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        car.send("a6 CARBTADDRESS s 00:11:22:33:44:55");
        carAwait("A6A6 COMPARE_OK");
        car.send("a6 ssphome");
        Intent home = null;
        for (long end = System.currentTimeMillis() + 20000; home == null; ) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            home = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The car's mirror-support query is followed by phoneready, then phonereadynew.
        car.send("bin 16 0");
        carAwait("A6A6 phonereadynew");
        assertTrue(car.lines.indexOf(carAwait("A6A6 phoneready")) < car.lines.indexOf(carAwait("A6A6 phonereadynew")));

        // Exit to the car's home, and the screen's state.
        // (after the car's next 5A5A heartbeat: its A6A6 messages came in !BIN blocks)
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; ) {
            settle();
        }
        main.findViewById(R.id.iv_exit).performClick();
        settle();
        carAwait("CAR_APP_BACKGROUND");
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT}) {
            app.sendBroadcast(new Intent(action));
            settle();
        }
        carAwait("LOCK_SCREEN_STATUS", 3);

        // The link notification's stop button ends the link; the main page returns to the phone layout.
        RemoteViews views = NotificationHelper.buildNotification().contentView;
        views.apply(app, null).findViewById(R.id.btn_link).performClick();
        settle();
        carAwait("car: link closed");
        View exit = main.findViewById(R.id.iv_exit);
        for (long end = System.currentTimeMillis() + 20000; MyApplication.carType != null || exit.getVisibility() != View.GONE; settle()) {
            assertTrue("car type " + MyApplication.carType + ", link state " + MirrorSdk.getStatus(), System.currentTimeMillis() < end);
        }
    }

    // ---- the system's part: started activities and services ----

    private <T extends Activity> T start(Intent intent, Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        activities.add(c);
        return c.setup().get();
    }

    @SuppressWarnings("unchecked")
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(app.getPackageName())) {
                start(started, (Class<Activity>) Class.forName(started.getComponent().getClassName()));
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null
                    && service.getComponent().getClassName().equals(DLinkNotifyL.class.getName())) {
                Robolectric.buildService(DLinkNotifyL.class, service).create().startCommand(0, 1);
            } else if (service != null && service.hasExtra("data")) {
                capture.onStartCommand(service, 0, 1);  // the capture service, bound already
            }
            Thread.sleep(20);
        }
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String carAwait(String text) throws Exception {
        return carAwait(text, 1);
    }

    /** Waits until the car printed the text on the given number of lines, main looper running. */
    private String carAwait(String text, int times) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            int seen = 0;
            for (String line : car.lines) {
                if (line.contains(text) && ++seen == times) {
                    return line;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        throw new AssertionError("car never printed \"" + text + "\": " + car.lines);
    }
}
