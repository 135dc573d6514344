package me.welvelor.sdk.inter;

import java.util.List;

import me.welvelor.sdk.config.ConfigDevice;

/**
 * A configuration's progress, on the main thread.
 */
public interface HekrConfigCallback {

    void onStart();

    /** The configuration can't start (no SSID or pin code). */
    void onError();

    /** A device reported for the first time. */
    void onAdd(ConfigDevice device);

    /** A device that had reported moved on. */
    void onUpdate(ConfigDevice device);

    void onResult(List<ConfigDevice> devices);

    void onStop();
}
