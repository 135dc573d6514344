/*
 * Stand-in for Twitter Kit (not rebuilt, see README): logs a misuse of the kit.
 */
package com.twitter.sdk.android.core.internal;

import android.util.Log;

public class CommonUtils {

    public static void logOrThrowIllegalStateException(String logTag, String errorMessage) {
        Log.e(logTag, errorMessage);
    }
}
