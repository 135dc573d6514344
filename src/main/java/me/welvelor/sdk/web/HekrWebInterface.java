package me.welvelor.sdk.web;

import android.content.Context;

/**
 * The screen that hosts a device's page.
 */
public interface HekrWebInterface {

    Context getContext();

    /** The page closed itself. */
    void onFinish();

    /** The page goes to a URL that a native screen shows; true when the host took it. */
    boolean skipToCtrl(String url);
}
