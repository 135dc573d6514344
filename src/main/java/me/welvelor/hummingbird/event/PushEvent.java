package me.welvelor.hummingbird.event;

/**
 * A message of the app's (not a device's) that came by push: its id in the cloud's messages.
 */
public class PushEvent {

    private final boolean push;
    private final int id;

    public PushEvent(boolean push, int id) {
        this.push = push;
        this.id = id;
    }

    public boolean isPush() {
        return push;
    }

    public int getId() {
        return id;
    }
}
