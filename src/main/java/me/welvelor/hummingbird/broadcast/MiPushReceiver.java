/*
 * Receives callbacks from the Xiaomi push SDK and passes them on to the app. Tapping a
 * notification opens ScrollingActivity. When the message has extras, they are also sent as JSON to
 * MHPushMessage.onMessageClick. Command results update state. A successful "register" stores the
 * registration id in Global.mRegId and in SharedPreferences through SpCache. The "set-account" and
 * "unset-account" results set PushAgent's alias flag. The static helpers clear shown notifications
 * and pause or resume push through MiPushClient.
 */
package me.welvelor.hummingbird.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import me.welvelor.hekrsdk.bean.Global;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.util.MHPushMessage;
import me.welvelor.hummingbird.util.PushAgent;

import org.json.JSONObject;

public class MiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushReceiver";

    /**
     * Last registration id from a successful register result. It lives only as long as this
     * receiver instance, so Global.mRegId and the SpCache entry are what keep the id.
     */
    private String mRegId;

    /**
     * Last account from a successful set-account or unset-account result. A failed command does
     * not change it, so a failure message prints the earlier value, or null if none was set.
     */
    private String mAccount;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.i(TAG, "onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.i(TAG, "onNotificationMessageClicked is called. " + message.toString());
        Intent intent = new Intent(context, ScrollingActivity.class);
        // NEW_TASK is needed because the receiver's context is not an Activity. The app page opens
        // on every click, whether or not extras exist.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Intent intentMiMessage = new Intent();
        // The click is forwarded only when the message carries extras. channelType
        // MI_PUSH_CHANNEL is the value this receiver always reports.
        if (message.getExtra() != null) {
            // The JSONObject map constructor turns the extras map into one JSON string, for
            // example {"k":"v"}. It is passed under the key miMessageClick.
            intentMiMessage.putExtra("miMessageClick", new JSONObject(message.getExtra()).toString());
            intentMiMessage.putExtra("channelType", ConstantsUtil.PushCodeUtil.MI_PUSH_CHANNEL);

            MHPushMessage.onMessageClick(context, intentMiMessage);
        } else {
            me.welvelor.hekrsdk.util.Log.e(TAG, "onNotificationMessageClicked message.getExtra() == null");
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageArrived is called." + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Only the first command argument is used. It is null when the argument list is missing or
        // empty. For register, argument 0 is the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 means success. Any other code leaves mRegId as it was and only logs.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                String miPushToken = mRegId;
                // An empty or null id is not stored, so any id already in Global and the cache
                // stays in place.
                if (!TextUtils.isEmpty(miPushToken)) {
                    Global.mRegId = miPushToken;
                    SpCache.init(context);
                    SpCache.putString("mRegId", miPushToken);
                    me.welvelor.hekrsdk.util.Log.i(TAG, "xiaomi push Put mRegId to global variables and SP:" + miPushToken);
                } else {
                    me.welvelor.hekrsdk.util.Log.i(TAG, "xiaomi push Put mRegId to global variables and SP: miPushToken is null");
                }
            } else {
                me.welvelor.hekrsdk.util.Log.i(TAG, "mRegId register fail");
            }
        } else if ("set-account".equals(command)) {
            String result;
            // The alias flag becomes true only after a successful bind. A failed bind sets it to
            // false.
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                result = TextUtils.concat("xiaomi bind userAccount success:", mAccount).toString();
                PushAgent.setMiPushAlias(true);
            } else {
                PushAgent.setMiPushAlias(false);
                result = TextUtils.concat("xiaomi bind userAccount fail:", mAccount).toString();
            }
            me.welvelor.hekrsdk.util.Log.i("PushAgent", result);
        } else if ("unset-account".equals(command)) {
            String result;
            // A successful unbind clears the alias flag. A failed unbind leaves the flag
            // unchanged.
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                PushAgent.setMiPushAlias(false);
                result = TextUtils.concat("xiaomi unbind userAccount success:", mAccount).toString();
            } else {
                result = TextUtils.concat("xiaomi unbind userAccount fail:", mAccount).toString();
            }
            me.welvelor.hekrsdk.util.Log.i("PushAgent", result);
        }
        else {
            message.getReason();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // This only updates the instance field. Writing the id to Global and SpCache happens in
        // onCommandResult.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

    public static void clearAllNotify(Context context) {
        MiPushClient.clearNotification(context);
    }

    /**
     * Turns push delivery on or off for the whole app: true resumes, false pauses.
     */
    public static void MiNotifyControl(Context context, boolean on) {
        if (on) {
            MiPushClient.resumePush(context, null);
        } else {
            MiPushClient.pausePush(context, null);
        }
    }
}
