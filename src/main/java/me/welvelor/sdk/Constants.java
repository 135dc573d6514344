package me.welvelor.sdk;

/**
 * The SDK's hosts and ports. HekrSDK keeps UrlUtil in step with the site the app picked.
 */
public class Constants {

    /** The port of the app channel on a cloud hub host. */
    public static final int APP_CHANNEL_PORT = 86;
    /** UDP ports on the local network: the devices listen on the first, the app on the second. */
    public static final int LAN_DEVICE_PORT = 10000;
    public static final int LAN_APP_PORT = 10001;
    /**
     * Where a datagram to every device on the local network goes: the broadcast address, unless
     * -Dhekr.lan.host points it elsewhere (runs and tests here set it to 127.0.0.1).
     */
    public static final String LAN_HOST = System.getProperty("hekr.lan.host", "255.255.255.255");
    /** How long a message sent to a device waits for its answer. */
    public static final long MESSAGE_TIMEOUT_MS = 10000;

    public static class UrlUtil {
        public static String BASE_USER_URL = "https://user-openapi.welvelor.me/";
        /** The hub that the app channel opens to when no device names its own. */
        public static String CONNECT_HOST = "hub.welvelor.me";
    }
}
