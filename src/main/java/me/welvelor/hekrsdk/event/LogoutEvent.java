package me.welvelor.hekrsdk.event;

/**
 * Posted when the user has logged out (true) or the logout failed (false).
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
