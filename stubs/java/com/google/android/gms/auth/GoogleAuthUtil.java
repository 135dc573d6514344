/*
 * Stand-in for Google Play services auth (not rebuilt, see README): the OAuth token of a Google
 * account signed in on the phone, "standin-google-<account>", which the stand-in cloud takes as
 * Google's would be. The stand-in asks for no consent.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleAuthUtil {

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        return getToken(context, account.name, scope);
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new GoogleAuthException("No account");
        }
        return "standin-google-" + accountName;
    }
}
