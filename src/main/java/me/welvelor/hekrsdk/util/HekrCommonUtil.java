package me.welvelor.hekrsdk.util;

import android.net.Uri;

import java.util.Map;

/**
 * URL helpers.
 */
public class HekrCommonUtil {

    /**
     * The URL with the parameters added to its query, each encoded.
     */
    public static String getUrl(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
