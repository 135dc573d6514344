package me.welvelor.hekrweb;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that shows a device's page.
 */
public class HekrWebView extends WebView {

    public HekrWebView(Context context) {
        super(context);
    }
}
