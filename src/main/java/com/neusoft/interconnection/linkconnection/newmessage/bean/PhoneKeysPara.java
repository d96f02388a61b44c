/*
 * Wraps one int phone keys value, 0 until set and stored without checks.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class PhoneKeysPara {
    private int PhoneKeys;

    public int getPhoneKeys() {
        return PhoneKeys;
    }

    public void setPhoneKeys(int phoneKeys) {
        PhoneKeys = phoneKeys;
    }
}
