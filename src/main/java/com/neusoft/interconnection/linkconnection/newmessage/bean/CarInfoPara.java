/*
 * Collects descriptive values about a car behind plain getters and setters: factory and type
 * names, an identifier, a width and height, platform and version values, a mirror type request and
 * a free-form feature object. Nothing ties the fields together, because each setter stores its
 * argument as given. Widths and heights may therefore be zero or negative, and any string may be
 * null. Reference fields start as null and int fields as 0, so a reader cannot tell an unset value
 * from one that was sent that way.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class CarInfoPara {
    private String CarFactory;
    /**
     * Typed as Object, so it holds whatever the caller stores, and readers must cast it
     * themselves.
     */
    private Object CarFeature;
    private int CarHeight;
    private String CarType;
    private String CarUUID;
    private int CarWidth;
    private String HUFactory;
    private int MirrorTypeReq;
    /**
     * An int code kept separate from the PlatformVersion string below; the two are never checked
     * against each other.
     */
    private int Platform;
    private String PlatformVersion;
    private String ProjectID;
    private String Version;

    public String getCarFactory() {
        return CarFactory;
    }

    public Object getCarFeature() {
        return CarFeature;
    }

    public int getCarHeight() {
        return CarHeight;
    }

    public String getCarType() {
        return CarType;
    }

    public String getCarUUID() {
        return CarUUID;
    }

    public int getCarWidth() {
        return CarWidth;
    }

    public String getHUFactory() {
        return HUFactory;
    }

    public int getMirrorTypeReq() {
        return MirrorTypeReq;
    }

    public int getPlatform() {
        return Platform;
    }

    public String getPlatformVersion() {
        return PlatformVersion;
    }

    public String getProjectID() {
        return ProjectID;
    }

    public String getVersion() {
        return Version;
    }

    public void setCarFactory(String carFactory) {
        CarFactory = carFactory;
    }

    public void setCarFeature(Object carFeature) {
        CarFeature = carFeature;
    }

    public void setCarHeight(int carHeight) {
        CarHeight = carHeight;
    }

    public void setCarType(String carType) {
        CarType = carType;
    }

    public void setCarUUID(String carUUID) {
        CarUUID = carUUID;
    }

    public void setCarWidth(int carWidth) {
        CarWidth = carWidth;
    }

    public void setHUFactory(String huFactory) {
        HUFactory = huFactory;
    }

    public void setMirrorTypeReq(int mirrorTypeReq) {
        MirrorTypeReq = mirrorTypeReq;
    }

    public void setPlatform(int platform) {
        Platform = platform;
    }

    public void setPlatformVersion(String platformVersion) {
        PlatformVersion = platformVersion;
    }

    public void setProjectID(String projectID) {
        ProjectID = projectID;
    }

    public void setVersion(String version) {
        Version = version;
    }
}
