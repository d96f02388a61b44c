/*
 * Wraps one string field with accessors.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class DeviceFeature {
    /**
     * Starts empty rather than null, but the setter accepts null, after which the getter returns
     * null.
     */
    private String PassistMobileNum = "";

    public String getPassistMobileNum() {
        return PassistMobileNum;
    }

    public void setPassistMobileNum(String passistMobileNum) {
        PassistMobileNum = passistMobileNum;
    }
}
