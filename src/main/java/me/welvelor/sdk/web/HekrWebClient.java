/*
 * Hosts one device page and wires it to the SDK's messaging. init builds the WebView, installs the
 * bridge and page callbacks, and adds the view to the container. load, also reached through every
 * reload overload, then registers a devTid filter with the client and opens the page. Page
 * messages leave through Bridge.send to the cloud or LAN client. Replies and matching device
 * messages return through PageCallback as script calls. destroy unregisters the filter and
 * releases the view.
 */
package me.welvelor.sdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.welvelor.hekrweb.HekrWebView;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IHekrDeviceClient;
import me.welvelor.sdk.IHekrWebClient;
import me.welvelor.sdk.client.HekrClient;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.inter.HekrWebActionListener;
import me.welvelor.sdk.utils.LogUtil;

/**
 * Shows a device's page (its h5Url, with the device's ids, host, domain, control type and the
 * bean's params in the query) in a HekrWebView. The page reaches the app through the JavaScript
 * object "hekr" (see Bridge); the app answers by calling the page's window.hekrOnMessage(json),
 * window.hekrOnError(code, message) and window.hekrOnScan(requestCode, text).
 */
public class HekrWebClient implements IHekrWebClient {

    private static final String TAG = "HekrWebClient";
    /** The extra of a scan screen's result that holds the scanned text. */
    public static final String SCAN_RESULT = "result";

