/*
 * Shared constants for the mirroring client: broadcast actions, event names, keys for client video
 * settings, request and message codes, sizes, plus one mutable state field.
 */
package com.neu.ssp.mirror.screencap.utils;

public class MirrorConstants {
    /**
     * FLAG_K and FLAG_E are both 0, and FLAG_L and FLAG_F are both 1, so code comparing by value
     * cannot tell the members of each pair apart.
     */
    public static final int FLAG_K = 0;
    public static final int FLAG_L = 1;
    /**
     * Same text as the platform's connectivity change broadcast action.
     */
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACTION_CONNECTED = "com.neu.ssp.mirror.client.CONNECTED";
    public static final String ACTION_DISCONNECTED = "com.neu.ssp.mirror.client.DISCONNECTED";
    public static final String ACTION_RELEASE_VIRTUAL_DISPLAY = "com.neu.ssp.mirror.client.RELEASE_VIRTUAL_DISPLAY";
    public static final String ACTION_PREPARE_VIRTUAL_DISPLAY = "com.neu.ssp.mirror.client.PREPARE_VIRTUAL_DISPLAY";
    public static final String EVENT_PREPARE_MIRROR = "EVENT.PREPARE.MIRROR";
    public static final String EVENT_PREPARE_MIRROR_SOCKET = "EVENT.PREPARE.MIRROR.SOCKET";
    public static final String ACTION_START_MIRROR = "com.neu.ssp.mirror.client.START_MIRROR";
    public static final String EVENT_SOCKET_CLOSED = "client.server.socket.closed";
    public static final String ACTION_START_MIRROR_FROM_CAR = "com.neu.ssp.mirror.client.START_MIRROR_FROM_CAR";
    public static final String ACTION_STOP_MIRROR = "com.neu.ssp.mirror.client.STOP_MIRROR";
    public static final String ACTION_REDRAW_FLOAT_VIEW = "com.neu.ssp.mirror.client.REDRAW_FLOAT_VIEW";
    public static final String ACTION_MIRROR_HEADER = "com.neu.ssp.mirror.server.MIRROR_HEADER";
    public static final String EVENT_DEVICE_DISCONNECTED = "mirror.device_disconnected";
    public static final String EVENT_MIRROR_PAUSED = "event.mirror.paused";
    public static final String EVENT_MIRROR_REPLAY = "event.mirror.replay";
    /**
     * Key names for the client's width, height, frame rate, bitrate, frame interval, frame bit,
     * capture type and presentation type settings.
     */
    public static final String CLIENT_WIDTH = "CLIENT_WIDTH";
    public static final String CLIENT_HEIGHT = "CLIENT_HEIGHT";
    public static final String CLIENT_FRAME_RATE = "CLIENT_FRAME_RATE";
    public static final String CLIENT_BITRATE = "CLIENT_BITRATE";
    public static final String CLIENT_FRAME_INTERVAL = "CLIENT_FRAME_INTERVAL";
    public static final String CLIENT_FRAME_BIT = "CLIENT_FRAME_BIT";
    public static final String CLIENT_SCREEN_CAP_TYPE = "CLIENT_SCREEN_CAP_TYPE";
    public static final String CLIENT_PRESENTATION_TYPE = "CLIENT_PRESENTATION_TYPE";
    public static final int FLAG_F = 1;
    public static final int REQUEST_CODE_Y = 123;
    /**
     * The other codes are offsets from this one: A is +1, B is +2, C is +16 and D is +17.
     */
    public static final int MIRROR_CODE_Z = 983041;
    public static final int MIRROR_CODE_A = MIRROR_CODE_Z + 1;
    public static final int MIRROR_CODE_B = MIRROR_CODE_Z + 2;


    public static final int FLAG_E = 0;
    public static final int MIRROR_CODE_C = MIRROR_CODE_A + 15;
    public static final int MIRROR_CODE_D = MIRROR_CODE_B + 15;
    /**
     * SIZE_G and SIZE_I hold the same value, 512.
     */
    public static final int SIZE_G = 512;
    public static final int SIZE_H = 48;
    public static final int SIZE_I = 512;
    /**
     * Not final: a shared static that starts at 0 and that any code may reassign.
     */
    public static int currentState;

    public MirrorConstants() {
    }
}
