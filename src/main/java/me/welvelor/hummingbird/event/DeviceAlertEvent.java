package me.welvelor.hummingbird.event;

import java.io.Serializable;

import me.welvelor.hekrsdk.bean.DeviceBean;

/**
 * A device's alarm that came by push: its title and message, the device (by devTid), and the
 * push's JSON, which the device's page is given.
 */
public class DeviceAlertEvent implements Serializable {

    private final String title;
    private final String message;
    private final DeviceBean deviceBean;
    private final String pushJsonMessage;
    private final boolean pushFlag;

    public DeviceAlertEvent(String title, String message, DeviceBean deviceBean, String pushJsonMessage, boolean pushFlag) {
        this.title = title;
        this.message = message;
        this.deviceBean = deviceBean;
        this.pushJsonMessage = pushJsonMessage;
        this.pushFlag = pushFlag;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public String getPushJsonMessage() {
        return pushJsonMessage;
    }

    /** Whether it came by push (and is to be shown). */
    public boolean isPushFlag() {
        return pushFlag;
    }
}
