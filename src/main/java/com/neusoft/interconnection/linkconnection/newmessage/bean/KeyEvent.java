/*
 * Describes an event as an int action, a list of KeyEventPara entries and a separate int count,
 * all through plain accessors.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

import java.util.List;

public class KeyEvent {
    private int ACTION;
    private List<KeyEventPara> FINGERS;
    /**
     * Kept apart from FINGERS; nothing here checks that it equals the list's size.
     */
    private int FINGER_COUNT;

    public int getACTION() {
        return ACTION;
    }

    public List<KeyEventPara> getFINGERS() {
        return FINGERS;
    }

    public int getFINGER_COUNT() {
        return FINGER_COUNT;
    }

    public void setACTION(int ACTION) {
        this.ACTION = ACTION;
    }

    public void setFINGERS(List<KeyEventPara> FINGERS) {
        // Stores the caller's list reference, so later changes to that list show through
        // getFINGERS.
        this.FINGERS = FINGERS;
    }

    public void setFINGER_COUNT(int FINGER_COUNT) {
        this.FINGER_COUNT = FINGER_COUNT;
    }
}
