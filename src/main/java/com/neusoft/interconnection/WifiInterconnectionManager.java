/*
 * A singleton that forwards Wi-Fi discovery, connection and teardown requests to
 * WifiConnectionManager and drives a bound ScreenCaptureService through its binder. It also relays
 * WifiConnectionCallback events from WifiConnectionManager to a callback set from outside.
 * startWifiConnection registers this object as the manager's callback, and startScreenCapture
 * binds the service. The binder-dependent methods do nothing until onServiceConnected stores
 * myBinder, and they stop acting once stopScreenCapture2 or a lost service clears it. Link and
 * connect state live in LinkConfig and the socket streams in ConnConstant, so teardown here
 * changes state that other classes read.
 */
package com.neusoft.interconnection;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.ViewGroup;

import com.neu.ssp.mirror.screencap.service.ScreenCaptureService;
import com.neu.ssp.mirror.screencap.utils.MirrorConstants;
import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.utils.ConnConstant;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;
import com.neusoft.interconnection.wificonnection.WifiConnectionCallback;
import com.neusoft.interconnection.wificonnection.WifiConnectionManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WifiInterconnectionManager implements WifiConnectionCallback {
    public static final int STATE_IDLE              = 0;
    public static final int STATE_ACTIVE            = 1;

    private Context context;

    private ScreenCaptureService.ScreenCaptureBinder   myBinder;
    /**
     * Lazily created by getInstance; the context passed on the first call is the one kept for the
     * life of the process.
     */
    private static WifiInterconnectionManager          mConInter;


    /**
     * Taken by the start, stop, pause, resume and stopCaptureService paths so their binder calls
     * and state changes do not interleave; the other binder methods do not take it.
     */
    private Lock captureLock = new ReentrantLock();
    /**
     * Receiver of the relayed WifiConnectionCallback events; while it is null those events are
     * dropped.
     */
    private WifiConnectionCallback callback;

    private WifiInterconnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore the context they pass.
     */
    public static WifiInterconnectionManager getInstance(Context context) {
        if(null == mConInter) {
            mConInter = new WifiInterconnectionManager(context);
        }
        return mConInter;
    }

    /**
     * Order matters: the device is disconnected first, then LinkConfig is reset to link state 0
     * and connect state -1 and the shared streams are closed. After that the connection callback
     * gets onResume and the Wi-Fi is disconnected last.
     */
    public void stopLinkAndCapture(){
        stopWifiConnection();

        LinkConfig.getInstance().setLinkState(0);
        LinkConfig.getInstance().setConnectState(-1);
        if(null != ConnConstant.wifiOutputStream){
            try {
                ConnConstant.wifiOutputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if(null != ConnConstant.wifiInputStream){
            try {
                ConnConstant.wifiInputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if(null != LinkConfig.getInstance().getConnectionCallback()){
            LinkConfig.getInstance().getConnectionCallback().onResume();
        }

        if(null != context) {
            WifiConnectionManager.getInstance(context).disconnectWifi();
        }
    }

    /**
     * Full shutdown: captureActive is cleared, the binder is switched to the same presentation
     * type pauseScreenCapture uses, the UDP thread is stopped, the link is torn down, and the
     * service is unbound. Any exception is logged, and the lock is released in finally.
     */
    public void stopScreenCapture2(){
        try {
            captureLock.lock();

            ConnConstant.captureActive = false;
            if (null != myBinder) {
                LogUtils2.log("stopScreenCapture() null != myBinder");
                myBinder.setPresentationType(983058);
            }
            WifiConnectionManager.getInstance(context).stopUdpThread();
            stopLinkAndCapture();

            if (null!= screenCapServiceConnection) {
                LogUtils2.log("stopScreenCapture() screenCapServiceConnection != null");
                context.unbindService(screenCapServiceConnection);
                // Cleared here because unbindService does not lead to onServiceDisconnected.
                myBinder = null;
            }
        }catch (Exception e){
            LogUtils2.log("stopScreenCapture() Exception e:"+e.toString());
        }finally {
            captureLock.unlock();
        }
    }

    /**
     * Returns false only when there is no context; otherwise it sets the device-list return type
     * to 1, where startWifiDiscoveryMode sets 0.
     */
    public boolean startLinkServer(){
        boolean res = false;
        if (null != context){
            res = true;
            WifiConnectionManager.getInstance(context).setReturnDeviceListType(1);
        }
        return res;
    }

    public void setDisplayView(ViewGroup presentationGroup) {
        if (myBinder != null) {
            myBinder.setPresentationGroup(presentationGroup);
        }
    }

    public void cancelWifiDirectConnect() {
        if (null != context) {
            WifiConnectionManager.getInstance(context).cancelDeviceConnect();
        }
    }

    /**
     * Same state reset and stream closing as stopLinkAndCapture, but it calls cancelConnection and
     * skips disconnectDevice, the onResume callback and disconnectWifi.
     */
    public void closeLinkConnection(){
        LinkConfig.getInstance().setLinkState(0);
        LinkConfig.getInstance().setConnectState(-1);
        if(null != ConnConstant.wifiOutputStream){
            try {
                ConnConstant.wifiOutputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        if(null != ConnConstant.wifiInputStream){
            try {
                ConnConstant.wifiInputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if(null != context) {
            WifiConnectionManager.getInstance(context).cancelConnection();
        }
    }

    public void setAudioEnabled(boolean enabled) {
        if (myBinder != null) {
            myBinder.setPresentationVisible(enabled);
        }
    }

    /**
     * Applies the same presentation type that onServiceConnected sets when an activity is
     * registered; exceptions are swallowed.
     */
    public void resumeScreenCapture(){
        try {
            captureLock.lock();
            if (null != myBinder) {
                myBinder.setPresentationType(983057);
            }
        } catch(Exception e){
        }finally {
            captureLock.unlock();
        }
    }

    /**
     * Another app comes to the front: the whole screen is cast instead of the app's own view.
     */
    public void onAppSwitched(){
        pauseScreenCapture();
    }

    /**
     * Sets the presentation type that stopScreenCapture2 also uses; it does nothing before the
     * service is bound.
     */
    public void pauseScreenCapture(){
        try {
            captureLock.lock();
            if (null != myBinder) {
                myBinder.setPresentationType(983058);
            }
        } catch(Exception e){
        }finally {
            captureLock.unlock();
        }
    }
    /**
     * Only resets the binder's size calculation and leaves the service bound.
     */
    public void stopCaptureService(){
        try {
            captureLock.lock();
            if (null != myBinder) {
                myBinder.resetCalcSize();
            }
        } catch(Exception e){

        }finally {
            captureLock.unlock();
        }
    }

    public void sendDeviceMode(int wifiModeValue) {
        if (null != context) {
            WifiConnectionManager.getInstance(context).setWifiModeType(wifiModeValue);
        }
    }

    /**
     * Ignored while LinkConfig reports a connection, so a second device cannot be added on top of
     * an active link.
     */
    public void connectToDevice(SearchDevice device) {
        if (!LinkConfig.getInstance().isConnected()) {
            if (null != context) {
                WifiConnectionManager.getInstance(context).addDevice(device);
            }
        }
    }

    public void stopWifiConnection() {
        if (null != context) {
            WifiConnectionManager.getInstance(context).disconnectDevice();
        }
    }

    /**
     * Both dimensions must be positive to attach an app view of that size; for example, width 0 or
     * height -1 attaches the presentation view instead.
     */
    public void setCaptureSize(ViewGroup presentationGroup, int width, int height){
        if(null != myBinder) {
            if(width > 0 && height > 0) {
                myBinder.attachAppView(presentationGroup, width, height);
            }else{
                myBinder.attachPresentationView(presentationGroup);
            }
        }
    }

    public void stopCaptureRecording(){
        if(null != myBinder) {
            myBinder.flushDisplay();
        }
    }

    public boolean startWifiDiscoveryMode() {
        boolean res = false;
        if (null != context){
            res = true;
            WifiConnectionManager.getInstance(context).setReturnDeviceListType(0);
        }
        return res;
    }

    @Override
    public void replayDeviceList(List<SearchDevice> lstPeers) {
        if (null != callback) {
            callback.replayDeviceList(lstPeers);
        }
    }

    @Override
    public void replayDiscoverFail(int wifiDeviceNotFound) {
        if (null != callback) {
            callback.replayDiscoverFail(wifiDeviceNotFound);
        }
    }

    @Override
    public void replyConnectFail(int linkConnectFail) {
        if (null != callback){
            callback.replyConnectFail(linkConnectFail);
        }
    }

    /**
     * The link state is set to 1 only when a callback is registered; with no callback the success
     * is neither recorded nor relayed.
     */
    @Override
    public void replyConnectSuccess() {
        if (null != callback){
            LinkConfig.getInstance().setLinkState(1);
            callback.replyConnectSuccess();
        }
    }

    /**
     * Overwrites the shared orientation state; startScreenCapture derives it from the device
     * configuration only while it is 0.
     */
    public void setOrientation(int orientation){
        LogUtils2.log("set start MiConstUtil.VALUE_APP_PORTAIT_OR_LANDSCAPE:"+ MirrorConstants.currentState);
        MirrorConstants.currentState = orientation;
        LogUtils2.log("set end MiConstUtil.VALUE_APP_PORTAIT_OR_LANDSCAPE:"+ MirrorConstants.currentState);
    }

    private int captureWidth;
    private int captureHeight;
    /**
     * Saved by startScreenCapture so that onServiceConnected, which runs later, can hand the view
     * group to the binder.
     */
    private ViewGroup captureViewGroup;
    private Class captureActivityClass;
    public void setCaptureView(ViewGroup presentationGroup){
        if(null != myBinder){
            myBinder.setViewGroup(presentationGroup);
        }
    }

    /**
     * Only asks WifiConnectionManager to disconnect the direct group.
     */
    public void startWifiDiscovery() {
        if (null != context) {
            WifiConnectionManager.getInstance(context).disconnectDirectGroup();
        }
    }

    public void startScreenCapture(Class activityClass, ViewGroup presentationGroup) {
        try {
            captureLock.lock();

            // The activity class and view group are stored before binding because the asynchronous
            // onServiceConnected reads them.
            captureActivityClass = activityClass;
            ConnConstant.captureActive = true;
            captureViewGroup = presentationGroup;
            LogUtils2.log("startScreenCapture myContext.getResources().getConfiguration().orientation:" +
                    context.getResources().getConfiguration().orientation + ",MiConstUtil.VALUE_APP_PORTAIT_OR_LANDSCAPE:" + MirrorConstants.currentState);
            // State 0 means no orientation has been set yet: a portrait configuration gives 1, and
            // any other gives 2.
            if (MirrorConstants.currentState == 0) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    MirrorConstants.currentState = 1;
                } else {
                    MirrorConstants.currentState = 2;
                }
            }

            if (null != context) {
                Intent serviceIntent = new Intent(context, ScreenCaptureService.class);
                // Binding is asynchronous, so myBinder is still unset when this method returns.
                context.bindService(serviceIntent, screenCapServiceConnection, Service.BIND_AUTO_CREATE);
            }
        } catch(Exception e){
        }finally {
            captureLock.unlock();
        }
    }

    /**
     * Skipped while the link state is 1; otherwise it starts the UDP thread and registers this
     * object to receive its results, using the context passed in rather than the stored one.
     */
    public void startWifiConnection(Context context) {
        if(LinkConfig.getInstance().getLinkState() != 1) {
            WifiConnectionManager.getInstance(context).startUdpThread();
            WifiConnectionManager.getInstance(context).setCallback(this);
        }
    }

    /**
     * Same as startWifiConnection, but the UDP thread is started with the given P2P mode flag.
     */
    public void startWifiConnectionWithMode(Context context, boolean p2pModeType) {
        if(LinkConfig.getInstance().getLinkState() != 1) {
            WifiConnectionManager.getInstance(context).startUdpThreadDirect(p2pModeType);
            WifiConnectionManager.getInstance(context).setCallback(this);
        }
    }

    public void stopWifiServer(){
        if (null != context){
            WifiConnectionManager.getInstance(context).releaseDirectGroup();
        }
    }

    public void disconnectWifi() {
        WifiConnectionManager.getInstance(context).disconnectWifi();
    }

    // Class for interacting with the main interface of the service.
    private ServiceConnection screenCapServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Casts the binder and hands it the activity class and view group stashed by
            // startScreenCapture; the presentation type is set only if the service reports an
            // activity.
            if(null != service){
                myBinder = (ScreenCaptureService.ScreenCaptureBinder)service;
                myBinder.setMainActivity(captureActivityClass);
                myBinder.setViewGroup(captureViewGroup);
                if(myBinder.isActivitySet()){
                    myBinder.setPresentationType(983057);
                }
                LogUtils2.log("bind success onServiceConnected()");
            }
        }

        // Android does not call this after unbindService, only when the service is lost, so
        // stopScreenCapture2 clears myBinder itself.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            myBinder = null;
            LogUtils2.log("bind fail onServiceDisconnected()");
        }
    };

    /**
     * Replaces any earlier receiver; passing null stops the relaying.
     */
    public void setCallback(WifiConnectionCallback callback){
        this.callback = callback;
    }
}
