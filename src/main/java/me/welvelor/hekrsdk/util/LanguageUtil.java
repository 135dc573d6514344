package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the app shows.
 */
public class LanguageUtil {

    /**
     * The language and region as a tag, e.g. "zh-CN" or "en-US".
     */
    public static String getLanguageTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Whether the default locale has the given one's language and country.
     */
    public static boolean equalsWithCountry(Locale locale) {
        Locale now = Locale.getDefault();
        return now.getLanguage().equals(locale.getLanguage()) && now.getCountry().equals(locale.getCountry());
    }
}
