/*
 * Declares the callbacks an implementer receives for readiness, state changes, errors, timeouts,
 * connect and disconnect, screen size, device details and status codes.
 */
package com.neusoft.qdrive.wifidirect;

public interface WifiDirectListener {
    void onReady();

    void onStateChanged(int state);

    void onError();

    void onTimeout();

    void onConnected();

    void onDisconnected();

    void onScreenChanged(int width, int height);

    void onDeviceInfo(boolean landscape, String deviceName, String brand, String pcbaType, String hwBoardId);

    void onStatusCode(int code);
}
