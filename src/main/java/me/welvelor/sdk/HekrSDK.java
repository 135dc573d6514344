package me.welvelor.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import me.welvelor.sdk.utils.LogUtil;

/**
 * The SDK's entry: the app's product id from its JSON configuration, and the cloud site (online
 * under a domain suffix, or the test site) that the SDK's clients talk to.
 */
public class HekrSDK {

    private static final String TAG = HekrSDK.class.getSimpleName();

    private static Context context;
    private static String pid;
    private static boolean testSite = false;
    private static String domain = "welvelor.me";

    public static void init(Context ctx, int rawId) {
        context = ctx.getApplicationContext();
        JSONObject hekr = JSON.parseObject(readRaw(ctx, rawId)).getJSONObject("Hekr");
        pid = hekr == null ? null : hekr.getString("AppId");
        LogUtil.d(TAG, "Init, pid: " + pid);
    }

    public static Context getContext() {
        return context;
    }

    public static String getPid() {
        return pid;
    }

    /**
     * Points the SDK at the online site whose hosts end in the given domain suffix.
     */
    public static void setOnlineSite(String domainSuffix) {
        testSite = false;
        domain = domainSuffix;
        Constants.UrlUtil.BASE_USER_URL = "https://user-openapi." + domainSuffix + "/";
        Constants.UrlUtil.CONNECT_HOST = "hub." + domainSuffix;
        LogUtil.d(TAG, "Online site: " + domainSuffix);
    }

    /**
     * Points the SDK at the test site; its hosts are fixed, so the domain is not used.
     */
    public static void setTestSite(String domainSuffix) {
        testSite = true;
        Constants.UrlUtil.BASE_USER_URL = "http://test-user-openapi.vendor.example/";
        Constants.UrlUtil.CONNECT_HOST = "test-hub.vendor.example";
        LogUtil.d(TAG, "Test site");
    }

    public static boolean isTestSite() {
        return testSite;
    }

    public static String getDomain() {
        return domain;
    }

    /**
     * Reads a raw resource as UTF-8 text.
     */
    public static String readRaw(Context ctx, int rawId) {
        try (InputStream in = ctx.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read the configuration", e);
        }
    }
}
