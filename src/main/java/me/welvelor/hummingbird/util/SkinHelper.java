package me.welvelor.hummingbird.util;

import me.welvelor.hekrsdk.util.SpCache;

/**
 * The app's skin: one of blue (0), yellow (1), green (2) and dark (3), kept across starts.
 */
public class SkinHelper {

    private static final String SKIN = "skin";

    public static void setSkin(int index) {
        SpCache.putString(SKIN, String.valueOf(index));
    }

    private static int getSkin() {
        return Integer.parseInt(SpCache.getString(SKIN, "0"));
    }

    /**
     * The skin in use as the skin screen numbers it: 0 dark, 1 blue, 2 yellow, 3 green.
     */
    public static int getNowSkin() {
        return (getSkin() + 1) % 4;
    }
}
