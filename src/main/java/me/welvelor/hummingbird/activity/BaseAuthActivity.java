/*
 * Runs third-party sign-in for the login screen and turns each provider's credential into an
 * account session through HekrUserAction.OAuthLogin. Three buttons open HekrOAuthLoginActivity for
 * a result, Facebook and Google go through their SDKs, and the Twitter button reports through its
 * own callback. Every path ends in oauthLogin with a numeric type: 1 to 3 for the activity-based
 * logins, 4 for Twitter, 5 for Facebook and 6 for Google. The server answers with either a bind
 * token, which is used to create and bind a new user, or a JWTBean, which is treated as a finished
 * login. Both outcomes start ScrollingActivity and finish this screen.
 */
package me.welvelor.hummingbird.activity;

import android.accounts.Account;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.litesuits.android.log.Log;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.IOException;
import java.util.Arrays;

import me.welvelor.hekrsdk.HekrOAuthLoginActivity;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.JWTBean;
import me.welvelor.hekrsdk.bean.MOAuthBean;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.HekrApp;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.widget.TwButton;

/**
 * Serves as the click listener for the provider buttons and as the connection-failure listener
 * given to the auto-managed GoogleApiClient.
 */
public class BaseAuthActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {
    public FrameLayout fra_container;
    public LinearLayout ll_auth;
    public RelativeLayout rl_auth;
    private static final String TAG = "BaseAuthActivity";
    private ImageView img_qq;
    private ImageView img_weChat;
    private ImageView img_weiBo;
    private ImageView img_facebook;
    private ImageView img_google;
    private TwButton img_twitter;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Kept distinct from request codes 1 to 3, so onActivityResult can tell the Google sign-in
     * result apart from the activity-based logins.
     */
    private static final int RC_GET_TOKEN = 9002;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // oauthLogin and createUserAndBind use this instance without a null check, so it must be
        // set before any login starts.
        hekrUserAction=HekrUserAction.getInstance(this);
    }

    @Override
    public void initView() {
        fra_container=findViewById(R.id.fra_container);
        // Fills the button and container fields that setListeners and initData then dereference.
        initParentView();
    }

    @Override
    public void setListeners() {

        // The Twitter button is not routed through onClick; its outcome arrives here. The token
        // becomes the second identity and the secret is sent as the third-party access token,
        // under type 4.
        img_twitter.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthToken twitterAuthToken = result.data.getAuthToken();
                String token = twitterAuthToken.token;
                String secret = twitterAuthToken.secret;
                oauthLogin(4,token,null,secret);
            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
            }
        });
        // A button is hidden when its provider is not configured; the first two are also hidden
        // when the provider's client app is missing. Hidden (GONE) buttons still get listeners
        // below but receive no clicks.
        if (!ConfigurationUtil.configQQ(this) || !HekrCommandUtil.isQQClientAvailable(this))
            img_qq.setVisibility(View.GONE);
        if (!ConfigurationUtil.configWeixin(this) || !HekrCommandUtil.isWeixinAvilible(this))
            img_weChat.setVisibility(View.GONE);
        if (!ConfigurationUtil.configWeibo(this))
            img_weiBo.setVisibility(View.GONE);
        if (!ConfigurationUtil.configFacebook(this))
            img_facebook.setVisibility(View.GONE);
        if (!ConfigurationUtil.configTwitter(this))
            img_twitter.setVisibility(View.GONE);
        if (!ConfigurationUtil.configGoogle(this))
            img_google.setVisibility(View.GONE);
        // Google also needs Play services to report SUCCESS. If the check throws, the exception is
        // logged and the visibility set above is kept.
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                img_google.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // img_twitter gets no click listener here; its result comes only through the callback set
        // above.
        img_qq.setOnClickListener(this);
        img_weiBo.setOnClickListener(this);
        img_weChat.setOnClickListener(this);
        img_google.setOnClickListener(this);
        img_facebook.setOnClickListener(this);
    }


    @Override
    public void initData() {
        if (ConfigurationUtil.hasOAuth(this)) {
            ll_auth.setVisibility(View.VISIBLE);
        } else {
            ll_auth.setVisibility(View.GONE);
        }
        initTwitter();
    }

    private void initTwitter() {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(HekrApp.getTwitterBean().getAppKey(),
                HekrApp.getTwitterBean().getAppSecurit());
    }

    private void initParentView() {
        img_qq = findViewById(R.id.img_qq);
        img_weChat = findViewById(R.id.img_wechat);
        img_weiBo = findViewById(R.id.img_weibo);
        img_facebook = findViewById(R.id.img_facebook);
        img_google = findViewById(R.id.img_google_plus);
        img_twitter = findViewById(R.id.img_twitter);
        ll_auth = findViewById(R.id.ll_auth);
        rl_auth = findViewById(R.id.rl_auth);
    }

    /**
     * callbackManager exists only after the first Facebook click. ssoAuthType becomes 3 on that
     * click and is never reset, so from then on every activity result is also passed to the
     * Facebook callback manager.
     */
    private HekrUserAction hekrUserAction;
    private CallbackManager callbackManager;
    private int   ssoAuthType=0;
    /**
     * type selects the provider flow on the server. secondIdentity is the provider's certificate
     * or token, imei carries the uid returned by the activity-based logins, and thirdAccToken
     * carries the Twitter secret. No request is sent while the activity is finishing.
     */
    private void oauthLogin(final int type, final String secondIdentity, String imei, String thirdAccToken) {
        showProgress(false,false);
        if (!isFinishing()){
            hekrUserAction.OAuthLogin(this, TAG, type, secondIdentity, imei, thirdAccToken, new HekrUser.MOAuthListener() {
                @Override
                public void mOAuthSuccess(MOAuthBean bean) {
                    // A bind token means the credential has no linked account yet, so one is
                    // created and bound under the same type.
                    String bindToken = bean.getBindToken();
                    // 自动创建用户并绑定
                    createUserAndBind(type, bindToken);
                }

                @Override
                public void mOAuthSuccess(JWTBean bean) {
                    // 自动登录
                    pushAndStart(type);
                }

                @Override
                public void mOAuthFail(int errorCode) {
                    dismissProgress();
                    try {
                        // After any failure, a connected Google client is signed out, so a failed
                        // Google attempt does not leave that sign-in in place.
                        if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()){
                            googleSignOut();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                }
            });
        }


    }

    /**
     * Second step for new users: success continues exactly like a direct login, and failure clears
     * progress and shows the mapped error message.
     */
    private void createUserAndBind(final int type, String bindToken) {
        if (!isFinishing()){
            hekrUserAction.createUserAndBind(this, TAG, type, bindToken, new HekrUser.CreateUserAndBindListener() {
                @Override
                public void createSuccess(String json) {
                    pushAndStart(type);
                }

                @Override
                public void createFail(int errorCode) {
                    dismissProgress();
                   showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                }
            });
        }
    }

    private void googleSignOut(){
        try {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<com.google.android.gms.common.api.Status>() {
                        @Override
                        public void onResult(com.google.android.gms.common.api.Status status) {

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 启动首页
     */
    private void pushAndStart(int type) {
        // FaceBookListener stores its own login_type value before calling oauthLogin, so type 5 is
        // skipped here to avoid overwriting it.
        if (type != 5) {
            SpCache.putString("login_type", "notFacebookLogin");
        }
         // The home screen replaces this one; finishing removes the login screen from the back
         // stack once progress is dismissed.
         startActivity(new Intent(this, ScrollingActivity.class));
        dismissProgress();
        this.finish();
    }

    /**
     * The bundle's extras are copied onto the intent only when a bundle is given.
     */
    public void skipActivity(Class<?> aim, Bundle bundle) {
        Intent intent = new Intent(this, aim);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Any Google session opened by this screen is signed out whenever the screen stops.
            if (mGoogleApiClient!=null && mGoogleApiClient.isConnected()){
                googleSignOut();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Progress is shown before dispatch and is cleared in onActivityResult or by the Facebook
        // callbacks.
        showProgress(false,false);
        switch (v.getId()) {
            case R.id.img_qq:
                Intent qqIntent = new Intent(BaseAuthActivity.this, HekrOAuthLoginActivity.class);
                // The oAuthType extra and the request code share one value per provider (1, 2 or
                // 3), so onActivityResult can reuse the request code as the login type.
                qqIntent.putExtra("oAuthType", 1);
                startActivityForResult(qqIntent, 1);
                break;

            case R.id.img_wechat:
                Intent weChatIntent = new Intent(BaseAuthActivity.this, HekrOAuthLoginActivity.class);
                weChatIntent.putExtra("oAuthType", 2);
                startActivityForResult(weChatIntent, 2);
                break;

            case R.id.img_weibo:
                Intent weiboIntent = new Intent(BaseAuthActivity.this, HekrOAuthLoginActivity.class);
                weiboIntent.putExtra("oAuthType", 3);
                startActivityForResult(weiboIntent, 3);
                break;

            case R.id.img_facebook:
                // The Facebook SDK and a fresh callback manager are set up on every click; the
                // login result returns through onActivityResult to FaceBookListener.
                initFacebook();
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                ssoAuthType=3;
                break;

            case R.id.img_google_plus:
                try {
                    // The client is built only once and then reused; the sign-in result comes back
                    // under RC_GET_TOKEN.
                    initGoogleLogin();
                    getIdToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void getIdToken() {
        try {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_GET_TOKEN);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initGoogleLogin() {

        try {
            // Requests an ID token and a server auth code for the Google app id from
            // ConfigurationUtil, plus the email that GetAuthToken later needs and an app-data
            // Drive scope.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestIdToken(ConfigurationUtil.getGoogleAppId(this))
                    .requestServerAuthCode(ConfigurationUtil.getGoogleAppId(this))
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            if (mGoogleApiClient == null) {
                // enableAutoManage ties connecting and disconnecting to this activity's lifecycle
                // and reports failures to onConnectionFailed.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FaceBookListener());
    }

    /**
     * Warns in the log and with a toast when the trimmed Google app id does not end with the
     * googleusercontent suffix.
     */
    private void validateServerClientID() {
        String suffix = ".apps.googleusercontent.com";
        if (!ConfigurationUtil.getGoogleAppId(this).trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;

            Log.w(TAG, message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first clears the click's progress and is forwarded to the Twitter button,
        // whatever its request code.
        dismissProgress();
        img_twitter.onActivityResult(requestCode, resultCode, data);
        if (requestCode== RC_GET_TOKEN){
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }catch (Exception e){
                e.printStackTrace();
            }
           }
        if (ssoAuthType== 3) {
            if (callbackManager!=null) callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Results from the activity-based logins carry a certificate and a uid. An empty
        // certificate starts no login. Request codes 1 to 3 become login types 1 to 3, and the uid
        // goes in the imei slot.
        if (data != null) {
            String secondIdentity = data.getStringExtra("certificate");
            final String userId = data.getStringExtra("uid");
            if (!TextUtils.isEmpty(secondIdentity)) {
                switch (requestCode) {
                    case 1:
                        oauthLogin(1, secondIdentity, userId, null);
                        break;
                    case 2:
                        oauthLogin(2, secondIdentity, userId, null);
                        break;
                    case 3:
                        oauthLogin(3, secondIdentity, userId, null);
                        break;

                }
            }
        }
    }

    /**
     * Only a successful result continues: the account email goes to GetAuthToken, which fetches a
     * token off the main thread. A null or failed result ends here without a message.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result!=null){
            Log.d(TAG, "handleSignInResult:" + result.toString());
            if (result.isSuccess()) {
                // Signed in successfully
                GoogleSignInAccount acct = result.getSignInAccount();
                String accountName = acct.getEmail();
                try {
                    new GetAuthToken().execute(accountName);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_baseauth;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Receives Facebook results once initFacebook has registered it. Success records the Facebook
     * login_type and logs in with the access token as type 5; cancel and error only clear
     * progress.
     */
    class FaceBookListener implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            SpCache.putString("login_type", "facebookLogin");
            oauthLogin(5, loginResult.getAccessToken().getToken(), null, null);
        }

        @Override
        public void onCancel() {
            dismissProgress();
        }

        @Override
        public void onError(FacebookException exception) {
            dismissProgress();
        }
    }

    /**
     * Fetches an OAuth2 token for the account on a background thread. Instead of throwing, any
     * failure returns a string starting with "error -". onPostExecute, which runs back on the main
     * thread, starts a type-6 login only for other results.
     */
    private class GetAuthToken extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... accountNames) {
            try {
                Account account = new Account(accountNames[0], "com.google");
                return GoogleAuthUtil.getToken(BaseAuthActivity.this, account, "oauth2:https://www.googleapis.com/auth/plus.login");
            } catch (UserRecoverableAuthException e) {
                e.printStackTrace();
                Intent recover = e.getIntent();
                // A recoverable error launches the recovery intent that the exception carries,
                // under request code 125, and this attempt still reports an error.
                BaseAuthActivity.this.startActivityForResult(recover, 125);
                return "error -";
            } catch (IOException | GoogleAuthException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                return "error -";
            } catch (Exception e) {
                e.printStackTrace();
                return "error -";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            android.util.Log.d(TAG, "onPostExecute: " + s);
            if (!s.startsWith("error -")) {
                oauthLogin(6, s,null,null);
            }
        }
    }
}
