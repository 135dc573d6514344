/*
 * Tests a device's web client under Robolectric. open() builds an activity and a bean for the pool
 * device, then creates a Chromium client and initialises it with a HekrWebInterface. It sets cloud
 * control and installs a proxy listener before loading the page. Each test then works through the
 * WebView's shadow: it reads the last loaded URL and the last evaluated script, and calls the
 * JavaScript interface registered as "hekr". The calls list collects what the interface and the
 * listener receive. Where entries may arrive later, the tests wait up to 30000 ms for them.
 */
package me.welvelor.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloud.Cloud;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.sdk.DeviceType;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IHekrWebClient;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.inter.HekrWebActionListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device's page as CrossWalkViewActivity hosts it: what the page is given, its messages to the
 * device through the device client, and what it asks of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HekrWebClientTest {

    /**
     * Used both as the page's devTid and as the device that the first test binds in the cloud.
     */
    private static final String POOL = "ESP_2M_5CCF7F0A0001";

    /**
     * Names of callbacks in arrival order, from both the HekrWebInterface and the proxy listener.
     */
    private final List<String> calls = new ArrayList<>();

    private IHekrWebClient open() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HekrWebBean bean = new HekrWebBean();
        bean.setType(DeviceType.DEVICE_INDEPENDENT);
        bean.setH5Url("https://h5.vendor.example/pool-pump/index.html");
        bean.setDevTid(POOL);
        bean.setCtrlKey("ctrl-5ccf7f0a0001");
        bean.setPpk("PPK_POOL_PUMP");
        bean.setHost("hub.welvelor.me");
        bean.setDomain(Cloud.DOMAIN);
        bean.setParams(Collections.singletonMap("runVirtual", "1"));
        IHekrWebClient client = Hekr.getHekrWeb().createChromiumClient();
        client.init(new HekrWebInterface() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public void onFinish() {
                calls.add("onFinish");
            }

            @Override
            public boolean skipToCtrl(String url) {
                calls.add("skipToCtrl " + url);
                // True only for a URL containing "/devices/detail", the kind the second test hands
                // to shouldOverrideUrlLoading.
                return url.contains("/devices/detail");
            }
        }, new FrameLayout(activity), bean, "", true);
        // The first test expects this to appear in the loaded URL as "controlType=cloud".
        client.setControlType(WebControlType.TYPE_CLOUD);
        // Records each callback by name and its first argument.
        client.setWebActionListener((HekrWebActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HekrWebActionListener.class}, (InvocationHandler) (proxy, method, args) -> {
                    // args is null for a method without parameters, so only its name is kept;
                    // openScan(5) is kept as "openScan 5".
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    // A proxy must return something that fits the method's return type, and a null
                    // returned for a primitive boolean would throw on unboxing, so boolean methods
                    // answer false.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        client.load();
        return client;
    }

    private static ShadowWebView web(IHekrWebClient client) {
        // The shadow records what the WebView was asked to load and evaluate, and which JavaScript
        // interfaces it was given.
        return shadowOf((WebView) client.getWebView());
    }

    @Test
    public void thePageGetsTheDeviceAndItsMessagesReachTheDevice() throws Exception {
        Cloud cloud = AppDriver.cloud();
        AppDriver.login("web@example.com");
        // The device is bound to the logged-in user before the page opens.
        cloud.bindDevice("web@example.com", POOL);
        IHekrWebClient client = open();
        String url = web(client).getLastLoadedUrl();
        // The H5 URL is expected to come first, with devTid and then ctrlKey as its first query
        // parameters.
        assertTrue(url, url.startsWith("https://h5.vendor.example/pool-pump/index.html?devTid=" + POOL + "&ctrlKey=ctrl-5ccf7f0a0001"));
        assertTrue(url, url.contains("&controlType=cloud") && url.contains("&runVirtual=1"));

        HekrWebClient.Bridge page = (HekrWebClient.Bridge) web(client).getJavascriptInterface("hekr");
        page.send("{\"action\":\"appSend\",\"params\":{\"data\":{\"power\":1}}}");
        assertTrue(AppDriver.waitFor(() -> String.valueOf(web(client).getLastEvaluatedJavascript()).contains("appSendResp"), 30000));
        String script = web(client).getLastEvaluatedJavascript();
        // The script calls hekrOnMessage with one argument, and the substring keeps it by skipping
        // the 14 characters of "hekrOnMessage(" and dropping the final ")". Wrapping that argument
        // as {"a": …} and reading "a" as a string shows the argument is a JSON string literal
        // holding the answer's JSON text, which is then parsed.
        JSONObject answer = new JSONObject(new JSONObject("{\"a\":" + script.substring(script.indexOf("hekrOnMessage(") + 14,
                script.length() - 1) + "}").getString("a"));
        // The answer is expected to carry code 200 and the same power value the page sent.
        assertEquals(200, answer.getInt("code"));
        assertEquals(1, answer.getJSONObject("params").getJSONObject("data").getInt("power"));
        client.destroy();
    }

    @Test
    public void thePageAsksForAScanAndGoesBackOrToTheDetailScreen() {
        IHekrWebClient client = open();
        HekrWebClient.Bridge page = (HekrWebClient.Bridge) web(client).getJavascriptInterface("hekr");
        page.openScan(5);
        assertTrue(AppDriver.waitFor(() -> calls.contains("openScan 5"), 30000));
        // Request code 5 matches the one the page passed to openScan, and it returns in the
        // evaluated script below.
        client.notifyActivityResult(5, Activity.RESULT_OK, new Intent().putExtra(HekrWebClient.SCAN_RESULT, "ABC-123"));
        assertEquals("window.hekrOnScan && window.hekrOnScan(5,\"ABC-123\")", web(client).getLastEvaluatedJavascript());

        assertTrue(web(client).getWebViewClient().shouldOverrideUrlLoading((WebView) client.getWebView(),
                "https://h5.vendor.example/devices/detail?tid=" + POOL));
        // Going back is expected to report that all pages are closed; closing from the page then
        // ends with onFinish.
        client.notifyBackPressed();
        assertTrue(calls.toString(), calls.contains("onAllPageClosed"));
        page.close();
        assertTrue(calls.toString(), AppDriver.waitFor(() -> calls.contains("onFinish"), 30000));
    }
}
