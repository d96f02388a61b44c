/*
 * Wraps one int result value, which is 0 until set and unchecked by the setter.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class BluetoothStatusPara {
    private int Result;

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }
}
