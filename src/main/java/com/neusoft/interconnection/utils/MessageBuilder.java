package com.neusoft.interconnection.utils;

import com.neu.ssp.mirror.screencap.service.ScreenCaptureService;
import com.neusoft.interconnection.linkconnection.message.AppStatusMessage;
import com.neusoft.interconnection.linkconnection.message.ScreenHeaderMessage;
import com.neusoft.interconnection.linkconnection.message.UpgradeMessage;
import com.neusoft.interconnection.linkconnection.message.VersionMessage;

/**
 * Builds the phone's 512-byte "!BIN" replies of the old protocol: version, screen header,
 * upgrade notice and app status.
 */
public class MessageBuilder {
    private static MessageBuilder instance;

    public static synchronized MessageBuilder getInstance() {
        if (instance == null) {
            instance = new MessageBuilder();
        }
        return instance;
    }

    /**
     * Answers the car's version request (cmd 3) with the phone's SDK level and screen size.
     */
    public byte[] buildVersionPacket(byte[] request, ScreenCaptureService.ScreenCaptureBinder binder) {
        VersionMessage version = new VersionMessage();
        version.parse(request);
        version.action = 2;
        version.loadSdkVersion();
        if (binder != null) {
            version.phoneWidth = binder.getScreenWidth();
            version.phoneHeight = binder.getScreenHeight();
            version.outAppWidth = version.phoneWidth;
            version.outAppHeight = version.phoneHeight;
        }
        return version.toBytes().clone();
    }

    /**
     * Answers the car's screen header request with the values the link filled in.
     */
    public byte[] buildScreenCapReply(ScreenHeaderMessage screenHeader) {
        screenHeader.action = 2;
        return screenHeader.toBytes().clone();
    }

    public byte[] buildUpgrade() {
        return new UpgradeMessage().toBytes();
    }

    public byte[] buildAppStatus() {
        return new AppStatusMessage().buildBuffer();
    }
}
