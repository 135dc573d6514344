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
 * The phone's Wi-Fi: its network's name and band, and whether the app may read the name.
 */
public class NetworkUtil {

    /** checkLocationPermission: the app has no location permission. */
    public static final int NO_LOCATION_PERMISSION = 10001;
    /** checkLocationPermission: the phone's location is off. */
    public static final int LOCATION_OFF = 10002;

    /**
     * The name of the Wi-Fi that the phone is on, without the quotes the platform puts around it;
     * "<unknown ssid>" or empty when it can't be read.
     */
    public static String getCurrentSSID(Context context) {
        WifiInfo info = connectionInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid == null ? "" : ssid;
    }

    /** Whether the name is a network's, not what the platform gives when it hides the name. */
    public static boolean isValidSSID(String ssid) {
        return !TextUtils.isEmpty(ssid) && !"<unknown ssid>".equals(ssid) && !"0x".equals(ssid);
    }

    /** Whether the phone's Wi-Fi is on the 5 GHz band, which devices can't join. */
    public static boolean isWifi5G(Context context) {
        WifiInfo info = connectionInfo(context);
        int frequency = info == null ? 0 : info.getFrequency();
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * Why the Wi-Fi's name can't be read, where the platform hides it without location:
     * {@link #NO_LOCATION_PERMISSION}, {@link #LOCATION_OFF}, or 0 when neither is the cause.
     */
    public static int checkLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return 0;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return NO_LOCATION_PERMISSION;
        }
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LOCATION_OFF;
        }
        return 0;
    }

    private static WifiInfo connectionInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null ? null : manager.getConnectionInfo();
    }
}
