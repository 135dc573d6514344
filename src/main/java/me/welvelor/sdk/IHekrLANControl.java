package me.welvelor.sdk;

import me.welvelor.sdk.inter.HekrLANStatusListener;

/**
 * Control of the devices on the local network, without the cloud.
 */
public interface IHekrLANControl {

    /** Switches LAN control on or off; the choice is kept. */
    void enableLANControl(boolean enable);

    boolean isLANControlEnabled();

    /** Listening for the devices' broadcast and multicast messages (as during configuration). */
    void enableLANBroadcast(boolean enable);

    void enableLANMulticast(boolean enable);

    /** The client of a device found on the local network, or null. */
    IHekrDeviceClient getDeviceClient(String devTid);

    void addLANStatusChangeListener(HekrLANStatusListener listener);

    void removeLANStatusChangeListener(HekrLANStatusListener listener);
}
