/*
 * Holds three independent int values (authority, orientation and a status argument), each 0 until
 * set and stored unchecked.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class LandModeRspPara {
    private int Authority;
    /**
     * Same name and type as the field in LandModeReqPara, though the two classes share no code.
     */
    private int Orientation;
    private int StatusArg;

    public int getAuthority() {
        return Authority;
    }

    public int getOrientation() {
        return Orientation;
    }

    public int getStatusArg() {
        return StatusArg;
    }

    public void setAuthority(int authority) {
        Authority = authority;
    }

    public void setOrientation(int orientation) {
        Orientation = orientation;
    }

    public void setStatusArg(int statusArg) {
        StatusArg = statusArg;
    }
}
