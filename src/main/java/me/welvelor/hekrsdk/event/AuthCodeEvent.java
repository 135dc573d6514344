package me.welvelor.hekrsdk.event;

/**
 * A sign-in provider's answer to the app: type 1 is WeChat's authorization code, empty when the
 * user didn't agree.
 */
public class AuthCodeEvent {

    private final int type;
    private final String code;

    public AuthCodeEvent(int type, String code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
