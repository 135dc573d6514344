package me.welvelor.hekrsdk.bean;

/**
 * The push channels' ids of this install, once they are known: GeTui's client id and Xiaomi's
 * registration id.
 */
public class Global {

    public static String clientId;
    public static String mRegId;
}
