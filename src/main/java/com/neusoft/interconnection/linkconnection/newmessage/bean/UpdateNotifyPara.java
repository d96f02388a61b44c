/*
 * Wraps one private int update status, 0 until set and stored without checks.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class UpdateNotifyPara {
    private int UpdateStatus;

    public int getUpdateStatus() {
        return UpdateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        UpdateStatus = updateStatus;
    }
}
