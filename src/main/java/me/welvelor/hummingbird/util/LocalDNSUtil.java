/*
 * Reads the DNS servers of the active network from its link properties and reports them
 * synchronously on the caller's thread: success with the joined list, or failure with an empty
 * string.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Build;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The DNS servers of the phone's network now, joined by ";".
 */
public class LocalDNSUtil {

    public interface DNSListener {
        void onGetDNSSuccess(String dns);

        void onGetDNSFail(String dns);
    }

    private final Context context;

    public LocalDNSUtil(Context context) {
        // Keeps only the application context, so an activity passed in is not held by this object.
        this.context = context.getApplicationContext();
    }

    public void getLocalDNS(DNSListener listener) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23, so on older systems the list stays empty and the listener
        // always gets the failure.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinkProperties properties = manager.getLinkProperties(manager.getActiveNetwork());
            if (properties != null) {
                for (InetAddress address : properties.getDnsServers()) {
                    servers.add(address.getHostAddress());
                }
            }
        }
        if (servers.isEmpty()) {
            listener.onGetDNSFail("");
        } else {
            // Two servers a and b give "a;b", with no separator at the end.
            listener.onGetDNSSuccess(TextUtils.join(";", servers));
        }
    }
}
