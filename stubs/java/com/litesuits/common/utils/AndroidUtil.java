/*
 * Stand-in for LiteSuits' AndroidUtil: the device and system as text.
 */
package com.litesuits.common.utils;

import android.os.Build;

public class AndroidUtil {

    public static String printSystemInfo() {
        return "_______ SYSTEM_INFO _______"
                + "\nBRAND               :" + Build.BRAND
                + "\nMODEL               :" + Build.MODEL
                + "\nRELEASE             :" + Build.VERSION.RELEASE
                + "\nSDK_INT             :" + Build.VERSION.SDK_INT;
    }
}
