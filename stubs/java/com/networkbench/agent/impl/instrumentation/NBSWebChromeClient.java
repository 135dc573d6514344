/*
 * Stand-in for the NetworkBench (Tingyun) monitor (a monitoring service is not rebuilt here): a
 * page's JavaScript is not measured, and nothing is reported.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;

public class NBSWebChromeClient {

    public static void initJSMonitor(WebView webView, int progress) {
    }
}
