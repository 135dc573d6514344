/*
 * Login screen: it validates the typed username and password, calls hekrUserAction.login and, on
 * success, opens ScrollingActivity and finishes the host activity. BaseFragment's hooks carry the
 * setup; the view fields are usable only after initView binds them through ButterKnife, and
 * initData's EventBus registration is paired with the unregister in onDestroy. After a successful
 * login, a pending OAuth bind token saved for the same account is bound first, and pushAndStart
 * runs whether that bind succeeds or fails. Login errors lead to a resend-verification dialog, a
 * generic toast or a mapped error message.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.ForgotPwdActivity;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.event.IsLogin;
import me.welvelor.hummingbird.util.HekrAlert;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginNewFragment extends BaseFragment {
    /**
     * Tag passed to the bindOAuth and reSendVerifiedEmail calls.
     */
    private static final String TAG = "LoginNewFragment";
    public HekrUserAction hekrUserAction;

    @BindView(R.id.et_user_name)
    EditText et_user_name;

    @BindView(R.id.et_pwd)
    EditText et_pwd;

    @BindView(R.id.ti_cbstatus)
    CheckBox cbstatus;
    @BindView(R.id.title)
    TitleBar title;

    /**
     * Set only in loginSuccess, then saved as uname by pushAndStart.
     */
    public String user_Name = "";

    @Override
    public int bindLayout() {

        return R.layout.fra_loginnew;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(getActivity());
    }

    @Override
    public void initView(View root) {
        ButterKnife.bind(this, root);
    }

    @Override
    public void initData() {
        // Once registered, IsLogin events overwrite the username field until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // Username prefill: with no arguments, or with type 1, the last saved uname is used; any
        // other type takes the user_mess argument, or an empty string if it is absent.
        if (getArguments() == null) {
            et_user_name.setText(SpCache.getString("uname", ""));
        } else {
            if (getArguments().getInt("type") == 1) {
                et_user_name.setText(SpCache.getString("uname", ""));
            } else {
                et_user_name.setText(getArguments().getString("user_mess", ""));
            }
        }


    }

    @Override
    public void setListeners() {

        cbstatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it; both branches
                // put the cursor back at the end after swapping the transformation.
                if (isChecked) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_pwd.setSelection(et_pwd.getText().length());
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_pwd.setSelection(et_pwd.getText().length());
                }
            }
        });
        title.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @OnClick({R.id.tv_reset_pwd, R.id.btn_login})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset_pwd:
                Intent intent = new Intent(getActivity(), ForgotPwdActivity.class);
                // Opens ForgotPwdActivity with EXTRA_TYPE_RESET_PASSWORD set to 0.
                intent.putExtra("EXTRA_TYPE_RESET_PASSWORD", 0);
                startActivity(intent);
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    private void login() {

        // Both values are trimmed, so whitespace-only input counts as empty and leading or
        // trailing spaces never reach login.
        final String username = et_user_name.getText().toString().trim();
        final String password = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.alert_input_username));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.alert_input_password));
            return;
        }

        // The username must pass isMobile or isEmail, and only then is the password checked with
        // isLoginPwdNumber; the first failing check shows one toast and stops.
        if (Validator.isMobile(username) || Validator.isEmail(username)) {
            if (!Validator.isLoginPwdNumber(password)) {
                showToast(getString(R.string.login_pwd_least_six_number));
                return;
            }
        } else {
            showToast(R.string.error_user_name);
            return;
        }
        // Progress stays up through login and, on success, through any OAuth bind; loginFail or
        // pushAndStart dismisses it.
        showProgress(false, false);
        hekrUserAction.login(username, password, new HekrUser.LoginListener() {
            @Override
            public void loginSuccess(String result) {


                user_Name = username;
                // A saved temp_account and temp_bind_token pair marks a pending third-party bind;
                // it is used only when the account equals the username just logged in and the
                // token is non-empty.
                String acc = SpCache.getString("temp_account", "");
                String bindToken = SpCache.getString("temp_bind_token", "");
                if (TextUtils.equals(username, acc) && !TextUtils.isEmpty(bindToken)) {
                    // If the activity is gone, the callback returns here and skips both the bind
                    // and pushAndStart.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    hekrUserAction.bindOAuth(getActivity(), TAG, bindToken, new HekrUser.BindOAuthListener() {
                        @Override
                        public void bindSuccess() {
                            // Both outcomes clear the pending pair, so a failed bind is not
                            // retried on the next login, and both go on into the app.
                            SpCache.putString("temp_account", "");
                            SpCache.putString("temp_bind_token", "");
                            showToast(getString(R.string.bind_success));
                            pushAndStart();
                        }

                        @Override
                        public void bindFail(int errorCode) {
                            SpCache.putString("temp_account", "");
                            SpCache.putString("temp_bind_token", "");
                            showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                            pushAndStart();
                        }
                    });
                    // 第三方账号绑定
                } else {
                    pushAndStart();
                }
            }

            @Override
            public void loginFail(int errorCode) {
                dismissProgress();


                // Code 3400009 opens a dialog whose confirm button resends the verification email
                // for this username; code 0 shows the generic failure text; every other code goes
                // through HekrCommandUtil.errorCode2Msg.
                if (errorCode == 3400009) {

                    new TitleMessageDoubleButtonAlertDialog(getActivity()).builder().setMsg(getString(R.string.email_registered)).setTitle(getString(R.string.app_name))
                            .setPositiveButton(getString(R.string.config_action_confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showProgress(false, false);
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }
                                    // Either result dismisses the progress; on success the alert
                                    // is shown only while an activity exists.
                                    hekrUserAction.reSendVerifiedEmail(getActivity(), TAG, username, new HekrUser.ReSendVerifiedEmailListener() {
                                        @Override
                                        public void reSendVerifiedEmailSuccess() {
                                            dismissProgress();
                                            if (getActivity() != null) {
                                                HekrAlert.hekrAlert(getActivity(), getString(R.string.email_register_title), getString(R.string.email_register_success));
                                            }

                                        }

                                        @Override
                                        public void reSendVerifiedEmailFail(int errorCode) {
                                            dismissProgress();
                                            showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                                        }
                                    });
                                }
                            }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

                } else if (errorCode == 0) {
                    showToast(getString(R.string.login_toast_fail));
                } else {
                    showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                }

            }
        });
    }

    @Subscribe
    public void onEvent(IsLogin isLogin) {
        // Replaces the username field with the event's user_mess; with @Subscribe's default thread
        // mode this runs on the posting thread.
        et_user_name.setText(isLogin.getUser_mess());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Saves the logged-in username as uname, which initData reads to prefill the field next time,
     * and marks login_type as notFacebookLogin before starting ScrollingActivity and finishing the
     * host activity.
     */
    public void pushAndStart() {

        SpCache.putString("uname", user_Name);
        SpCache.putString("login_type", "notFacebookLogin");

        startActivity(new Intent(getActivity(), ScrollingActivity.class));
        dismissProgress();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
