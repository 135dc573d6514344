/*
 * Stand-in for the Weibo SDK (not rebuilt, see README): authorize opens the stand-in sign-in page
 * for Weibo, and the page's result, handed on through authorizeCallBack, completes the
 * authorization with the Weibo token and uid of the account signed in.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import standin.SignInActivity;

public class SsoHandler {

    /** The authorization's request code on the activity (the SDK's). */
    private static final int REQUEST_AUTHORIZE = 32973;

    private final Activity activity;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        activity.startActivityForResult(SignInActivity.intent(activity, "weibo", null), REQUEST_AUTHORIZE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTHORIZE || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", data.getStringExtra(SignInActivity.TOKEN));
        values.putString("uid", data.getStringExtra(SignInActivity.ACCOUNT));
        listener.onComplete(values);
    }
}
