/*
 * Lets the logged-in user move the account to a new mobile number or email address. The current
 * account is taken from the cached profile and shown. A dialog requests a verify code for the new
 * name. The OK button checks the input and then calls changePhoneNumber or changeEmail, depending
 * on whether the new name is a mobile number. On success a RefreshEvent is posted and the screen
 * closes.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.VerifyAlertDialog;

/**
 * Changes the mobile number or email address of the logged-in user's account to a new one, with
 * the verify code sent to the new one.
 */
public class ChangeBindActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChangeBindActivity";
    private TitleBar titleBar;
    private TextView tv_account;
    private EditText et_user_name;
    private EditText et_code;
    private HekrUserAction hekrUserAction;

    @Override
    public int bindLayout() {
        return R.layout.activity_change_bind;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        hekrUserAction = HekrUserAction.getInstance(this);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        tv_account = findViewById(R.id.tv_account);
        et_user_name = findViewById(R.id.et_user_name);
        et_code = findViewById(R.id.et_code);
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void initData() {
        ProfileBean profile = hekrUserAction.getUserCache();
        if (profile != null) {
            // The phone number is shown when the profile has one, otherwise the email, and "-"
            // when both are empty; with no cached profile the line keeps its layout text.
            String account = TextUtils.isEmpty(profile.getPhoneNumber()) ? profile.getEmail() : profile.getPhoneNumber();
            tv_account.setText(getString(R.string.change_bind_current, TextUtils.isEmpty(account) ? "-" : account));
        }
    }

    @Override
    public void onClick(View v) {
        String username = et_user_name.getText().toString().trim();
        // The code request goes out with the raw trimmed text, before any format check in this
        // method.
        if (v.getId() == R.id.tv_get_code) {
            // The code of a mobile number or email that has no account yet.
            new VerifyAlertDialog(this).builder().show(hekrUserAction, username, HekrUserAction.CODE_TYPE_ACCOUNT_UPGRADE);
            return;
        }
        String code = et_code.getText().toString().trim();
        // The name must be a mobile number or an email; after that, the code is only checked for
        // being non-empty.
        if (!Validator.isMobile(username) && !Validator.isEmail(username)) {
            showToast(R.string.error_user_name);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.alert_input_verification_code);
            return;
        }
        showProgress(false, false);
        // One listener serves both the phone call and the email call, so success and failure are
        // handled the same way for either.
        HekrUser.ChangeAccountListener listener = new HekrUser.ChangeAccountListener() {
            @Override
            public void changeAccountSuccess() {
                dismissProgress();
                showToast(R.string.change_bind_success);
                // Posts tag 2 before closing. The screen closes only on success, so after a
                // failure the typed input stays for a retry.
                EventBus.getDefault().post(new RefreshEvent(2));
                finish();
            }

            @Override
            public void changeAccountFail(int errorCode) {
                dismissProgress();
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        };
        // Both checks above passed, so a name that is not a mobile number here must be an email.
        if (Validator.isMobile(username)) {
            hekrUserAction.changePhoneNumber(this, TAG, username, code, listener);
        } else {
            hekrUserAction.changeEmail(this, TAG, username, code, listener);
        }
    }
}
