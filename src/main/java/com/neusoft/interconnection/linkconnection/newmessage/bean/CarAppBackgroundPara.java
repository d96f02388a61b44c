/*
 * Wraps one int, PhoneMirrOff, with a getter and setter; it reads 0 until set.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class CarAppBackgroundPara {
    private int PhoneMirrOff;

    public int getPhoneMirrOff() {
        return PhoneMirrOff;
    }

    public void setPhoneMirrOff(int phoneMirrOff) {
        PhoneMirrOff = phoneMirrOff;
    }
}
