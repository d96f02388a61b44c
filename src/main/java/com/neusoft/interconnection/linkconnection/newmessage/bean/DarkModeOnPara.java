/*
 * Wraps one int dark-mode value; it is 0 until set and is not range-checked.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class DarkModeOnPara {
    private int DarkModeOn;

    public int getDarkModeOn() {
        return DarkModeOn;
    }

    public void setDarkModeOn(int darkModeOn) {
        DarkModeOn = darkModeOn;
    }
}
