/*
 * Holds a video format int alongside a support int; the two are set independently, so nothing ties
 * a support value to its format.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class VideoSupportRspPara {
    private int VideoFormat;
    private int VideoSupport;

    public int getVideoFormat() {
        return VideoFormat;
    }

    public int getVideoSupport() {
        return VideoSupport;
    }

    public void setVideoFormat(int videoFormat) {
        VideoFormat = videoFormat;
    }

    public void setVideoSupport(int videoSupport) {
        VideoSupport = videoSupport;
    }
}
