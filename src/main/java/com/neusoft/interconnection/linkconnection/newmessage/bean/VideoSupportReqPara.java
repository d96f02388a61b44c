/*
 * Wraps one int video format value; it is 0 until set and not validated.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class VideoSupportReqPara {
    private int VideoFormat;

    public int getVideoFormat() {
        return VideoFormat;
    }

    public void setVideoFormat(int videoFormat) {
        VideoFormat = videoFormat;
    }
}
