/*
 * Runs the phone's LAN discovery and TCP link against the car program on loopback. phone() creates
 * a single WifiConnectionManager for the whole class; its callback collects broadcast devices into
 * found and counts down ackSent on connect success. Its discovery thread keeps UDP port 18463
 * bound, so the class holds the port lock from takePorts to freePorts, while each test starts its
 * own car process and stopCar kills it. The tests cover listing a car and dropping a malformed
 * broadcast, picking a car and exchanging the first frames, answering a car joined over Wi-Fi
 * Direct, and the link server giving up when no car connects.
 */
package com.neusoft.interconnection.wificonnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import callbacks.ConnectionCallback;
import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.linkconnection.message.AppMessage;
import com.neusoft.interconnection.utils.ConnConstant;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.parse.DataParser;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Finding the car on the LAN and opening the TCP link to it, against the car stand-in. */
// A plain Application: the app's start-up thread runs LinkConfig.init, which resets the link state.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WifiLinkTest {
    /**
     * The manager and its callback live across test instances, so these fields are static. The
     * discovery thread appends to found while tests read it.
     */
    private static final List<SearchDevice> found = new CopyOnWriteArrayList<>();
    /**
     * It counts down once, so only the first connect success in the class can be observed.
     */
    private static final CountDownLatch ackSent = new CountDownLatch(1);
    private static WifiConnectionManager phone;
    private static FileLock ports;
    private CarStandInProcess car;

    @BeforeClass
    public static void takePorts() throws Exception {
        ports = CarStandInProcess.takePorts();
    }

    @AfterClass
    public static void freePorts() throws Exception {
        if (phone != null) {
            // The discovery thread is stopped and its socket closed before the lock is released,
            // so the next JVM can bind the port.
            phone.stopUdpThread();
            LinkConfig.getInstance().getDatagramSocket().close();
        }
        // Closing the channel releases the file lock taken in takePorts.
        ports.channel().close();
    }

    /** The phone's discovery thread holds UDP port 18463, so it is started once for the class. */
    private static WifiConnectionManager phone() {
        // Only the first test that calls phone() binds the port; later tests reuse the same
        // manager.
        if (phone == null) {
            phone = WifiConnectionManager.getInstance(RuntimeEnvironment.getApplication());
            phone.setCallback(new WifiConnectionCallback() {
                @Override
                public void replayDeviceList(List<SearchDevice> list) {
                    found.addAll(list);
                }

                @Override
                public void replyConnectFail(int errorCode) {
                }

                @Override
                public void replayDiscoverFail(int reason) {
                }

                @Override
                public void replyConnectSuccess() {
                    ackSent.countDown();
                }
            });
            phone.startUdpThreadDirect(false);
            phone.setWifiModeType(WifiConnectionManager.MODE_CLIENT);
        }
        return phone;
    }

    private SearchDevice awaitCar() throws Exception {
        // 200 rounds of 50 ms give the car about 10 seconds to be found.
        for (int i = 0; i < 200; i++) {
            for (SearchDevice d : found) {
                if ("car-standin-1".equals(d.getName())) {
                    return d;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("car not found: " + car.lines);
    }

    @After
    public void stopCar() {
        if (car != null) {
            car.close();
        }
    }

    @Test
    public void carBroadcastIsListedAndMalformedPacketDropped() throws Exception {
        phone();
        // This broadcast's JSON stops mid-object and is sent before the car starts. The loop below
        // requires every listed device to be the car, so the phone must have dropped this packet.
        byte[] bad = "QDrive_SSPLink_UDP_MSG003011Connect_Broadcast0010{\"DeviceUUID\":".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(bad, bad.length, InetAddress.getLoopbackAddress(), 18463));
        }
        car = new CarStandInProcess();
        SearchDevice d = awaitCar();
        // The listed car carries its device name in the mac field, the loopback address as its IP
        // and type 1.
        assertEquals("CarStandIn", d.getMac());
        assertEquals("127.0.0.1", d.getIp());
        assertEquals(1, d.getType());
        for (SearchDevice other : found) {
            assertEquals("car-standin-1", other.getName());
        }
    }

    @Test
    public void chosenCarConnectsAndReadsWhatThePhoneWrites() throws Exception {
        phone();
        car = new CarStandInProcess();
        // Picking the car makes the phone acknowledge it. The phone reports this through
        // replyConnectSuccess, and the car prints Broadcast_ACK.
        phone.addDevice(awaitCar());
        assertTrue(ackSent.await(5, TimeUnit.SECONDS));
        car.await("Broadcast_ACK", 5000);

        final CountDownLatch ready = new CountDownLatch(1);
        // The server waits for the car's TCP connection and calls onReady once it is up, with the
        // connect state then set to 1.
        WifiServerSocketThread server = new WifiServerSocketThread();
        server.setLinkConnectionListener(new ConnectionCallback() {
            @Override
            public void onReady() {
                ready.countDown();
            }

            @Override
            public void onSuspend() {
            }

            @Override
            public void onResume() {
            }
        });
        server.start();
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        assertEquals(1, LinkConfig.getInstance().getConnectState());

        // the car opens with CAR_INFO in a 5A5A frame
        DataInputStream in = new DataInputStream(ConnConstant.wifiInputStream);
        byte[] head = new byte[16];
        in.readFully(head);
        assertEquals("5A5A", new String(head, 0, 4, StandardCharsets.US_ASCII));
        // Bytes 8 and 9 hold the frame length, big-endian and including the 16-byte header. For
        // example, 0x00 0x50 gives 80, so 64 bytes of JSON follow.
        byte[] json = new byte[((head[8] & 0xFF) << 8 | (head[9] & 0xFF)) - 16];
        in.readFully(json);
        assertTrue(new String(json, StandardCharsets.UTF_8).startsWith("{\"CMD\":\"CAR_INFO\""));

        byte[] text = DataParser.createData(0, "QDRIVE_ASSISTANT", "phoneready").getBytes(StandardCharsets.UTF_8);
        // The text message is wrapped in an APP block. The car printing the decoded text shows it
        // read the whole block.
        byte[] block = new AppMessage().build(text, text.length);
        ConnConstant.wifiOutputStream.write(block);
        ConnConstant.wifiOutputStream.flush();
        car.await("<- !BIN APP A6A6 phoneready", 5000);
    }

    @Test
    public void carJoinedOverWifiDirectIsAnsweredWithoutBeingPicked() throws Exception {
        phone();
        // Setting state -1 and this car's name mimics a car chosen over Wi-Fi Direct. The car's
        // broadcast is then answered without addDevice, and the state becomes 1.
        LinkConfig.getInstance().setState(-1);
        LinkConfig.getInstance().setUuidName("CarStandIn");
        car = new CarStandInProcess();
        car.await("Broadcast_ACK", 10000);
        assertEquals(1, LinkConfig.getInstance().getState());
    }

    @Test
    public void noCarWithinTheTimeoutReportsTheLinkDown() throws Exception {
        int port;
        // The probe finds a free port and closes it at once, leaving it for the link server to
        // listen on. No car is started, so nothing connects.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        LinkConfig config = LinkConfig.getInstance();
        config.setMirrorPort(port);
        DatagramSocket discovery = config.getDatagramSocket();
        DatagramSocket udp = new DatagramSocket();
        // A temporary socket replaces the class's discovery socket for this test, and the
        // discovery socket is put back at the end.
        config.setDatagramSocket(udp);
        config.sendPacket(new DatagramPacket(new byte[1], 1, InetAddress.getLoopbackAddress(), udp.getLocalPort()));

        final CountDownLatch down = new CountDownLatch(1);
        WifiServerSocketThread server = new WifiServerSocketThread();
        server.setLinkConnectionListener(new ConnectionCallback() {
            @Override
            public void onReady() {
            }

            @Override
            public void onSuspend() {
            }

            @Override
            public void onResume() {
                down.countDown();
            }
        });
        server.start();
        // The 25-second wait covers the server's own timeout, after which onResume reports the
        // link down and the state is -1.
        assertTrue(down.await(25, TimeUnit.SECONDS));
        assertEquals(-1, config.getConnectState());
        // Closing the listener and restoring the discovery socket lets later tests in the class
        // still find cars.
        config.getServerSocket().close();
        config.setDatagramSocket(discovery);
        udp.close();
    }
}
