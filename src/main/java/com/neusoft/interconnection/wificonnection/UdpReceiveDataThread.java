/*
 * Runs the phone side of device discovery and pairing over UDP and Wi-Fi Direct. The run method
 * starts a repeating timer and, when isStartDirect is set, initialises WifiDirectManager with this
 * thread as listener. It then binds RECEIVE_PORT and loops on incoming frames. Broadcasts from
 * other senders are parsed into searchDeviceList, while a broadcast from the device chosen through
 * addDevice triggers a fresh mirror port and a reply frame to SEND_PORT. The timer hands the
 * collected LAN list to the UdpCallback every two seconds in client mode, and Wi-Fi Direct peer
 * updates from the listener callbacks are pushed in mode 1. Outgoing frames are built on
 * short-lived threads serialised by sendLock and sent through LinkConfig, which also holds the
 * chosen uuid name, mirror port and a link state that run checks before answering.
 */
package com.neusoft.interconnection.wificonnection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;
import com.neusoft.qdrive.wifidirect.WifiDirectListener;
import com.neusoft.qdrive.wifidirect.WifiDirectManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpReceiveDataThread extends Thread implements WifiDirectListener {

    private static final String TAG = "UdpReceiveDataThread";

    /**
     * Frames are received on RECEIVE_PORT 18463, and replies go to SEND_PORT 18464 at the sender's
     * IP.
     */
    private static final int RECEIVE_PORT = 18463;
    private static final int SEND_PORT = 18464;

    /**
     * Frames are laid out as prefix, toHex4 total length, toHex2 tag length, tag, toHex4 body
     * length, then the JSON body; the computed lengths count those three hex fields as 4, 2 and 4
     * characters.
     */
    private static final String MSG_PREFIX = "QDrive_SSPLink_UDP_MSG";
    private static final String CONNECT_BROADCAST_TAG = "Connect_Broadcast";
    private static final String BROADCAST_ACK_TAG = "Broadcast_ACK";

    /**
     * Volatile so that setReceiveFlag, called from another thread, sees the socket created in run
     * and can close it to unblock receive.
     */
    private volatile DatagramSocket socket;
    /**
     * Checked before every receive; cleared by setReceiveFlag(false).
     */
    private volatile boolean receiveFlag = true;
    private List<WifiDirectManager.DeviceInfo> deviceList;
    /**
     * Source address of the most recent datagram, used as the reply target in run.
     */
    private String carIp = "";
    /**
     * Replaced in run by a freshly probed port when the chosen device's broadcast is answered.
     */
    public int mirrorPort = 0;
    private Timer replayTimer = null;
    private TimerTask replayTask = null;
    /**
     * Compared with WifiConnectionManager.MODE_CLIENT (0) for timer delivery and with 1 for Wi-Fi
     * Direct list delivery; while it is -1, neither list is delivered.
     */
    private int wifiModeType = -1;
    /**
     * Only the value 0 lets either list reach the callback.
     */
    private int returnDeviceListType = 0;//1 不需要回调
    private boolean isStartDirect = true;

    private UdpCallback callback;
    /**
     * LAN devices heard since the last timer tick; run (through handleBroadcastMessage) and the
     * timer thread share it under replayLock.
     */
    private List<SearchDevice> searchDeviceList = new ArrayList<>();
    /**
     * listLock is taken only around each receive iteration in run; replayLock guards
     * searchDeviceList; sendLock stops the two send paths from building and sending frames at the
     * same time.
     */
    private Lock listLock = new ReentrantLock();
    private Lock replayLock = new ReentrantLock();
    private Lock sendLock = new ReentrantLock();

    int localMirrorPort = 0;
    private WifiDirectManager wifiDirect = null;
    /**
     * Last Wi-Fi Direct peer list built in onConnected, kept so the two setters can deliver it
     * later; null until the first peer update.
     */
    private List<SearchDevice> wifiDirectSearchDeviceList = null;
    private WifiManager wifiManager = null;
    private Context context = null;
    private Lock wifiDirectLock = new ReentrantLock();

    /**
     * isStartDirect keeps its default of true, so run initialises Wi-Fi Direct.
     */
    public UdpReceiveDataThread(int mirrorPort, Context context) {
        this.mirrorPort = mirrorPort;
        this.context = context;
        LogUtils2.log("new UdpReceiveDataThread this.mirrorPort:" + this.mirrorPort);
    }

    /**
     * Passing false skips Wi-Fi Direct setup in run; ensureWifiDirectInitialized can still set it
     * up later.
     */
    public UdpReceiveDataThread(int mirrorPort, Context context, boolean isStartDirect) {
        this.mirrorPort = mirrorPort;
        this.context = context;
        this.isStartDirect = isStartDirect;
        LogUtils2.log("new UdpReceiveDataThread2 this.mirrorPort:" + this.mirrorPort + ",isStartDirect:" + this.isStartDirect);
    }

    /**
     * Sets LinkConfig.linkFlag to true and uninitialises the manager if one was obtained; the
     * wifiDirect field itself stays non-null.
     */
    private void unInitialize2() {
        LinkConfig.linkFlag = true;
        LogUtils2.log("UdpReceiveDataThread unInitialize()");
        if (wifiDirect != null) {
            LogUtils2.log("UdpReceiveDataThread unInitialize()111");
            wifiDirect.uninitialize();
        }
    }

    /**
     * Picks a random port in 10001..65535 (nextInt(55535) yields 0..55534, then 10001 is added)
     * and retries until a DatagramSocket can bind it. For example, a draw of 8000 tests port
     * 18001; if that bind throws SocketException, the loop draws again. The probe socket is closed
     * before return, so the caller must still bind the port itself.
     */
    public static int getNoUseLocalPort2() {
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
                LogUtils2.log("SocketException:" + e.toString());
                isUserray = true;
            }
            flag = isUserray;
            LogUtils2.log("UdpRecThread getNoUseLocalPort() falg" + flag + ",random:" + port);
        } while (flag);

        return port;
    }

    /**
     * Registers this thread as the WifiDirectListener, so the on* methods below receive the
     * manager's events.
     */
    private void initWiFiDirectGroupOwner2() {
        LogUtils2.log("UdpReceiveDataThread initWiFiDirectGroupOwner()");
        wifiDirect = WifiDirectManager.getInstance();
        wifiDirect.initializeWithDefaults(context, this);
    }

    public void setCallback(UdpCallback callback) {
        this.callback = callback;
    }

    /**
     * Closing the socket makes the blocking receive in run throw. The loop's catch then releases
     * listLock, and the while test sees the cleared flag and exits. Wi-Fi Direct is uninitialised
     * on every call, whatever the flag value.
     */
    public void setReceiveFlag(boolean receiveFlag) {
        this.receiveFlag = receiveFlag;
        if (!receiveFlag && socket != null) {
            socket.close();
        }
        unInitialize2();
    }

    /**
     * Setting 0 while wifiModeType is 1 delivers the cached Wi-Fi Direct list at once, without
     * waiting for the next peer update.
     */
    public void setReturnDeviceListType(int returnDeviceListType) {
        this.returnDeviceListType = returnDeviceListType;
        LogUtils2.log("set wifi is return device list type:" + this.returnDeviceListType);
        if (this.wifiModeType == 1 && this.returnDeviceListType == 0) {
            if (callback != null) {
                if (wifiDirectSearchDeviceList != null) {
                    callback.replayDeviceList(wifiDirectSearchDeviceList);
                }
            }
        }
    }

    /**
     * Gives the same immediate delivery as setReturnDeviceListType when the new mode is 1 and
     * returns are enabled.
     */
    public void setWifiModeType(int wifiModeType) {
        this.wifiModeType = wifiModeType;
        LogUtils2.log("set wifi connected mode type:" + this.wifiModeType);
        if (this.wifiModeType == 1 && this.returnDeviceListType == 0) {
            if (callback != null) {
                if (wifiDirectSearchDeviceList != null) {
                    callback.replayDeviceList(wifiDirectSearchDeviceList);
                }
            }
        }
    }

    /**
     * Only asks the manager to start discovery; it does nothing until Wi-Fi Direct has been
     * initialised.
     */
    public void disconnectDirectGroup() {
        if (wifiDirect != null) {
            wifiDirect.startDiscovery();
        }
    }

    /**
     * Cancels any earlier timer and task first, so repeated calls never leave two tasks delivering
     * lists. The new task first runs two seconds after scheduling and then every two seconds on
     * the Timer's own thread.
     */
    public void startReplayTimer() {
        try {
            if (replayTimer != null) {
                replayTimer.purge();
                replayTimer.cancel();
                replayTimer = null;
            }
        } catch (Exception e) {
            LogUtils2.log("Exception e:" + e.toString());
        }

        try {
            if (replayTask != null) {
                replayTask.cancel();
                replayTask = null;
            }
        } catch (Exception e) {
            LogUtils2.log("Exception e:" + e.toString());
        }

        replayTimer = new Timer();
        replayTask = new TimerTask() {
            @Override
            public void run() {
                LogUtils2.log("current device list size() replayDeviceListTimerTask run():" + searchDeviceList.size() + ",wifiModeType:" + wifiModeType + ",isReturnWifiDevice:" + returnDeviceListType);
                replayLock.lock();
                try {
                    // In client mode with returns enabled, the callback gets the list, which is
                    // then cleared, so each tick reports only devices heard since the previous
                    // tick. The receiver must copy any entries it keeps, because the same list
                    // object is cleared right after the call. In other modes, or with no callback,
                    // entries keep accumulating.
                    if (wifiModeType == WifiConnectionManager.MODE_CLIENT && returnDeviceListType == 0) {
                        if (callback != null) {
                            callback.replayDeviceList(searchDeviceList);
                            searchDeviceList.clear();
                        }
                    }
                } finally {
                    replayLock.unlock();
                }
            }
        };
        try {
            replayTimer.schedule(replayTask, 2000, 2000);
        } catch (Exception e) {
        }
    }

    public void releaseDirectGroup() {
        if (wifiDirect != null) {
            wifiDirect.stopDiscovery();
        }
    }

    /**
     * Same cancellation steps as the start of startReplayTimer, without scheduling a new task.
     */
    public void stopReplayTimer() {
        try {
            if (replayTimer != null) {
                replayTimer.purge();
                replayTimer.cancel();
                replayTimer = null;
            }
        } catch (Exception e) {
            LogUtils2.log("Exception e:" + e.toString());
        }
        try {
            if (replayTask != null) {
                replayTask.cancel();
                replayTask = null;
            }
        } catch (Exception e) {
            LogUtils2.log("Exception e:" + e.toString());
        }
    }

    @Override
    public void onReady() {
        LogUtils2.log("directThread onJoinGroupStart()");
    }

    @Override
    public void onConnected() {
        // Held while the peer list is rebuilt, so overlapping updates do not interleave; a new
        // list replaces wifiDirectSearchDeviceList each time instead of editing the old one.
        wifiDirectLock.lock();
        try {
            //获取wifi direct 设备列表
            this.deviceList = wifiDirect.getPeers();
            if (this.deviceList != null) {
                LogUtils2.log("directThread onDeviceListUpdate() directDeviceList != null");
                // Each peer becomes a type-2 SearchDevice. Its name holds deviceAddress, which
                // addDevice case 2 passes to connectDevice. Its mac holds deviceName, which
                // addDevice stores as the uuid name that run matches against broadcast DeviceName
                // values.
                wifiDirectSearchDeviceList = new ArrayList<>();
                for (int i = 0; i < this.deviceList.size(); i++) {
                    SearchDevice searchDevice = new SearchDevice();
                    searchDevice.setType(2);
                    searchDevice.setName(this.deviceList.get(i).deviceAddress);
                    searchDevice.setMac(this.deviceList.get(i).deviceName);
                    searchDevice.setPort(this.deviceList.get(i).status);
                    searchDevice.setOnline(this.deviceList.get(i).isGroupOwner);
                    wifiDirectSearchDeviceList.add(searchDevice);
                }
                // Pushed only in mode 1 with returns enabled; otherwise the list stays cached for
                // the setters above.
                if (wifiModeType == 1 && returnDeviceListType == 0) {
                    if (callback != null) {
                        callback.replayDeviceList(wifiDirectSearchDeviceList);
                    }
                }
            } else {
                LogUtils2.log("directThread onDeviceListUpdate() directDeviceList == null");
            }
        } finally {
            wifiDirectLock.unlock();
        }
    }

    /**
     * onError sets LinkConfig.linkFlag to true and onDisconnected sets it to false; neither
     * changes anything else.
     */
    @Override
    public void onError() {
        LinkConfig.linkFlag = true;
    }

    @Override
    public void onDisconnected() {
        LinkConfig.linkFlag = false;
    }

    @Override
    public void onTimeout() {
        LogUtils2.log("directThread onLeaveGroup()");
    }

    @Override
    public void onScreenChanged(int step, int groupId) {
        LogUtils2.log("directThread onJoinGroupFail() reasonCode:" + step + ",errorNumber:" + groupId);
    }

    @Override
    public void onDeviceInfo(boolean groupOwner, String ownerName, String ownerAddress, String defIp, String clientIp) {
        LogUtils2.log("directThread onJoinGroupSucceed() isGroupOwner:" + groupOwner + ",groupOwnerMac:" + ownerName + ",groupOwnerIp:" + ownerAddress + ",groupNetworkName:" + defIp + ",groupPassphrase:" + clientIp);
    }

    /**
     * Every state change is forwarded as onDiscoverFail2 with the raw state value.
     */
    @Override
    public void onStateChanged(int state) {
        LogUtils2.log("directThread onDiscoverFail() reasonCode:" + state);
        if (callback != null) {
            callback.onDiscoverFail2(state);
        }
    }

    /**
     * Any status code sets linkFlag to true and is forwarded as a connect failure.
     */
    @Override
    public void onStatusCode(int code) {
        LinkConfig.linkFlag = true;
        if (callback != null) {
            callback.replyConnectFail(code);
        }
    }

    /**
     * 连接指定设备：类型1通过局域网UDP发送端口信息，类型2通过wifi direct连接。
     */
    public void addDevice(int index, SearchDevice searchDevice) {

        // Only the device type selects the path; any type other than 1 or 2 is ignored.
        Log.i(TAG, "addDevice searchDevice.getResourceId():" + searchDevice.getType());
        switch (searchDevice.getType()) {

            case 1:
                // The send runs on its own thread, so name lookup and sending stay off the
                // caller's thread; sendLock stops it from overlapping a sendPortMessage frame.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendLock.lock();
                        try {
                            // Each attempt probes a fresh free port and stores it in LinkConfig
                            // before the frame announcing it is sent.
                            localMirrorPort = getNoUseLocalPort2();
                            LinkConfig.getInstance().setMirrorPort(localMirrorPort);
                            LogUtils2.log("wifidirect deviceUUID:" + LinkConfig.getInstance().getDeviceUuid() +
                                    ",deviceName:" + LinkConfig.getInstance().getDeviceName());
                            JSONObject object = new JSONObject();
                            try {
                                object.put("ControlPort", 0);
                                object.put("MirrorPort", localMirrorPort);
                                object.put("AudioPort", 0);
                                object.put("OS", 0);
                                object.put("DeviceName", LinkConfig.getInstance().getDeviceName());
                                object.put("DeviceUUID", LinkConfig.getInstance().getDeviceUuid());
                                JSONObject passistObject = new JSONObject();
                                passistObject.put("PassistMobileNum", LinkConfig.getInstance().getMobileNum());
                                object.put("DeviceFeature", passistObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String sendMsg = object.toString();
                            LogUtils2.log("addDevice wifiDirect:" + sendMsg);
                            // The total counts the prefix, the 4 + 2 + 4 hex characters, the tag
                            // and the body. With the 22-character prefix and 13-character tag that
                            // is 45 plus the body, so a 120-character JSON body gives 165.
                            int length = MSG_PREFIX.length() + 4 + 2 + BROADCAST_ACK_TAG.length() + 4 + sendMsg.length();
                            LogUtils2.log("addDeviceRun 当前连接的 mirrorPort:" + localMirrorPort + ",carIp:" + searchDevice.getIp());
                            String data = MSG_PREFIX + ByteUtils.toHex4(length) + ByteUtils.toHex2(BROADCAST_ACK_TAG.length()) + BROADCAST_ACK_TAG + ByteUtils.toHex4(sendMsg.length()) + sendMsg;
                            byte[] sendData = data.getBytes();
                            InetAddress ipAddress;
                            // Resolving the device IP is the only failure reported, through
                            // onSendFailed; onSendSuccess follows once sendPacket returns.
                            ipAddress = InetAddress.getByName(searchDevice.getIp());
                            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, ipAddress, SEND_PORT);
                            LinkConfig.getInstance().sendPacket(sendPacket);
                            if (callback != null) {
                                callback.onSendSuccess();
                            }
                        } catch (UnknownHostException e) {
                            LogUtils2.log("UnknownHostException e:" + e.toString());
                            if (callback != null) {
                                callback.onSendFailed();
                            }
                        } finally {
                            sendLock.unlock();
                        }
                    }
                }).start();
                break;

            case 2:
                // Ignored until Wi-Fi Direct is initialised. The device's mac is stored as the
                // uuid name first, so when that device's broadcast arrives, run answers it with a
                // port message instead of listing it.
                if (wifiDirect != null) {
                    LogUtils2.log("connectDeviceName:" + searchDevice.getMac());
                    boolean flag = LinkConfig.linkFlag;
                    LogUtils2.log("setUuidName->" + searchDevice.getMac());
                    LinkConfig.getInstance().setUuidName(searchDevice.getMac());
                    wifiDirect.connectDevice(searchDevice.getName());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the same BROADCAST_ACK frame as addDevice type 1, but for a given port and address;
     * run calls it once a broadcast from the chosen device arrives.
     */
    public void sendPortMessage(int port, String carIp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendLock.lock();
                try {
                    LogUtils2.log("port deviceUUID:" + LinkConfig.getInstance().getDeviceUuid() +
                            ",deviceName:" + LinkConfig.getInstance().getDeviceName());
                    JSONObject object = new JSONObject();
                    try {
                        object.put("ControlPort", 0);
                        object.put("MirrorPort", port);
                        object.put("AudioPort", 0);
                        object.put("OS", 0);
                        object.put("DeviceName", LinkConfig.getInstance().getDeviceName());
                        object.put("DeviceUUID", LinkConfig.getInstance().getDeviceUuid());
                        JSONObject passistObject = new JSONObject();
                        passistObject.put("PassistMobileNum", LinkConfig.getInstance().getMobileNum());
                        object.put("DeviceFeature", passistObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String sendMsg = object.toString();
                    LogUtils2.log("addDevice port:" + sendMsg);
                    int length = MSG_PREFIX.length() + 4 + 2 + BROADCAST_ACK_TAG.length() + 4 + sendMsg.length();
                    LogUtils2.log("addDeviceRun 当前连接的 mirrorPort:" + port + ",carIp:" + carIp);
                    String data = MSG_PREFIX + ByteUtils.toHex4(length) + ByteUtils.toHex2(BROADCAST_ACK_TAG.length()) + BROADCAST_ACK_TAG + ByteUtils.toHex4(sendMsg.length()) + sendMsg;
                    byte[] sendData = data.getBytes();
                    InetAddress ipAddress;
                    ipAddress = InetAddress.getByName(carIp);
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, ipAddress, SEND_PORT);
                    LinkConfig.getInstance().sendPacket(sendPacket);
                    if (callback != null) {
                        callback.onSendSuccess();
                    }
                } catch (UnknownHostException e) {
                    LogUtils2.log("UnknownHostException e:" + e.toString());
                    if (callback != null) {
                        callback.onSendFailed();
                    }
                } finally {
                    // The uuid name is cleared whether or not the send worked, so later broadcasts
                    // from that device are listed again.
                    LinkConfig.getInstance().setUuidName("");
                    sendLock.unlock();
                }
            }
        }).start();
    }

    public void cancelDeviceConnect() {
        if (wifiDirect != null) {
            wifiDirect.cancelDeviceConnect();
        }
    }

    public void run() {
        super.run();
        // The timer and Wi-Fi Direct setup happen before binding, so a bind failure below still
        // leaves both running.
        startReplayTimer();
        LogUtils2.print("udp 线程 run 方法 初始化相关方法参数 isStartDirect:" + isStartDirect);
        if (isStartDirect) {
            initWiFiDirectGroupOwner2();
        }
        if (socket == null) {
            LogUtils2.log("UdpReceiveDataThread run()");
            try {
                // Created unbound so that address reuse can be enabled before binding
                // RECEIVE_PORT; the socket is also handed to LinkConfig.
                socket = new DatagramSocket(null);
                LinkConfig.getInstance().setDatagramSocket(socket);
                socket.setReuseAddress(true);
                InetSocketAddress address = new InetSocketAddress(RECEIVE_PORT);
                socket.bind(address);
                String receiveData;
                // One 1024-byte buffer and one packet are reused for every datagram; longer
                // datagrams are cut to the buffer size.
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while (receiveFlag) {
                    listLock.lock();
                    try {
                        LogUtils2.log("UdpReceiveDataThread run() 7777777");

                        // Blocks here, holding listLock, until a datagram arrives or the socket is
                        // closed.
                        socket.receive(packet);
                        LogUtils2.log("UdpReceiveDataThread run() 88888888");
                        receiveData = new String(packet.getData(), 0, packet.getLength());
                        carIp = packet.getAddress().getHostAddress();
                        LogUtils2.log("receive data:" + receiveData + ",host ip is carIp:= :" + carIp + ",receiveFlag:" + receiveFlag);
                        // Everything from index 49 on is parsed as JSON. A shorter packet, bad
                        // JSON, or a missing DeviceUUID or DeviceName throws into the catch below,
                        // which sets the LinkConfig state to -1 and continues the loop.
                        String str = receiveData.substring(49);
                        JSONObject object = new JSONObject(str);
                        object.getString("DeviceUUID");
                        String deviceName = object.getString("DeviceName");
                        LogUtils2.log("receive data:" + receiveData + ",deviceName :" + deviceName + ",uuidName:" + LinkConfig.getInstance().getUuidName());
                        // A DeviceName found inside the stored uuid name marks a broadcast from
                        // the device chosen in addDevice case 2.
                        if (LinkConfig.getInstance().getUuidName().contains(deviceName)) {
                            LogUtils2.log("contains:name 包含:");
                            // State 1 records that the port reply was sent, so further broadcasts
                            // from that device are ignored until the state changes. Otherwise
                            // discovery stops and a freshly probed mirror port is sent back to the
                            // sender.
                            if (LinkConfig.getInstance().getState() != 1) {
                                if (wifiDirect != null) {
                                    wifiDirect.stopDiscovery();
                                }
                                mirrorPort = getNoUseLocalPort2();
                                LinkConfig.getInstance().setMirrorPort(mirrorPort);
                                sendPortMessage(mirrorPort, carIp);
                                LinkConfig.getInstance().setState(1);
                            }
                        } else {
                            LogUtils2.log("contains:name 不包含:");
                            // All other senders go to the device list; the prefix and tag checks
                            // happen there.
                            handleBroadcastMessage(receiveData, MSG_PREFIX, CONNECT_BROADCAST_TAG, carIp);
                        }
                    } catch (Exception e) {
                        LogUtils2.log("receive data exception:" + e.toString());
                        LinkConfig.getInstance().setState(-1);
                    } finally {
                        listLock.unlock();
                    }
                }
            } catch (SocketException e) {
                // Only socket setup failures reach here, and they end run without entering the
                // loop.
                LogUtils2.log("new DatagramSocket SocketException e:" + e.toString());
            }
        }
    }

    public void disconnectDeviceIfWifiMode() {
        // Only mode 1 disconnects; other modes leave the Wi-Fi Direct link alone.
        if (wifiModeType == 1) {
            if (wifiDirect != null) {
                wifiDirect.disconnectDevice();
            }
        }
    }

    public void disconnectDevice() {
        if (wifiDirect != null) {
            wifiDirect.disconnectDevice();
        }
    }

    public void ensureWifiDirectInitialized() {
        // Lets a thread created with isStartDirect false set up Wi-Fi Direct later; once a manager
        // is held, calls do nothing.
        if (wifiDirect == null) {
            initWiFiDirectGroupOwner2();
        }
    }

    /**
     * 解析车机发来的连接广播，将车机加入搜索到的设备列表（同名同IP的不重复添加）
     */
    public void handleBroadcastMessage(String receiveData, String msgPrefix, String connectBroadcastTag, String carIp2) {
        // Only frames containing both the prefix and the connect tag are used. The body starts
        // after the prefix, the tag and 4 + 2 + 4 hex characters; for the constants run passes,
        // that is 22 + 17 + 10 = 49.
        if (receiveData.contains(msgPrefix) && receiveData.contains(connectBroadcastTag)) {
            String body = receiveData.substring(msgPrefix.length() + connectBroadcastTag.length() + 4 + 2 + 4);
            try {
                JSONObject object = new JSONObject(body);

                String deviceUUID = object.getString("DeviceUUID");
                String deviceName = object.getString("DeviceName");
                LogUtils2.log("searchDeviceList,DeviceUUID:" + deviceUUID + ",DeviceName:" + deviceName + ",ip:" + carIp2);
                SearchDevice device = new SearchDevice();
                // The UUID is stored as name and DeviceName as mac, so the duplicate check below
                // compares UUID and IP.
                device.setName(deviceUUID);
                device.setMac(deviceName);
                device.setIp(carIp2);
                device.setType(1);
                // Taken so the timer cannot deliver and clear the list partway through an update.
                replayLock.lock();
                try {
                    if (searchDeviceList != null && searchDeviceList.size() == 0) {
                        searchDeviceList.add(device);
                        LogUtils2.log("currentDevice1===:" + searchDeviceList.size());
                    } else {
                        LogUtils2.log("currentDevice2===:" + searchDeviceList.size());
                        boolean flag = false;
                        // An entry with the same UUID and IP is not added again; the same UUID
                        // from a different IP is added as a new entry.
                        for (int i = 0; i < searchDeviceList.size(); i++) {
                            if (searchDeviceList.get(i).getName().equals(device.getName())
                                    && searchDeviceList.get(i).getIp().equals(device.getIp())) {
                                LogUtils2.log("currentDevice3===:" + searchDeviceList.size());
                                flag = true;
                            }
                        }
                        if (!flag) {
                            searchDeviceList.add(device);
                        }
                    }
                } finally {
                    replayLock.unlock();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 手机直接关闭wifi连接
     */
    public void cancelUdpConnection() {
        LogUtils2.log("setCancelUdpNetworkConnection()");
        // Clears the chosen device, uninitialises Wi-Fi Direct, then reinitialises it with
        // group-owner preference arguments and starts discovery, so the manager comes back up even
        // if it was never initialised.
        LinkConfig.getInstance().setUuidName("");
        unInitialize2();
        wifiDirect = WifiDirectManager.getInstance();
        wifiDirect.initializeWithGroupOwnerPreference(context, 48, 0, 0, this);
        if (wifiDirect != null) {
            LogUtils2.log("setCancelUdpNetworkConnection() 222");
            wifiDirect.startDiscovery();
        }
    }

    public void autoDisconnectWifi() {
        LinkConfig.getInstance().setUuidName("");
        LogUtils2.log("udp receiveDataThread auto disConnectedWifi");
        // Stopping and then starting discovery restarts the peer search; both device lists are
        // emptied so no entry from before the disconnect is delivered again.
        if (wifiDirect != null) {
            wifiDirect.stopDiscovery();
            wifiDirect.startDiscovery();
        }
        if (searchDeviceList != null) {
            searchDeviceList.clear();
        }
        if (wifiDirectSearchDeviceList != null) {
            wifiDirectSearchDeviceList.clear();
        }
    }

    /**
     * Implemented by WifiConnectionManager, which relays each call. Calls may arrive on the timer
     * thread, a send thread, the manager's callback thread, or a setter's caller thread.
     */
    interface UdpCallback {

        void replayDeviceList(List<SearchDevice> searchDeviceList);

        void replyConnectFail(int reason);

        void onDiscoverFail2(int reason);

        void onSendSuccess();

        void onSendFailed();
    }
}