    /**
     * Supplies the Context in init, is asked first about URL loads, and is told to finish.
     */
    private HekrWebInterface host;
    private ViewGroup container;
    private HekrWebView webView;
    private HekrWebBean bean;
    /**
     * Returned by getPushMessage; reload(HekrWebBean) keeps the current value.
     */
    private String pushJsonMessage;
    /**
     * Cloud by default. It sets the controlType query value at the next load and picks the channel
     * at each send.
     */
    private WebControlType controlType = WebControlType.TYPE_CLOUD;
    private HekrWebActionListener listener;
    /**
     * The filter last registered by load, kept so that the next load or destroy unregisters
     * exactly that one.
     */
    private MessageFilter deviceFilter;
    /**
     * Request codes of scans the page started; notifyActivityResult forwards only these and
     * removes each one, so a scan is answered once.
     */
    private final Set<Integer> scans = new HashSet<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void init(HekrWebInterface host, ViewGroup container, HekrWebBean bean, String pushJsonMessage, boolean debug) {
        this.host = host;
        this.container = container;
        this.bean = bean;
        this.pushJsonMessage = pushJsonMessage;
        // This is a static switch, so it affects every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(debug);
        webView = new HekrWebView(host.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "hekr");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The host decides first; the listener is asked only when the host declines, and
                // false lets the WebView load the URL itself.
                return HekrWebClient.this.host.skipToCtrl(url)
                        || listener != null && listener.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onPageError(errorCode, description);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
            }
        });
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setControlType(WebControlType type) {
        controlType = type;
    }

    @Override
    public void setWebActionListener(HekrWebActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // Before init or without a bean nothing happens, and the previous filter stays registered.
        if (webView == null || bean == null) {
            return;
        }
        // The device's own messages (reports, online and offline) go to the page.
        Hekr.getHekrClient().deceiveMessage(deviceFilter);
        try {
            // The pattern accepts any JSON message whose params object carries this devTid. For
            // devTid A1, {"action":"devSend","params":{"devTid":"A1","data":{}}} passes, because
            // dictMatch ignores keys the pattern lacks.
            deviceFilter = new MessageFilter(new JSONObject().put("params", new JSONObject().put("devTid", bean.getDevTid())));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Each load uses a new PageCallback, which hands device messages to the page as
        // hekrOnMessage.
        Hekr.getHekrClient().receiveMessage(deviceFilter, new PageCallback());
        Uri.Builder url = Uri.parse(bean.getH5Url()).buildUpon()
                .appendQueryParameter("devTid", bean.getDevTid())
                .appendQueryParameter("ctrlKey", bean.getCtrlKey())
                .appendQueryParameter("ppk", bean.getPpk())
                .appendQueryParameter("host", bean.getHost())
                .appendQueryParameter("domain", bean.getDomain())
                .appendQueryParameter("controlType", controlType == WebControlType.TYPE_LAN ? "lan" : "cloud");
        // Pages for ordinary devices get no subDevTid parameter.
        if (!TextUtils.isEmpty(bean.getSubDevTid())) {
            url.appendQueryParameter("subDevTid", bean.getSubDevTid());
        }
        if (bean.getParams() != null) {
            for (Map.Entry<String, String> param : bean.getParams().entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        LogUtil.d(TAG, "Load " + url);
        webView.loadUrl(url.toString());
    }

    @Override
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void reload(String pushJsonMessage) {
        reload(bean, pushJsonMessage);
    }

    @Override
    public void reload(HekrWebBean bean) {
        reload(bean, pushJsonMessage);
    }

    @Override
    public void reload(HekrWebBean bean, String pushJsonMessage) {
        this.bean = bean;
        this.pushJsonMessage = pushJsonMessage;
        load();
    }

    @Override
    public boolean hasInitialized() {
        return webView != null;
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes not in scans are ignored, including results meant for the activity's other
        // screens.
        if (scans.remove(requestCode)) {
            // A cancelled scan or one without data gives null, which call writes as the literal
            // null, e.g. hekrOnScan(7,null).
            String text = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(SCAN_RESULT) : null;
            call("hekrOnScan", requestCode, text);
        }
    }

    @Override
    public void notifyBackPressed() {
        // Back first walks the page's own history; only at its first page does the listener, or
        // failing that the host, decide what closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (listener != null) {
            listener.onAllPageClosed();
        } else if (host != null) {
            host.onFinish();
        }
    }

    @Override
    public void destroy() {
        Hekr.getHekrClient().deceiveMessage(deviceFilter);
        if (webView != null) {
            container.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /** Calls the page's function with the arguments (strings are quoted). */
    private void call(String function, Object... args) {
        if (webView == null) {
            return;
        }
        // The guard makes the script do nothing when the page has not defined the function. For
        // example, call("hekrOnError", 0, "timeout") becomes window.hekrOnError &&
        // window.hekrOnError(0,"timeout").
        StringBuilder script = new StringBuilder("window.").append(function).append(" && window.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // Strings go through JSONObject.quote so that a message's quotes and backslashes stay
            // inside one JS string literal; other values use their toString.
            script.append(i == 0 ? "" : ",").append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : args[i]);
        }
        webView.evaluateJavascript(script.append(')').toString(), null);
    }

    private static void onMain(Runnable runnable) {
        // JavascriptInterface methods run on a WebView background thread, so Bridge moves work
        // that touches fields or listeners here.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Hands the device's answers and messages to the page. */
    private class PageCallback implements HekrMsgCallback {
        @Override
        public void onReceived(String msg) {
            call("hekrOnMessage", msg);
        }

        @Override
        public void onTimeout() {
            call("hekrOnError", 0, "timeout");
        }

        @Override
        public void onError(int errorCode, String message) {
            call("hekrOnError", errorCode, message);
        }
    }

    /**
     * The page's "hekr" object. The getters answer on the WebView's thread; the rest are handled on
     * the main thread.
     */
    public class Bridge {

        /**
         * Sends the page's message to the device: through the cloud, or straight to the device
         * under LAN control. The device's devTid and ctrlKey (and a sub-device's subDevTid) are
         * filled into its params.
         */
        @JavascriptInterface
        public void send(final String message) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // putOpt replaces any devTid or ctrlKey the page sent with the bean's
                        // value, but leaves the page's value when the bean's is null.
                        JSONObject json = new JSONObject(message);
                        JSONObject params = json.optJSONObject("params");
                        if (params == null) {
                            // A missing or non-object params is replaced by a new object.
                            // {"action":"devSend"} therefore leaves as
                            // {"action":"devSend","params":{"devTid":...,"ctrlKey":...}}.
                            json.put("params", params = new JSONObject());
                        }
                        params.putOpt("devTid", bean.getDevTid()).putOpt("ctrlKey", bean.getCtrlKey());
                        if (!TextUtils.isEmpty(bean.getSubDevTid())) {
                            params.put("subDevTid", bean.getSubDevTid());
                        }
                        // Under LAN control the client is looked up by devTid and may be absent;
                        // otherwise the cloud client is used.
                        IHekrDeviceClient client = controlType == WebControlType.TYPE_LAN
                                ? Hekr.getHekrLANControl().getDeviceClient(bean.getDevTid()) : Hekr.getHekrClient();
                        if (client == null) {
                            // Without a local client the message is not sent at all, and the page
                            // learns of it through hekrOnError with ERROR_NO_CHANNEL.
                            call("hekrOnError", HekrClient.ERROR_NO_CHANNEL, "The device is not on the local network");
                        } else {
                            // Each send gets its own PageCallback, so its reply, timeout or error
                            // reaches the page.
                            client.sendMessage(json, new PageCallback(), bean.getHost());
                        }
                    } catch (JSONException e) {
                        call("hekrOnError", HekrClient.ERROR_NO_CHANNEL, "Not a message: " + message);
                    }
                }
            });
        }

        /** The device's JSON, and the push message that the page was opened for ("" for none). */
        @JavascriptInterface
        public String getDeviceInfo() {
            return bean.getDeviceInfo();
        }

        @JavascriptInterface
        public String getPushMessage() {
            return pushJsonMessage == null ? "" : pushJsonMessage;
        }

        @JavascriptInterface
        public String getDevicesInGroup() {
            // A null group gives "[]" so the page always gets a parsable array.
            return bean.getDevicesInGroup() == null ? "[]" : JSON.toJSONString(bean.getDevicesInGroup());
        }

        @JavascriptInterface
        public void openScan(final int requestCode) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The code is recorded only when a listener exists to open a scanner, so
                        // only scans that actually started are answered.
                        scans.add(requestCode);
                        listener.openScan(requestCode);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openPage(final String page, final String params) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener != null) {
                            // Missing or empty params become {}; params that fail to parse are
                            // logged, and no page is opened.
                            listener.openPage(page, new JSONObject(TextUtils.isEmpty(params) ? "{}" : params));
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "openPage: " + e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setBackgroundColor(final String color) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGetBackgroundColor(color);
                    }
                }
            });
        }

        /** The page closes itself. */
        @JavascriptInterface
        public void close() {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (host != null) {
                        host.onFinish();
                    }
                }
            });
        }
    }
}
