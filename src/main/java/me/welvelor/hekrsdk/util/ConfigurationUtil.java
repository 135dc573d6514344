/*
 * Turns manifest meta-data entries into app settings. String values come from getManifestMeta(),
 * and booleans and integers come from their own readers. The configX checks report a service as
 * set up only when every key it needs reads as non-empty. Each reader catches any exception, logs
 * it and returns its default, so lookups never throw to callers.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import me.welvelor.sdk.utils.LogUtil;

/**
 * Reads <meta-data> from the app manifest. Each call queries PackageManager again, and missing
 * entries give empty or null for a string, false or 0.
 */
public class ConfigurationUtil {

    private static final String TAG = ConfigurationUtil.class.getSimpleName();

    /**
     * Numeric values are converted with String.valueOf: an Integer 12345 becomes "12345", and a
     * Float 1.5 becomes "1.5". Other types go through getString, which gives null for anything
     * that is not a String, such as a Boolean.
     */
    private static String getManifestMeta(Context context, String key) {
        String result = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null) {
                // When the manifest has no meta-data at all, metaData is null and this throws; the
                // catch keeps result at "". A key that is merely absent gets a null value, falls
                // through to getString and gives null.
                if (info.metaData.get(key) instanceof Double) {
                    result = String.valueOf(info.metaData.getDouble(key));
                } else if (info.metaData.get(key) instanceof Float) {
                    result = String.valueOf(info.metaData.getFloat(key));
                } else if (info.metaData.get(key) instanceof Long) {
                    result = String.valueOf(info.metaData.getLong(key));
                } else if (info.metaData.get(key) instanceof Integer) {
                    result = String.valueOf(info.metaData.getInt(key));
                } else {
                    result = info.metaData.getString(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes every double quote, not only the surrounding ones: "\"abc\"" becomes abc, and
        // a"b becomes ab.
        if (result != null && result.contains("\"")) {
            result = result.replace("\"", "");
        }
        // Values may be app keys or secrets, so only their presence is logged
        LogUtil.d(TAG, key + ": " + (TextUtils.isEmpty(result) ? "empty" : "set"));
        return result;
    }

    private static boolean getBooleanMeta(Context context, String key) {
        boolean result = false;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null) {
                // Missing keys, and values stored as any type other than boolean (such as the
                // string "true"), give false.
                result = info.metaData.getBoolean(key, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, key + ": " + result);
        return result;
    }

    private static int getIntegerMeta(Context context, String key) {
        int result = 0;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null) {
                // Missing keys, and values stored as any type other than int, give 0.
                result = info.metaData.getInt(key, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, key + ": " + result);
        return result;
    }

    public static boolean isHekrApp(Context context) {
        return getBooleanMeta(context, "is_hekr_app");
    }

    public static String getTingyunKey(Context context){
        String key = ConfigurationUtil.getManifestMeta(context, "tingyun_key");
        Log.d(TAG, "Tingyun key: ", TextUtils.isEmpty(key) ? "empty" : "set");
        return key;
    }

    public static boolean hasOAuth(Context context) {
        return getBooleanMeta(context, "has_oauth");
    }

    public static boolean useInteractive(Context context) {
        return getBooleanMeta(context, "use_interactive");
    }

    /**
     * Returns 0 when no theme entry is set.
     */
    public static int getTheme(Context context) {
        return getIntegerMeta(context, "theme");
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing key or missing meta-data counts as
     * not configured; all three GeTui values are needed.
     */
    public static boolean configGeTuiPush(Context context) {
        String appId = ConfigurationUtil.getManifestMeta(context, "getui_app_id");
        String appKey = ConfigurationUtil.getManifestMeta(context, "getui_app_key");
        String appSecret = ConfigurationUtil.getManifestMeta(context, "getui_app_secret");
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
    }

    /**
     * Reads the same two keys that getXiaomiPushAppId() and getXiaomiPushAppKey() return.
     */
    public static boolean configXiaomiPush(Context context) {
        String id = getManifestMeta(context, "xiaomi_push_app_id");
        String key = getManifestMeta(context, "xiaomi_push_app_key");
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key);
    }

    public static String getXiaomiPushAppId(Context context) {
        return getManifestMeta(context, "xiaomi_push_app_id");
    }

    public static String getXiaomiPushAppKey(Context context) {
        return getManifestMeta(context, "xiaomi_push_app_key");
    }

    public static String getGoogleAppId(Context context) {
        return getManifestMeta(context, "google_app_id");
    }

    public static boolean configHuaweiPush(Context context) {
        String appId = ConfigurationUtil.getManifestMeta(context, "huawei_push_app_id");
        return !TextUtils.isEmpty(appId);
    }

    public static boolean configQQ(Context context) {
        String appId = ConfigurationUtil.getManifestMeta(context, "qq_app_id");
        String appKey = ConfigurationUtil.getManifestMeta(context, "qq_app_key");
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    /**
     * The secret is read under the key "weixin_app_securit"; both the id and the secret must be
     * non-empty.
     */
    public static boolean configWeixin(Context context) {
        String appId = ConfigurationUtil.getManifestMeta(context, "weixin_app_id");
        String appSecret = ConfigurationUtil.getManifestMeta(context, "weixin_app_securit");
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret);
    }

    public static String getWeixinAppId(Context context) {
        return getManifestMeta(context, "weixin_app_id");
    }

    public static boolean configWeibo(Context context) {
        String appId = ConfigurationUtil.getManifestMeta(context, "weibo_app_id");
        String appKey = ConfigurationUtil.getManifestMeta(context, "weibo_app_key");
        String appSecret = ConfigurationUtil.getManifestMeta(context, "weibo_app_securit");
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty
                (appSecret);
    }

    public static boolean configTwitter(Context context) {
        String appKey = ConfigurationUtil.getManifestMeta(context, "twitter_app_key");
        String appSecret = ConfigurationUtil.getManifestMeta(context, "twitter_app_securit");
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
    }

    public static boolean configFacebook(Context context) {
        String appId = ConfigurationUtil.getManifestMeta(context, "facebook_app_id");
        String appSecret = ConfigurationUtil.getManifestMeta(context, "facebook_app_securit");
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret);
    }

    /**
     * Checks the same key that getGoogleAppId() returns, so this is true exactly when that getter
     * gives a non-empty value.
     */
    public static boolean configGoogle(Context context) {
        String appId = ConfigurationUtil.getManifestMeta(context, "google_app_id");
        return !TextUtils.isEmpty(appId);
    }
}
