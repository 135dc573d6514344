package me.welvelor.sdk;

import me.welvelor.hekrsdk.util.SpCache;

/**
 * The logged-in user: the cloud's access token and the user's id, kept in SpCache so that they
 * last across restarts. Both are empty when nobody is logged in.
 */
public class HekrUserInfo {

    private static final String TOKEN = "HEKR_USER_TOKEN";
    private static final String USER_ID = "HEKR_USER_ID";

    public String getToken() {
        return SpCache.getString(TOKEN, "");
    }

    public String getUserId() {
        return SpCache.getString(USER_ID, "");
    }

    public void set(String token, String userId) {
        SpCache.putString(TOKEN, token);
        SpCache.putString(USER_ID, userId);
    }

    public void clear() {
        set("", "");
    }
}
