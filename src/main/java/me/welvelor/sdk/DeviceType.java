package me.welvelor.sdk;

/**
 * How a device's page reaches it: on its own, as a gateway, or as a gateway's sub-device.
 */
public enum DeviceType {
    DEVICE_INDEPENDENT, DEVICE_GATE, DEVICE_SUB
}
