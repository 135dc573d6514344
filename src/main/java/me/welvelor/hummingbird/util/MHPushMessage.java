package me.welvelor.hummingbird.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.activity.SettingActivity;
import me.welvelor.hummingbird.event.DeviceAlertEvent;
import me.welvelor.hummingbird.event.PushEvent;

/**
 * What a push turns into: GeTui's message data ("data", channelType 0) or a clicked Xiaomi
 * notification's extras ("miMessageClick", channelType 1), each a JSON object. A device's alarm
 * (it names a devTid; title, content) becomes a DeviceAlertEvent; an app message (its id) becomes
 * a PushEvent, or, clicked in a notification, opens the message record (settings with
 * "messageRecordPush").
 */
public class MHPushMessage {

    private static final String TAG = "MHPushMessage";

    public static void onMessageClick(Context context, Intent intent) {
        boolean clicked = intent.getIntExtra("channelType", ConstantsUtil.PushCodeUtil.GEITUI_PUSH_CHANNEL)
                == ConstantsUtil.PushCodeUtil.MI_PUSH_CHANNEL;
        String message = intent.getStringExtra(clicked ? "miMessageClick" : "data");
        try {
            JSONObject push = new JSONObject(message);
            String devTid = push.optString("devTid");
            if (!TextUtils.isEmpty(devTid)) {
                DeviceBean device = new DeviceBean();
                device.setDevTid(devTid);
                DeviceAlertEvent alert = new DeviceAlertEvent(push.optString("title"), push.optString("content"),
                        device, message, true);
                // A clicked alarm stays for the home that the click opens.
                if (clicked) {
                    EventBus.getDefault().postSticky(alert);
                } else {
                    EventBus.getDefault().post(alert);
                }
            } else if (clicked) {
                // The settings screen opens the message record over itself.
                context.startActivity(new Intent(context, SettingActivity.class)
                        .putExtra("messageRecordPush", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                EventBus.getDefault().post(new PushEvent(true, push.optInt("id", -1)));
            }
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Not a push message: " + message);
        }
    }
}
