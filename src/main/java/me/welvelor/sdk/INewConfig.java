package me.welvelor.sdk;

import android.content.Context;

import java.util.List;
import java.util.Map;

import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.inter.HekrConfigCallback;
import me.welvelor.sdk.inter.HekrConfigRawCallback;

/**
 * A Wi-Fi configuration engine. The params hold "ssid", "password" and "pinCode" (the cloud's pin
 * code, under which the configured devices report).
 */
public interface INewConfig {

    /** Smart config: the phone sends the Wi-Fi's name and password to devices waiting for them. */
    void startConfig(Context context, Map params, HekrConfigCallback callback);

    /** Soft-AP config, the phone being on the device's own access point; the token asks the cloud. */
    void startSoftAPConfig(Context context, Map params, String token, HekrConfigCallback callback);

    void startSoftAPConfig(Context context, Map params, HekrConfigCallback callback);

    void stopConfig();

    /** Stops sending at once, and asking the cloud after the delay; then onResult and onStop. */
    void stopConfigSafely(long delayMs);

    List<ConfigDevice> getConfigDevices();

    void setRawListener(HekrConfigRawCallback callback);

    void removeRawListener();
}
