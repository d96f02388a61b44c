package com.neusoft.interconnection.linkconnection.newmessage.bean;

/**
 * Groups three Bluetooth values (an int auto flag, a MAC string and an int state), each set and
 * read on its own with no validation.
 */
public class BTInfo {
    private int btauto;
    /**
     * Null until setBtmac is called; the string's format is never checked.
     */
    private String btmac;
    private int btstate;

    public int getBtauto() {
        return btauto;
    }

    public String getBtmac() {
        return btmac;
    }

    public int getBtstate() {
        return btstate;
    }

    public void setBtauto(int btauto) {
        this.btauto = btauto;
    }

    public void setBtmac(String btmac) {
        this.btmac = btmac;
    }

    public void setBtstate(int btstate) {
        this.btstate = btstate;
    }
}
