package me.welvelor.hekrsdk.bean;

/**
 * How a TCP probe of one host and port went.
 */
public class TelnetResultBean {

    private final String host;
    private final int port;
    private final boolean success;
    private final String message;

    public TelnetResultBean(String host, int port, boolean success, String message) {
        this.host = host;
        this.port = port;
        this.success = success;
        this.message = message;
    }
}
