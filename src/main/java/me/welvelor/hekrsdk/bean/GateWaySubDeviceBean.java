/*
 * A plain accessor-based data holder for one sub-device. Being Serializable lets DeviceBean and
 * its subDevices list go through Java serialization. It has no toString override, so inside
 * DeviceBean.toString it appears only as fastjson's JSON of its getters.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A device behind a gateway.
 */
public class GateWaySubDeviceBean implements Serializable {

    private String devTid;
    /**
     * parentDevTid and parentCtrlKey are stored apart from any DeviceBean; nothing here checks
     * that they match the gateway that lists this bean.
     */
    private String parentDevTid;
    private String parentCtrlKey;
    private String name;
    private String logo;
    /**
     * False until set, so a missing flag reads as offline.
     */
    private boolean online;
    private String productPublicKey;
    private String androidH5Page;
    private String androidPageZipURL;
    /**
     * Shares DeviceBean.CategoryName, so a category object can move between a gateway's device and
     * its sub-device without conversion.
     */
    private DeviceBean.CategoryName categoryName;

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public String getParentDevTid() {
        return parentDevTid;
    }

    public void setParentDevTid(String parentDevTid) {
        this.parentDevTid = parentDevTid;
    }

    public String getParentCtrlKey() {
        return parentCtrlKey;
    }

    public void setParentCtrlKey(String parentCtrlKey) {
        this.parentCtrlKey = parentCtrlKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getProductPublicKey() {
        return productPublicKey;
    }

    public void setProductPublicKey(String productPublicKey) {
        this.productPublicKey = productPublicKey;
    }

    public String getAndroidH5Page() {
        return androidH5Page;
    }

    public void setAndroidH5Page(String androidH5Page) {
        this.androidH5Page = androidH5Page;
    }

    public String getAndroidPageZipURL() {
        return androidPageZipURL;
    }

    public void setAndroidPageZipURL(String androidPageZipURL) {
        this.androidPageZipURL = androidPageZipURL;
    }

    public DeviceBean.CategoryName getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(DeviceBean.CategoryName categoryName) {
        this.categoryName = categoryName;
    }
}
