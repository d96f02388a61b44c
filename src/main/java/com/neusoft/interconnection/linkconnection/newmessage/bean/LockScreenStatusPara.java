/*
 * Wraps one int lock screen status; it reads 0 until set, and the setter accepts any value.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class LockScreenStatusPara {
    private int LockScreenStatus;

    public int getLockScreenStatus() {
        return LockScreenStatus;
    }

    public void setLockScreenStatus(int lockScreenStatus) {
        LockScreenStatus = lockScreenStatus;
    }
}
