package com.neusoft.interconnection.bean;

/**
 * A car found by discovery: name is the car's UUID (or the P2P address), mac the name shown,
 * ip its address, type 1 LAN or 2 Wi-Fi Direct, port the P2P status, online group owner.
 */
public class SearchDevice {
    private String name;
    private String mac;
    private String ip;
    private int type;
    private int port;
    private boolean online;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
