/*
 * Keeps one instance of each SDK part in static fields, made when the class loads. The exception
 * is the LAN control, which is made on first request around the same HekrClient, so both clients
 * serve one set of receivers.
 */
package me.welvelor.sdk;

import me.welvelor.sdk.client.HekrClient;
import me.welvelor.sdk.client.HekrLANControl;
import me.welvelor.sdk.http.HekrHttpClient;
import me.welvelor.sdk.web.HekrWeb;

/**
 * The SDK's parts, for the app to reach.
 */
public class Hekr {

    private static final HekrUserInfo hekrUser = new HekrUserInfo();
    private static final HekrHttpClient httpClient = new HekrHttpClient();
    private static final HekrClient hekrClient = new HekrClient();
    private static final HekrWeb hekrWeb = new HekrWeb();
    private static HekrLANControl lanControl;

    public static HekrUserInfo getHekrUser() {
        return hekrUser;
    }

    public static HekrHttpClient getHttpClient() {
        return httpClient;
    }

    public static IHekrDeviceClient getHekrClient() {
        return hekrClient;
    }

    /**
     * Synchronized so that two first callers can't build two LAN controls.
     */
    public static synchronized IHekrLANControl getHekrLANControl() {
        if (lanControl == null) {
            lanControl = new HekrLANControl(hekrClient);
        }
        return lanControl;
    }

    public static HekrWeb getHekrWeb() {
        return hekrWeb;
    }
}
