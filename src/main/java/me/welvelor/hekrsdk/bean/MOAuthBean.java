package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The cloud's answer to a third-party login whose account is linked to no user yet: the token that creates or binds one.
 */
public class MOAuthBean implements Serializable {

    private String bindToken;

    public String getBindToken() {
        return bindToken;
    }

    public void setBindToken(String bindToken) {
        this.bindToken = bindToken;
    }
}
