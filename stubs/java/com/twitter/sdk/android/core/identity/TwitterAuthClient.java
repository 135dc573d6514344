/*
 * Stand-in for Twitter Kit (not rebuilt, see README): authorize opens the stand-in sign-in page for
 * Twitter; the page's result, handed on through onActivityResult, completes the authorization
 * with a session of the account signed in (its token, and a secret made for the session).
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.security.SecureRandom;

import standin.SignInActivity;

public class TwitterAuthClient {

    /** The authorization's request code on the activity (the kit's). */
    private static final int REQUEST_AUTHORIZE = 140;

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(SignInActivity.intent(activity, "twitter", null), REQUEST_AUTHORIZE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTHORIZE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String secret = Long.toHexString(new SecureRandom().nextLong());
            pending.success(new Result<>(new TwitterSession(new TwitterAuthToken(data.getStringExtra(SignInActivity.TOKEN), secret))));
        } else {
            pending.failure(new TwitterException("Authorization failed or was cancelled"));
        }
    }
}
