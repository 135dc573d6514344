package me.welvelor.sdk.utils;

import me.welvelor.hekrsdk.util.Log;

/**
 * The SDK core's debug log; it writes to the app's {@link Log}.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
