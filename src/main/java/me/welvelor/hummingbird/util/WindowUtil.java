package me.welvelor.hummingbird.util;

import android.content.Context;

/**
 * The screen's measures.
 */
public class WindowUtil {

    /**
     * The screen's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
