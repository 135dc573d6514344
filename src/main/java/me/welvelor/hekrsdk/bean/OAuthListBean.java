/*
 * Describes one existing share of a device as a serializable bean with a setter for each field. It
 * names the grantor and grantee by id and by display name, and holds the device's devTid and
 * ctrlKey, the share's mode and description, and its create and expire times. OAuthBean, by
 * contrast, builds a share offer through its constructors; this bean is filled one field at a
 * time.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * One share of a device: who granted it to whom.
 */
public class OAuthListBean implements Serializable {

    /**
     * grantor and grantee hold ids, while grantorName and granteeName hold the matching names for
     * display.
     */
    private String grantor;
    private String grantorName;
    private String grantee;
    private String granteeName;
    private String devTid;
    /**
     * Kept beside devTid as given. The bean does not check that the two belong together.
     */
    private String ctrlKey;
    private String mode;
    private String desc;
    /**
     * Both times are longs that stay 0 when never set, so an unfilled expireTime cannot be told
     * apart from a zero one.
     */
    private long createTime;
    private long expireTime;

    public String getGrantor() {
        return grantor;
    }

    public void setGrantor(String grantor) {
        this.grantor = grantor;
    }

    public String getGrantorName() {
        return grantorName;
    }

    public void setGrantorName(String grantorName) {
        this.grantorName = grantorName;
    }

    public String getGrantee() {
        return grantee;
    }

    public void setGrantee(String grantee) {
        this.grantee = grantee;
    }

    public String getGranteeName() {
        return granteeName;
    }

    public void setGranteeName(String granteeName) {
        this.granteeName = granteeName;
    }

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public void setCtrlKey(String ctrlKey) {
        this.ctrlKey = ctrlKey;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
