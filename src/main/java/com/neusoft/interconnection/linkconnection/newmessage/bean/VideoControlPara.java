/*
 * Wraps one int play status, 0 until set and accepted without range checks.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class VideoControlPara {
    private int PlayStatus;

    public int getPlayStatus() {
        return PlayStatus;
    }

    public void setPlayStatus(int playStatus) {
        PlayStatus = playStatus;
    }
}
