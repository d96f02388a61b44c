package callbacks;

import com.neusoft.interconnection.linkconnection.newmessage.bean.BTInfo;
import com.neusoft.interconnection.linkconnection.newmessage.bean.LegalApp;

import protocol.TouchPacket;

/**
 * Events delivered over the link. onTouch receives the decoded TouchPacket together with a
 * separate coordinate pair. onRawData and onCustomData pass an explicit length beside the array.
 */
public interface LinkCallback {
    void onMusicPlayControl();
    void onConfigure(String text, int mode, int first, int second, int third, int fourth, int fifth, String extra, int last);
    void onResolution(int width, int height);
    void onTouch(TouchPacket packet, float x, float y);
    void onAudioSource(int flag);
    void onKeyFrame(int flag);
    void onDarkMode(int flag);
    void onDisconnect();
    void onForeground();
    void onMusicPause();
    void onMusicPlay();
    void onLandMode(int flag);
    void onMuteState(int flag);
    void onPlay();
    void onPause();
    void onData(byte[] data);
    void onCustomData(int time, byte[] data, int length);
    void onLockScreen(int flag);
    void onHeartbeat();
    void onBluetoothInfo(BTInfo info);
    void onBluetoothConnect();
    void onRawData(byte[] data, int length);
    void onAppWhitelist(LegalApp legalApp);
    void onMuteControl();
    void onUpdateNotify();
    void onMusicNext();
    void onMusicPrev();
    void onStop();
    void onSuspend();
}
