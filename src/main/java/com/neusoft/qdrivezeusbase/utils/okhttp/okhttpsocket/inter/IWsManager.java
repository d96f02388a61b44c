/*
 * Declares what a WebSocket connection manager must offer: starting and stopping the connection,
 * reading and setting an integer status, and checking whether it is connected. It also sends text
 * or ByteString messages with a boolean result and exposes the underlying OkHttp WebSocket.
 */
package com.neusoft.qdrivezeusbase.utils.okhttp.okhttpsocket.inter;

import okhttp3.WebSocket;

import okio.ByteString;

public interface IWsManager {
    /**
     * websocket建立连接
     */
    void startConnect();

    /**
     * websocket断开连接
     */
    void stopConnect();

    /**
     * 获取连接状态
     */
    int getCurrentStatus();

    /**
     * 设置连接状态
     */
    void setCurrentStatus(int currentStatus);

    /**
     * 获取websocket是否连接
     */
    boolean isWsConnected();

    /**
     * 发送String消息
     */
    boolean sendMessage(String msg);

    /**
     * 发送ByteString消息
     */
    boolean sendMessage(ByteString byteString);

    /**
     * 获取Websocket
     */
    WebSocket getWebSocket();

}
