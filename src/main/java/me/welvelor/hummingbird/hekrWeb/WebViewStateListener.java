/*
 * HekrWebView forwards each of these to every added listener: progress from its chrome client, and
 * start, finish and error from its web client.
 */
package me.welvelor.hummingbird.hekrWeb;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Hears how a page in a HekrWebView loads.
 */
public interface WebViewStateListener {

    void onProgressChanged(WebView view, int newProgress);

    void onStartLoading(WebView view, String url, Bitmap favicon);

    void onFinishLoaded(WebView view, String url);

    void onError(WebView view, int errorCode, String description, String failingUrl);
}
