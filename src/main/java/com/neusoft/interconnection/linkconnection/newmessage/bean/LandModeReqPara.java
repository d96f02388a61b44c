/*
 * Wraps one int orientation value, 0 until set and stored without range checks.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class LandModeReqPara {
    private int Orientation;

    public int getOrientation() {
        return Orientation;
    }

    public void setOrientation(int orientation) {
        Orientation = orientation;
    }
}
