/*
 * Wraps one int speech status; it reads 0 until set, and any int is accepted.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class SpeechControlPara {
    private int SpeechStatus;

    public int getSpeechStatus() {
        return SpeechStatus;
    }

    public void setSpeechStatus(int speechStatus) {
        SpeechStatus = speechStatus;
    }
}
