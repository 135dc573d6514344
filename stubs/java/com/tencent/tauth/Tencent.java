/*
 * Stand-in for QQ's Tencent open SDK (not rebuilt, see README): login opens the stand-in sign-in
 * page for QQ, and the page's result, handed on through onActivityResultData, completes the login
 * with the QQ access token of the account signed in.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.SignInActivity;

public class Tencent {

    /** The login's request code on the activity (the SDK's). */
    private static final int REQUEST_LOGIN = 11101;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The stand-in keeps no session: each login signs in again. */
    public boolean isSessionValid() {
        return false;
    }

    /** The session's access token: none, as the stand-in keeps no session. */
    public String getAccessToken() {
        return null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(SignInActivity.intent(activity, "qq", null), REQUEST_LOGIN);
    }

    /**
     * Completes a login with the result of its page: onComplete with {"access_token", "openid"},
     * or onCancel. False for another request's result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else {
            Map<String, String> answer = new HashMap<>();
            answer.put("access_token", data.getStringExtra(SignInActivity.TOKEN));
            answer.put("openid", data.getStringExtra(SignInActivity.ACCOUNT));
            listener.onComplete(new JSONObject(answer));
        }
        return true;
    }
}
