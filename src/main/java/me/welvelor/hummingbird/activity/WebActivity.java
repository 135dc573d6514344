/*
 * Hosts a HekrWebView for a URL and title passed as the "EXTRA_WEB_URL" and "EXTRA_WEB_TITLE"
 * extras, and closes at once if the URL is empty. Intercepted URLs are loaded back into the same
 * view, and the progress indicator follows each page start, finish and error. After each load the
 * title bar shows the given title, or else the page's document.title. Back, whether from the
 * system or the title bar, first steps through the page history.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.litesuits.android.log.Log;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.application.MyApplication;
import me.welvelor.hummingbird.hekrWeb.HekrWebView;
import me.welvelor.hummingbird.hekrWeb.LoadingInterceptor;
import me.welvelor.hummingbird.hekrWeb.WebViewStateListener;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * 用于打开web页面的 activity
 */

public class WebActivity extends BaseActivity {

    private static final String TAG = "WebActivity";
    private HekrWebView webView;
    private TitleBar titleBar;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle state) {
        url = intent.getStringExtra("EXTRA_WEB_URL");
        title = intent.getStringExtra("EXTRA_WEB_TITLE");
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.web_view);
        titleBar = findViewById(R.id.title);
        //在初始化webview的时候,增加拦截.(功能类似于webViewClient)
        webView.addLoadingInterceptor(loadingInterceptor);
        // The state listener drives both the progress indicator and the page title.
        webView.addOnWebViewStateListener(webViewStateListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns on remote debugging for every WebView in the process, in a debuggable build only.
            WebView.setWebContentsDebuggingEnabled(MyApplication.isDebug());
        }

    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                // Routes the title-bar back button through onBackPressed, so it walks the web
                // history the same way the system back key does.
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        // The given title is shown before loading, and showPageTitle sets it again after each page
        // finishes.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // Without a URL there is nothing to show, so the screen closes.
            finish();
        }
    }


    private LoadingInterceptor loadingInterceptor = new LoadingInterceptor() {

        @Override
        public void interceptor(String url) {
            //拦截器内自行处理逻辑
            Log.d(TAG, url);
            // Every intercepted URL is loaded into this same view instead of leaving the activity.
            webView.loadUrl(url);
        }
    };
    private WebViewStateListener webViewStateListener = new WebViewStateListener() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onStartLoading(WebView view, String url, Bitmap favicon) {
            // Shown on every page start and dismissed in onFinishLoaded or onError.
            showProgress(true, true);

        }
        @Override
        public void onFinishLoaded(WebView view, String url) {
            showPageTitle(view);
            dismissProgress();
        }
        @Override
        public void onError(WebView view, int errorCode, String description, String failingUrl) {
            dismissProgress();
        }
    };

    @Override
    public void onBackPressed() {
        // While the view has history, back goes to the previous page instead of closing the
        // screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showPageTitle(WebView view) {
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        } else {
            if (view == null) {
                return;
            }
            // evaluateJavascript needs API 19 (KITKAT); on older versions the title bar keeps
            // whatever it showed before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript("document.title", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (titleBar != null) {
                            // The result arrives JSON-encoded, so a title Home comes back as
                            // "Home" with quote marks, which are then stripped. replaceAll also
                            // removes any quote marks inside the title itself.
                            if (!TextUtils.isEmpty(value))
                                titleBar.setTitle(value.replaceAll("\"", ""));
                        }

                    }
                });
            }
        }
    }


}
