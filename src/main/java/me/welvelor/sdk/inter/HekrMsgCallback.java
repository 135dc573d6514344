package me.welvelor.sdk.inter;

/**
 * The answer to a message sent to a device, or a message that a receiver's filter took; called on
 * the main thread.
 */
public interface HekrMsgCallback {

    void onReceived(String msg);

    void onTimeout();

    void onError(int errorCode, String message);
}
