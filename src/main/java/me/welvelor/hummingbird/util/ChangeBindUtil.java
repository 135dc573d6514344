package me.welvelor.hummingbird.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.inter.HekrMsgCallback;

/**
 * Moves a device to another Wi-Fi: the message "changeWifi" goes through the device's hub to the
 * device, which answers once it is back online on the new network. onFail gets the answer's code:
 * 1400042 a change is under way, 4 no such network, 5 a wrong password; else the cloud's or the
 * channel's code (ConstantsUtil.ErrorCode.NETWORK_TIME_OUT when no answer came).
 */
public class ChangeBindUtil {

    private boolean stopped;

    public ChangeBindUtil(Context context) {
    }

    public void add(String ctrlKey, String ssid, String psw, String connectHost, final ChangeWifiCallback callback) {
        stopped = false;
        JSONObject message;
        try {
            message = new JSONObject().put("action", "changeWifi")
                    .put("params", new JSONObject().put("ctrlKey", ctrlKey).put("ssid", ssid).put("password", psw));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Hekr.getHekrClient().sendMessage(message, new HekrMsgCallback() {
            @Override
            public void onReceived(String msg) {
                if (stopped) {
                    return;
                }
                int code = 0;
                try {
                    code = new JSONObject(msg).optInt("code");
                } catch (JSONException e) {
                    // not an answer: code 0
                }
                if (code == 200) {
                    callback.onSuccess(msg);
                } else {
                    callback.onFail(msg, code);
                }
            }

            @Override
            public void onTimeout() {
                if (!stopped) {
                    callback.onFail("timeout", ConstantsUtil.ErrorCode.NETWORK_TIME_OUT);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                if (!stopped) {
                    callback.onFail(error, errorCode);
                }
            }
        }, connectHost);
    }

    /** The callback of a change under way gets nothing more. */
    public void stop() {
        stopped = true;
    }

    public interface ChangeWifiCallback {
        void onSuccess(String msg);

        void onFail(String msg, int code);
    }
}
