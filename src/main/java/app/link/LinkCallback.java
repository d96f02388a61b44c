/*
 * Event sink that LinkManager calls to hand connection events to the app: media controls, touch,
 * raw and voice data, link state codes, device info objects and screen sizes. LinkManager holds
 * one implementation, set through setInterConnectionCallback, and skips each call while none is
 * set. Several methods receive values under other names, e.g. wifiPhoneBack gets the dark-mode
 * value.
 */
package app.link;

import com.neusoft.interconnection.linkconnection.newmessage.bean.BTInfo;
import com.neusoft.interconnection.linkconnection.newmessage.bean.LegalApp;

import protocol.TouchPacket;

public interface LinkCallback {
    void onMusicPlayPause();
    void onIdle();
    void notifyMainRefresh();
    void notifyUsbDisconnected();
    void notifyAppTempScreen(int width, int height);
    void onLinkReset();
    void notifyPhoneReady();
    void onTouchEvent(TouchPacket packet, float width, float height);
    void onReceiveData(byte[] data);
    void onMusicPrevious();
    void notifyBTinfoAutoConnected(BTInfo btInfo);
    void notifyLegalApp(LegalApp legalApp);
    void onStateListener(int volume);
    void notifyNeedUpgrade();
    void onVoiceData(byte[] buffer, int length);
    void onMusicPause();
    void bringToFront();
    void toggleMute();
    void onModeChanged(int stateCode);
    void onTransmitUSBProtocolListener(int type, byte[] data, int length);
    void notifyConnectFail();
    void onLinkStateChanged(int deviceState);
    void wifiPhoneHome(int position);
    void wifiPhoneRecent(int position);
    void wifiPhoneBack(int position);
    void notifyConnectSuccess(int x, int y);
    void onMusicResume();
    void onMusicNext();

}
