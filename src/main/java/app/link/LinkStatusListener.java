/*
 * Receives device configuration and stop events that LinkManager relays from the connection.
 */
package app.link;

public interface LinkStatusListener {
    void onDeviceInfo(String deviceIp, int width, int height, int dpi, int rotation, int bitrate, int fps, String deviceName, int port);
    void onStopped();
}
