package me.welvelor.sdk.web;

/**
 * How a device's page reaches the device: on the local network, or through the cloud.
 */
public enum WebControlType {
    TYPE_LAN, TYPE_CLOUD
}
