package me.welvelor.hekrsdk.event;

/**
 * The result of pinging one host: the ping's output when it answered, else the host; and the
 * host pinged, where the poster names it.
 */
public class PingMessageEvent {

    private final String str;
    private final boolean pingResult;
    private final String host;

    public PingMessageEvent(String str, boolean pingResult) {
        this(str, pingResult, null);
    }

    public PingMessageEvent(String str, boolean pingResult, String host) {
        this.str = str;
        this.pingResult = pingResult;
        this.host = host;
    }

    public String getStr() {
        return str;
    }

    public boolean getPingResult() {
        return pingResult;
    }

    public String getHost() {
        return host;
    }
}
