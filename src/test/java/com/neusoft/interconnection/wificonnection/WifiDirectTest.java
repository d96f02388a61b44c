/*
 * Drives UdpReceiveDataThread, built with port 0 and true, against Robolectric's shadow Wi-Fi P2P
 * manager. A peers-changed broadcast carrying one available device must reach replayDeviceList as
 * exactly one SearchDevice. A connect to that device, while the shadow manager is set to fail its
 * next action, must report BUSY through replyConnectFail. The callback records only those two
 * calls; its other three methods do nothing.
 */
package com.neusoft.interconnection.wificonnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.utils.LinkConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Wi-Fi Direct peers reach the device list, and a failed P2P connect is reported. */
@RunWith(RobolectricTestRunner.class)
public class WifiDirectTest {
    private final List<SearchDevice> listed = new ArrayList<>();
    private final List<Integer> connectFailures = new ArrayList<>();

    @Test
    public void peersAreListedAndAFailedConnectIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        UdpReceiveDataThread discovery = new UdpReceiveDataThread(0, app, true);
        discovery.setCallback(new UdpReceiveDataThread.UdpCallback() {
            @Override
            public void replayDeviceList(List<SearchDevice> list) {
                listed.addAll(list);
            }

            @Override
            public void replyConnectFail(int reason) {
                connectFailures.add(reason);
            }

            @Override
            public void onDiscoverFail2(int reason) {
            }

            @Override
            public void onSendSuccess() {
            }

            @Override
            public void onSendFailed() {
            }
        });
        // P2P is initialised and owner mode is set before any broadcast is sent, and the test
        // depends on that order.
        discovery.ensureWifiDirectInitialized();
        discovery.setWifiModeType(WifiConnectionManager.MODE_OWNER);

        WifiP2pDevice car = new WifiP2pDevice();
        car.deviceAddress = "02:11:22:33:44:55";
        car.deviceName = "CarP2P";
        car.status = WifiP2pDevice.AVAILABLE;
        ArrayList<WifiP2pDevice> peers = new ArrayList<>();
        peers.add(car);
        Intent changed = new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        changed.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(peers));
        app.sendBroadcast(changed);
        // Idling the main looper delivers the peers-changed broadcast to the thread's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listed.size());
        SearchDevice device = listed.get(0);
        // Type 2 marks this peer; the car found by UDP broadcast in WifiLinkTest has type 1.
        assertEquals(2, device.getType());
        // As asserted, the SearchDevice's name field carries the P2P device address and its mac
        // field the device name.
        assertEquals("02:11:22:33:44:55", device.getName());
        assertEquals("CarP2P", device.getMac());
        // The peer's status value is stored in the port field.
        assertEquals(WifiP2pDevice.AVAILABLE, device.getPort());

        // Only the next P2P action fails, and it fails with BUSY, so the connect started by
        // addDevice is the one rejected.
        shadowOf(app.getSystemService(WifiP2pManager.class)).setNextActionFailure(WifiP2pManager.BUSY);
        discovery.addDevice(0, device);
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen peer's name is stored in LinkConfig even though the connect fails.
        assertEquals("CarP2P", LinkConfig.getInstance().getUuidName());
        assertEquals("[" + WifiP2pManager.BUSY + "]", connectFailures.toString());
    }
}
