package me.welvelor.hummingbird.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * The phone's Wi-Fi: the network it is on, its band, and whether the app may read its name
 * (from Android 8.1 on that takes the location permission and location turned on).
 */
public class NetworkUtil {

    /** The SSID that Android gives when the app may not read it. */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * The name of the Wi-Fi that the phone is on, without quotes; "" when none.
     */
    public static String getCurrentSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Whether the name is a network's real name, not empty or the placeholder that Android gives.
     */
    public static boolean isValidSSID(String ssid) {
        return !TextUtils.isEmpty(ssid) && !UNKNOWN_SSID.equals(ssid) && !"0x".equals(ssid);
    }

    /**
     * Whether the phone's Wi-Fi is on the 5 GHz band, which the devices can't join.
     */
    public static boolean isWifi5G(Context context) {
        WifiInfo info = wifiInfo(context);
        if (info == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        int frequency = info.getFrequency();
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * 10001 when the app lacks the location permission, 10002 when location is turned off, else 0.
     */
    public static int checkLocationPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return 10001;
        }
        LocationManager location = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (location != null && !location.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !location.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return 10002;
        }
        return 0;
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }
}
