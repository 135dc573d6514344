/*
 * Stand-in for the Weibo SDK (not rebuilt, see README): the app's key, redirect page and scope
 * that an authorization asks for.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
