/*
 * Holds one mutable connection-state integer that starts at 2 until setConnectState replaces it.
 */
package com.neusoft.qdrivelink.mainpage.bean;

public class ChangeViewBean {

    private int connectState = 2;

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }
}
