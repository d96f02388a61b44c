package com.neusoft.qdrivelink.interconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.neu.ssp.mirror.screencap.service.ScreenCaptureService;
import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.wificonnection.CarStandInProcess;
import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.interconnection.utils.MD5Generator;
import com.neusoft.qdrivelink.music.customview.MusicUtils;
import com.neusoft.qdrivelink.otherapp.OtherAppViewTest;
import com.neusoft.qdrivelink.wifilink.CustomAccessDialog;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import device.DeviceProjection;
import device.DeviceSongs;

/**
 * What the car does to the phone during a link, as the app joins it: the user starts the app and
 * links to the car stand-in (stubs/car) on loopback; ConnectActivity starts the DLinkNotifyL link
 * service, which answers the car.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CarControlTest {
    private Application app;
    private Activity main;
    private CarStandInProcess car;
    private ScreenCaptureService capture;
    private ConnectActivity connect;

    @Before
    public void link() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device: songs, a navigation app, an H.264 encoder, the capture service the link binds.
        DeviceSongs.put(app);
        OtherAppViewTest.install("com.google.android.apps.maps", "Maps", true, false);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 16,
                (in, out) -> out.put(new byte[]{0, 0, 0, 1, 0x65, in.get(0)})));
        capture = Robolectric.setupService(ScreenCaptureService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ScreenCaptureService.class),
                new ComponentName(app, ScreenCaptureService.class), capture.onBind(new Intent()));
        // The user has allowed the app's permissions.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        main = OtherAppViewTest.startMain();
        // The user picks the car in the link dialog (its mirror port as the car announced it).
        try (ServerSocket free = new ServerSocket(0)) {
            LinkConfig.getInstance().setMirrorPort(free.getLocalPort());
        }
        DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        LinkConfig.getInstance().setDatagramSocket(udp);
        LinkConfig.getInstance().sendPacket(new DatagramPacket(new byte[1], 1, udp.getLocalSocketAddress()));
        car = new CarStandInProcess("--port", String.valueOf(LinkConfig.getInstance().getMirrorPort()));
        EventBus.getDefault().post(new SearchDevice());
        carAwait("\"CMD\":\"PHONE_INFO\"");
    }

    @After
    public void unlink() throws Exception {
        // The car leaves: the link service resets the link; the process ends.
        AppConstants.carHeight = 0;
        car.close();
        await(() -> AppConstants.carHeight == -1);
        OtherAppViewTest.endProcess();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The car asks for video; the user allows the capture. */
    private void allowCapture() throws Exception {
        ShadowActivity.IntentForResult[] consent = new ShadowActivity.IntentForResult[1];
        await(() -> connect != null && (consent[0] = shadowOf(connect).getNextStartedActivityForResult()) != null
                && consent[0].requestCode == 123);
        shadowOf(connect).receiveResult(consent[0].intent, Activity.RESULT_OK, DeviceProjection.grant());
        carAwait("5A5A VIDEO");
    }

    @Test
    public void phoneKeysAndTouchesGoThroughTheSystemBoundAccessibilityService() throws Exception {
        allowCapture();
        // The service is off: the app asks for it, and the car's keys are lost.
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomAccessDialog);
        ShadowDialog.getLatestDialog().dismiss();
        MouseAccessibilityService service = Robolectric.setupService(MouseAccessibilityService.class);
        car.send("cmd PHONE_KEYS {\"PhoneKeys\":1}");
        car.send("cmd LAND_MODE_REQ {\"Orientation\":1}");
        carAwait("\"Authority\"");
        // The user turns it on: the system connects it.
        service.onServiceConnected();
        for (int key = 1; key <= 3; key++) {
            car.send("cmd PHONE_KEYS {\"PhoneKeys\":" + key + "}");
        }
        await(() -> shadowOf(service).getGlobalActionsPerformed().size() >= 3);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
        // The user opens a map app: the whole screen is cast, and the car's touches go to it.
        OtherAppViewTest.click(main.findViewById(R.id.cnav_google));
        int sent = car.lines.size();
        await(() -> car.lines.subList(sent, car.lines.size()).stream().anyMatch(l -> l.contains("5A5A VIDEO")));
        car.send("touch 1 300 450");
        car.send("touch 2 300 450");
        await(() -> shadowOf(service).getGesturesDispatched().size() == 2);
    }

    @Test
    public void musicCommandsDriveThePlayer() throws Exception {
        car.send("app Music PlayControl");
        await(() -> MusicUtils.musicService.getPlayStatus() == 0);
        car.send("app Music PlayControl");
        await(() -> MusicUtils.musicService.getPlayStatus() == 1);
        car.send("app Music MuteControl");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        await(() -> audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void foregroundAppIsCheckedAgainstTheCarsLegalAppList() throws Exception {
        foreground("com.google.android.apps.maps");
        // A car type whose database row lists the maps app, watching legal apps.
        car.send("a6 HUINFO (sssss) 1.0 F01 T01 H01 {\"legal_app_watch\":1}");
        carAwait("A6A6 phoneinitok");
        carAwait("A6A6 LEGAL_APP_ON [1]");
        foreground("com.example.other");
        carAwait("A6A6 LEGAL_APP_ON [0]");
    }

    @Test
    public void carIsToldOfANewerLinkAppAndGetsItInBlocksWithItsMd5() throws Exception {
        // The car's link app as the settings page downloaded it for this car type.
        File apk = new File(app.getExternalCacheDir(), "linkCar/FactoryA/X70/link.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[400 * 1024]);
        String md5 = MD5Generator.getMD5EncryptedFile(apk.getPath());
        SharedPreferencesUtils.setParam(app, "X70PackageName", "link.apk");
        SharedPreferencesUtils.setParam(app, "X70Version", "2.00000.1.10");
        SharedPreferencesUtils.setParam(app, "X70LinkCheck", md5);
        // 1.9 is older than 1.10.
        car.send("a6 HUINFO (sssss) 1.9 F01 T02 H01 {}");
        carAwait("A6A6 NEEDUPGRADE [0]");
        car.send("a6 ASSISTANT-04 s SN1");
        carAwait("A6A6 SUBAPP_PKGMD5 [SN1, , " + md5 + "]");
        carAwait("A6A6 ASSISTANT-04 [0, SN1, 409600, 337920, link.apk, ");
        carAwait("A6A6 ASSISTANT-04 [0, SN1, 409600, 71680, link.apk, ");
        await(() -> app.getString(R.string.chuansongchenggong).equals(pushState()));
        // Asked again once the file is gone: the car is told, the overlay fails.
        apk.delete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        car.send("a6 ASSISTANT-04 s SN2");
        carAwait("A6A6 ASSISTANT-04 [1, SN2, 0, 0, link.apk, ]");
        await(() -> app.getString(R.string.chuansongshibai).equals(pushState()));
    }

    private String pushState() {
        TextView state = main.getWindow().getDecorView().findViewById(R.id.tv_pushpackagestate);
        return state == null ? null : state.getText().toString();
    }

    @Test
    public void carBluetoothAddressIsCheckedAgainstTheConnectedA2dpDevice() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"), BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        car.send("cmd BT_ADDR {\"BluetoothAddr\":\"aa:bb:cc:dd:ee:ff\",\"BluetoothStatus\":0,\"NeedAutoConnect\":1}");
        assertTrue(carAwait("\"BT_RESULT\"").contains("\"Result\":2"));
    }

    @Test
    public void captureResumesWhenACallEndsWithTheAppInTheBackground() throws Exception {
        // The user opens a map app: the whole screen is cast.
        OtherAppViewTest.click(main.findViewById(R.id.cnav_google));
        foreground("com.google.android.apps.maps");
        assertEquals(983058, (int) ReflectionHelpers.getField(capture, "presentationType"));
        // A call comes and ends.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        await(() -> (int) ReflectionHelpers.getField(capture, "presentationType") == 983057);
    }

    private void foreground(String packageName) throws Exception {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(packageName, 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState").setInt(info, 2);
        // This app runs behind it.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 2, null);
        self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(info, self));
    }

    /** The first line the car printed that holds the text, once there is one. */
    private String carAwait(String text) throws Exception {
        await(() -> car.lines.stream().anyMatch(line -> line.contains(text)));
        return car.lines.stream().filter(line -> line.contains(text)).findFirst().get();
    }

    /**
     * Runs the device until the condition holds (20 s at most): its main looper, and the system's
     * part of starting the app's activities and services.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            String printed = car.lines.toString();
            assertTrue("timed out; car printed " + printed.substring(0, Math.min(3000, printed.length())),
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // (a service started in an activity's onCreate runs after the looper delivered its binds)
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && new ComponentName(app, DLinkNotifyL.class).equals(service.getComponent())) {
                Robolectric.buildService(DLinkNotifyL.class, service).create().startCommand(0, 1);
            } else if (service != null && service.hasExtra("data")) {
                capture.onStartCommand(service, 0, 1);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && new ComponentName(app, ConnectActivity.class).equals(started.getComponent())) {
                connect = Robolectric.buildActivity(ConnectActivity.class, started).setup().get();
            }
        }
    }
}
