package me.welvelor.hekrsdk.bean;

/**
 * A host and port for a batch TCP probe.
 */
public class TelnetHost {

    private String host;
    private Integer port;

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }
}
