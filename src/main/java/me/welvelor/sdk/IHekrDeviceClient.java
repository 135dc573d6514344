package me.welvelor.sdk;

import org.json.JSONObject;

import java.util.Collection;

import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.inter.HekrMsgCallback;

/**
 * Sends messages to devices and hands on the messages that come from them: through the cloud
 * (Hekr.getHekrClient()) or to one device on the local network (IHekrLANControl.getDeviceClient).
 * Callbacks run on the main thread.
 */
public interface IHekrDeviceClient {

    /**
     * Sends the message through the host (a cloud hub; a device on the local network is reached
     * at its own address); the callback gets the answer, onTimeout, or onError.
     */
    void sendMessage(JSONObject message, HekrMsgCallback callback, String host);

    /**
     * Every message that the filter takes reaches the callback until deceiveMessage(filter).
     */
    void receiveMessage(IMessageFilter filter, HekrMsgCallback callback);

    void deceiveMessage(IMessageFilter filter);

    Collection<CloudChannelStatus> getHostsStatus();

    boolean isOnline();
}
