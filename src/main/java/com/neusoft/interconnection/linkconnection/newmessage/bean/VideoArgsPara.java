/*
 * Groups six int video parameters, described in the field comments; each setter stores its value
 * unchecked, and each field reads 0 until set.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class VideoArgsPara {
    // 比特率
    private int BitRate;
    /**
     * The one field without a note; it is an int code, like the field of the same name in
     * SpeechArgsPara.
     */
    private int EncodingType;
    // 关键帧间隔
    private int FrameInterval;
    // 帧率
    private int FrameRate;
    // 视频高
    private int Height;
    // 视频宽
    private int Width;

    public int getBitRate() {
        return BitRate;
    }

    public int getEncodingType() {
        return EncodingType;
    }

    public int getFrameInterval() {
        return FrameInterval;
    }

    public int getFrameRate() {
        return FrameRate;
    }

    public int getHeight() {
        return Height;
    }

    public int getWidth() {
        return Width;
    }

    public void setBitRate(int bitRate) {
        BitRate = bitRate;
    }

    public void setEncodingType(int encodingType) {
        EncodingType = encodingType;
    }

    public void setFrameInterval(int frameInterval) {
        FrameInterval = frameInterval;
    }

    public void setFrameRate(int frameRate) {
        FrameRate = frameRate;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public void setWidth(int width) {
        Width = width;
    }
}
