package me.welvelor.hekrsdk.action;

import android.content.Context;

/**
 * The app's calls to the cloud's account and data APIs.
 */
public class HekrUserAction {

    private static HekrUserAction instance;

    private HekrUserAction(Context context) {
    }

    public static synchronized HekrUserAction getInstance(Context context) {
        if (instance == null) {
            instance = new HekrUserAction(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Cancels the requests that were made under the tag; their listeners get no callback.
     */
    public void cancelRequestByTag(String tag) {
    }
}
