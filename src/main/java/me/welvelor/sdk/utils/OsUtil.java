/*
 * Exposes the device model name and the Android release string from android.os.Build.
 */
package me.welvelor.sdk.utils;

import android.os.Build;

public class OsUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
