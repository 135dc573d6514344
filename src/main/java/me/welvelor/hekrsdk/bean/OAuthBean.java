package me.welvelor.hekrsdk.bean;

/**
 * A share that the owner (grantor) offers for a device: how long it lasts, in which mode, and
 * whether the grantee may also set the device's timers and rules.
 */
public class OAuthBean {

    private String grantor;
    private String devTid;
    private String ctrlKey;
    private int expire;
    private String mode;
    private String desc;
    private boolean enableScheduler;
    private boolean enableRule;

    public OAuthBean(String grantor, String devTid, String ctrlKey, int expire, String mode, String desc) {
        this.grantor = grantor;
        this.devTid = devTid;
        this.ctrlKey = ctrlKey;
        this.expire = expire;
        this.mode = mode;
        this.desc = desc;
    }

    public OAuthBean(String grantor, String devTid, String ctrlKey, int expire, String mode, String desc,
                     boolean enableScheduler, boolean enableRule) {
        this(grantor, devTid, ctrlKey, expire, mode, desc);
        this.enableScheduler = enableScheduler;
        this.enableRule = enableRule;
    }

    public String getGrantor() {
        return grantor;
    }

    public String getDevTid() {
        return devTid;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public int getExpire() {
        return expire;
    }

    public String getMode() {
        return mode;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isEnableScheduler() {
        return enableScheduler;
    }

    public boolean isEnableRule() {
        return enableRule;
    }
}
