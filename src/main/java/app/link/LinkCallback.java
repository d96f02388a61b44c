package app.link;

import com.neusoft.interconnection.linkconnection.newmessage.bean.BTInfo;
import com.neusoft.interconnection.linkconnection.newmessage.bean.LegalApp;

import protocol.TouchPacket;

/**
 * Receives link events relayed by LinkManager. Each method is called only while a callback is
 * registered, and on the thread that delivered the underlying event.
 */
public interface LinkCallback {
    void onConnected();
    void onDisconnected();
    void onSessionStart();
    void onSessionEnd();
    void onResolutionChanged(int width, int height);
    void onStartConnect();
    void onPhoneReady();
    void onZoom(TouchPacket packet, float width, float height);
    void onInputEvent(byte[] data);
    void onAppStarted();
    void onBluetoothInfo(BTInfo btInfo);
    void onLegalAppInfo(LegalApp legalApp);
    void onVolumeChanged(int volume);
    void onDisplayOff();
    void onDataReceived(byte[] buffer, int length);
    void onAppSuspended();
    void onDataSent();
    void onConnectionLost();
    void onStateCode(int stateCode);
    void onAudioData(int type, byte[] data, int length);
    void onAudioStop();
    void onDeviceState(int deviceState);
    void onTouchDown(int position);
    void onTouchUp(int position);
    void onTouchMove(int position);
    void onTouchPoint(int x, int y);
    void onCaptureStart();
    void onStreamStopped();

}
