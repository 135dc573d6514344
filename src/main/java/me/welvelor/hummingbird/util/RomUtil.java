package me.welvelor.hummingbird.util;

import android.os.Build;

/**
 * Tells the phone maker's system, which decides the push channel the app uses.
 */
public class RomUtil {

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
