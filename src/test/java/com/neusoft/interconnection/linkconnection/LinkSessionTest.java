package com.neusoft.interconnection.linkconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.view.Gravity;
import android.widget.Button;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import app.link.LinkCallback;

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
    private volatile String drawnSize;
    private CarStandInProcess car;
    private Application app;
    private MirrorActivity activity;
    private ScreenCaptureService service;
    private int clicks;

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
        FrameLayout screen = new FrameLayout(activity) {
            @Override
            public void draw(Canvas canvas) {
                drawnSize = canvas.getWidth() + "x" + canvas.getHeight();
                super.draw(canvas);
            }
        };
        screen.setBackgroundColor(Color.WHITE);
        Button button = new Button(activity);
        button.setOnClickListener(v -> clicks++);
        screen.addView(button, new FrameLayout.LayoutParams(200, 100, Gravity.BOTTOM | Gravity.RIGHT));
        activity.setContentView(screen);
        WifiInterconnectionManager.getInstance(app).startScreenCapture(MirrorActivity.class, screen);
        MirrorSdk.getInstance().init(app, appCallback());
        carAwait("car: connected");
    }

    @Test
    public void handshakeStreamsTheScreenAndAnswersKeyFrameRequests() throws Exception {
        LinkConfig.saveFilePath = app.getFilesDir().getPath();
        LinkConfig.saveH264Data = true;
        startSession();
        carAwait("!BIN cmd 1 value 1"); // the app status
        carAwait("HEARTBEAT");
        carAwait("\"CMD\":\"PHONE_INFO\"");
        carAwait("\"UpdateStatus\":5");
        allowCaptureAndStartService();
        carAwait("\"VideoSupport\":1");
        carAwait("SPEECH_ARGS");
        String first = carAwait("5A5A VIDEO ");
        // The capture runs in the foreground, under the notification the app configured.
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("link", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(first, first.endsWith("nal 7,8,5"));
        carAwait("nal 5");
        // The frames are the app's view, drawn at the video's size and fed to the encoder as NV12.
        String size = first.replaceAll(".* (\\d+x\\d+) .*", "$1");
        assertEquals(size, drawnSize);
        String[] wh = size.split("x");
        assertEquals(Integer.parseInt(wh[0]) * Integer.parseInt(wh[1]) * 3 / 2, frameBytes.get());
        // The stream is kept for the log upload too, starting with SPS/PPS.
        assertEquals(0x67, Files.readAllBytes(new File(app.getFilesDir(), "save264/save.h264").toPath())[4]);
        LinkConfig.saveH264Data = false;
        car.send("cmd KEY_FRAME_REQ");
        int seen = car.lines.size();
        await(() -> car.lines.subList(seen, car.lines.size()).stream().anyMatch(l -> l.endsWith("nal 7,8,5")));
        // A tap on the car lands on the button drawn at the bottom right of the mirrored view.
        car.send("touch 1 300 450");
        car.send("touch 2 300 450");
        await(() -> clicks == 1);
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
    public void carEventsReachTheAppAndAppNoticesReachTheCar() throws Exception {
        startSession();
        carAwait("\"CMD\":\"PHONE_INFO\"");
        car.send("app Music Next");
        car.send("app Music PlayControl");
        car.send("app Global DarkModeOn {\"DarkModeOn\":1}");
        car.send("app AudioSource AudioSourceState {\"AudioSourceState\":2}");
        car.send("cmd BT_ADDR {\"BluetoothAddr\":\"aa:bb:cc:dd:ee:ff\",\"BluetoothStatus\":1,\"NeedAutoConnect\":1}");
        car.send("cmd PHONE_KEYS {\"PhoneKeys\":1}");
        car.send("cmd DISCONNECT_REQ");
        await(() -> appCalls.containsAll(Arrays.asList("onMusicNext", "onMusicPlayPause", "onModeChanged[1]",
                "onStateListener[2]", "wifiPhoneBack[1]", "notifyMainRefresh"))
                && appCalls.stream().anyMatch(c -> c.startsWith("notifyBTinfoAutoConnected")));
        MirrorSdk sdk = MirrorSdk.getInstance();
        sdk.setBitrate(2);
        sdk.startSession();
        sdk.setCaptureType(1);
        sdk.setDisplayId(1);
        sdk.requestKeyFrame();
        sdk.setFrameRate(1);
        sdk.sendMessage((byte) 5, new byte[]{1, 2, 3});
        carAwait("\"LockScreenStatus\":2");
        carAwait("CAR_APP_BACKGROUND");
        carAwait("\"BT_RESULT\"");
        carAwait("\"CanDisconnect\":1");
        carAwait("\"SpeechStatus\":1");
        carAwait("\"PlayState\":1");
        carAwait("type 99 session 5 3 bytes");
        // The car asks for landscape: no overlay permission, so it is told so.
        car.send("cmd LAND_MODE_REQ {\"Orientation\":1}");
        carAwait("\"Authority\":2");
        // Overlays allowed: the phone's screen turns (the rotation service) and the car is told so.
        ShadowSettings.setCanDrawOverlays(true);
        car.send("cmd LAND_MODE_REQ {\"Orientation\":1}");
        carAwait("\"Authority\":1");
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> "Landscape".equals(i.getStringExtra("orientation"))));
        // The user disconnects on the phone (settings): the car is let go.
        WifiInterconnectionManager.getInstance(app).stopLinkAndCapture();
        carAwait("car: link closed");
    }

    @Test
    public void activationRefusedClosesTheLink() throws Exception {
        // The server stand-in (stubs/server), reached through stubs/hosts, trusted as the device
        // would trust the real server.
        // (In this JVM, so that no server outlives a stopped run; runs on this machine take turns.)
        SettingsPage servers = new SettingsPage();
        servers.startServer();
        String linkType = LinkConfig.linkType;
        try {
            System.setProperty("javax.net.ssl.trustStore", new File("stubs/server/standin.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            LinkConfig.linkType = "BEIJINGLink";
            startSession();
            // The refusal closes the link (with no answer, or another, it stays up).
            carAwait("car: link closed");
        } finally {
            LinkConfig.linkType = linkType;
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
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

    /** The car's USB accessory: a socket to the car stand-in (Robolectric's accessory is a plain file). */
    @Implements(UsbManager.class)
    public static class UsbCable extends ShadowUsbManager {
        static SocketChannel end;

        @Implementation
        @Override
        protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
            return new ParcelFileDescriptor(ReflectionHelpers.<FileDescriptor>getField(end, "fd"));
        }
    }

    @Test
    @Config(shadows = UsbCable.class)
    public void usbSessionRunsOverTheAccessory() throws Exception {
        try (ServerSocketChannel cable = ServerSocketChannel.open()) {
            cable.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            car = new CarStandInProcess("--usb", "--port", String.valueOf(cable.socket().getLocalPort()));
            UsbCable.end = cable.accept();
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

    /** The capture request is granted by the user, and the system starts the capture service. */
    private void allowCaptureAndStartService() throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(123, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onScreenCaptureResult(123, Activity.RESULT_OK, projectionGrant());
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

    /** The result intent of the user's capture consent, holding the projection the system grants. */
    public static Intent projectionGrant() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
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
