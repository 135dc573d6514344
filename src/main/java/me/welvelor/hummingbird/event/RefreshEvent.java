package me.welvelor.hummingbird.event;

/**
 * Asks screens to reload: tag 1 for the devices, 2 for the user's profile.
 */
public class RefreshEvent {

    private final int refreshTag;

    public RefreshEvent(int refreshTag) {
        this.refreshTag = refreshTag;
    }

    public int getRefreshTag() {
        return refreshTag;
    }
}
