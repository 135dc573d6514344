/*
 * Stand-in for Google Play services auth (not rebuilt, see README): the sign-in intent opens the
 * stand-in sign-in page for Google, whose result is the account (an email address) signed in.
 * The stand-in keeps no session, so signing out has nothing to forget.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import standin.SignInActivity;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return SignInActivity.intent(client.getContext(), "google", null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInActivity.ACCOUNT);
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status());
    }
}
