/*
 * Plain data holder for one Wi-Fi link entry: a link state code, a name and a remember flag, each
 * read and written through its getter and setter with no checks.
 */
package com.neusoft.qdrivelink.wifilink;

public class WifiLinkBean {
    private int linkState;//连接状态
    private String name;//名称
    private boolean isRememberLink;//记忆连接

    public int getLinkState() {
        return linkState;
    }

    public void setLinkState(int linkState) {
        this.linkState = linkState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRememberLink() {
        return isRememberLink;
    }

    public void setRememberLink(boolean rememberLink) {
        isRememberLink = rememberLink;
    }
}
