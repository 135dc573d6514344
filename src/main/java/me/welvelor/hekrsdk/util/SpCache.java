/*
 * Wraps one private SharedPreferences file, "hekr_sp", behind static getters and setters. init
 * stores the file from the application context. Every other method dereferences it, so calling any
 * of them before init throws NullPointerException.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's key-value cache over one SharedPreferences file. {@link #init} must run first.
 */
public class SpCache {

    private static SharedPreferences sp;

    public static void init(Context context) {
        // Uses the application context so the stored preferences never hold a reference to an
        // activity.
        sp = context.getApplicationContext().getSharedPreferences("hekr_sp", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously. A read right after it still sees the new value from
        // memory.
        sp.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static Map<String, ?> getAll() {
        // Returns the map that SharedPreferences gives, which the platform says must not be
        // modified.
        return sp.getAll();
    }
}
