/*
 * Stand-in for the Facebook SDK (not rebuilt, see README): hands the result of the login page
 * (LoginManager) to the callback registered for it: onSuccess with the access token of the
 * account signed in, or onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import standin.SignInActivity;

public class CallbackManager {

    /** The login's request code on the activity (the SDK's). */
    public static final int LOGIN_REQUEST = 64206;

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** LoginManager.registerCallback's callback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * True when the result is the login's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(SignInActivity.TOKEN))));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
