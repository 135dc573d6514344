package me.welvelor.hekrweb.utils;

import android.content.Context;
import android.os.Build;

public class WebUtil {

    /**
     * The system WebView is built on Chromium from Android 4.4 on; below that the app's pages
     * need the Crosswalk runtime.
     */
    public static boolean isChromiumKernel(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
