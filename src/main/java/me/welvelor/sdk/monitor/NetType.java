package me.welvelor.sdk.monitor;

/**
 * The kind of network the phone is on.
 */
public enum NetType {
    WIFI, MOBILE, NONE
}
