/*
 * Receives the events WifiConnectionManager relays: device lists, connect and discovery failures,
 * and a sent port message reported as success.
 */
package com.neusoft.interconnection.wificonnection;

import com.neusoft.interconnection.bean.SearchDevice;

import java.util.List;

public interface WifiConnectionCallback {

    void replayDeviceList(List<SearchDevice> searchDeviceList);

    void replyConnectFail(int errorCode);

    void replayDiscoverFail(int reason);

    void replyConnectSuccess();
}
