/*
 * Runs one third-party sign-in, chosen by the integer extra under OAUTH_TYPE (1 QQ, 2 WeChat, 3
 * Weibo), and hands its token back to the caller through setResult before finishing. Each path
 * first builds its SDK client from the app ids held by HekrApp, then starts the login. QQ and
 * Weibo answers come back through onActivityResult, which uses ssoAuthType to pick the matching
 * SDK. The WeChat code arrives as an AuthCodeEvent on the default EventBus, which the activity is
 * registered with from onCreate to onDestroy. Cancels, errors and empty answers from the SDKs end
 * in oAuthFinish.
 */
package me.welvelor.hekrsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import me.welvelor.hekrsdk.event.AuthCodeEvent;
import me.welvelor.hekrsdk.util.AccessTokenKeeper;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.HekrApp;
import me.welvelor.hekrsdk.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理三方登录成功后的回调事件与业务逻辑
 *
 */
public class HekrOAuthLoginActivity extends Activity
{
    private static final String TAG = HekrOAuthLoginActivity.class.getSimpleName();
    public static final String OAUTH_TYPE = "oAuthType";
    /**
     * Key of the result extra holding the token or code; an empty string under this key marks a
     * failed or cancelled login.
     */
    public static final String OAUTH_CODE = "certificate";//凭证数据
    /**
     * Only the Weibo path puts a value under this key, next to the token.
     */
    public static final String OAUTH_UID = "uid";         //微博
    private Tencent mTencent;
    private AuthInfo mAuthInfo;
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    private SsoHandler mSsoHandler;
    /**
     * Static, so all instances share one client; initWeChat replaces it on every WeChat login.
     */
    private static IWXAPI api;
    /**
     * Records which SDK login is pending, so onActivityResult knows where to forward the result: 1
     * QQ, 3 Weibo, 0 none. WeChat never sets it because its answer arrives as an event.
     */
    private int ssoAuthType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A non-null bundle means this is a recreated instance, so it finishes instead of starting
        // a second login.
        if (savedInstanceState == null)
        {
            initData();
        } else
        {
            finish();
        }
    }


    private void initData()
    {
        // A missing extra yields 999, which reaches the default case and finishes without
        // setResult, so the caller gets the platform's RESULT_CANCELED.
        int oAuthType = getIntent().getIntExtra(OAUTH_TYPE, 999);
        switch (oAuthType)
        {
            case 1:// QQ
                initQQLogin();
                qqLogin();
                break;
            case 2:// 微信
                initWeChat();
                weChatLogin();
                break;
            case 3:// 微博
                initWeiBoLogin();
                weiBoLogin();
                break;
            default:
                finish();
                break;
        }

    }

    /**
     * 初始化三方登录
     */
    private void initOAuth()
    {
        initQQLogin();
        initWeiBoLogin();
        initWeChat();
    }

    /**
     * 初始化qq
     */
    private void initQQLogin()
    {
        // Each init method throws NullPointerException on an empty app id, and nothing here
        // catches it, so the login is not started and no result is set.
        if (TextUtils.isEmpty(HekrApp.getQqBean().getAppId()))
        {
            throw new NullPointerException("QQ AppId is null in Config.json");
        }
        mTencent = Tencent.createInstance(HekrApp.getQqBean().getAppId(), HekrOAuthLoginActivity.this);
    }

    /**
     * 初始化微博登录
     */
    private void initWeiBoLogin()
    {
        if (TextUtils.isEmpty(HekrApp.getWeiBoBean().getAppId()))
        {
            throw new NullPointerException("Weibo AppId is null in Config.json");
        }
        // 创建微博实例
        mAuthInfo = new AuthInfo(HekrOAuthLoginActivity.this, HekrApp.getWeiBoBean().getAppKey(),
                HekrOAuthLoginActivity.WEIBO_REDIRECT_URL, HekrOAuthLoginActivity.WEIBO_SCOPE);
    }

    /**
     * 初始化微信
     */
    private void initWeChat()
    {
        if (TextUtils.isEmpty(HekrApp.getWeiXinBean().getAppId()))
        {
            throw new NullPointerException("Wechat AppId is null in Config.json");
        }
        // The client is rebuilt and registered with the same app id before weChatLogin sends any
        // request.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), HekrApp.getWeiXinBean().getAppId(), true);
        api.registerApp(HekrApp.getWeiXinBean().getAppId());
    }

    /**
     * qq登录
     */
    private void qqLogin()
    {
        // ssoAuthType is set after login() returns; the SDK's answer arrives later in
        // onActivityResult, which needs this value to be 1 to forward it.
        if (!mTencent.isSessionValid())
        {
            mTencent.login(HekrOAuthLoginActivity.this, "all", new BaseUiListener());
            ssoAuthType = 1;
        } else
        {
            // The valid session's token is the login's result.
            Intent data = new Intent();
            data.putExtra(OAUTH_CODE, mTencent.getAccessToken());
            setResult(1, data);
            finish();
        }
    }

    /**
     * 微博登录
     */
    private void weiBoLogin()
    {
        // Set before authorize so that the result arriving in onActivityResult is passed on to
        // authorizeCallBack.
        ssoAuthType = 3;
        // SSO 授权, ALL IN ONE 如果手机安装了微博客户端则使用客户端授权,没有则进行网页授权
        mSsoHandler = new SsoHandler(HekrOAuthLoginActivity.this, mAuthInfo);
        mSsoHandler.authorize(new AuthListener());
    }

    private void weChatLogin()
    {

        // Without the client installed, the user sees a toast and the caller gets the
        // empty-certificate failure at once.
        if (!api.isWXAppInstalled())
        {
            Toast.makeText(HekrOAuthLoginActivity.this, getString(R.string.hekrSDK_no_install_wechat), Toast.LENGTH_SHORT).show();
            oAuthFinish();
            return;
        }

        boolean configWeixin = ConfigurationUtil.configWeixin(this);
        if (configWeixin)
        {
            // The answer to this request does not pass through onActivityResult; onEvent waits for
            // an AuthCodeEvent of type 1 that carries the code.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "hekr_wx_login";
            // 请求登录
            if (api != null)
            {
                api.sendReq(req);
            }
        } else
        {
            // No request is sent here; the caller gets the failure result.
            Log.e(TAG, "weixin login but build.properties app_id and app_key is empty");
            oAuthFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches by the pending login rather than by requestCode; resetting to 0 after
        // forwarding makes later activity results fall to the default case and be ignored.
        switch (ssoAuthType)
        {
            case 1:// QQ登陆 关键代码,将返回码传入监听方法中
                if (mTencent != null)
                {
                    Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
                    ssoAuthType = 0;
                }
                break;
            case 3:// 微博登陆 关键代码
                if (mSsoHandler != null)
                {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                    ssoAuthType = 0;
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register call in onCreate, which also runs for recreated instances that
        // finish at once.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AuthCodeEvent event)
    {
        // Only type 1 events are handled; others are ignored and the activity keeps waiting. A
        // non-empty code returns result 2, and an empty one returns the failure result.
        if (event.getType() == 1)
        {
            String code = event.getCode();
            if (!TextUtils.isEmpty(code))
            {
                Intent data = new Intent();
                data.putExtra(OAUTH_CODE, code);
                setResult(2, data);
                finish();
            } else
            {
                oAuthFinish();
            }
        }
    }

    /**
     * 取消、出错或返回空数据时，关闭OAuth
     */
    private void oAuthFinish()
    {
        // Result code 1 is also used by a successful QQ login, so callers must tell failure apart
        // by the empty certificate, not by the code.
        Intent data = new Intent();
        data.putExtra(OAUTH_CODE, "");
        setResult(1, data);
        finish();
    }

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     * 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     * 当授权成功后，保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
     */
    public class AuthListener implements WeiboAuthListener
    {

        @Override
        public void onComplete(Bundle values)
        {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // The token is saved only when it is valid; a valid token returns result 3 with both
            // the token and the uid, and an invalid one ends as a failure.
            if (mAccessToken.isSessionValid())
            {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(HekrOAuthLoginActivity.this, mAccessToken);
                String accessToken = mAccessToken.getToken();
                String uid = mAccessToken.getUid();
                Intent data = new Intent();
                data.putExtra(OAUTH_CODE, accessToken);
                data.putExtra(OAUTH_UID, uid);
                setResult(3, data);
                finish();
            } else
            {
                oAuthFinish();
            }
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
            oAuthFinish();

        }

        @Override
        public void onCancel()
        {
            oAuthFinish();
        }
    }


    class BaseUiListener implements IUiListener
    {


        @Override
        public void onComplete(Object result)
        {
            // A blank response string ends as a failure. Otherwise the response is parsed as JSON
            // and its access_token field is returned with result 1; a missing key or malformed
            // text throws JSONException, which also ends as a failure.
            if (!TextUtils.isEmpty(result.toString()))
            {
                String response = result.toString();
                JSONObject json = null;
                String accessToken = "";
                try
                {
                    json = new JSONObject(response);
                    //token：access_token
                    accessToken = json.getString("access_token");
                    Intent data = new Intent();
                    data.putExtra(OAUTH_CODE, accessToken);
                    setResult(1, data);
                    finish();
                } catch (JSONException e)
                {
                    oAuthFinish();
                    e.printStackTrace();
                }

            } else
            {
                oAuthFinish();
                com.litesuits.android.log.Log.i(TAG, "QQ:onComplete返回值为空！");
            }

        }


        @Override
        public void onError(UiError error)
        {
            // SDK errors and user cancels both end with the same empty-certificate result, so the
            // caller cannot tell them apart.
            oAuthFinish();

        }

        @Override
        public void onCancel()
        {
            oAuthFinish();
        }

    }


}
