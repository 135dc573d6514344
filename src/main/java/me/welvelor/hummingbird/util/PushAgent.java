package me.welvelor.hummingbird.util;

import android.content.Context;

import com.igexin.sdk.PushManager;

import me.welvelor.hekrsdk.util.Log;

/**
 * The app's push: starts the push channel and tells its client id.
 */
public class PushAgent {

    private static final String TAG = "PushAgent";

    public static void initialize(Context context) {
        PushManager.getInstance().initialize(context.getApplicationContext());
    }

    /**
     * The client id of the push channel, or null before it is started.
     */
    public static String getToken(Context context) {
        String token = PushManager.getInstance().getClientid(context);
        Log.i(TAG, "Push client id: " + token);
        return token;
    }
}
