/*
 * Lets several parties observe one WebView. The constructor turns on JavaScript and installs a
 * single WebViewClient and a single WebChromeClient, and each forwards its callbacks to the
 * interceptors and listeners added so far. Listeners can be added at any time and hear each later
 * callback in the order they were added.
 */
package me.welvelor.hummingbird.hekrWeb;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView for plain pages with scripts on: the links a page opens go to the loading
 * interceptors when there are any, and the state listeners hear how each page loads.
 */
public class HekrWebView extends WebView {

    private final List<LoadingInterceptor> interceptors = new ArrayList<>();
    private final List<WebViewStateListener> listeners = new ArrayList<>();

    public HekrWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every interceptor is handed the URL; none of them can stop the others or decide
                // whether the page loads.
                for (LoadingInterceptor interceptor : interceptors) {
                    interceptor.interceptor(url);
                }
                // Returning true keeps the WebView from loading the URL itself, so once any
                // interceptor is added, no link followed from a page loads here. With none added,
                // false lets the WebView follow the link as usual.
                return !interceptors.isEmpty();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                for (WebViewStateListener listener : listeners) {
                    listener.onStartLoading(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                for (WebViewStateListener listener : listeners) {
                    listener.onFinishLoaded(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                for (WebViewStateListener listener : listeners) {
                    listener.onError(view, errorCode, description, failingUrl);
                }
            }
        });
        // Progress goes through the chrome client because WebViewClient has no progress callback,
        // so listeners need both clients installed to hear every stage.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                for (WebViewStateListener listener : listeners) {
                    listener.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    public void addLoadingInterceptor(LoadingInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public void addOnWebViewStateListener(WebViewStateListener listener) {
        listeners.add(listener);
    }
}
