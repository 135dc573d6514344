/*
 * Stand-in for the Facebook SDK (not rebuilt, see README): a login opens the stand-in sign-in page
 * for Facebook; its result goes through the activity's CallbackManager to the registered callback.
 * The stand-in keeps no session, so logging out has nothing to forget.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import standin.SignInActivity;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(SignInActivity.intent(activity, "facebook", null), CallbackManager.LOGIN_REQUEST);
    }

    public void logOut() {
    }
}
