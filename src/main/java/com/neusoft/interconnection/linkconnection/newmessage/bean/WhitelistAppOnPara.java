/*
 * Wraps one int whitelist-app value; it reads 0 until set, and any int is accepted.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class WhitelistAppOnPara {
    private int WhitelistAppOn;

    public int getWhitelistAppOn() {
        return WhitelistAppOn;
    }

    public void setWhitelistAppOn(int whitelistAppOn) {
        WhitelistAppOn = whitelistAppOn;
    }
}
