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
import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.wificonnection.CarStandInProcess;
import com.neusoft.interconnection.wificonnection.WifiConnectionManager;
import com.neusoft.qdrive.wifidirect.WifiDirectManager;
import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.wifilink.CustomAccessDialog;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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

import device.DeviceProjection;

import java.nio.channels.FileLock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The link jobs as the app joins them, one link each: the car picked in the Wi-Fi link dialog opens
 * ConnectActivity, which starts the DLinkNotifyL link service; the car stand-in (stubs/car) plays
 * the head unit on loopback.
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

    private static FileLock ports;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Application app;
    private CarStandInProcess car;
    private MainActivity main;
    private ScreenCaptureService capture;

    @BeforeClass
    public static void takePorts() throws Exception {
        ports = CarStandInProcess.takePorts();
    }

    @AfterClass
    public static void freePorts() throws Exception {
        ports.channel().close();
    }

    /** The user starts the app, opens Settings → Wi-Fi link and picks the car; the car connects. */
    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new process: no Wi-Fi managers, notification or subscribers left from other tests.
        ReflectionHelpers.setStaticField(WifiDirectManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiConnectionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiInterconnectionManager.class, "mConInter", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        NotificationHelper.notification = null;
        Construct.clearViewMap();
        Construct.setPageNum(-1);
        BaseLayoutView.mDialogLayout = null;
        // The device: an H.264 encoder (SPS/PPS first, then one IDR slice a frame) and the services
        // the app binds.
        AtomicBoolean configured = new AtomicBoolean();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 16,
                (in, out) -> out.put(configured.getAndSet(true) ? new byte[]{0, 0, 0, 1, 0x65, in.get(0)}
                        : new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80})));
        capture = Robolectric.setupService(ScreenCaptureService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ScreenCaptureService.class),
                new ComponentName(app, ScreenCaptureService.class), capture.onBind(new Intent()));
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        main = start(new Intent(app, MainActivity.class), MainActivity.class);
        pickCar();
    }

    private void pickCar() throws Exception {
        car = new CarStandInProcess();
        for (int id : new int[]{R.id.iv_setting, R.id.cl_wifi}) {
            Thread.sleep(310);  // xUtils drops a tap within 300 ms of the one before
            main.findViewById(id).performClick();
            settle();
        }
        View listed = null;
        for (long end = System.currentTimeMillis() + 20000; listed == null; listed = findText(main.getWindow().getDecorView(), "CarStandIn")) {
            assertTrue("car not listed: " + car.lines, System.currentTimeMillis() < end);
            settle();
        }
        ((View) listed.getParent()).performClick();
        settle();
        carAwait("car: connected");
        carAwait("\"CMD\":\"PHONE_INFO\"");
    }

    /** The car leaves; then the app's exit stops the discovery, and its socket closes with the process. */
    @After
    public void tearDown() throws Exception {
        System.clearProperty("robolectric.bindRealServices");
        car.close();
        for (long end = System.currentTimeMillis() + 20000; MirrorSdk.getStatus() != -1 || MyApplication.carType != null; settle()) {
            assertTrue(System.currentTimeMillis() < end);
        }
        WifiInterconnectionManager.getInstance(app).stopScreenCapture2();
        LinkConfig.getInstance().getDatagramSocket().close();
    }

    /** The car asks for video: the user allows the capture, the system starts the capture service. */
    private void allowCapture() throws Exception {
        ConnectActivity connectActivity = null;
        for (ActivityController<? extends Activity> c : activities) {
            connectActivity = c.get() instanceof ConnectActivity ? (ConnectActivity) c.get() : connectActivity;
        }
        for (long end = System.currentTimeMillis() + 20000; shadowOf(connectActivity).peekNextStartedActivityForResult() == null; settle()) {
            assertTrue(System.currentTimeMillis() < end);
        }
        shadowOf(connectActivity).receiveResult(shadowOf(connectActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, DeviceProjection.grant());
        carAwait("\"VideoSupport\":1");
        settle();
    }

    /** The car sends its head-unit info (a known car type); the device has a usage-access settings screen. */
    private void knownCar() throws Exception {
        ResolveInfo usageSettings = new ResolveInfo();
        usageSettings.activityInfo = new ActivityInfo();
        usageSettings.activityInfo.packageName = "com.android.settings";
        usageSettings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), usageSettings);
        car.send("a6 HUINFO (sssss) 1.0 F02 T03 H02 {}");
        carAwait("A6A6 phoneinitok");
        settle();
    }

    @Test
    public void connectSendsTheAppPageAsVideo() throws Exception {
        carAwait("HEARTBEAT");
        assertTrue(activities.get(activities.size() - 1).get() instanceof MainActivity);
        allowCapture();
        carAwait("nal 7,8,5");
        // the car asks for a key frame: SPS and PPS again before the next one
        car.send("cmd KEY_FRAME_REQ");
        carAwait("nal 7,8,5", 2);
    }

    @Test
    public void carTypeTakesItsLayout() throws Exception {
        car.send("a6 HUINFO (sssss) 1.0 F09 T09 H09 {}");
        carAwait("A6A6 phoneinitok");
        settle();
        assertEquals("", MyApplication.carType);
        View menu = main.findViewById(R.id.cl_menu);
        assertEquals(0, menu.getLeft());
        car.send("a6 HUINFO (sssss) 1.0 F02 T03 H02 {}");
        carAwait("A6A6 phoneinitok", 2);
        settle();
        assertEquals("T19C_R", MyApplication.carType);
        assertTrue(menu.getLeft() > 0);  // the menu on the right
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_exit).getVisibility());
        // The menu's icons show: the page ends where the menu, as wide as the car asks, begins.
        View page = main.findViewById(R.id.cl_page_layout);
        int[] icon = new int[2];
        main.findViewById(R.id.iv_navi).getLocationOnScreen(icon);
        assertTrue(icon[0] + " under the page", page.getRight() <= icon[0]);
        // The car leaves: the phone's layout comes back.
        car.close();
        for (long end = System.currentTimeMillis() + 20000; menu.getLeft() > 0 || page.getLeft() < menu.getRight(); settle()) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    @Test
    public void headUnitMessagesAreAnswered() throws Exception {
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
        // The car asks to disconnect: the phone closes the link.
        car.send("cmd DISCONNECT_REQ");
        carAwait("car: link closed");
    }

    @Test
    public void notificationStopsTheLink() throws Exception {
        allowCapture();
        RemoteViews views = shadowOf(capture).getLastForegroundNotification().contentView;
        views.apply(app, null).findViewById(R.id.btn_link).performClick();
        settle();
        carAwait("car: link closed");
    }

    @Test
    public void usageAccessAndAccessibilityPrompts() throws Exception {
        allowCapture();
        // On a Wi-Fi link the app asks for the accessibility service.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomAccessDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Usage access is missing: after the car's info the app's dialog opens the usage-access settings.
        knownCar();
        findText(main.getWindow().getDecorView(), app.getString(R.string.btnsure)).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void exitTellsTheCarTheAppWentToTheBackground() throws Exception {
        knownCar();
        // (after the car's next 5A5A heartbeat: its A6A6 messages came in !BIN blocks)
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; ) {
            settle();
        }
        main.findViewById(R.id.iv_exit).performClick();
        settle();
        carAwait("CAR_APP_BACKGROUND");
    }

    @Test
    public void screenStateGoesToTheCar() throws Exception {
        // 1 on screen off, 2 on screen on, 3 once the user is present
        String[] actions = {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT};
        for (int i = 0; i < actions.length; i++) {
            app.sendBroadcast(new Intent(actions[i]));
            carAwait("\"LockScreenStatus\":" + (i + 1));
        }
    }

    @Test
    public void carLeavesAndANewConnectionIsMade() throws Exception {
        knownCar();
        car.send("quit");
        View exit = main.findViewById(R.id.iv_exit);
        for (long end = System.currentTimeMillis() + 20000; MyApplication.carType != null || exit.getVisibility() != View.GONE; settle()) {
            assertTrue("car type " + MyApplication.carType + ", link state " + MirrorSdk.getStatus(), System.currentTimeMillis() < end);
        }
        car.close();
        pickCar();
        knownCar();
        assertEquals(View.VISIBLE, exit.getVisibility());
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
