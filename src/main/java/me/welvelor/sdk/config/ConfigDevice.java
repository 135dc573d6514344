package me.welvelor.sdk.config;

import org.json.JSONObject;

/**
 * A device in configuration: the step it reported last (with its error code, 0 for none), and
 * the cloud's bind result once the device joined it under the pin code.
 */
public class ConfigDevice {

    /** The bind result before the cloud has one. */
    public static final int BIND_PENDING = -1;

    private final String devTid;
    private int step = 0;
    private int errorCode = 0;
    private String ip;
    private JSONObject configInfo;
    private int bindResultCode = BIND_PENDING;
    private JSONObject bindInfo;

    public ConfigDevice(String devTid) {
        this.devTid = devTid;
    }

    /** Steps only move on: an older or repeated step is no news. */
    public boolean shouldUpdate(int step) {
        return step > this.step;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setConfigInfo(JSONObject configInfo) {
        this.configInfo = configInfo;
    }

    public void next(int step) {
        this.step = step;
        errorCode = 0;
    }

    public void error(int step, int code) {
        this.step = step;
        errorCode = code;
    }

    /** The cloud bound the device to the user; the JSON is the cloud's entry (name, logo, ...). */
    public void bindComplete(JSONObject json) {
        bindInfo = json;
        bindResultCode = 0;
    }

    public void bindError(JSONObject json, int code) {
        bindInfo = json;
        bindResultCode = code;
    }

    public String getDevTid() {
        return devTid;
    }

    public int getStep() {
        return step;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getBindResultCode() {
        return bindResultCode;
    }

    public JSONObject getBindInfo() {
        return bindInfo;
    }

    @Override
    public String toString() {
        return "ConfigDevice{devTid=" + devTid + ", step=" + step + ", errorCode=" + errorCode + ", ip=" + ip
                + ", configInfo=" + configInfo + ", bindResultCode=" + bindResultCode + ", bindInfo=" + bindInfo + "}";
    }
}
