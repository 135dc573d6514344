package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The cloud's answer to a login: the access token and the user's id.
 */
public class JWTBean implements Serializable {

    private String accessToken;
    private String uid;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
