/*
 * First step of resetting a forgotten password, based on the account typed in. The get-code
 * button, or next with an email address, opens VerifyAlertDialog to send a reset code. Once that
 * dialog reports success through getToken, an email account moves on to RendMailFragment. A mobile
 * number instead returns to this page, where the user types the SMS code and taps next. The code
 * is checked with the server, and if it is valid the page moves on to ResetPwdFragment. sentTo
 * carries the account from the click to getToken.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

/**
 * Step one of a forgotten password, in ForgotPwdActivity: the account. A mobile number gets a
 * verify code by SMS; once the code checks out, ResetPwdFragment sets the new password. An email
 * address gets a mail to reset the password with, and RendMailFragment says so.
 */
public class InputUserNameFragment extends BaseFragment implements View.OnClickListener, VerifyAlertDialog.VerifyCodeSuccess {

    private EditText et_user_name;
    private EditText et_code;
    private View tv_get_code;
    private View btn_next;
    private HekrUserAction hekrUserAction;
    /**
     * The account that the last code or mail went to.
     */
    private String sentTo;

    @Override
    public int bindLayout() {
        return R.layout.fragment_input_user_name;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // Obtained here so that both the click handler and the verify dialog use the same
        // instance.
        hekrUserAction = HekrUserAction.getInstance(getActivity());
    }

    @Override
    public void initView(View view) {
        et_user_name = view.findViewById(R.id.et_user_name);
        et_code = view.findViewById(R.id.et_code);
        tv_get_code = view.findViewById(R.id.tv_get_code);
        btn_next = view.findViewById(R.id.btn_next);
    }

    @Override
    public void setListeners() {
        tv_get_code.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // The username is trimmed before every check, so spaces around it never cause a mismatch.
        String username = et_user_name.getText().toString().trim();
        // An email address needs no code here: the mail itself resets the password.
        if (v.getId() == R.id.tv_get_code || Validator.isEmail(username)) {
            // Saved for getToken, which runs later through the dialog's callback and has no other
            // way to know the account.
            sentTo = username;
            new VerifyAlertDialog(getActivity()).builder().setVerifyCodeSuccess(this)
                    .show(hekrUserAction, username, HekrUserAction.CODE_TYPE_RESET_PASSWORD);
            return;
        }
        // Only next with a non-email username reaches this point.
        String code = et_code.getText().toString().trim();
        if (!Validator.isMobile(username)) {
            showToast(R.string.error_user_name);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.alert_input_verification_code);
            return;
        }
        // Neither option of showProgress allows the user to cancel it, so the progress stays until
        // one of the callbacks dismisses it.
        showProgress(false, false);
        hekrUserAction.checkVerifyCode(getActivity(), TAG, username, code, new HekrUser.CheckVerifyCodeListener() {
            @Override
            public void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime) {
                dismissProgress();
                // The account and code come from the server's reply, and are passed on for
                // ResetPwdFragment to use when it sets the password.
                next(ResetPwdFragment.newInstance(account, verifyCode, 1));
            }

            @Override
            public void checkVerifyCodeFail(int errorCode) {
                dismissProgress();
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }

    @Override
    public void getToken(String jsonData) {
        // For a mobile number nothing happens here. The user continues by typing the SMS code and
        // tapping next.
        if (Validator.isEmail(sentTo)) {
            next(RendMailFragment.newInstance(sentTo));
        }
    }

    private void next(Fragment fragment) {
        // getFragmentManager is null once the fragment is detached. A result that arrives after
        // that does not move the page on.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().replace(R.id.fg, fragment).commit();
        }
    }
}
