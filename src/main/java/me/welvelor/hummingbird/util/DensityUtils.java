package me.welvelor.hummingbird.util;

import android.content.Context;

/**
 * Converts dp to pixels.
 */
public class DensityUtils {

    /**
     * Rounds to the nearest pixel: 3 dp at density 2.75 is 8.25, giving 8.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
