/*
 * Plain data holder with a getter and setter per field, which fastjson reads and writes through
 * those accessors. The nested CategoryName and DcInfo, like GateWaySubDeviceBean, are
 * Serializable, so a whole device, sub-devices included, can go through Java serialization.
 * toString renders the bean as JSON.
 */
package me.welvelor.hekrsdk.bean;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.List;

/**
 * A device that the user owns or that is shared with the user. origin121 keeps the cloud's JSON of the device; a gateway lists its sub-devices, and a sub-device shown as a device keeps its own bean in gateWaySubDeviceBean.
 */
public class DeviceBean implements Serializable {

    private String devTid;
    private String ctrlKey;
    private String bindKey;
    private String name;
    private String logo;
    private String ownerUid;
    /**
     * A plain boolean, so it can't record an unknown state: unset and false look the same, and a
     * device whose JSON lacks the flag reads as offline.
     */
    private boolean online;
    private String devType;
    private String mac;
    private String ssid;
    private String productPublicKey;
    private String binType;
    private String binVersion;
    private String features;
    private String desc;
    private String androidH5Page;
    private String androidPageZipURL;
    /**
     * Held as a raw string apart from the typed fields; setting one doesn't update the other.
     */
    private String origin121;
    private CategoryName categoryName;
    private DcInfo dcInfo;
    /**
     * Null until set, with no empty default. Java serialization of the bean works only if the list
     * set here is itself Serializable, as ArrayList is.
     */
    private List<GateWaySubDeviceBean> subDevices;
    private GateWaySubDeviceBean gateWaySubDeviceBean;

    /**
     * The accessors do no checks or conversion; a null or empty value is stored and returned as
     * is.
     */
    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public void setCtrlKey(String ctrlKey) {
        this.ctrlKey = ctrlKey;
    }

    public String getBindKey() {
        return bindKey;
    }

    public void setBindKey(String bindKey) {
        this.bindKey = bindKey;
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

    public String getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getProductPublicKey() {
        return productPublicKey;
    }

    public void setProductPublicKey(String productPublicKey) {
        this.productPublicKey = productPublicKey;
    }

    public String getBinType() {
        return binType;
    }

    public void setBinType(String binType) {
        this.binType = binType;
    }

    public String getBinVersion() {
        return binVersion;
    }

    public void setBinVersion(String binVersion) {
        this.binVersion = binVersion;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public String getOrigin121() {
        return origin121;
    }

    public void setOrigin121(String origin121) {
        this.origin121 = origin121;
    }

    public CategoryName getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(CategoryName categoryName) {
        this.categoryName = categoryName;
    }

    public DcInfo getDcInfo() {
        return dcInfo;
    }

    public void setDcInfo(DcInfo dcInfo) {
        this.dcInfo = dcInfo;
    }

    /**
     * Returns the stored list itself, so edits made through it change this bean.
     */
    public List<GateWaySubDeviceBean> getSubDevices() {
        return subDevices;
    }

    /**
     * Keeps the caller's list rather than a copy; later changes to that list show through here.
     */
    public void setSubDevices(List<GateWaySubDeviceBean> subDevices) {
        this.subDevices = subDevices;
    }

    public GateWaySubDeviceBean getGateWaySubDeviceBean() {
        return gateWaySubDeviceBean;
    }

    public void setGateWaySubDeviceBean(GateWaySubDeviceBean gateWaySubDeviceBean) {
        this.gateWaySubDeviceBean = gateWaySubDeviceBean;
    }

    /**
     * equals and hashCode aren't overridden, so two beans with the same devTid are distinct to
     * sets and maps.
     */
    @Override
    public String toString() {
        // fastjson walks the public getters, nested objects included, so a field added without a
        // getter won't appear; for example, online comes out as "online":true through isOnline.
        return "DeviceBean" + JSON.toJSONString(this);
    }

    /**
     * The device's category in Chinese and English.
     */
    public static class CategoryName implements Serializable {

        /**
         * The underscore names pass straight through getZh_CN and getEn_US, so the JSON keys are
         * zh_CN and en_US; renaming a field or getter changes the key that fastjson reads.
         */
        private String zh_CN;
        private String en_US;

        public String getZh_CN() {
            return zh_CN;
        }

        public void setZh_CN(String zh_CN) {
            this.zh_CN = zh_CN;
        }

        public String getEn_US() {
            return en_US;
        }

        public void setEn_US(String en_US) {
            this.en_US = en_US;
        }
    }

    /**
     * The data center that the device is connected to, and its host for the app.
     */
    public static class DcInfo implements Serializable {

        /**
         * fromDC and dc are separate strings that nothing here compares or derives from each
         * other.
         */
        private String fromDC;
        private String dc;
        private String domain;
        private String connectHost;

        public String getFromDC() {
            return fromDC;
        }

        public void setFromDC(String fromDC) {
            this.fromDC = fromDC;
        }

        public String getDc() {
            return dc;
        }

        public void setDc(String dc) {
            this.dc = dc;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getConnectHost() {
            return connectHost;
        }

        public void setConnectHost(String connectHost) {
            this.connectHost = connectHost;
        }

        @Override
        public String toString() {
            // Same JSON form as DeviceBean.toString, but with a DcInfo prefix. When a DeviceBean
            // prints, this nested object appears as plain JSON from its getters, not through this
            // method.
            return "DcInfo" + JSON.toJSONString(this);
        }
    }
}
