/*
 * Wraps one int CanDisconnect; the field is public, so code can read or write it without the
 * accessors.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class DisconnectRSPPara {
    public int CanDisconnect;

    public int getCanDisconnect() {
        return CanDisconnect;
    }

    public void setCanDisconnect(int canDisconnect) {
        CanDisconnect = canDisconnect;
    }
}
