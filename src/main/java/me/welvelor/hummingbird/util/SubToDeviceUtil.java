package me.welvelor.hummingbird.util;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.GateWaySubDeviceBean;

/**
 * Shows a gateway's sub-device as a device of its own.
 */
public class SubToDeviceUtil {

    /**
     * A "SUB" device with the sub-device's name, logo, category and page, and the gateway's
     * ctrlKey, owner and data center, through which the sub-device is reached.
     */
    public static DeviceBean subToDeviceBean(DeviceBean gateway, GateWaySubDeviceBean sub) {
        DeviceBean device = new DeviceBean();
        device.setDevTid(sub.getDevTid());
        device.setDevType("SUB");
        device.setName(sub.getName());
        device.setLogo(sub.getLogo());
        device.setOnline(sub.isOnline());
        device.setCategoryName(sub.getCategoryName());
        device.setProductPublicKey(sub.getProductPublicKey());
        device.setAndroidH5Page(sub.getAndroidH5Page());
        device.setAndroidPageZipURL(sub.getAndroidPageZipURL());
        device.setCtrlKey(gateway.getCtrlKey());
        device.setOwnerUid(gateway.getOwnerUid());
        device.setDcInfo(gateway.getDcInfo());
        device.setGateWaySubDeviceBean(sub);
        return device;
    }
}
