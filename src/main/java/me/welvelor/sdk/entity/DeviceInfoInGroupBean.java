/*
 * Holds one group member's devTid, ctrlKey and connectHost. HekrWebClient turns a list of these
 * into JSON with fastjson, so the getter names become the page's keys.
 */
package me.welvelor.sdk.entity;

/**
 * A device of the group that a page controls.
 */
public class DeviceInfoInGroupBean {

    private String ctrlKey;
    private String devTid;
    private String connectHost;

    public String getCtrlKey() {
        return ctrlKey;
    }

    public void setCtrlKey(String ctrlKey) {
        this.ctrlKey = ctrlKey;
    }

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public String getConnectHost() {
        return connectHost;
    }

    public void setConnectHost(String connectHost) {
        this.connectHost = connectHost;
    }
}
