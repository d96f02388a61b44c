/*
 * The device's Wi-Fi Direct peer search, for the host and the tests: Robolectric's WifiP2pManager
 * shadow has no discoverPeers, stopPeerDiscovery or cancelConnect. The search finds no peers (the
 * stand-in car announces itself over UDP); it only answers each request as the system does.
 */
package device;

import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

@Implements(WifiP2pManager.class)
public class DeviceWifiP2p extends ShadowWifiP2pManager {
    /** Whether a peer search runs, and how many were started. */
    public boolean discovering;
    public int searches;

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        discovering = true;
        searches++;
        succeed(listener);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        discovering = false;
        succeed(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    private static void succeed(WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }
}
