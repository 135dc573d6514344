/*
 * Carries what HekrWebClient needs to open one device page. Every field starts null and nothing
 * here checks it. load() appends devTid, ctrlKey, ppk, host and domain to h5Url as query
 * parameters, followed by each params entry. Bridge.send stamps devTid, ctrlKey and a non-empty
 * subDevTid into each outgoing message.
 */
package me.welvelor.sdk.entity;

import java.util.List;
import java.util.Map;

import me.welvelor.sdk.DeviceType;

/**
 * What a device's page is given: the page, the device (a sub-device goes through its gateway's
 * devTid and ctrlKey), its JSON, the hub host and domain, extra parameters and a group's devices.
 */
public class HekrWebBean {

    private DeviceType type;
    private String h5Zip;
    /**
     * load() passes this to Uri.parse, so it must be set before loading. Any query it already has
     * is kept, with the extra parameters appended after it.
     */
    private String h5Url;
    private String ctrlKey;
    private String ppk;
    private String devTid;
    /**
     * Set only for a sub-device; a null or empty value adds no subDevTid to the page address or to
     * sent messages.
     */
    private String subDevTid;
    private String deviceInfo;
    private String host;
    private String domain;
    /**
     * Each entry is appended after the fixed parameters, so a key such as devTid appears twice in
     * the address.
     */
    private Map<String, String> params;
    private List<DeviceInfoInGroupBean> devicesInGroup;

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public String getH5Zip() {
        return h5Zip;
    }

    public void setH5Zip(String h5Zip) {
        this.h5Zip = h5Zip;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public void setCtrlKey(String ctrlKey) {
        this.ctrlKey = ctrlKey;
    }

    public String getPpk() {
        return ppk;
    }

    public void setPpk(String ppk) {
        this.ppk = ppk;
    }

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public String getSubDevTid() {
        return subDevTid;
    }

    public void setSubDevTid(String subDevTid) {
        this.subDevTid = subDevTid;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public List<DeviceInfoInGroupBean> getDevicesInGroup() {
        return devicesInGroup;
    }

    public void setDevicesInGroup(List<DeviceInfoInGroupBean> devicesInGroup) {
        this.devicesInGroup = devicesInGroup;
    }
}
