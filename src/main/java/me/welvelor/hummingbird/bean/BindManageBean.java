package me.welvelor.hummingbird.bean;

/**
 * A row of the bindings screen: the provider (logo id 0 QQ, 1 WeChat, 2 Weibo, 3 Twitter,
 * 4 Facebook, 5 Google) and whether the user's account is bound to it.
 */
public class BindManageBean {

    private final int logoId;
    private boolean bind;

    public BindManageBean(int logoId, boolean bind) {
        this.logoId = logoId;
        this.bind = bind;
    }

    public int getLogoId() {
        return logoId;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}
