/*
 * Gathers the values that describe one phone: brand, model, name and identifier strings, phone and
 * mirror sizes, a supported mirror type, platform and version values, a free-form feature object
 * and a system time. Its eight size fields match those of PhoneInfoChangePara, but the classes
 * share no code. Each setter stores its argument unchanged, so nothing enforces that the InApp
 * sizes relate to the plain ones or that any size is positive. Strings and the feature object are
 * null until set, and numbers are 0.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class PhoneInfoPara {
    private int MirrorHeight;
    private int MirrorHeightInApp;
    private int MirrorTypeSupport;
    private int MirrorWidth;
    private int MirrorWidthInApp;
    private String PhoneBrand;
    /**
     * Declared as Object, so any value fits and readers must cast; it is null until set.
     */
    private Object PhoneFeature;
    private int PhoneHeight;
    private int PhoneHeightInApp;
    private String PhoneModel;
    private String PhoneName;
    /**
     * The only long field; this class fixes no unit or epoch for it, and it reads 0 until set.
     */
    private long PhoneSystemTime;
    /**
     * Null until set; nothing here checks that the string is non-empty or unique.
     */
    private String PhoneUUID;
    private int PhoneWidth;
    private int PhoneWidthInApp;
    /**
     * An int code kept apart from the PlatformVersion string; CarInfoPara holds the same pair.
     */
    private int Platform;
    private String PlatformVersion;
    private String Version;

    public int getMirrorHeight() {
        return MirrorHeight;
    }

    public int getMirrorHeightInApp() {
        return MirrorHeightInApp;
    }

    public int getMirrorTypeSupport() {
        return MirrorTypeSupport;
    }

    public int getMirrorWidth() {
        return MirrorWidth;
    }

    public int getMirrorWidthInApp() {
        return MirrorWidthInApp;
    }

    public String getPhoneBrand() {
        return PhoneBrand;
    }

    public Object getPhoneFeature() {
        return PhoneFeature;
    }

    public int getPhoneHeight() {
        return PhoneHeight;
    }

    public int getPhoneHeightInApp() {
        return PhoneHeightInApp;
    }

    public String getPhoneModel() {
        return PhoneModel;
    }

    public String getPhoneName() {
        return PhoneName;
    }

    public long getPhoneSystemTime() {
        return PhoneSystemTime;
    }

    public String getPhoneUUID() {
        return PhoneUUID;
    }

    public int getPhoneWidth() {
        return PhoneWidth;
    }

    public int getPhoneWidthInApp() {
        return PhoneWidthInApp;
    }

    public int getPlatform() {
        return Platform;
    }

    public String getPlatformVersion() {
        return PlatformVersion;
    }

    public String getVersion() {
        return Version;
    }

    public void setMirrorHeight(int mirrorHeight) {
        MirrorHeight = mirrorHeight;
    }

    public void setMirrorHeightInApp(int mirrorHeightInApp) {
        MirrorHeightInApp = mirrorHeightInApp;
    }

    public void setMirrorTypeSupport(int mirrorTypeSupport) {
        MirrorTypeSupport = mirrorTypeSupport;
    }

    public void setMirrorWidth(int mirrorWidth) {
        MirrorWidth = mirrorWidth;
    }

    public void setMirrorWidthInApp(int mirrorWidthInApp) {
        MirrorWidthInApp = mirrorWidthInApp;
    }

    public void setPhoneBrand(String phoneBrand) {
        PhoneBrand = phoneBrand;
    }

    public void setPhoneFeature(Object phoneFeature) {
        PhoneFeature = phoneFeature;
    }

    public void setPhoneHeight(int phoneHeight) {
        PhoneHeight = phoneHeight;
    }

    public void setPhoneHeightInApp(int phoneHeightInApp) {
        PhoneHeightInApp = phoneHeightInApp;
    }

    public void setPhoneModel(String phoneModel) {
        PhoneModel = phoneModel;
    }

    public void setPhoneName(String phoneName) {
        PhoneName = phoneName;
    }

    public void setPhoneSystemTime(long phoneSystemTime) {
        PhoneSystemTime = phoneSystemTime;
    }

    public void setPhoneUUID(String phoneUUID) {
        PhoneUUID = phoneUUID;
    }

    public void setPhoneWidth(int phoneWidth) {
        PhoneWidth = phoneWidth;
    }

    public void setPhoneWidthInApp(int phoneWidthInApp) {
        PhoneWidthInApp = phoneWidthInApp;
    }

    public void setPlatform(int platform) {
        Platform = platform;
    }

    public void setPlatformVersion(String platformVersion) {
        PlatformVersion = platformVersion;
    }

    public void setVersion(String version) {
        Version = version;
    }
}
