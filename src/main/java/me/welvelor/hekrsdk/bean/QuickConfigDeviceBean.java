/*
 * Describes one device on the given Wi-Fi that can be bound right away, as a serializable bean. It
 * holds the device id, its bindKey, a display name and logo, and the product's public key.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A device on the given Wi-Fi that the user can bind at once.
 */
public class QuickConfigDeviceBean implements Serializable {

    private String devTid;
    /**
     * Comes from the same entry as devTid. Both are filled separately through setters, and nothing
     * ties them together here.
     */
    private String bindKey;
    private String name;
    private String logo;
    private String productPublicKey;

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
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

    public String getProductPublicKey() {
        return productPublicKey;
    }

    public void setProductPublicKey(String productPublicKey) {
        this.productPublicKey = productPublicKey;
    }
}
