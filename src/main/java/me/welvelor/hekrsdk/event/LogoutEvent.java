package me.welvelor.hekrsdk.event;

/**
 * Posted over EventBus once the user has logged out.
 */
public class LogoutEvent {

    private final boolean logout;

    public LogoutEvent(boolean logout) {
        this.logout = logout;
    }
}
