package me.welvelor.sdk.inter;

/**
 * Changes of LAN control, called on the main thread.
 */
public interface HekrLANStatusListener {

    /** LAN control was switched on or off. */
    void onStatusChanged(boolean enable);

    /** The device came up or went away on the local network. */
    void onDeviceStatusChanged(String tid);

    /** The device refused the app, e.g. error 2000122 when it has as many users as it takes. */
    void onDeviceStatusError(String devTid, int error, String message);
}
