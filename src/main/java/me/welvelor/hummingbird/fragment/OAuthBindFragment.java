/*
 * Upgrades an account that has only a third-party login, by attaching a mobile number or email
 * address, a verify code and a password. Both buttons first check that the username is a mobile
 * number or an email address, and that choice decides between the SMS and the email calls. fail
 * handles errors from both sending the code and the upgrade. Only error 3400008 offers the switch
 * to the existing account. releaseLogin then uses the cached profile to choose the provider to
 * release, stores the pending bind, logs out and opens the login screen.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.JWTBean;
import me.welvelor.hekrsdk.bean.MOAuthBean;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.event.LogoutEvent;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.LoginNewActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.UserUtil;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;

/**
 * Gives an account that only has a third-party login a mobile number or an email address (with
 * its verify code) and a password. When that number or address already has an account, the user
 * may log in to it instead and take the third-party login along: the login is released as a
 * pending bind ("temp_account", "temp_bind_token") that LoginNewFragment binds after the login.
 */
public class OAuthBindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The providers by their type number, as the profile names them.
     */
    private static final List<String> PROVIDERS = Arrays.asList("", "QQ", "WECHAT", "SINA", "TWITTER", "FACEBOOK", "GOOGLE");

    private EditText et_user_name;
    private EditText et_code;
    private EditText et_pwd;
    private View tv_get_code;
    private View btn_bind;
    private HekrUserAction hekrUserAction;

    @Override
    public int bindLayout() {
        return R.layout.fragment_oauth_bind;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // Shared by onClick, getCode and releaseLogin, including releaseLogin's cached profile.
        hekrUserAction = HekrUserAction.getInstance(getActivity());
    }

    @Override
    public void initView(View view) {
        et_user_name = view.findViewById(R.id.et_user_name);
        et_code = view.findViewById(R.id.et_code);
        et_pwd = view.findViewById(R.id.et_pwd);
        tv_get_code = view.findViewById(R.id.tv_get_code);
        btn_bind = view.findViewById(R.id.btn_bind);
    }

    @Override
    public void setListeners() {
        tv_get_code.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        final String username = et_user_name.getText().toString().trim();
        // This check runs before either button's action, so an invalid username neither gets a
        // code nor reaches the upgrade.
        if (!Validator.isMobile(username) && !Validator.isEmail(username)) {
            showToast(R.string.error_user_name);
            return;
        }
        if (v.getId() == R.id.tv_get_code) {
            getCode(username);
            return;
        }
        String code = et_code.getText().toString().trim();
        // Unlike the change-WiFi password, this password is trimmed before it is checked and sent.
        String password = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.alert_input_verification_code);
            return;
        }
        if (!Validator.isPwdNumber(password)) {
            showToast(R.string.pwd_least_six_number);
            return;
        }
        showProgress(false, false);
        // One listener serves both the mobile and the email upgrade calls.
        HekrUser.AccountUpgradeListener listener = new HekrUser.AccountUpgradeListener() {
            @Override
            public void accountUpgradeSuccess() {
                dismissProgress();
                showToast(R.string.bind_success);
                // Tag 2 asks screens to reload the user's profile, which now includes the new
                // account.
                EventBus.getDefault().post(new RefreshEvent(2));
                getActivity().finish();
            }

            @Override
            public void accountUpgradeFail(int errorCode) {
                dismissProgress();
                fail(errorCode, username);
            }
        };
        // The same check as in getCode selects the call, so the code and the upgrade go through
        // the same channel.
        if (Validator.isMobile(username)) {
            hekrUserAction.accountUpgrade(getActivity(), TAG, username, password, code, listener);
        } else {
            hekrUserAction.accountUpgradeEmail(getActivity(), TAG, username, password, code, listener);
        }
    }

    /**
     * Sends the code; a number or address that already has an account can't get one.
     */
    private void getCode(final String username) {
        HekrUser.GetVerifyCodeListener listener = new HekrUser.GetVerifyCodeListener() {
            @Override
            public void getVerifyCodeSuccess() {
                showToast(R.string.verify_code_sent);
            }

            @Override
            public void getVerifyCodeFail(int errorCode) {
                // An already-registered account makes the code request fail. That leads to the
                // same offer to log in to the existing account as a failed upgrade does.
                fail(errorCode, username);
            }
        };
        if (Validator.isMobile(username)) {
            hekrUserAction.getVerifyCode(getActivity(), TAG, username, HekrUserAction.CODE_TYPE_ACCOUNT_UPGRADE, listener);
        } else {
            hekrUserAction.getVerifyCodeByEmail(getActivity(), TAG, username, HekrUserAction.CODE_TYPE_ACCOUNT_UPGRADE, listener);
        }
    }

    /**
     * An account that is already registered (3400008) may be logged in to instead.
     */
    private void fail(int errorCode, final String account) {
        // Any other code only shows its message.
        if (errorCode != 3400008) {
            showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            return;
        }
        new TitleMessageDoubleButtonAlertDialog(getActivity()).builder()
                .setTitle(getString(R.string.app_name))
                .setMsg(getString(R.string.oauth_bind_registered, account))
                .setPositiveButton(getString(R.string.config_action_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button starts the release. The negative button has no
                        // listener of its own.
                        releaseLogin(account);
                    }
                }).setNegativeButton(getString(R.string.negative_button), null).show();
    }

    /**
     * Releases the user's (first) third-party login as the pending bind, logs out and opens the
     * login screen for the account.
     */
    private void releaseLogin(final String account) {
        // With no cached profile, or no third-party login in it, the method returns without
        // showing progress or a message.
        ProfileBean profile = hekrUserAction.getUserCache();
        if (profile == null || profile.getThirdAccount().isEmpty()) {
            return;
        }
        showProgress(false, false);
        // Only the first third-party login is released. Its name is turned into a type number by
        // its position in PROVIDERS; for example, "WECHAT" gives 2.
        hekrUserAction.releaseOAuth(getActivity(), TAG, PROVIDERS.indexOf(profile.getThirdAccount().get(0)), new HekrUser.MOAuthListener() {
            @Override
            public void mOAuthSuccess(MOAuthBean bean) {
                dismissProgress();
                // The account and bind token are stored before the logout starts. This is the
                // pending bind that is completed after the login.
                SpCache.putString("temp_account", account);
                SpCache.putString("temp_bind_token", bean.getBindToken());
                UserUtil.logout(getActivity(), new UserUtil.LogoutListener() {
                    @Override
                    public void logoutSuccess() {
                        // The logout is announced first. The login screen is then opened with the
                        // account under "user_mess", and this screen closes.
                        EventBus.getDefault().post(new LogoutEvent(true));
                        startActivity(new Intent(getActivity(), LoginNewActivity.class).putExtra("user_mess", account));
                        getActivity().finish();
                    }

                    // A failed logout shows nothing and does not open the login screen. The temp
                    // keys stored above are left in place.
                    @Override
                    public void logoutFail() {
                    }
                });
            }

            // This overload does nothing here. Only the MOAuthBean result continues the flow.
            @Override
            public void mOAuthSuccess(JWTBean bean) {
            }

            @Override
            public void mOAuthFail(int errorCode) {
                // Progress was shown before the release call, so a failure must also dismiss it
                // before showing the error.
                dismissProgress();
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }
}
