package me.welvelor.sdk.utils;

import org.json.JSONObject;

import java.util.Iterator;

public class ProtocolFilterUtil {

    /**
     * Whether the message holds the pattern: each key of the pattern is in the message with an
     * equal value, an object value holding the pattern's object in the same way.
     */
    public static boolean dictMatch(JSONObject pattern, JSONObject msg) {
        Iterator<String> keys = pattern.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object expected = pattern.opt(key);
            Object actual = msg.opt(key);
            if (actual == null) {
                return false;
            }
            if (expected instanceof JSONObject) {
                if (!(actual instanceof JSONObject) || !dictMatch((JSONObject) expected, (JSONObject) actual)) {
                    return false;
                }
            } else if (!String.valueOf(expected).equals(String.valueOf(actual))) {
                return false;
            }
        }
        return true;
    }
}
