package me.welvelor.hekrsdk.event;

/**
 * A screen that stops asks for the message filters it set to be cleared; the code names which.
 */
public class ClearFilterEvent {

    private final int code;
    private final Object owner;

    public ClearFilterEvent(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }
}
