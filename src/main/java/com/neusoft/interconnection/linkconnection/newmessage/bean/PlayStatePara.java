/*
 * Wraps one int play state, 0 until set and stored without checks.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class PlayStatePara {
    private int PlayState;

    public int getPlayState() {
        return PlayState;
    }

    public void setPlayState(int playState) {
        PlayState = playState;
    }
}
