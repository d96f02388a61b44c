/*
 * Holds a key paired with an MD5 string; both fields start as null and are set and read
 * independently.
 */
package com.neusoft.qdrivelink.interconnection.bean;

public class AdbCopyBean {
    private String md5Value;
    private String key;

    public String getKey() {
        return key;
    }

    public String getMd5Value() {
        return md5Value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMd5Value(String md5Value) {
        this.md5Value = md5Value;
    }
}
