package me.welvelor.hekrsdk.util;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The one HTTP client that the SDK's cloud calls go through, so that a screen can cancel its
 * requests on it (by its context, or all of them).
 */
public class BaseHttpUtil {

    private static AsyncHttpClient client;

    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(10 * 1000);
            client.setMaxRetriesAndTimeout(1, 1000);
        }
        return client;
    }
}
