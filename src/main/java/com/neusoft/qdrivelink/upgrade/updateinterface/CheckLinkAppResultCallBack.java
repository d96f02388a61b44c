/*
 * Callback interface that reports a check outcome as one int.
 */
package com.neusoft.qdrivelink.upgrade.updateinterface;

public interface CheckLinkAppResultCallBack{
    void checkLinkAppResult(int result);
}
