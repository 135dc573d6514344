/*
 * Handles callbacks from the GeTui push SDK. Each pass-through message is acknowledged. A
 * non-empty payload is then forwarded as a synchronous local broadcast on Android 8.0 and later,
 * or handed straight to MHPushMessage.onMessageClick on older versions. A non-empty client id is
 * stored in Global and in the SpCache store and is used to set the product id as a push tag, and
 * the tag result code is logged. The online-state, command-result and service-pid callbacks do
 * nothing. Two static helpers cancel either one notification or all of the app's notifications.
 */
package me.welvelor.hummingbird.broadcast;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import me.welvelor.hekrsdk.bean.Global;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.util.MHPushMessage;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.sdk.HekrSDK;

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        // 透传消息的处理
        byte[] payload = msg.getPayload();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        // 上报回执, taskid 与 messageid 是必需的
        PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        if (payload == null) {
            Log.e("GTIntentService", "receiver payload = null");
        } else {

            // The bytes are decoded with the platform default charset.
            String data = new String(payload);
            Log.d("GTIntentService", "GeTuiIntentService payload is " + data);
            if (!TextUtils.isEmpty(data)) {
                // push message
                Intent intent = new Intent();
                intent.putExtra("data", data);
                // The channel type tells whoever handles the intent which push channel delivered
                // the data.
                intent.putExtra("channelType", ConstantsUtil.PushCodeUtil.GEITUI_PUSH_CHANNEL);

                // From 8.0 the action is the package name plus the push action, so only receivers
                // in this process that are registered for this package-specific action get it.
                // sendBroadcastSync delivers to them before returning.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // For example, package a.b gives the action "a.b.me.welvelor.push.action".
                    intent.setAction(TextUtils.concat(context.getPackageName(),".",ConstantsUtil.ActionStrUtil.ACTION_PUSH_DATA_RECEIVE).toString());
                    // 8.0 Use local broadcast
                    LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
                } else {
                    // Below 8.0 the intent carries no action and is passed directly to the
                    // handler, with no broadcast at all.
                    MHPushMessage.onMessageClick(context, intent);
                }
            } else {
                // Error
                Log.e("GTIntentService", "onReceiveMessageData data == null");
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            // The client id is kept in memory for this process and also persisted under
            // "clientid".
            Global.clientId = clientId;
            // SpCache is initialized again here so that putString works even in a process where
            // MyApplication.onCreate skipped its setup.
            SpCache.init(context);
            SpCache.putString("clientid", clientId);
            Log.i("GTIntentService", "Geitui put the clientId to the global variable and SP:" + clientId);


            // 使用 pid 作为推送标签
            int setTagResult = PushAgent.setTag(context, HekrSDK.getPid());
            // The return code of the tag call is only logged. A failure is not retried.
            showSetTagResult(setTagResult);
        } else {
            // Error
            Log.i("GTIntentService", "Geitui put the clientId to the global variable and SP: clientid is null");
        }

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    /**
     * 取消指定ID的通知
     */
    public static void clearNotify(Context context, int notifyID) {
        // getSystemService may return null, hence the check. Cancelling an id that has no
        // notification does nothing.
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notifyID);
        }
    }

    /**
     * This removes every notification this app has posted, not just push notifications.
     */
    public static void clearAllNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public void showSetTagResult(int code) {
        // Any code not listed, including gaps such as 20007, keeps "ERROR". The text is only
        // written to the log and is never shown to the user.
        String message = "ERROR";
        switch (code) {
            case 0:
                message = "Set tag success";
                break;
            case 20001:
                message = "Set tag fail, the max account of tag should not over 200";
                break;
            case 20002:
                message = "Set tag fail, the frequency is too fast, the interval should longer than 1s";
                break;
            case 20003:
                message = "Set tag fail, the tag is repeated";
                break;
            case 20004:
                message = "Set tag fail, service is not initialized";
                break;
            case 20005:
                message = "Set tag fail, unknown error";
                break;
            case 20006:
                message = "Set tag fail, tag is null";
                break;
            case 20008:
                message = "Have not login success";
                break;
            case 20009:
                message = "The application is in the blacklist, Please contract with the after-service for support!";
                break;
            case 20010:
                message = "Saved tags exceed limit";
                break;
            default:
                break;
        }
        Log.i("GTIntentService", "geitui " + message);
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }
}
