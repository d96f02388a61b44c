/*
 * Carries one int audio source state; it reads 0 until set, and the setter accepts any value
 * unchecked.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class AudioSourceStatePara {
    private int AudioSourceState;

    public int getAudioSourceState() {
        return AudioSourceState;
    }

    public void setAudioSourceState(int audioSourceState) {
        AudioSourceState = audioSourceState;
    }
}
