package me.welvelor.sdk.inter;

import org.json.JSONObject;

/**
 * Each devConfig message of a device in configuration, as it came.
 */
public interface HekrConfigRawCallback {

    void onUpdate(JSONObject json);
}
