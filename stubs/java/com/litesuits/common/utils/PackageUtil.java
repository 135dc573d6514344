/*
 * Stand-in for LiteSuits' PackageUtil: the app's own package info.
 */
package com.litesuits.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    public static PackageInfo getAppPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode(Context context) {
        return getAppPackageInfo(context).versionCode;
    }
}
