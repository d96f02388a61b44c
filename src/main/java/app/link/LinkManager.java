/*
 * Keeps one shared LinkManager that owns a LinkConnectionManager, registers itself as that
 * manager's connection callback, and relays the events it receives to an app-level LinkCallback
 * and a LinkStatusListener. Calls from the app go the other way, each forwarded to a
 * connectionManager method and dropped when no manager exists. A session starts only after both
 * setInterConnectionCallback and onUpdateNotify have run, in either order, each under
 * callbackLock. onPlay tears the link down: it drops the manager and the shared instance, resets
 * the start gate, stops the mirror activity and reports onIdle, so the next getInstance builds a
 * fresh manager.
 */
package app.link;

import android.content.Context;

import com.neu.ssp.mirror.screencap.service.ScreenCaptureService;
import com.neusoft.interconnection.MirrorActivity;
import com.neusoft.interconnection.linkconnection.LinkConnectionManager;
import com.neusoft.interconnection.linkconnection.newmessage.bean.BTInfo;
import com.neusoft.interconnection.linkconnection.newmessage.bean.LegalApp;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;

import protocol.TouchPacket;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LinkManager implements callbacks.LinkCallback {
    /**
     * Receives device configuration and stop events; set by setLinkListener and left in place by
     * releaseResource.
     */
    private LinkStatusListener linkListener;
    private LinkConnectionManager connectionManager;
    /**
     * Held only so onPlay can stop mirroring on it; onPlay clears it afterwards.
     */
    private MirrorActivity activity;

    /**
     * First half of the start gate: true once setInterConnectionCallback has run, reset by
     * releaseResource.
     */
    private boolean interfaceSet = false;
    /**
     * Single app-level event sink; releaseResource leaves it set, which lets onPlay still report
     * onIdle after tearing down.
     */
    private LinkCallback callback;

    private ScreenCaptureService.ScreenCaptureBinder screenCaptureBinder;

    /**
     * Created lazily under classLock; releaseResource nulls it so the next getInstance call builds
     * a new one.
     */
    private static LinkManager instance;
    private static Lock classLock = new ReentrantLock();

    /**
     * Second half of the start gate, set by onUpdateNotify.
     */
    private boolean startConnectReceived = false;
    /**
     * Guards both gate flags so each flag write and its checkStartConnect run as one step,
     * whichever gate call comes second.
     */
    private Lock callbackLock = new ReentrantLock();


    /**
     * The context is used only when an instance is created; later calls return the existing one
     * and ignore it. The lock makes two concurrent first calls build just one manager.
     */
    public static LinkManager getInstance(Context context) {
        LinkManager result;
        classLock.lock();
        try {
            if (instance == null) {
                LogUtils2.log("LinkManger getInstance");
                instance = new LinkManager(context);
            }
            result = instance;
        } finally {
            classLock.unlock();
        }
        LogUtils2.log("LinkManager getInstance end");
        return result;
    }

    private LinkManager(Context context) {
        initLinkManager(context);
    }

    private void initLinkManager(Context context) {
        LogUtils2.log("initLinkManager start");
        if (connectionManager == null) {
            LogUtils2.log("initLinkManager middle myConnectionManager == null");
            connectionManager = new LinkConnectionManager(context);
            // Registering this object routes the connection's events to the overridden handlers
            // below.
            connectionManager.setConnectCallback(this);
        }
        LogUtils2.log("initLinkManager end");
    }

    // Starts the connection only once both the callback is set and the start request has arrived
    private void checkStartConnect(String sourceMethod) {
        LogUtils2.log("checkStartConnect receiveSetInterface:" + interfaceSet +
                ",receiveStartConnect:" + startConnectReceived + ",method:" + sourceMethod);
        // Example: setInterConnectionCallback runs first and only sets interfaceSet; when
        // onUpdateNotify later sets startConnectReceived, this branch runs. Both flags stay true,
        // so any later call to either gate method resets and starts again.
        if (interfaceSet && startConnectReceived) {
            if (this.callback != null) {
                LogUtils2.log("sendStartConnect() interConnectionCallback != null");
                callback.onLinkReset();
            }

            // The session is started only for one configured link type; for others the gate only
            // triggers onLinkReset.
            if (LinkConfig.linkType.equals("BEIJINGLink")) {
                if (this.connectionManager != null) {
                    // Starts without forcing a refresh and with an empty package list, unlike
                    // requestApps, which lets the caller choose both.
                    this.connectionManager.startSession(false, new String[]{});
                }
            }
        }
    }

    /**
     * Clears the manager, the shared instance and both gate flags, but keeps callback, activity
     * and linkListener for the caller to use.
     */
    private void releaseResource() {
        if (connectionManager != null) {
            connectionManager = null;
        }
        if (instance != null) {
            instance = null;
        }
        interfaceSet = false;
        startConnectReceived = false;
    }


    private void notifyDisconnectCallback() {
        if (callback != null) {
            callback.onIdle();
        }
    }


    /**
     * Exceptions thrown inside the check, such as from the callback's onLinkReset, are caught and
     * ignored, yet interfaceSet and the new callback stay set.
     */
    public void setInterConnectionCallback(LinkCallback callback) {
        callbackLock.lock();
        try {
            interfaceSet = true;
            this.callback = callback;
            checkStartConnect("setInterConnectionCallback");
        } catch (Exception e) {

        } finally {
            callbackLock.unlock();
        }
    }

    public LinkConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public void release() {

    }

    /**
     * Sends the bytes as an app message under a fixed tag; nothing is sent while no manager
     * exists.
     */
    public void sendRawData(byte[] data) {
        if (connectionManager != null) {
            connectionManager.sendAppMessage(data, "p0");
        }
    }

    /**
     * This and the other connectionManager forwarders pass their argument unchanged to a manager
     * method whose name need not match, e.g. setDisplayMode calls sendBtAutoConnectStatus; with no
     * manager they do nothing.
     */
    public void setDisplayMode(int mode) {
        if (connectionManager != null) {
            connectionManager.sendBtAutoConnectStatus(mode);
        }
    }

    public void setOrientation(int orientation) {
        if (connectionManager != null) {
            connectionManager.sendDisconnectRsp(orientation);
        }
    }

    public void setVolume(int volume) {
        if (connectionManager != null) {
            connectionManager.sendLegalAppOn(volume);
        }
    }

    public void setMicEnabled(boolean enabled) {
        if (connectionManager != null) {
            connectionManager.setUsageState(enabled);
        }
    }

    public void setMirroringEnabled(boolean enabled) {
        if (connectionManager != null) {
            connectionManager.replyScreenCaptureSupport2(enabled);
        }
    }

    public void setFrameRate(int frameRate) {
        if (connectionManager != null) {
            connectionManager.sendPlayState(frameRate);
        }
    }

    public void setResolution(int resolution) {
        if (connectionManager != null) {
            connectionManager.sendLockScreenStatus(resolution);
        }
    }

    public void setConnectionMode(int mode) {
        if (connectionManager != null) {
            connectionManager.changeRotateScreen(mode);
        }
    }

    public void setHeartbeatEnabled(boolean enabled) {
        if (connectionManager != null) {
            connectionManager.setLauncherState(enabled);
        }
    }

    public void setAudioMuted(boolean muted) {
        if (connectionManager != null) {
            connectionManager.setControl(muted);
        }
    }

    public void setActivity(MirrorActivity activity) {
        this.activity = activity;
    }

    public void notifyResolutionChanged(int width, int height) {
        if (this.callback != null) {
            callback.notifyAppTempScreen(width, height);
        }
    }

    public void notifyDisplayOff() {
        if (this.callback != null) {
            callback.notifyNeedUpgrade();
        }
    }

    public void startCapture() {
        if (connectionManager != null) {
            connectionManager.launchLauncher();
        }
    }

    public void stopAll() {
        if (connectionManager != null) {
            connectionManager.closeUsbConnection();
        }
    }

    /**
     * The caller's flag and package list go straight to startSession, the same call
     * checkStartConnect makes with fixed arguments.
     */
    public void requestApps(boolean forceRefresh, String[] packageNames) {
        if (connectionManager != null) {
            connectionManager.startSession(forceRefresh, packageNames);
        }
    }

    public void sendCommand(String command) {
        if (connectionManager != null) {
            connectionManager.setRotateScreenService(command);
        }
    }

    public void sendPacket(byte type, byte[] data, int length) {
        if (connectionManager != null) {
            connectionManager.sendCustomData(type, data, length);
        }
    }

    /**
     * The binder is stored even when no manager exists, but it is only handed to the manager
     * present at this call.
     */
    public void setScreenCaptureBinder(ScreenCaptureService.ScreenCaptureBinder binder) {
        this.screenCaptureBinder = binder;
        LogUtils2.log("setScreenCaptureBinder start");
        if (connectionManager != null) {
            LogUtils2.log("setScreenCaptureBinder middle myConnectionManager != null");
            connectionManager.setScreenCapture(this.screenCaptureBinder);
        }
        LogUtils2.log("setScreenCaptureBinder end");
    }

    public void startStreaming() {
        if (connectionManager != null) {
            connectionManager.sendSpeechStart();
        }
    }

    public void stopSpeech() {
        if (connectionManager != null) {
            connectionManager.sendSpeechStop();
        }
    }

    public void pauseStreaming() {
        if (connectionManager != null) {
            connectionManager.sendBackgroundToCar();
        }
    }

    public void resumeStreaming() {
        if (connectionManager != null) {
            connectionManager.sendForegroundToCar();
        }
    }

    public void setLinkListener(LinkStatusListener linkListener) {
        this.linkListener = linkListener;
    }

    /**
     * Marks the start request as received and runs the gate check under callbackLock, the same way
     * setInterConnectionCallback does for its flag.
     */
    @Override
    public void onUpdateNotify() {

        callbackLock.lock();
        try {
            this.startConnectReceived = true;
            checkStartConnect("sendStartConnect");
        } finally {
            callbackLock.unlock();
        }
    }

    /**
     * Order matters: releaseResource runs first, then the activity's mirroring is stopped and the
     * activity dropped, and onIdle goes to the callback that releaseResource left in place. After
     * this, outgoing calls on this object do nothing because connectionManager is null.
     */
    @Override
    public void onPlay() {
        releaseResource();
        if (this.activity != null) {
            LogUtils2.log("usb disconnected Activity finish()");
            this.activity.stopMirror();
            this.activity = null;
        }
        notifyDisconnectCallback();
    }

    /**
     * Reports the phone as ready; with no callback yet it blocks the calling thread for 500 ms and
     * checks once more, dropping the event if still unset or if the sleep is interrupted.
     */
    @Override
    public void onDisconnect() {

        LogUtils2.log("LinkManager sendAppSendPhoneReady() 1111111111111");
        if (this.callback != null) {
            LogUtils2.log("LinkManager sendAppSendPhoneReady() 22222222222");
            callback.notifyPhoneReady();
            return;
        }

        // The callback may not be set yet, so wait briefly and try once more
        try {
            Thread.sleep(500);
            if (this.callback != null) {
                callback.notifyPhoneReady();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();

        }

    }

    /**
     * Forwarded to linkListener rather than to the callback.
     */
    @Override
    public void onPause() {
        if (linkListener != null) {
            linkListener.onStopped();
        }
    }

    /**
     * Most handlers from here on forward their arguments unchanged to one target and drop the
     * event while that target is null; several targets carry other names, e.g. onDarkMode reaches
     * wifiPhoneBack and onBluetoothConnect reaches notifyConnectFail.
     */
    @Override
    public void onMusicPlayControl() {
     if (callback != null) {
            callback.onMusicPlayPause();
     }
    }

    @Override
    public void onData(byte[] data) {
        if (callback != null) {
            callback.onReceiveData(data);
         }
    }

    @Override
    public void onLandMode(int landMode) {
        if (callback != null) {
            callback.onLinkStateChanged(landMode);
        }
    }

    @Override
    public void onDarkMode(int darkMode) {
        if (callback != null) {
            callback.wifiPhoneBack(darkMode);
        }
    }

    @Override
    public void onLockScreen(int lockState) {
        if (callback != null) {
            callback.onModeChanged(lockState);
        }
    }

    @Override
    public void onMuteControl() {
        if (this.callback != null) {
            callback.toggleMute();
        }
    }

    @Override
    public void onMuteState(int audioMode) {
        if (this.callback != null) {
            callback.wifiPhoneRecent(audioMode);
        }
     }

    @Override
    public void onMusicPlay() {
            if (this.callback != null) {
                callback.onMusicResume();
         }
    }

    /**
     * screenScale and touchNumber fill onTouchEvent's width and height parameters, in that order.
     */
    @Override
    public void onTouch(TouchPacket touchPacket, final float screenScale, final float touchNumber) {

        if (callback != null) {
            callback.onTouchEvent(touchPacket,screenScale,touchNumber);
        }
    }

    @Override
    public void onHeartbeat() {
        if (callback != null) {
            callback.notifyMainRefresh();
        }
    }

    /**
     * Only logs; nothing is forwarded.
     */
    @Override
    public void onSuspend() {
        LogUtils2.log("LinkManager onSuspend");
    }

    @Override
    public void onStop() {
        if (callback != null) {
            callback.notifyUsbDisconnected();
        }
    }

    @Override
    public void onMusicNext() {
        if (callback != null) {
            callback.onMusicNext();
        }
    }

    @Override
    public void onMusicPrev() {
        if (this.callback != null) {
            callback.onMusicPrevious();
        }

    }

    @Override
    public void onBluetoothConnect() {
        if (this.callback != null) {
         callback.notifyConnectFail();
        }

    }

    @Override
    public void onBluetoothInfo(BTInfo bluetoothInfo) {
        if (this.callback != null) {
          callback.notifyBTinfoAutoConnected(bluetoothInfo);
        }


    }

    @Override
    public void onAppWhitelist(LegalApp legalAppInfo) {
              if (this.callback != null) {
             callback.notifyLegalApp(legalAppInfo);
            }


    }

    @Override
    public void onMusicPause() {
        if (callback != null) {
            callback.onMusicPause();
        }


    }

    @Override
    public void onForeground() {
                if (callback != null) {
            callback.bringToFront();
                }

    }

    @Override
    public void onRawData(byte[] data, int length) {

        if (callback != null) {
            callback.onVoiceData(data,length);
        }

    }

    @Override
    public void onKeyFrame(int isKeyFrame) {

        if (callback != null) {
            callback.onStateListener(isKeyFrame);
        }

    }

    @Override
    public void onCustomData(int n2, byte[] array, int n3) {

        if (this.callback != null) {
            callback.onTransmitUSBProtocolListener(n2, array, n3);
        }

    }

    @Override
    public void onAudioSource(int audioSource) {
        // Reads the field once into a local, so the null check and the call use the same reference
        // even if callback is replaced in between.
        final LinkCallback interConnectionCallback = this.callback;
        if (interConnectionCallback != null) {
            interConnectionCallback.wifiPhoneHome(audioSource);
        }

    }

    @Override
    public void onResolution(int width, int height) {
        // Same single read as in onAudioSource; width and height go to notifyConnectSuccess.
        final LinkCallback interConnectionCallback = this.callback;
        if (interConnectionCallback != null) {
            interConnectionCallback.notifyConnectSuccess(width,height);
        }

    }

    /**
     * Arguments are passed by position, so onDeviceInfo receives port as width, width as height,
     * height as dpi, fps as rotation, codec as bitrate, bitrate as fps, extra as deviceName and
     * flags as port.
     */
    @Override
    public void onConfigure(String deviceId, int port, int width, int height, int fps, int codec, int bitrate, String extra, int flags) {

        if (this.linkListener != null) {
            linkListener.onDeviceInfo(deviceId, port, width, height, fps, codec,bitrate,extra,flags);
        }

    }
}
