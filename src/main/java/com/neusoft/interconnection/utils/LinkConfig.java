package com.neusoft.interconnection.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import callbacks.ConnectionCallback;
import com.neusoft.interconnection.linkconnection.UsbAccessoryConnection;
import com.neusoft.interconnection.wificonnection.UdpReceiveDataThread;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Process-wide link state: link mode and states, the Wi-Fi sockets, the phone identity that is
 * announced to the car, and the switches that the link and capture code share.
 */
public class LinkConfig {

    /** Notification id and channel of the capture service, set by MirrorSdk.setSessionInfo. */
    public static int notificationId;
    public static String NOTIFICATION_CHANNEL_ID;
    public static String NOTIFICATION_CHANNEL_NAME;

    /** Product variant of the link: "BEIJINGLink", "QDriveLink" or "DTLink". This app is QDriveLink. */
    public static String linkType = "QDriveLink";

    /** Folder holding save264 (logs and the H.264 dump), set by initSaveFilePath. */
    public static String saveFilePath;
    /** Name of the H.264 dump file inside save264. */
    public static String h264FileName = "save.h264";
    public static boolean saveH264Data = false;

    public static boolean linkFlag = true;
    /** Video support already answered in this link (DTLink answers only once). */
    public static boolean dataFlag = false;
    /** Touches are injected by the phone (true) or handed to the app (false). */
    public static boolean isControl = false;
    public static boolean wifiClosed = false;
    /** Touch ratios handed to the app with each touch packet. */
    public static float touchX = 1.0f;
    public static float touchY = 1.0f;
    /** Time of the last teardown, and the least time between two sessions (ms). */
    public static long lastStopTime = 0;
    public static long reconnectDelay = 5000;

    private static LinkConfig instance;

    /** -1 no link, 0 USB accessory, 1 Wi-Fi. */
    private int linkMode = -1;
    /** -1 down or failed, 0 USB accessory up, 1 Wi-Fi socket accepted. */
    private int connectState = -1;
    private int linkState = 0;
    private int state = -1;
    private boolean accessoryConnected = false;
    private boolean wifiRunning = false;

    private String deviceUuid;
    private String deviceName;
    private String deviceKey;
    private String mobileNum;
    private String uuidName = "";

    private int mirrorPort;
    private UdpReceiveDataThread udpThread;
    private DatagramSocket datagramSocket;
    private DatagramPacket datagramPacket;
    private ServerSocket serverSocket;
    private Socket socket;
    private String connectedAddress;
    private ConnectionCallback connectionCallback;
    private UsbAccessoryConnection usbConnection;

    public static synchronized LinkConfig getInstance() {
        if (instance == null) {
            instance = new LinkConfig();
        }
        return instance;
    }

    public static void initSaveFilePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        saveFilePath = dir.getAbsolutePath();
    }

    /**
     * Fills the phone identity announced to the car where MirrorSdk.setConnectInfo has not set it.
     */
    public static void init(Context context) {
        LinkConfig config = getInstance();
        if (config.deviceName == null) {
            config.deviceName = Build.MODEL;
        }
        if (config.deviceUuid == null) {
            config.deviceUuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public int getLinkMode() {
        return linkMode;
    }

    public void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public boolean isConnected() {
        return connectState != -1;
    }

    public int getLinkState() {
        return linkState;
    }

    public void setLinkState(int linkState) {
        this.linkState = linkState;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setAccessoryConnected(boolean accessoryConnected) {
        this.accessoryConnected = accessoryConnected;
    }

    public void setWifiRunning(boolean wifiRunning) {
        this.wifiRunning = wifiRunning;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getUuidName() {
        return uuidName;
    }

    public void setUuidName(String uuidName) {
        this.uuidName = uuidName == null ? "" : uuidName;
    }

    public int getMirrorPort() {
        return mirrorPort;
    }

    public void setMirrorPort(int mirrorPort) {
        this.mirrorPort = mirrorPort;
    }

    public void setUdpThread(UdpReceiveDataThread udpThread) {
        this.udpThread = udpThread;
    }

    public DatagramSocket getDatagramSocket() {
        return datagramSocket;
    }

    public void setDatagramSocket(DatagramSocket datagramSocket) {
        this.datagramSocket = datagramSocket;
    }

    public DatagramPacket getDatagramPacket() {
        return datagramPacket;
    }

    /**
     * Sends the port announcement on the discovery socket and keeps it, so the server socket
     * thread can send it again once the port is bound.
     */
    public void sendPacket(DatagramPacket packet) {
        datagramPacket = packet;
        try {
            datagramSocket.send(packet);
        } catch (IOException e) {
            LogUtils2.log("sendPacket IOException:" + e.toString());
        }
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    public void setServerSocket(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void setConnectedAddress(String connectedAddress) {
        this.connectedAddress = connectedAddress;
    }

    public ConnectionCallback getConnectionCallback() {
        return connectionCallback;
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public UsbAccessoryConnection getUsbConnection() {
        return usbConnection;
    }
}
