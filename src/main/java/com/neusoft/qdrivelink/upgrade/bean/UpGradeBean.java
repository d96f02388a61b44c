/*
 * Plain holder for one upgrade record, with a getter and a setter per field. Every value, the size
 * included, is kept as a string.
 */
package com.neusoft.qdrivelink.upgrade.bean;

/**
 * 升级信息：服务器返回的版本、下载地址、大小、MD5校验值和包名
 */
public class UpGradeBean {

    private String version;
    private String url;
    /**
     * Held as text; nothing here turns it into a number.
     */
    private String size;
    private String apk_check;
    private String packageName;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getApk_check() {
        return apk_check;
    }

    public void setApk_check(String apk_check) {
        this.apk_check = apk_check;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
