package me.welvelor.hummingbird.util;

import me.welvelor.hekrsdk.bean.DeviceBean;

/**
 * The data center of a device or group, as the SDK's device client takes it.
 */
public class DCUtil {

    /**
     * The host (or host:port) of the hub that the device is connected to; null without dc info.
     */
    public static String getHost(DeviceBean.DcInfo dcInfo) {
        return dcInfo == null ? null : dcInfo.getConnectHost();
    }
}
