package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The data center that the domain service assigns to the app: its domain suffix and its name.
 */
public class AreaInfoBean implements Serializable {

    private String domain;
    private String dc;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    @Override
    public String toString() {
        return "AreaInfoBean{domain='" + domain + "', dc='" + dc + "'}";
    }
}
