package me.welvelor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppIdUtil {

    /**
     * This install's id, made once and kept; the cloud knows the app's connections by it.
     */
    public static synchronized String getAppId(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("hekr_sdk", Context.MODE_PRIVATE);
        String id = sp.getString("appTid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("appTid", id).apply();
        }
        return id;
    }
}
