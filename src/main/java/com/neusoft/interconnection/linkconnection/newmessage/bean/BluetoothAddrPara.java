package com.neusoft.interconnection.linkconnection.newmessage.bean;

/**
 * Holds a Bluetooth address string plus int status and auto-connect values; the three fields are
 * independent and stored without checks.
 */
public class BluetoothAddrPara {
    /**
     * Null until set; the getter returns whatever was stored, including null.
     */
    private String BluetoothAddr;
    private int BluetoothStatus;
    /**
     * An int rather than a boolean, so any value passes; it reads 0 by default.
     */
    private int NeedAutoConnect;

    public String getBluetoothAddr() {
        return BluetoothAddr;
    }

    public int getBluetoothStatus() {
        return BluetoothStatus;
    }

    public int getNeedAutoConnect() {
        return NeedAutoConnect;
    }

    public void setBluetoothAddr(String bluetoothAddr) {
        BluetoothAddr = bluetoothAddr;
    }

    public void setBluetoothStatus(int bluetoothStatus) {
        BluetoothStatus = bluetoothStatus;
    }

    public void setNeedAutoConnect(int needAutoConnect) {
        NeedAutoConnect = needAutoConnect;
    }
}
