/*
 * Tests each incoming message string, parsed as a JSON object, against one fixed pattern. The test
 * is ProtocolFilterUtil.dictMatch, so keys the pattern lacks are ignored.
 */
package me.welvelor.sdk.dispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import me.welvelor.sdk.utils.ProtocolFilterUtil;

/**
 * Takes the JSON messages that hold the pattern (see ProtocolFilterUtil.dictMatch).
 */
public class MessageFilter implements IMessageFilter {

    private final JSONObject pattern;

    public MessageFilter(JSONObject pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean doFilter(String msg) {
        try {
            return ProtocolFilterUtil.dictMatch(pattern, new JSONObject(msg));
        } catch (JSONException e) {
            // A message that is not a JSON object is declined, not thrown.
            return false;
        }
    }
}
