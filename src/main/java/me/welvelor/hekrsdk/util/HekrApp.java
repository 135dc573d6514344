/*
 * Reads the sign-in provider keys from a raw JSON resource and keeps them in static fields that
 * the getters return. init parses the resource, takes its "Social" object, and maps each
 * provider's sub-object to a SocialBean through bean().
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import me.welvelor.hekrsdk.bean.SocialBean;
import me.welvelor.sdk.HekrSDK;

/**
 * The app's sign-in provider keys, read from the "Social" block of the app's JSON configuration.
 * A provider that the configuration leaves out gets a bean with empty keys.
 */
public class HekrApp {

    private static final String TAG = HekrApp.class.getSimpleName();

    /**
     * All four beans start out empty, so the getters return non-null before init runs or when init
     * returns early.
     */
    private static SocialBean qqBean = new SocialBean();
    private static SocialBean weiXinBean = new SocialBean();
    private static SocialBean weiBoBean = new SocialBean();
    private static SocialBean twitterBean = new SocialBean();

    public static void init(Context context, int rawId) {
        JSONObject social = JSON.parseObject(HekrSDK.readRaw(context, rawId)).getJSONObject("Social");
        // A configuration without a "Social" object leaves every bean as it was and only logs an
        // error.
        if (social == null) {
            Log.e(TAG, "No Social block in the configuration");
            return;
        }
        // The keys are case-sensitive: "QQ", "Weixin", "Weibo" and "Twitter". A misspelled key
        // gives that provider an empty bean.
        qqBean = bean(social, "QQ");
        weiXinBean = bean(social, "Weixin");
        weiBoBean = bean(social, "Weibo");
        twitterBean = bean(social, "Twitter");
    }

    private static SocialBean bean(JSONObject social, String name) {
        // getObject yields null for an absent key. The next line swaps that for an empty
        // SocialBean, so the getters never return null after init.
        SocialBean bean = social.getObject(name, SocialBean.class);
        return bean == null ? new SocialBean() : bean;
    }

    public static SocialBean getQqBean() {
        return qqBean;
    }

    public static SocialBean getWeiXinBean() {
        return weiXinBean;
    }

    public static SocialBean getWeiBoBean() {
        return weiBoBean;
    }

    public static SocialBean getTwitterBean() {
        return twitterBean;
    }
}
