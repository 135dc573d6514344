/*
 * Drives a sign-up screen that takes a mobile number or email address, a verification code and a
 * password, registers the account and then logs it in. A text watcher on the username field
 * reveals the code row and slides the password row down once the text is a valid phone or email,
 * and reverses this when it stops being valid. The get-code link opens a VerifyAlertDialog, whose
 * getToken callback starts a one-minute countdown on that link. Pressing register validates the
 * fields, checks the code with the server, registers with the account and token the check returns,
 * then logs in and opens ScrollingActivity. setListeners relies on the views that initView looks
 * up, and timeCount is created in initParams and cancelled in onDestroy.
 */
package me.welvelor.hummingbird.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.LoginNewActivity;
import me.welvelor.hummingbird.activity.RegisterNewActivity;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.activity.WebActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.util.DensityUtils;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;
import me.welvelor.hummingbird.widget.TitleMessageSingleButtonAlertDialog;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

/**
 * Implementing VerifyAlertDialog.VerifyCodeSuccess lets the code dialog call back into getToken
 * once it has sent a code.
 */
public class RegisterNewFragment extends BaseFragment implements View.OnClickListener, VerifyAlertDialog.VerifyCodeSuccess {

    private static final String TAG = RegisterNewFragment.class.getSimpleName();
    private EditText et_user_name;
    private EditText et_code;
    private EditText et_pwd;
    private TextView tv_get_code;
    private TextView tv_user_protocol;
    private TextView tv_user_protocol2;

    private Button btn_register;
    private LinearLayout layout_pwd;
    private RelativeLayout layout_code;
    private HekrUserAction hekrUserAction;
    private SwitchCompat switchCompat;
    private TextView protocol;

    @BindView(R.id.title)
    TitleBar title;
    @BindView(R.id.ti_cbstatus)
    CheckBox cbstatus;
    /**
     * Built in initParams and started only from getToken; onDestroy cancels it and sets it to
     * null.
     */
    private TimeCount timeCount;

