package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Wi-Fi passwords that the user entered, each under its network's name (SSID).
 * {@link #init} must run first.
 */
public class SSIDSpCache {

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("hekr_ssid", Context.MODE_PRIVATE);
    }

    public static String getString(String ssid, String defValue) {
        return sp.getString(ssid, defValue);
    }

    public static void putString(String ssid, String password) {
        sp.edit().putString(ssid, password).apply();
    }
}
