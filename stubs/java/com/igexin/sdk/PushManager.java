/*
 * Stand-in for the GeTui push SDK (a push service is not rebuilt here). It gives this install a
 * client id that it keeps.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        clientId = sp.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", clientId).apply();
        }
    }

    public String getClientid(Context context) {
        return clientId;
    }
}
