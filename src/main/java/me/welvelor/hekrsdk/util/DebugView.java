package me.welvelor.hekrsdk.util;

import android.app.Application;

/**
 * The SDK's debug entry.
 */
public class DebugView {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
