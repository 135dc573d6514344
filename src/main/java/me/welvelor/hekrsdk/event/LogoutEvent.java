package me.welvelor.hekrsdk.event;

/**
 * Posted when the user has logged out.
 */
public class LogoutEvent {

    private final boolean logout;

    public LogoutEvent(boolean logout) {
        this.logout = logout;
    }

    public boolean isLogout() {
        return logout;
    }
}
