/*
 * Pairs a device found during configuration, identified by devTid, name and logo, with the outcome
 * of binding it. Check bindResultCode before showing bindResultMsg, because the message only
 * carries a reason for non-zero codes.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * A device found by a configuration, and how its bind went (code 0 bound, else the reason in bindResultMsg).
 */
public class NewDeviceBean implements Serializable {

    private String devTid;
    private String name;
    private String logo;
    /**
     * An int field defaults to 0, which reads as bound. A bean whose code was never filled
     * therefore looks like a success.
     */
    private int bindResultCode;
    private String bindResultMsg;

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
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

    public int getBindResultCode() {
        return bindResultCode;
    }

    public void setBindResultCode(int bindResultCode) {
        this.bindResultCode = bindResultCode;
    }

    public String getBindResultMsg() {
        return bindResultMsg;
    }

    public void setBindResultMsg(String bindResultMsg) {
        this.bindResultMsg = bindResultMsg;
    }
}
