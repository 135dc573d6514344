package me.welvelor.hekrsdk.bean;

/**
 * A device to bind to the user: its id and bind key, the name to give it, and where the bind
 * comes from (e.g. "quickConfig").
 */
public class BindDeviceBean {

    private String devTid;
    private String bindKey;
    private String deviceName;
    private String source;

    public BindDeviceBean(String devTid, String bindKey, String deviceName, String source) {
        this.devTid = devTid;
        this.bindKey = bindKey;
        this.deviceName = deviceName;
        this.source = source;
    }

    public String getDevTid() {
        return devTid;
    }

    public String getBindKey() {
        return bindKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSource() {
        return source;
    }
}
