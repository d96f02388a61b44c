/*
 * Pairs three descriptive strings with an org.json JSONObject of car features and an int
 * legal_app_watch value, all set and read through plain accessors.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

import org.json.JSONObject;

public class LegalApp {
    // 车厂名称
    private String carFactory;
    /**
     * Holds the JSONObject reference itself, so edits made through getCarFeature change this
     * instance; unlike CarInfoPara's feature, it is typed rather than Object.
     */
    private JSONObject carFeature;
    // 车型名称
    private String carType;
    // 车机厂商
    private String huFactory;
    /**
     * Snake case unlike the other fields, so its accessors are getLegal_app_watch and
     * setLegal_app_watch.
     */
    private int legal_app_watch;

    public String getCarFactory() {
        return carFactory;
    }

    public JSONObject getCarFeature() {
        return carFeature;
    }

    public String getCarType() {
        return carType;
    }

    public String getHuFactory() {
        return huFactory;
    }

    public int getLegal_app_watch() {
        return legal_app_watch;
    }

    public void setCarFactory(String carFactory) {
        this.carFactory = carFactory;
    }

    public void setCarFeature(JSONObject carFeature) {
        this.carFeature = carFeature;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setHuFactory(String huFactory) {
        this.huFactory = huFactory;
    }

    public void setLegal_app_watch(int legal_app_watch) {
        this.legal_app_watch = legal_app_watch;
    }
}
