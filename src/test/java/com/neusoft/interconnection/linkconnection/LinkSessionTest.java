package com.neusoft.interconnection.linkconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.widget.FrameLayout;

import com.neu.ssp.mirror.screencap.service.ScreenCaptureService;
import com.neu.ssp.mirror.screencap.utils.NotificationHelper;
import com.neusoft.interconnection.MirrorActivity;
import com.neusoft.interconnection.MirrorSdk;
import com.neusoft.interconnection.WifiInterconnectionManager;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.wificonnection.CarStandInProcess;
import com.neusoft.qdrivelink.mine.setting.SettingsPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import app.callback2.CastStateListener;
import app.link.LinkCallback;

import device.DeviceProjection;
import device.DeviceUsbCable;

/**
 * A link session between the app's own link classes and the car stand-in (stubs/car) on loopback:
 * the test plays only the user (capture consent) and the device (encoder, projection grant).
 */
// A plain Application: the app's start-up thread resets LinkConfig.saveFilePath and clears save264.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinkSessionTest {
    private static final byte[] SPS_PPS = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    private final List<String> appCalls = new CopyOnWriteArrayList<>();
    private final AtomicInteger frameBytes = new AtomicInteger(-1);
    private CarStandInProcess car;
    private Application app;
    private MirrorActivity activity;
    private ScreenCaptureService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device's H.264 encoder: its first output is SPS/PPS, then one IDR slice per input
        // frame; it notes the size of the frame it was given.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 16,
                (in, out) -> {
                    if (frameBytes.getAndSet(in.remaining()) < 0) {
                        out.put(SPS_PPS);
                    } else {
                        out.put(new byte[]{0, 0, 0, 1, 0x65, in.get(0), in.get(1)});
                    }
                }));
        service = Robolectric.setupService(ScreenCaptureService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCaptureService.class),
                service.onBind(new Intent()));
        // What the app configures at start (MyApplication / ConnectActivity).
        MirrorSdk.setConnectInfo("phone-uuid", "phone", "");
        MirrorSdk.setSessionInfo(7, "link", "link");
        NotificationHelper.configure(android.R.layout.simple_list_item_1, app, "receiver", "stop",
                android.R.id.text1, 0, android.R.drawable.ic_dialog_info);
        LinkConfig.getInstance().setLinkMode(1);
    }

    /** The car leaves: the phone tears the session down, so that the next one can start. */
    @After
    public void tearDown() throws Exception {
        if (car != null) {
            car.close();
            await(() -> appCalls.contains("notifyUsbDisconnected") && !LinkConfig.getInstance().isConnected());
        }
    }

    /** Car found and picked, capture screen up, the app's callback registered: the link comes up. */
    private void startSession(String... carArgs) throws Exception {
        // As after discovery: the car was picked and told the mirror port (no UDP here, so that
        // runs on one machine do not meet).
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        LinkConfig.getInstance().setMirrorPort(port);
        DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        LinkConfig.getInstance().setDatagramSocket(udp);
        LinkConfig.getInstance().sendPacket(new DatagramPacket(new byte[1], 1, udp.getLocalSocketAddress()));
        List<String> args = new ArrayList<>(Arrays.asList(carArgs));
        args.addAll(Arrays.asList("--port", String.valueOf(port)));
        car = new CarStandInProcess(args.toArray(new String[0]));
        openMirrorScreen(new Intent());
    }

    /** The capture screen up, as the link starts it, and the app's callback registered. */
    private void openMirrorScreen(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(MirrorActivity.class, intent).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(Color.WHITE);
        activity.setContentView(screen);
        WifiInterconnectionManager.getInstance(app).startScreenCapture(MirrorActivity.class, screen);
        MirrorSdk.getInstance().init(app, appCallback());
        carAwait("car: connected");
    }

    @Test
    public void oldProtocolCarIsAnsweredAndGetsFramesInBlocks() throws Exception {
        startSession("--old");
        carAwait("!BIN cmd 3 value");
        carAwait("!BIN cmd 13 value 5");
        carAwait("!BIN cmd 10 value 1");
        allowCaptureAndStartService();
        carAwait("!BIN cmd 16 value 0 ret 1");
        // The reply to the car's screen request is a bare header; the frames come after it, in whole blocks.
        await(() -> car.lines.stream().anyMatch(l -> l.matches(".*!BIN SCREEN [1-9]\\d* bytes")));
        for (String line : car.lines) {
            if (line.contains("!BIN SCREEN")) {
                assertEquals(line, 0, Integer.parseInt(line.replaceAll("\\D", "")) % 512);
            }
        }
    }

    @Test
    public void activationRefusedClosesTheLink() throws Exception {
        // The server stand-in (stubs/server), reached through stubs/hosts.
        // (In this JVM, so that no server outlives a stopped run; runs on this machine take turns.)
        SettingsPage servers = new SettingsPage();
        servers.startServer();
        String linkType = LinkConfig.linkType;
        try {
            LinkConfig.linkType = "BEIJINGLink";
            startSession();
            // The refusal closes the link (with no answer, or another, it stays up).
            carAwait("car: link closed");
        } finally {
            LinkConfig.linkType = linkType;
            servers.stopServer();
        }
    }

    @Test
    public void silentCarIsLetGo() throws Exception {
        startSession();
        carAwait("\"CMD\":\"PHONE_INFO\"");
        car.send("mute");
        long muted = System.currentTimeMillis();
        carAwait("car: link closed");
        // The car's last heartbeat came at most 3 s before it fell silent: over 5 s of silence.
        assertTrue(System.currentTimeMillis() - muted > 2000);
    }

    @Test
    @Config(shadows = DeviceUsbCable.class)
    public void usbSessionRunsOverTheAccessory() throws Exception {
        try (ServerSocketChannel cable = ServerSocketChannel.open()) {
            cable.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            car = new CarStandInProcess("--usb", "--port", String.valueOf(cable.socket().getLocalPort()));
            DeviceUsbCable.end = cable.accept();
        }
        UsbAccessory accessory = new UsbAccessory("Neusoft", "CarStandIn", "car", "1.0", "uri", "1");
        ShadowUsbManager usb = shadowOf(app.getSystemService(UsbManager.class));
        usb.setAttachedUsbAccessory(accessory);
        usb.grantPermission(accessory);
        // The car's accessory starts the capture screen: the link runs over USB.
        openMirrorScreen(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED));
        carAwait("\"CMD\":\"PHONE_INFO\"");
        carAwait("HEARTBEAT");
        allowCaptureAndStartService();
        carAwait("nal 7,8,5");
        // The cable is pulled.
        car.close();
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
    }

    /** Outside a session the capture binder starts nothing and drops touches; a gone screen does not stop the release. */
    @Test
    public void captureBinderOutsideASession() throws Exception {
        ScreenCaptureService.ScreenCaptureBinder binder = (ScreenCaptureService.ScreenCaptureBinder) service.onBind(new Intent());
        binder.startMirror("5A5A", 1);  // before the car's parameters
        binder.dispatchTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));  // no screen bound
        List<String> states = new ArrayList<>();
        binder.setCastStateListener(new CastStateListener() {
            public void onStateReady() { states.add("ready"); }
            public void onStateReleased() { states.add("released"); }
        });
        binder.bindActivity(Robolectric.buildActivity(Activity.class).get(), null);
        ((WeakReference<?>) ReflectionHelpers.getField(service, "activityRef")).clear();  // the screen collected
        service.onDestroy();
        assertEquals(Arrays.asList("released"), states);
    }

    /** The capture request is granted by the user, and the system starts the capture service. */
    private void allowCaptureAndStartService() throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(123, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onScreenCaptureResult(123, Activity.RESULT_OK, DeviceProjection.grant());
        // The play command starts the capture service in the foreground: the system runs it.
        Intent[] started = new Intent[1];
        await(() -> {
            started[0] = shadowOf(app).getNextStartedService();
            return started[0] != null && started[0].hasExtra("data");
        });
        service.onStartCommand(started[0], 0, 1);
    }

    // ---- the app's LinkCallback: starts the session as the app does, records the rest ----

    private LinkCallback appCallback() {
        return (LinkCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{LinkCallback.class},
                (proxy, method, args) -> {
                    appCalls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
                    if (method.getName().equals("onLinkReset")) {
                        MirrorSdk.getInstance().setRemoteAddresses(true, new String[]{"28B"});
                    }
                    return null;
                });
    }

    private String carAwait(String text) throws Exception {
        String[] found = new String[1];
        await(() -> {
            for (String line : car.lines) {
                if (line.contains(text)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; car printed " + car.lines + "; app got " + appCalls);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
