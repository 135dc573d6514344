/*
 * Lets the user change the password. The button handler checks the three fields and sends the
 * change through HekrUserAction. On success it shows a dialog whose confirm button logs out and
 * broadcasts a LogoutEvent. initView finds the fields, initData obtains hekrUserAction, and
 * setListeners wires the button, so a request can only succeed after initData has set
 * hekrUserAction. A failure shows a message mapped from the error code, and the progress indicator
 * is dismissed on both outcomes.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.event.LogoutEvent;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.UserUtil;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.HekrSkinBtn;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;

import org.greenrobot.eventbus.EventBus;

public class ResetPwdActivity extends BaseActivity {
    private static final String TAG = ResetPwdActivity.class.getSimpleName();
    private HekrSkinBtn btn_set;
    private TitleBar titleBar;
    private EditText et_old_pwd;
    private EditText et_new_pwd;
    private EditText et_new_pwd_again;
    /**
     * Set in initData and used only by the button handler.
     */
    private HekrUserAction hekrUserAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {

    }

    @Override
    public void initData() {
        hekrUserAction = HekrUserAction.getInstance(ResetPwdActivity.this);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        et_old_pwd = findViewById(R.id.et_old_name);
        et_new_pwd = findViewById(R.id.et_new_name);
        et_new_pwd_again = findViewById(R.id.et_new_name_2);
        btn_set = findViewById(R.id.btn_set);

    }

    @Override
    public void setListeners() {
        // Applies the current skin's edit-text background to all three password fields.
        et_old_pwd.setBackgroundColor(SkinHelper.getEdBg(this));
        et_new_pwd.setBackgroundColor(SkinHelper.getEdBg(this));
        et_new_pwd_again.setBackgroundColor(SkinHelper.getEdBg(this));
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    finish();
                }
            });
        }
        if (btn_set != null) {
            btn_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are trimmed, so leading or trailing spaces are neither part of the
                    // password nor counted as input.
                    String oldPwd = et_old_pwd.getText().toString().trim();
                    String newPwd = et_new_pwd.getText().toString().trim();
                    String newPwdAgain = et_new_pwd_again.getText().toString().trim();

                    // The checks run in this order and stop at the first failure, each with its
                    // own toast: any field empty, new equal to old, the two new entries differing,
                    // then Validator.isPwdNumber on both passwords. For example, old "abc123" with
                    // new "abc123" stops at the second check even if the repeat differs.
                    if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwdAgain)) {
                        showToast(getString(R.string.full_info));
                        return;
                    }
                    if (TextUtils.equals(newPwd, oldPwd)) {
                        showToast(getString(R.string.same_old_new));
                        return;
                    }
                    if (!TextUtils.equals(newPwd, newPwdAgain)) {
                        showToast(getString(R.string.same_new_new));
                        return;
                    }
                    // The old password is validated too, so an old one that fails isPwdNumber
                    // blocks the change even when the new one passes.
                    if (!(Validator.isPwdNumber(newPwd) && Validator.isPwdNumber(oldPwd))) {
                        showToast(getString(R.string.pwd_least_six_number));
                        return;
                    }
                    showProgress(false, false);
                    // If the activity is already finishing, no request is sent.
                    if (isFinishing())
                        return;
                    // The new password is passed before the old one.
                    hekrUserAction.changePassword(ResetPwdActivity.this, TAG, newPwd, oldPwd, new HekrUser
                            .ChangePwdListener() {
                        @Override
                        public void changeSuccess() {
                            dismissProgress();
                            alert();
                        }

                        @Override
                        public void changeFail(int code) {
                            dismissProgress();
                            showToast(HekrCommandUtil.errorCode2Msg(code));
                        }
                    });
                }
            });
        }

    }

    /**
     * Confirming logs out through UserUtil. LogoutEvent(true) is posted on the default bus and the
     * activity finished only when the logout succeeds; a failed logout leaves the screen open. The
     * negative button's handler does nothing.
     */
    private void alert() {
        TitleMessageDoubleButtonAlertDialog alertDialog = new TitleMessageDoubleButtonAlertDialog(this).builder();
        alertDialog.setMsg(getString(R.string.reset_pwd_success));
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setPositiveButton(getString(R.string.config_action_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtil.logout(ResetPwdActivity.this, new UserUtil.LogoutListener() {
                    @Override
                    public void logoutSuccess() {
                        EventBus.getDefault().post(new LogoutEvent(true));
                        finish();
                    }

                    @Override
                    public void logoutFail() {
                    }
                });
            }
        }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

}
