package me.welvelor.hummingbird.util;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;

/**
 * The app's skin: one of blue (0), yellow (1), green (2) and dark (3), kept across starts.
 */
public class SkinHelper {

    private static final String SKIN = "skin";

    // Indexed by the skin: blue, yellow, green, dark.
    private static final int[] COLORS = {R.color.skin_blue, R.color.skin_yellow, R.color.skin_green, R.color.skin_dark};
    private static final int[] LIGHT_COLORS = {R.color.skin_blue_light, R.color.skin_yellow_light,
            R.color.skin_green_light, R.color.skin_dark_light};
    private static final int[] PRESS_BGS = {R.drawable.skin_press_blue, R.drawable.skin_press_yellow,
            R.drawable.skin_press_green, R.drawable.skin_press_dark};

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

    /**
     * The skin's colour, as a colour resource.
     */
    public static int getTextColor() {
        return COLORS[getSkin()];
    }

    private static int color(Context context) {
        return ContextCompat.getColor(context, getTextColor());
    }

    /**
     * The background colour of input fields.
     */
    public static int getEdBg(Context context) {
        return ContextCompat.getColor(context, LIGHT_COLORS[getSkin()]);
    }

    public static int getDark3Color(Context context) {
        return ContextCompat.getColor(context, R.color.dark3);
    }

    /**
     * A drawable resource for rows and buttons, tinted by the skin while pressed.
     */
    public static int getLayoutPressBg(Context context) {
        return PRESS_BGS[getSkin()];
    }

    public static void setUserCenterBg(Activity activity, AppBarLayout appBarLayout) {
        appBarLayout.setBackgroundColor(color(activity));
    }

    public static void setDeviceDetailBg(Activity activity, AppBarLayout appBarLayout, ImageView... icons) {
        appBarLayout.setBackgroundColor(color(activity));
        for (ImageView icon : icons) {
            ImageUtil.changeIconColor(activity, icon, getTextColor());
        }
    }

    public static void setConfigSendBg(Context context, ImageView imageView) {
        imageView.setBackgroundColor(color(context));
    }

    public static void setTextColor(Context context, TextView textView) {
        textView.setTextColor(color(context));
    }
}
