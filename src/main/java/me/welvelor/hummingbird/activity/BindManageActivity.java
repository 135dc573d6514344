/*
 * Shows the third-party accounts (QQ, WeChat, Weibo, Twitter, Facebook, Google) that are enabled
 * in configuration as a list, marks the ones already linked to the user, and lets the user link or
 * unlink each one. initData builds one row per enabled provider, then fetches the profile and
 * flags linked rows before bindAdapter attaches the list. Tapping an unlinked row starts that
 * provider's own sign-in flow. Each flow ends in oauthLogin and then bind, which update the same
 * shared lists and adapter. onActivityResult sends returning results to the QQ/WeChat/Weibo,
 * Google, Twitter or Facebook handler. Row logo id n corresponds to server OAuth type n + 1
 * throughout.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.google.android.gms.common.api.Scope;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.CommonUtils;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welvelor.hekrsdk.HekrOAuthLoginActivity;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.JWTBean;
import me.welvelor.hekrsdk.bean.MOAuthBean;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.HekrApp;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.bean.BindManageBean;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;

/**
 * The base class drives setup through bindLayout, initParams, initView, setListeners and initData.
 * Google sign-in connection failures arrive here because this activity is registered as the
 * auto-manage failure listener.
 */
public class BindManageActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Passed as the request tag to every HekrUserAction call in this activity.
     */
    private static final String TAG = "BindManageActivity";

    private ListView listView;
    private TitleBar titleBar;
    /**
     * Rows in display order; logo ids 0–5 appear at most once each because initData adds each
     * provider once. Row positions from the ListView index straight into this list.
     */
    private List<BindManageBean> lists;
    private CommonAdapter adapter;
    /**
     * Stays null until Facebook is chosen; onActivityResult forwards unclaimed results to it only
     * when it has been created.
     */
    private CallbackManager callbackManager;
    // for google
    private static final int RC_GET_TOKEN = 9002;
    /**
     * Built lazily on the first Google attempt and reused afterwards, so sign-in options are fixed
     * at first use.
     */
    private GoogleApiClient mGoogleApiClient;
    // for twitter
    private TwitterAuthClient authClient;
    /**
     * Holds the activity handed to the Twitter client; twLogin checks it before authorizing.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Shared by every profile, bind and unbind request; obtained in initParams, which runs before
     * initData uses it.
     */
    private HekrUserAction hekrUserAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_bind_manage;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        hekrUserAction = HekrUserAction.getInstance(this);
    }

    @Override
    public void initView() {
        listView = findViewById(R.id.lv_bind_manage);
        titleBar = findViewById(R.id.title);

        // twitter
        setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Do something with result, which provides a TwitterSession for making API calls
                TwitterAuthToken authToken = result.data.getAuthToken();
                // The Twitter callback must be registered here, before any row tap, because
                // twLogin rejects a missing callback.
                String token = authToken.token;
                String secret = authToken.secret;
                // Twitter is server type 4. The token secret is passed as authSecret, and openId
                // stays null.
                oauthLogin(4, token, null, secret);
            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
            }
        });
    }

    @Override
    public void setListeners() {

        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
    }

    @Override
    public void initData() {

        // Each provider row starts unlinked; QQ and WeChat also require their client apps to be
        // installed, while the others need only configuration.
        lists = new ArrayList<>();
        if (ConfigurationUtil.configQQ(this) && HekrCommandUtil.isQQClientAvailable(this)) {
            lists.add(new BindManageBean(0, false));
        }

        if (ConfigurationUtil.configWeixin(this) && HekrCommandUtil.isWeixinAvilible(this)) {
            lists.add(new BindManageBean(1, false));
        }

        if (ConfigurationUtil.configWeibo(this)) {
            lists.add(new BindManageBean(2, false));
        }

        if (ConfigurationUtil.configTwitter(this)) {
            lists.add(new BindManageBean(3, false));
        }

        if (ConfigurationUtil.configFacebook(this)) {
            lists.add(new BindManageBean(4, false));
        }

        if (ConfigurationUtil.configGoogle(this)) {
            lists.add(new BindManageBean(5, false));
        }

        // Both profile outcomes dismiss the progress and attach the adapter, so the list shows
        // even when the profile fetch fails; rows then stay unlinked.
        showProgress(true,true);
        hekrUserAction.getProfile(this, TAG, new HekrUser.GetProfileListener() {
            @Override
            public void getProfileSuccess(ProfileBean bean) {
                dismissProgress();

                // Server names such as "QQ" or "SINA" are mapped to row ids by setBindLists; an
                // empty list leaves every row unlinked.
                List<String> thirdAccount = bean.getThirdAccount();
                if (!thirdAccount.isEmpty()) {
                    for (String thirdType : thirdAccount) {
                        setBindLists(thirdType);
                    }
                }

                bindAdapter();
            }

            @Override
            public void getProfileFail(int errorCode) {
                dismissProgress();
                bindAdapter();
            }
        });
    }

    /**
     * Builds the adapter over lists and installs the click handler that starts linking or
     * unlinking. Later changes mutate lists and call notifyDataSetChanged rather than rebuilding.
     */
    private void bindAdapter() {

        adapter = new CommonAdapter<BindManageBean>(this, R.layout.layout_item_bind_manage, lists) {
            @Override
            public void convert(ViewHolder holder, final BindManageBean bindManageBean) {

                setLogo(holder, bindManageBean);

                if (bindManageBean.isBind()) {
                    holder.setText(R.id.tv_bind_manage, getString(R.string.bind_manage_oauth_bind));
                } else {
                    holder.setText(R.id.tv_bind_manage, getString(R.string.bind_manage_oauth_unbind));
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Linking and unlinking both require the cached profile to have a phone number or
                // an email; otherwise only a tip is shown.
                ProfileBean profileBean = hekrUserAction.getUserCache();
                if (TextUtils.isEmpty(profileBean.getPhoneNumber()) && TextUtils.isEmpty(profileBean.getEmail())) {
                    showToast(getString(R.string.bind_manage_please_bind_tips));
                    return;
                }

                // A linked row asks for confirmation before unlinking; an unlinked row starts that
                // provider's sign-in.
                final BindManageBean bindManageBean = lists.get(position);
                if (bindManageBean.isBind()) {
                    new TitleMessageDoubleButtonAlertDialog(BindManageActivity.this).builder().setMsg(getString(R.string.bind_manage_unbind))
                            .setTitle(getString(R.string.app_name)).setPositiveButton(getString(R.string.config_action_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgress(true,true);

                            if (!BindManageActivity.this.isFinishing()) {
                                // Unlinking uses server type logoId + 1, for example Facebook row
                                // 4 sends type 5.
                                hekrUserAction.unbindOAuth(BindManageActivity.this, TAG, bindManageBean.getLogoId() + 1, new HekrUser.BindOAuthListener() {
                                    @Override
                                    public void bindSuccess() {
                                        // For Facebook the local SDK session is logged out and
                                        // login_type is reset whether or not the server unlink
                                        // succeeds.
                                        if (bindManageBean.getLogoId() == 4) {
                                            FacebookSdk.sdkInitialize(getApplicationContext());
                                            LoginManager.getInstance().logOut();
                                            SpCache.putString("login_type", "notFacebookLogin");
                                        }
                                        // Replacing the row with an unlinked copy keeps its
                                        // position and logo id, so the list order is unchanged.
                                        lists.set(position, new BindManageBean(bindManageBean.getLogoId(), false));
                                        adapter.notifyDataSetChanged();
                                        dismissProgress();
                                    }

                                    @Override
                                    public void bindFail(int errorCode) {
                                        if (bindManageBean.getLogoId() == 4) {
                                            FacebookSdk.sdkInitialize(getApplicationContext());
                                            LoginManager.getInstance().logOut();
                                            SpCache.putString("login_type", "notFacebookLogin");
                                        }
                                        dismissProgress();
                                        showToast(HekrCommandUtil.errorCode2Msg(errorCode));

                                    }
                                });
                            }

                        }
                    }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

                } else {
                    // Progress is shown before the switch; each branch that cannot proceed
                    // dismisses it itself.
                    showProgress(true,true);
                    switch (bindManageBean.getLogoId()) {
                        // When the QQ client is missing, the break leaves the switch. Otherwise
                        // control falls through into the WeChat/Weibo block, so QQ uses the same
                        // login activity with type 1.
                        case 0: {
                            if (!HekrCommandUtil.isQQClientAvailable(BindManageActivity.this)) {
                                showToast(getString(R.string.bind_application_not_installed));
                                dismissProgress();
                                break;
                            }
                        }
                        // QQ, WeChat and Weibo go through HekrOAuthLoginActivity with type logoId
                        // + 1 as both the extra and the request code. This keeps their request
                        // codes at 1–3, which onActivityResult recognises.
                        case 1:
                        case 2: {
                            Intent intent = new Intent(BindManageActivity.this, HekrOAuthLoginActivity.class);
                            intent.putExtra("oAuthType", bindManageBean.getLogoId() + 1);
                            startActivityForResult(intent, bindManageBean.getLogoId() + 1);
                            break;
                        }
                        // Creates the Twitter client if needed and authorizes. The result is
                        // delivered to authClient in onActivityResult and then to the callback set
                        // in initView.
                        case 3: {
                            initTwitter();
                            twLogin();
                            break;
                        }
                        // Registers a fresh Facebook callback before login so the result reaches
                        // FaceBookListener through callbackManager.
                        case 4: {
                            initFacebook();
                            LoginManager.getInstance().logInWithReadPermissions(BindManageActivity.this, Arrays.asList("public_profile"));
                            break;
                        }
                        // Google is tried only when Play Services reports SUCCESS. Any exception
                        // during setup dismisses progress instead of leaving the spinner showing.
                        case 5: {
                            try {
                                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BindManageActivity.this) == ConnectionResult.SUCCESS) {
                                    initGoogleLogin();
                                    getIdToken();
                                    break;
                                } else {
                                    showToast(getString(R.string.bind_application_not_installed_google));
                                    dismissProgress();
                                    break;
                                }
                            } catch (Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                break;
                            }
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Picks the highlighted logo for linked rows and the plain logo for unlinked ones, and sets
     * the provider name. An unknown id sets neither, and the null check keeps the previous image.
     */
    private void setLogo(ViewHolder holder, BindManageBean bindManageBean) {

        Drawable logoDrawable = null;
        switch (bindManageBean.getLogoId()) {
            case 0: {
                if (bindManageBean.isBind()) {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_qq_focus);
                } else {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_qq);
                }
                holder.setText(R.id.tv_name, "QQ");
                break;
            }
            case 1: {
                if (bindManageBean.isBind()) {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_wechat_focus);
                } else {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_wechat);
                }
                holder.setText(R.id.tv_name, getString(R.string.oauth_wechat));
                break;
            }
            case 2: {
                if (bindManageBean.isBind()) {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_weibo_focus);
                } else {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_weibo);
                }
                holder.setText(R.id.tv_name, getString(R.string.oauth_weibo));
                break;
            }
            case 3: {
                if (bindManageBean.isBind()) {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_twitter_focus);
                } else {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_twitter);
                }
                holder.setText(R.id.tv_name, "Twitter");
                break;
            }
            case 4: {
                if (bindManageBean.isBind()) {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_facebook_focus);
                } else {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_facebook);
                }
                holder.setText(R.id.tv_name, "Facebook");
                break;
            }
            case 5: {
                if (bindManageBean.isBind()) {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_google_focus);
                } else {
                    logoDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_user_center_google);
                }
                holder.setText(R.id.tv_name, "Google");
                break;
            }
            default: {
                break;
            }
        }

        if (logoDrawable != null) {
            holder.setImageDrawable(R.id.img_icon, logoDrawable);
        }
    }

    /**
     * Translates a server provider name into a row id; unrecognised names are ignored.
     */
    private void setBindLists(String type) {
        switch (type) {
            case "QQ": {
                updateBindManageBean(0, lists);
                break;
            }
            case "WECHAT": {
                updateBindManageBean(1, lists);
                break;
            }
            case "SINA": {
                updateBindManageBean(2, lists);
                break;
            }
            case "TWITTER": {
                updateBindManageBean(3, lists);
                break;
            }
            case "FACEBOOK": {
                updateBindManageBean(4, lists);
                break;
            }
            case "GOOGLE": {
                updateBindManageBean(5, lists);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Marks the row with the given logo id as linked, scanning from the end and stopping at the
     * first match. Nothing changes when that provider's row is absent, for example when the
     * provider is not configured.
     */
    public void updateBindManageBean(int logoId, List<BindManageBean> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            BindManageBean bindManageBean = list.get(i);
            if (logoId == bindManageBean.getLogoId()) {
                bindManageBean.setBind(true);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismisses progress for every result; oauthLogin shows it again when a login follows.
        super.onActivityResult(requestCode, resultCode, data);
        dismissProgress();
        // The Twitter client sees every result, whatever the request code, once it exists.
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }

        // Codes 1–3 come from HekrOAuthLoginActivity. A non-empty certificate is exchanged as type
        // requestCode, with uid as the openId; a cancelled or empty result does nothing.
        if (requestCode <= 3) {
            if (data != null) {
                String certificate = data.getStringExtra("certificate");
                String uid = data.getStringExtra("uid");
                if (!TextUtils.isEmpty(certificate)) {
                    oauthLogin(requestCode, certificate, uid, null);
                }
            }
        } else if (requestCode == RC_GET_TOKEN) {

            // A Google result is parsed and handled; parse errors are only logged.
            try {
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(signInResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Exchanges a provider credential with the server. A MOAuthBean result carries a bind token
     * that is passed to bind. A JWTBean result ends here with the bind_manage_bound message and no
     * row change.
     */
    private void oauthLogin(final int oauthType, final String certificate, String openId, String authSecret) {
        showProgress(true,true);

        if (!BindManageActivity.this.isFinishing()) {
            // No request is sent once the activity is finishing, and in that case the progress
            // shown above is not dismissed here.
            hekrUserAction.OAuthLogin(BindManageActivity.this, TAG, oauthType, certificate, openId, authSecret, false, new HekrUser.MOAuthListener() {
                @Override
                public void mOAuthSuccess(MOAuthBean bean) {
                    String bindToken = bean.getBindToken();
                    bind(oauthType, bindToken);
                }

                @Override
                public void mOAuthSuccess(JWTBean bean) {
                    dismissProgress();
                    showToast(getString(R.string.bind_manage_bound));
                }

                @Override
                public void mOAuthFail(int errorCode) {
                    dismissProgress();
                    showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                }
            });
        }
    }

    /**
     * Links the account using the bind token. On success the row is found by reversing the type
     * mapping (oauthType - 1), for example Google type 6 marks row 5.
     */
    private void bind(final int oauthType, String bindToken) {
        if (!BindManageActivity.this.isFinishing()) {
            hekrUserAction.bindOAuth(BindManageActivity.this, TAG, bindToken, new HekrUser.BindOAuthListener() {
                @Override
                public void bindSuccess() {
                    updateBindManageBean(oauthType - 1, lists);
                    adapter.notifyDataSetChanged();
                    showToast(getString(R.string.bind_success));

                    dismissProgress();
                }

                @Override
                public void bindFail(int errorCode) {
                    showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                    dismissProgress();
                }
            });
        }
    }


    /**
     * Requests an ID token and a server auth code for the configured client id, plus email and the
     * drive.appdata scope. The client is created once and auto-managed by this activity.
     */
    private void initGoogleLogin() {
        try {
            String serverClientId;

            serverClientId = ConfigurationUtil.getGoogleAppId(this);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestIdToken(serverClientId)
                    .requestServerAuthCode(serverClientId)
                    .requestEmail()
                    .build();
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the configured Google client id and shows a toast when it lacks the
     * .apps.googleusercontent.com suffix.
     */
    private void validateServerClientID() {
        String serverClientId;
        serverClientId = ConfigurationUtil.getGoogleAppId(this).trim();
        String suffix = ".apps.googleusercontent.com";
        if (!serverClientId.endsWith(suffix)) {
            String message = "Invalid server client ID in "
                    + "strings.xml, must end with " + suffix;
            showToast(message);
        }
    }

    /**
     * Launches Google's sign-in screen; its result comes back to onActivityResult under
     * RC_GET_TOKEN.
     */
    private void getIdToken() {
        try {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_GET_TOKEN);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for auto-managed Google client failures; only the progress is cleared.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        dismissProgress();
    }

    /**
     * On success, the account email is used to fetch an OAuth2 token off the main thread. A failed
     * sign-in does nothing further, since progress was already dismissed in onActivityResult.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String accountName = acct.getEmail();
            try {
                GetAuthToken getAuthTask = new GetAuthToken();
                getAuthTask.execute(accountName);
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * AsyncTask to get the auth token.
     */
    private class GetAuthToken extends AsyncTask<String, Void, String> {
        /**
         * Fetches an access token for the account email with the plus.login scope. Every failure
         * path dismisses progress and falls through to the "error -" marker.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                String accountName = params[0];
                String scopes = "oauth2:https://www.googleapis.com/auth/plus.login";
                return GoogleAuthUtil.getToken(BindManageActivity.this, accountName, scopes);
            } catch (UserRecoverableAuthException e) {

                e.printStackTrace();
                // The consent screen is started with request code 125. That code matches neither
                // the 1–3 range nor RC_GET_TOKEN, so its result only reaches callbackManager if
                // that exists.
                Intent intent = e.getIntent();
                startActivityForResult(intent, 125);
                dismissProgress();
            } catch (IOException | GoogleAuthException | IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
                dismissProgress();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
            }
            return "error -";
        }

        @Override
        protected void onPostExecute(String token) {
            // Only a real token continues, as OAuth type 6; the "error -" marker stops silently.
            if (!token.startsWith("error -")) {
                oauthLogin(6, token, null, null);
            }
        }
    }

    /**
     * Receives Facebook login results through callbackManager. Success exchanges the access token
     * as type 5, and cancel or error only clear progress.
     */
    class FaceBookListener implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(final LoginResult result) {
            // Sets login_type before exchanging the token, the same value unlinking Facebook
            // writes.
            SpCache.putString("login_type", "notFacebookLogin");
            oauthLogin(5, result.getAccessToken().getToken(), null, null);

        }

        @Override
        public void onCancel() {
            dismissProgress();
        }

        @Override
        public void onError(FacebookException e) {
            dismissProgress();
        }
    }

    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        // A new callback manager replaces any earlier one on each Facebook attempt, so
        // onActivityResult forwards to the latest registration.
        callbackManager = CallbackManager.Factory.create();

        FaceBookListener faceBookListener = new FaceBookListener();
        LoginManager.getInstance().registerCallback(callbackManager, faceBookListener);

    }

    /**
     * Sets the weak activity reference before twLogin reads it, then makes sure the Twitter client
     * exists.
     */
    private void initTwitter() {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(HekrApp.getTwitterBean().getAppKey(), HekrApp.getTwitterBean().getAppSecurit());


        activityRef = new WeakReference<Activity>(this);
        this.checkTwitterCoreAndEnable();

        getTwitterAuthClient();
    }

    // ===========================================================
    private TwitterAuthClient getTwitterAuthClient() {
        // Double-checked lazy creation, locked on the class, so repeated Twitter attempts share
        // one client.
        if (authClient == null) {
            synchronized (BindManageActivity.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();

                }
            }
        }
        return authClient;
    }

    /**
     * Starts an activity to get permission from a user to use their account.
     * 开始一项活动,获得从用户对他们使用的帐号的许可权限
     */
    private void twLogin() {
        // Both checks report through the Twitter SDK helper before authorize opens the Twitter
        // screen from the referenced activity.
        checkCallback(callback);
        checkActivity(activityRef.get());
        getTwitterAuthClient().authorize(activityRef.get(), callback);
    }

    /**
     * Guards against twLogin being reached before setCallback.
     */
    private void checkCallback(Callback callback) {
        if (callback == null) {
            CommonUtils.logOrThrowIllegalStateException("Twitter",
                    "Callback must not be null, did you call setCallback?");
        }
    }

    /**
     * Rejects a missing or finishing activity, since authorize needs a live one to start the login
     * screen.
     */
    private void checkActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            CommonUtils.logOrThrowIllegalStateException("Twitter",
                    "TwitterLoginButton requires an activity. Override getActivity to provide "
                            + "the activity for this button.");
        }
    }

    private void checkTwitterCoreAndEnable() {

    }

    /**
     * Sets the callback. The callback will be invoked depending on the success of the authorization
     * attempt.
     */
    public void setCallback(final Callback<TwitterSession> cb) {
        // A null callback is rejected at once; the stored callback is the one twLogin hands to
        // authorize.
        if (cb == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.callback = cb;
    }

    private Callback<TwitterSession> callback;


    /**
     * Launching an external sign-in screen stops this activity, so the spinner is cleared then; a
     * returning result shows it again through oauthLogin.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }
    //===========================================================

}
