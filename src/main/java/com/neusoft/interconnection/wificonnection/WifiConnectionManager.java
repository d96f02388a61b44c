/*
 * Provides a single process-wide entry point for Wi-Fi connection control, holding one
 * UdpReceiveDataThread at a time and forwarding each request to it. Every control method does
 * nothing until startUdpThread or startUdpThreadDirect has run. In the other direction it acts as
 * the thread's UdpCallback and relays the thread's events to the registered
 * WifiConnectionCallback.
 */
package com.neusoft.interconnection.wificonnection;

import android.content.Context;
import android.util.Log;

import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.utils.LinkConfig;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.Random;

public class WifiConnectionManager implements UdpReceiveDataThread.UdpCallback {

    /**
     * Values for setWifiModeType; the thread compares the mode with MODE_CLIENT for LAN lists and
     * with 1, the MODE_OWNER value, for Wi-Fi Direct lists.
     */
    public static final int MODE_CLIENT = 0;
    public static final int MODE_OWNER = 1;

    public static final int MAX_PACKET_SIZE = 10 * 1024 * 1024;
    private static WifiConnectionManager instance;
    private Context context = null;
    private UdpReceiveDataThread udpThread = null;
    private WifiConnectionCallback callback;

    private WifiConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on first use; the first caller's context is kept, and contexts passed
     * later are ignored.
     */
    public static WifiConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new WifiConnectionManager(context);
        }
        return instance;
    }

    /**
     * Uses the same random probe as UdpReceiveDataThread.getNoUseLocalPort2, returning a port in
     * 10001..65535 that could be bound when tested, and logs through android.util.Log.
     */
    public static int getNoUseLocalPort3() {
        int port = 0;
        boolean flag = false;
        boolean isUserray = false;
        do {
            Random random = new Random();
            isUserray = false;
            port = random.nextInt(55535) + 10001;
            try {
                DatagramSocket dgs = new DatagramSocket(port);
                dgs.close();
            } catch (SocketException e) {
                Log.e("PortFinder", "SocketException:" + e.toString());
                isUserray = true;
            }
            flag = isUserray;
            Log.e("PortFinder", "UdpRecThread getNoUseLocalPort() falg" + flag + ",random:" + port);
        } while (flag);

        return port;
    }

    public void setCallback(WifiConnectionCallback callback) {
        this.callback = callback;
    }

    public void addDevice(SearchDevice device) {
        if (udpThread != null) {
            if (device != null) {
                // The index argument is always 0; a null device or a missing thread makes this a
                // no-op.
                udpThread.addDevice(0, device);
            }
        }
    }

    public void cancelDeviceConnect() {
        if (udpThread != null) {
            udpThread.cancelDeviceConnect();
        }
    }

    public void disconnectDevice() {
        if (udpThread != null) {
            udpThread.disconnectDevice();
        }
    }

    public void ensureInitialized() {
        if (udpThread != null) {
            udpThread.ensureWifiDirectInitialized();
        }
    }

    public void cancelConnection() {
        // State -1 is set before the thread resets, so run's state != 1 check lets a later
        // addDevice lead to a new port reply.
        LinkConfig.getInstance().setState(-1);
        if (udpThread != null) {
            udpThread.cancelUdpConnection();
        }
    }

    public void disconnectWifi() {
        LinkConfig.getInstance().setState(-1);
        if (udpThread != null) {
            udpThread.autoDisconnectWifi();
        }
    }

    public void setWifiModeType(int type) {
        if (udpThread != null) {
            udpThread.setWifiModeType(type);
        }
    }

    public void setReturnDeviceListType(int type) {
        if (udpThread != null) {
            udpThread.setReturnDeviceListType(type);
        }
    }

    public void disconnectDirectGroup() {
        if (udpThread != null) {
            udpThread.disconnectDirectGroup();
        }
    }

    public void startUdpThread() {
        // Each call creates a new thread, registers it with LinkConfig and starts it, replacing
        // the field; an earlier thread is not stopped here, so call stopUdpThread first. The
        // callback is set before start, so the thread sees it from its first event.
        udpThread = new UdpReceiveDataThread(0, context);
        LinkConfig.getInstance().setUdpThread(udpThread);
        udpThread.setCallback(this);
        udpThread.start();
    }

    public void startUdpThreadDirect(boolean isStartDirect) {
        udpThread = new UdpReceiveDataThread(0, context, isStartDirect);
        LinkConfig.getInstance().setUdpThread(udpThread);
        udpThread.setCallback(this);
        udpThread.start();
    }

    public void releaseDirectGroup() {
        if (udpThread != null) {
            udpThread.releaseDirectGroup();
        }
    }

    public void stopUdpThread() {
        if (udpThread != null) {
            // The flag is cleared first because closing the socket is what unblocks the receive
            // loop, since interrupt does not wake a blocked DatagramSocket.receive; the timer is
            // cancelled separately.
            udpThread.setReceiveFlag(false);
            udpThread.stopReplayTimer();
            udpThread.interrupt();
            udpThread = null;
        }
    }

    @Override
    public void replayDeviceList(List<SearchDevice> deviceList) {
        if (callback != null) {
            callback.replayDeviceList(deviceList);
        }
    }

    @Override
    public void replyConnectFail(int errorCode) {
        if (callback != null) {
            callback.replyConnectFail(errorCode);
        }
    }

    @Override
    public void onDiscoverFail2(int errorCode) {
        if (callback != null) {
            callback.replayDiscoverFail(errorCode);
        }
    }

    /**
     * A port message handed to sendPacket is reported upward as connection success.
     */
    @Override
    public void onSendSuccess() {
        if (callback != null) {
            callback.replyConnectSuccess();
        }
    }

    @Override
    public void onSendFailed() {
    }
}
