/*
 * Stand-in for the Facebook SDK (not rebuilt, see README): a login's access token.
 */
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
