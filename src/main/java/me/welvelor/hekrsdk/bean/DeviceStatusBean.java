/*
 * Holds one device's bind status as fastjson fills it through the setters; toString prints the
 * same fields back as JSON.
 */
package me.welvelor.hekrsdk.bean;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;

/**
 * Whether a device may be bound: already bound to another user, and whether a new bind takes it over.
 */
public class DeviceStatusBean implements Serializable {

    private String devTid;
    private String bindKey;
    /**
     * A primitive, so a missing key reads as false, the same as an explicit false.
     */
    private boolean forceBind;
    /**
     * Also false when the key is absent, so it cannot tell "not bound" from "not reported".
     */
    private boolean bindToUser;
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

    public boolean isForceBind() {
        return forceBind;
    }

    public void setForceBind(boolean forceBind) {
        this.forceBind = forceBind;
    }

    public boolean isBindToUser() {
        return bindToUser;
    }

    public void setBindToUser(boolean bindToUser) {
        this.bindToUser = bindToUser;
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

    @Override
    public String toString() {
        // The JSON comes from the is/get accessors, so the keys are forceBind and bindToUser, not
        // isForceBind.
        return "DeviceStatusBean" + JSON.toJSONString(this);
    }
}
