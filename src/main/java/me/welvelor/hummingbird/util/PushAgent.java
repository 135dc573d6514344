package me.welvelor.hummingbird.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.xiaomi.mipush.sdk.MiPushClient;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.broadcast.GeTuiIntentService;
import me.welvelor.hummingbird.broadcast.MiPushReceiver;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;

/**
 * The app's push: GeTui on every phone, Xiaomi's push as well on MIUI. Tells the cloud the push
 * client id of the logged-in user, and binds the user's id as the push alias.
 */
public class PushAgent {

    private static final String TAG = "PushAgent";
    /** The user whose push client id the cloud was told. */
    private static final String PUSH_TAG_UID = "push_tag_uid";

    private static BroadcastReceiver pushReceiver;
    private static boolean pushAliasBound;

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        PushManager.getInstance().initialize(app);
        PushManager.getInstance().registerPushIntentService(app, GeTuiIntentService.class);
        // From API 26 on, GeTuiIntentService hands each push on as this local broadcast.
        if (pushReceiver == null) {
            pushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    MHPushMessage.onMessageClick(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(app).registerReceiver(pushReceiver,
                    new IntentFilter(app.getPackageName() + "." + ConstantsUtil.ActionStrUtil.ACTION_PUSH_DATA_RECEIVE));
        }
        if (useMiPush(app)) {
            MiPushClient.registerPush(app, ConfigurationUtil.getXiaomiPushAppId(app), ConfigurationUtil.getXiaomiPushAppKey(app));
        }
    }

    /**
     * The client id of the push channel, or null before it is started.
     */
    public static String getToken(Context context) {
        String token = PushManager.getInstance().getClientid(context);
        Log.i(TAG, "Push client id: " + token);
        return token;
    }

    /**
     * Tags this install on GeTui; returns GeTui's code (0 for success).
     */
    public static int setTag(Context context, String tag) {
        Tag pushTag = new Tag();
        pushTag.setName(tag);
        return PushManager.getInstance().setTag(context, new Tag[]{pushTag}, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Whether the cloud has this install's push client id for the logged-in user.
     */
    public static boolean isPushTag() {
        String uid = Hekr.getHekrUser().getUserId();
        return !TextUtils.isEmpty(uid) && uid.equals(SpCache.getString(PUSH_TAG_UID, ""));
    }

    /**
     * Tells the cloud this install's push client id, under the caller's request tag.
     */
    public static void pushTagToServer(Context context, String tag) {
        String clientId = PushManager.getInstance().getClientid(context);
        if (TextUtils.isEmpty(clientId)) {
            Log.i(TAG, "No push client id yet");
            return;
        }
        final String uid = Hekr.getHekrUser().getUserId();
        HekrUserAction.getInstance(context).pushTagBind(context, tag, clientId,
                ConstantsUtil.PushCodeUtil.GEITUI_PUSH_CHANNEL, new HekrUser.PushTagBindListener() {
                    @Override
                    public void pushTagBindSuccess() {
                        SpCache.putString(PUSH_TAG_UID, uid);
                    }

                    @Override
                    public void pushTagBindFail(int errorCode) {
                        Log.e(TAG, "Push client id not bound: " + errorCode);
                    }
                });
    }

    public static boolean getBindPushAliasResult() {
        return pushAliasBound;
    }

    /**
     * Binds the user's id as the push alias, on GeTui and (on MIUI) on Xiaomi's push, whose
     * result comes to MiPushReceiver.
     */
    public static void bindXiaoMiAndGeiTuiAlias(Context context, String tag) {
        String uid = Hekr.getHekrUser().getUserId();
        pushAliasBound = PushManager.getInstance().bindAlias(context, uid);
        if (useMiPush(context)) {
            MiPushClient.setUserAccount(context, uid, null);
        }
    }

    public static void setMiPushAlias(boolean bound) {
        pushAliasBound = bound;
    }

    public static void getHuaWeiPushStatus() {
        Log.i(TAG, "Huawei push is " + (ConfigurationUtil.configHuaweiPush(HekrSDK.getContext()) ? "" : "not ") + "set up");
    }

    public static void clearAllNotify(Context context) {
        GeTuiIntentService.clearAllNotify(context);
        if (useMiPush(context)) {
            MiPushReceiver.clearAllNotify(context);
        }
    }

    private static boolean useMiPush(Context context) {
        return RomUtil.isMiui() && ConfigurationUtil.configXiaomiPush(context);
    }
}
