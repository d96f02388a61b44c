package com.neusoft.interconnection.linkconnection.newmessage.bean;

/**
 * One finger of a KeyEvent: its action and position.
 */
public class KeyEventPara {
    private int FingerAction;
    private int x;
    private int y;

    public void setFingerAction(int fingerAction) {
        this.FingerAction = fingerAction;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