    /**
     * Attached only to et_user_name in setListeners, so the code row tracks whether the username
     * is currently a valid phone number or email.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String userName = s.toString();
            if ((Validator.isMobile(userName) || Validator.isEmail(userName)) && layout_code.getVisibility() == View.GONE) {
                layout_code.setVisibility(View.VISIBLE);
                //设置动画
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(300);
                layout_code.startAnimation(animation);
                //设置动画
                ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(layout_pwd,
                        "translationY",
                        DensityUtils.dp2px(getActivity(), 55));
                animatorTranslateY.setDuration(300);
                animatorTranslateY.start();
            } else if (!Validator.isMobile(userName) && !Validator.isEmail(userName) && layout_code.getVisibility() == View.VISIBLE) {
                //设置动画
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(300);
                layout_code.startAnimation(animation);
                // Setting GONE restores the state that the show branch tests for, so the row can
                // appear again later.
                layout_code.setVisibility(View.GONE);
                //设置动画
                ObjectAnimator animatorTranslateY = ObjectAnimator.ofFloat(layout_pwd,
                        "translationY",
                        0);
                animatorTranslateY.setDuration(300);
                animatorTranslateY.start();
            }
        }
    };
    /**
     * Set in onAttach; the cast there throws ClassCastException if the host activity is not a
     * RegisterNewActivity.
     */
    RegisterNewActivity registerNewActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        registerNewActivity = (RegisterNewActivity) activity;
        // ll_auth is hidden only when the activity has one, so the auth area does not show while
        // this fragment is attached.
        if (registerNewActivity.ll_auth != null) {
            registerNewActivity.ll_auth.setVisibility(View.GONE);
        }
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        // 60000 ms in total with a tick every 1000 ms, so the get-code link stays disabled for
        // about a minute after a code is sent.
        timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
    }

    @Override
    public void initView(final View view) {
        ButterKnife.bind(this, view);
        et_user_name = view.findViewById(R.id.et_user_name);
        et_code = view.findViewById(R.id.et_code);
        et_pwd = view.findViewById(R.id.et_pwd);

        tv_get_code = view.findViewById(R.id.tv_get_code);
        btn_register = view.findViewById(R.id.btn_register);

        layout_pwd = view.findViewById(R.id.layout_pwd);
        layout_code = view.findViewById(R.id.layout_code);

        tv_user_protocol = view.findViewById(R.id.tv_user_protocol);
        tv_user_protocol2 = view.findViewById(R.id.tv_user_protocol2);
        // The get-code text takes its colour from the current skin, through SkinHelper.
        if (tv_get_code != null) {
            tv_get_code.setTextColor(ContextCompat.getColor(getActivity(), SkinHelper.getTextColor()));
        }
        switchCompat = view.findViewById(R.id.agree);
        protocol = view.findViewById(R.id.protocol);

    }

    @Override
    public void initData() {
        // The two user-protocol links are shown only when ConfigurationUtil.isHekrApp returns
        // true; otherwise they are GONE and cannot be clicked.
        if (ConfigurationUtil.isHekrApp(getActivity())) {
            tv_user_protocol.setVisibility(View.VISIBLE);
            tv_user_protocol2.setVisibility(View.VISIBLE);
        } else {
            tv_user_protocol.setVisibility(View.GONE);
            tv_user_protocol2.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListeners() {
        tv_get_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        et_user_name.addTextChangedListener(watcher);
        tv_user_protocol.setOnClickListener(this);
        tv_user_protocol2.setOnClickListener(this);
        // Checking the box shows the password in plain text and unchecking masks it again. Each
        // branch moves the cursor back to the end of the text, so typing continues where it left
        // off.
        cbstatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 切换是否可见
                if (isChecked) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    et_pwd.setSelection(et_pwd.getText().length());
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    et_pwd.setSelection(et_pwd.getText().length());

                }
            }
        });
        // The title bar's back action closes the whole host activity, not just this fragment.
        title.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                getActivity().finish();
            }
        });
        protocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed and read on every click, whichever view was pressed. The
        // code-check callbacks below use this captured password.
        String username = et_user_name.getText().toString().trim();
        String password = et_pwd.getText().toString().trim();
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_get_code:
                // The dialog receives the username as typed, even if it is empty, together with
                // the register code type. On success it calls getToken on this fragment.
                VerifyAlertDialog dialog = new VerifyAlertDialog(getActivity()).builder();
                dialog.setNegativeButton(null);
                dialog.setPositiveButton(null);
                dialog.setVerifyCodeSuccess(this);
                dialog.show(hekrUserAction, username, HekrUserAction.CODE_TYPE_REGISTER);
                break;
            case R.id.btn_register:
                // The checks run in a fixed order and the first failure shows its toast and
                // returns. For example, username "abc" with an empty password reports
                // error_user_name, not the missing password.
                String verifyCode = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    showToast(R.string.alert_input_username);
                    return;
                }

                if (!Validator.isMobile(username) && !Validator.isEmail(username)) {
                    showToast(R.string.error_user_name);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    showToast(R.string.alert_input_password);
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast(R.string.alert_input_verification_code);
                    return;
                }
                // The password rule is checked only after every field is present, so an empty
                // password never reaches Validator.isPwdNumber.
                if (!Validator.isPwdNumber(password)) {
                    showToast(getString(R.string.pwd_least_six_number));
                    return;
                }

                // The mobile test comes first, so text that passed both validators would take the
                // phone path.
                if (Validator.isMobile(username)) {
                    // No request is sent until the agreement switch is on; otherwise only the
                    // agree_disclaimer toast is shown.
                    if (switchCompat.isChecked()) {
                        // The progress indicator opened here is dismissed by the check-failure
                        // callback, or later by the register callbacks once the check succeeds.
                        showProgress(false, false);
                        // The code is checked only while the fragment has a context and its
                        // activity is not finishing.
                        if (getContext() != null && getActivity() != null && !getActivity().isFinishing()) {
                            hekrUserAction.checkVerifyCode(getContext(), TAG, username, verifyCode, new HekrUser.CheckVerifyCodeListener() {
                                @Override
                                public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                                    // Registration uses the account and token returned by the code
                                    // check, not the raw text field. The password is the trimmed
                                    // value captured before the request.
                                    registerByPhone(account, password, token);
                                }

                                @Override
                                public void checkVerifyCodeFail(int code) {
                                    dismissProgress();
                                    showToast(HekrCommandUtil.errorCode2Msg(code));
                                }
                            });
                        }

                    } else {
                        showToast(R.string.agree_disclaimer);
                    }

                } else if (Validator.isEmail(username)) {
                    if (switchCompat.isChecked()) {
                        showProgress(false, false);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // The email path uses checkVerifyCodeByEmail with the activity as
                            // context. It then continues to registerByEmail, just as the phone
                            // path continues to registerByPhone.
                            hekrUserAction.checkVerifyCodeByEmail(getActivity(), TAG, username, verifyCode, new HekrUser.CheckVerifyCodeListener() {
                                @Override
                                public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                                    registerByEmail(account, password, token);
                                }

                                @Override
                                public void checkVerifyCodeFail(int code) {
                                    dismissProgress();
                                    showToast(HekrCommandUtil.errorCode2Msg(code));
                                }
                            });
                        }

                    } else {
                        showToast(R.string.agree_disclaimer);
                    }


                } else {
                    showToast(R.string.username_phone_mail);
                    dismissProgress();
                }
                break;
            case R.id.tv_user_protocol:
                // The user-protocol links open WebActivity with a title and a URL extra. The
                // current language tag from LanguageUtil is appended as the lang query value.
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.user_protocol));
                intent.putExtra("EXTRA_WEB_URL", TextUtils.concat("http://app.vendor.example/FAQ/user_protocol.html?lang=",
                        LanguageUtil.getLanguageTag(getActivity())));
                startActivity(intent);
                break;
            case R.id.tv_user_protocol2:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.user_protocol));
                intent.putExtra("EXTRA_WEB_URL", TextUtils.concat("http://app.vendor.example/FAQ/user_protocol.html?lang=",
                        LanguageUtil.getLanguageTag(getActivity())));
                startActivity(intent);
                break;
            // Same as the user-protocol links, but it opens the partner-protocol page.
            case R.id.protocol:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.user_protocol));
                intent.putExtra("EXTRA_WEB_URL", TextUtils.concat("http://app.vendor.example/FAQ/partner-protocol.html?lang=",
                        LanguageUtil.getLanguageTag(getActivity())));
                startActivity(intent);
                break;
        }
    }

    /**
     * Called only after a successful code check, with the progress indicator still showing.
     * Success leads to login(). Error code 3400008 opens the registered() dialog, and any other
     * code shows the message mapped by HekrCommandUtil.errorCode2Msg.
     */
    private void registerByPhone(String phone, String password, String token) {

        if (getActivity() != null && !getActivity().isFinishing()) {
            hekrUserAction.registerByPhone(getActivity(), TAG, phone, password, token, new HekrUser.RegisterListener() {
                @Override
                public void registerSuccess(String jsonData) {
                    dismissProgress();
                    showToast(getString(R.string.register_success));
                    login();
                }

                @Override
                public void registerFail(int code) {
                    dismissProgress();
                    if (code == 3400008) {
                        registered();
                    } else {
                        showToast(HekrCommandUtil.errorCode2Msg(code));
                    }
                }
            });
        }

    }

    /**
     * The email counterpart of registerByPhone: it registers through registerByEmailFromCode and
     * handles the result codes the same way.
     */
    private void registerByEmail(String email, String password, String token) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            hekrUserAction.registerByEmailFromCode(getActivity(), TAG, email, password, token, new HekrUser.RegisterListener() {
                @Override
                public void registerSuccess(String jsonData) {
                    dismissProgress();
                    showToast(getString(R.string.register_success));
                    login();
                }

                @Override
                public void registerFail(int code) {
                    dismissProgress();
                    if (code == 3400008) {
                        registered();
                    } else {
                        showToast(HekrCommandUtil.errorCode2Msg(code));
                    }
                }
            });
        }

    }
    /**
     * Reads the username and password from the fields again rather than taking them from the
     * registration callback, and shows a new progress indicator for the login request.
     */
    private void login() {
        showProgress();
        // Same trimmed credentials that were used for registration
        hekrUserAction.login(et_user_name.getText().toString().trim(), et_pwd.getText().toString().trim(), new HekrUser.LoginListener() {
            @Override
            public void loginSuccess(String jsonData) {
                dismissProgress();
                // The trimmed username is cached under "uname" before ScrollingActivity opens and
                // this activity finishes.
                SpCache.putString("uname", et_user_name.getText().toString().trim());
                startActivity(new Intent(getActivity(), ScrollingActivity.class));
                getActivity().finish();
            }

            @Override
            public void loginFail(int code) {
                dismissProgress();
                showToast(HekrCommandUtil.errorCode2Msg(code));
            }
        });
    }

    @Override
    public void getToken(String jsonData) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (Validator.isEmail(et_user_name.getText().toString().trim())) {
                TitleMessageSingleButtonAlertDialog dialog = new TitleMessageSingleButtonAlertDialog(getContext());
                dialog.builder();
                dialog.setTitle(getString(R.string.config_dialog_tips));
                dialog.setMsg(getString(R.string.send_email_verification_code_time_limit_code));
                dialog.setPositiveButton(getString(R.string.check_network_dialog_btn_ok_tip), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            timeCount.start();
        }
    }

    /**
     * Makes the get-code link count down: each tick disables it and shows the whole seconds left,
     * and onFinish restores its text and makes it clickable again.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // 重新给Button设置文字
            tv_get_code.setText(getString(R.string.get_code));
            // 重新设置按钮为可点击
            tv_get_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_get_code.setClickable(false);
            // Integer division drops the fraction, so 42500 ms left shows as "42s".
            tv_get_code.setText(TextUtils.concat(String.valueOf(millisUntilFinished / 1000), "s"));
        }
    }

    /**
     * Offers a jump to LoginNewActivity, passing the trimmed username in the "user_mess" extra and
     * finishing this activity. The negative button's listener does nothing.
     */
    private void registered() {
        new TitleMessageDoubleButtonAlertDialog(getActivity()).builder()
                .setMsg(getString(R.string.registered))
                .setTitle(getString(R.string.app_name))
                .setPositiveButton(getString(R.string.config_action_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LoginNewActivity.class);
                        intent.putExtra("user_mess", et_user_name.getText().toString().trim());
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to tv_get_code after the fragment is
        // destroyed.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fra_newregister;
    }


}
