package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The cloud's answer to a login: the access token, its type and lifetime in seconds, and the user's id.
 */
public class JWTBean implements Serializable {

    private String accessToken;
    private String tokenType;
    private long expiresIn;
    private String uid;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
