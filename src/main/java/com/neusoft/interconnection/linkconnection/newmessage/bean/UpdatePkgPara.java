/*
 * Wraps one int update status; the field is public, so code can skip the accessors.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class UpdatePkgPara {
    public int UpdateStatus;

    public int getUpdateStatus() {
        return UpdateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        UpdateStatus = updateStatus;
    }
}
