/*
 * Stand-in for Xiaomi's MiPush SDK (a push service is not rebuilt here). Registering and setting
 * the user's account succeed at once: their results go, as the real SDK's do, in a broadcast to
 * the app's PushMessageReceiver. It shows no notifications, so there are none to clear.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ACCOUNT = "set-account";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
        String regId = sp.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            sp.edit().putString("regId", regId).apply();
        }
        send(context, new MiPushCommandMessage(COMMAND_REGISTER, 0, null, Collections.singletonList(regId)));
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        send(context, new MiPushCommandMessage(COMMAND_SET_ACCOUNT, 0, null, Collections.singletonList(userAccount)));
    }

    public static void clearNotification(Context context) {
    }

    public static void pausePush(Context context, String category) {
    }

    public static void resumePush(Context context, String category) {
    }

    private static void send(Context context, MiPushCommandMessage message) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
    }
}
