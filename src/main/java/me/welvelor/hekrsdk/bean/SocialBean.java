/*
 * Holds one sign-in provider's app id, key and secret as HekrApp reads them from the
 * configuration. Any field the configuration leaves out stays null.
 */
package me.welvelor.hekrsdk.bean;

/**
 * The keys of one sign-in provider, as the app's configuration gives them.
 */
public class SocialBean {

    private String appId;
    private String appKey;
    /**
     * The name appSecurit is kept as it stands. The configuration key that fills this field must
     * match what fastjson maps onto it.
     */
    private String appSecurit;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecurit() {
        return appSecurit;
    }

    public void setAppSecurit(String appSecurit) {
        this.appSecurit = appSecurit;
    }
}
