/*
 * Carries values only: nothing here compares latestBinVer with a device's binVersion.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The latest firmware for a device.
 */
public class FirmwareBean implements Serializable {

    private String latestBinType;
    /**
     * The version is a string, so ordering versions by compareTo would be textual; for example,
     * "10" sorts before "9".
     */
    private String latestBinVer;
    private String binUrl;
    private String md5;
    /**
     * 0 when the key is missing, so it can't tell a missing size from an empty file.
     */
    private long size;

    public String getLatestBinType() {
        return latestBinType;
    }

    public void setLatestBinType(String latestBinType) {
        this.latestBinType = latestBinType;
    }

    public String getLatestBinVer() {
        return latestBinVer;
    }

    public void setLatestBinVer(String latestBinVer) {
        this.latestBinVer = latestBinVer;
    }

    public String getBinUrl() {
        return binUrl;
    }

    public void setBinUrl(String binUrl) {
        this.binUrl = binUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
