package me.welvelor.sdk;

/**
 * A channel to a cloud host (or to a device on the local network) and whether it is open.
 */
public class CloudChannelStatus {

    public enum Type {
        CONNECTED, DISCONNECTED
    }

    private final String url;
    private final Type type;

    public CloudChannelStatus(String url, Type type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public Type getType() {
        return type;
    }
}
