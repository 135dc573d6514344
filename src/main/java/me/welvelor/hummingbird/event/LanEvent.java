package me.welvelor.hummingbird.event;

/**
 * LAN control was switched on or off (posted sticky by UdpActivity).
 */
public class LanEvent {

    private final boolean enabled;

    public LanEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
