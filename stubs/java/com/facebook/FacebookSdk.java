/*
 * Stand-in for the Facebook SDK (not rebuilt, see README): it needs no setting up.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
