package me.welvelor.sdk;

import me.welvelor.sdk.http.HekrHttpClient;

/**
 * The SDK's parts, for the app to reach.
 */
public class Hekr {

    private static final HekrUserInfo hekrUser = new HekrUserInfo();
    private static final HekrHttpClient httpClient = new HekrHttpClient();

    public static HekrUserInfo getHekrUser() {
        return hekrUser;
    }

    public static HekrHttpClient getHttpClient() {
        return httpClient;
    }
}
