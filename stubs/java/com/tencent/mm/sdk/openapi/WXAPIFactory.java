/*
 * Stand-in for the WeChat SDK (not rebuilt, see README). WeChat counts as installed when its
 * package (com.tencent.mm) is. A sign-in request opens the stand-in sign-in page for WeChat in
 * place of the WeChat app, which answers as WeChat does: it starts the app's
 * <package>.wxapi.WXEntryActivity, whose handleIntent reads the answer (SendAuth.Resp, with the
 * account's authorization code, or ERR_USER_CANCEL).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import standin.SignInActivity;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req) || !isWXAppInstalled()) {
                    return false;
                }
                String app = context.getPackageName();
                Intent reply = new Intent().setClassName(app, app + ".wxapi.WXEntryActivity")
                        .putExtra("state", ((SendAuth.Req) req).state);
                context.startActivity(SignInActivity.intent(context, "wechat", reply).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("state")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.state = intent.getStringExtra("state");
                resp.code = intent.getStringExtra(SignInActivity.TOKEN);
                resp.errCode = resp.code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
