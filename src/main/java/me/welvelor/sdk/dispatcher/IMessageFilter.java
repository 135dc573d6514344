package me.welvelor.sdk.dispatcher;

/**
 * Picks the messages from devices and the cloud that a receiver wants.
 */
public interface IMessageFilter {

    boolean doFilter(String msg);
}
