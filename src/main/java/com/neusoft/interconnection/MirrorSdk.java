/*
 * Static entry points write connection and session settings into LinkConfig, and a lazily created
 * singleton holds the LinkManager obtained in init. Each forwarding method passes one call to that
 * LinkManager and does nothing before init has run. The legalCar flag is volatile, so a value set
 * on one thread is seen by others.
 */
package com.neusoft.interconnection;

import android.content.Context;

import app.link.LinkCallback;
import app.link.LinkManager;

import com.neusoft.interconnection.utils.LinkConfig;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** 调用类 **/
public class MirrorSdk {
    public static void setConnectInfo(String deviceId, String deviceName, String deviceKey) {
        // The lock makes the three writes happen together with respect to other setConnectInfo
        // calls.
        configLock.lock();
        try {
            LinkConfig.getInstance().setDeviceUuid(deviceId);// 设备id
            LinkConfig.getInstance().setDeviceName(deviceName);// 设备名
            LinkConfig.getInstance().setDeviceKey(deviceKey);// 设备密钥
        } finally {
            configLock.unlock();
        }
    }

    public static void setSessionInfo(int sessionType, String sessionId, String sessionToken) {
        // Written straight into LinkConfig's static fields, without taking configLock.
        LinkConfig.notificationId = sessionType;
        LinkConfig.NOTIFICATION_CHANNEL_ID = sessionId;
        LinkConfig.NOTIFICATION_CHANNEL_NAME = sessionToken;
    }

    public static int getStatus(){
        return LinkConfig.getInstance().getConnectState();
    }
    /************************************单例***********************************************/
    private static MirrorSdk instance = null;

    public static MirrorSdk getInstance() {
        // Created on first use. After release, the next call builds a fresh instance whose
        // delegate stays null until init runs again.
        if (instance == null) {
            instance = new MirrorSdk();
        }
        return instance;
    }

    private static Lock initLock = new ReentrantLock();
    private static Lock configLock = new ReentrantLock();

    private LinkManager delegate;

    public void init(Context context, LinkCallback listener) {
        // initLock serializes concurrent init calls, so the delegate and its callback are set as a
        // pair.
        initLock.lock();
        try {
            this.listener = listener;// 上层回调
            // 1.LinkManager初始化
            delegate = LinkManager.getInstance(context);
            // 2.SDK-回调初始化
            delegate.setInterConnectionCallback(listener);
        } finally {
            initLock.unlock();
        }
    }

    private LinkCallback listener;

    /**
     * Like the other forwarding methods below, it calls the delegate method named in its body and
     * is silently ignored before init.
     */
    public void pauseMirror() {
        if (delegate != null) {
            delegate.startCapture();
        }
    }

    public void resumeMirror() {
        if (delegate != null) {
            delegate.stopAll();
        }
    }

    public void release() {
        // Only drops the static reference; the old object keeps its delegate and still works for
        // anyone holding it.
        instance = null;
    }

    // 车机是否为白名单车型，由应用在收到车机合法信息时设置，断开时清除
    private volatile boolean legalCar = false;

    public void setLegalCar(boolean legalCar){
        this.legalCar = legalCar;
    }

    public boolean isLegalCar(){
        return legalCar;
    }

    /**
     * Clears what was learned about the last car, called when it disconnects.
     */
    public void reset(){
        // Only legalCar is cleared; the delegate and listener stay as they are.
        legalCar = false;
    }

    public void setOption(boolean audioMuted){
        if(delegate != null){
            delegate.setAudioMuted(audioMuted);
        }
    }

    public void startSession(){
        if(delegate != null){
            delegate.pauseStreaming();
        }
    }

    public void stopSession(){
        if(delegate != null){
            delegate.resumeStreaming();
        }
    }

    public void sendMessage(byte type, byte[] buff){
        if(delegate != null){
            // The whole array length is sent. Once a delegate is set, a null buff throws
            // NullPointerException.
            delegate.sendPacket(type,buff,buff.length);
        }
    }

    public void setQuality(int quality){
        if(delegate != null){
            delegate.setVolume(quality);
        }
    }

    public void setBitrate(int bitrate){
        if(delegate != null){
            delegate.setResolution(bitrate);
        }
    }

    public void setFrameRate(int frameRate){
        if(delegate != null){
            delegate.setFrameRate(frameRate);
        }
    }

    public void requestKeyFrame(){
        if(delegate != null){
            delegate.startStreaming();
        }
    }

    public void requestRotate(){
        if(delegate != null){
            delegate.stopSpeech();
        }
    }

    public void setCaptureType(int captureType){
        if(delegate != null){
            delegate.setDisplayMode(captureType);
        }
    }

    public void setDisplayId(int displayId){
        if(delegate != null){
            delegate.setOrientation(displayId);
        }
    }

    public void setRemoteAddresses(boolean isConnect,String[] addressList){
        if(delegate != null){
            delegate.requestApps(isConnect,addressList);
        }
    }

    public void sendControl(byte[] buff){
        if(delegate != null){
            delegate.sendRawData(buff);
        }
    }

    public void setAudioEnabled(boolean audioEnabled){
        if(delegate != null){
            delegate.setHeartbeatEnabled(audioEnabled);
        }
    }

    public void setVideoEnabled(boolean videoEnabled){
        if(delegate != null){
            delegate.setMicEnabled(videoEnabled);
        }
    }

    public void setLinkMode(int connectMode){
        if(delegate!=null){
            delegate.setConnectionMode(connectMode);
        }
    }

    public void setProtocolType(String command){
        if(delegate!=null){
            delegate.sendCommand(command);
        }

    }

    private MirrorSdk(){}
}
