/*
 * Carries eight int dimensions: a width and height for the phone and for the mirror, each given
 * twice, once plain and once with the InApp suffix. The same eight fields appear in PhoneInfoPara,
 * but the two classes share no code, so nothing keeps their names or types in step. Every value
 * starts at 0 and no setter checks sign or range. A reader therefore cannot distinguish an unset
 * size from a zero one.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class PhoneInfoChangePara {
    private int MirrorHeight;
    private int MirrorHeightInApp;
    private int MirrorWidth;
    private int MirrorWidthInApp;
    private int PhoneHeight;
    private int PhoneHeightInApp;
    private int PhoneWidth;
    private int PhoneWidthInApp;

    public int getMirrorHeight() {
        return MirrorHeight;
    }

    public int getMirrorHeightInApp() {
        return MirrorHeightInApp;
    }

    public int getMirrorWidth() {
        return MirrorWidth;
    }

    public int getMirrorWidthInApp() {
        return MirrorWidthInApp;
    }

    public int getPhoneHeight() {
        return PhoneHeight;
    }

    public int getPhoneHeightInApp() {
        return PhoneHeightInApp;
    }

    public int getPhoneWidth() {
        return PhoneWidth;
    }

    public int getPhoneWidthInApp() {
        return PhoneWidthInApp;
    }

    public void setMirrorHeight(int mirrorHeight) {
        MirrorHeight = mirrorHeight;
    }

    public void setMirrorHeightInApp(int mirrorHeightInApp) {
        MirrorHeightInApp = mirrorHeightInApp;
    }

    public void setMirrorWidth(int mirrorWidth) {
        MirrorWidth = mirrorWidth;
    }

    public void setMirrorWidthInApp(int mirrorWidthInApp) {
        MirrorWidthInApp = mirrorWidthInApp;
    }

    public void setPhoneHeight(int phoneHeight) {
        PhoneHeight = phoneHeight;
    }

    public void setPhoneHeightInApp(int phoneHeightInApp) {
        PhoneHeightInApp = phoneHeightInApp;
    }

    public void setPhoneWidth(int phoneWidth) {
        PhoneWidth = phoneWidth;
    }

    public void setPhoneWidthInApp(int phoneWidthInApp) {
        PhoneWidthInApp = phoneWidthInApp;
    }
}
