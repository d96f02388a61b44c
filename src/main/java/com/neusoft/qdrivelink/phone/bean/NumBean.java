/*
 * Pairs a phone number string with an integer bg_id in a plain public-field holder.
 */
package com.neusoft.qdrivelink.phone.bean;

public class NumBean {
    public String number;
    public int bg_id;

    public NumBean(String number, int bg_id) {
        this.number = number;
        this.bg_id = bg_id;
    }
}
