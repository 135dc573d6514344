package me.welvelor.hekrsdk.event;

/**
 * The result of pinging one host: the ping's output when it answered, else the host.
 */
public class PingMessageEvent {

    private final String str;
    private final boolean pingResult;

    public PingMessageEvent(String str, boolean pingResult) {
        this.str = str;
        this.pingResult = pingResult;
    }

    public String getStr() {
        return str;
    }

    public boolean getPingResult() {
        return pingResult;
    }
}
