/*
 * Lets a user set a new password, using a username, verification code and channel type passed in
 * through newInstance's arguments. The OK button checks that both entries match and pass
 * Validator.isPwdNumber, then resets the password on hekrUserAction by phone or by email depending
 * on type. On success it posts an IsLogin event with the username on the default EventBus and
 * finishes the host activity; on failure it shows the message mapped from the error code.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.event.IsLogin;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.Validator;
import me.welvelor.hummingbird.widget.HekrSkinBtn;

import org.greenrobot.eventbus.EventBus;

public class ResetPwdFragment extends BaseFragment {

    private EditText et_pwd_1;
    private EditText et_pwd_2;
    private HekrSkinBtn btn_ok;
    private HekrUserAction hekrUserAction;
    private String username;
    private String verifyCode;
    /**
     * Overwritten in initParams. Bundle.getInt returns 0 for a missing key, and only the value 1
     * takes the phone path; any other value resets by email.
     */
    private int type = 1;


    /**
     * The arguments bundle set here is the only source that initParams reads from, so create
     * instances through this method.
     */
    public static ResetPwdFragment newInstance(String username, String verifyCode, int type) {
        ResetPwdFragment fragment = new ResetPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("verifyCode", verifyCode);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(getActivity());
        username = getArguments().getString("username");
        verifyCode = getArguments().getString("verifyCode");
        type = getArguments().getInt("type");
    }

    @Override
    public void initView(View view) {
        et_pwd_1 = view.findViewById(R.id.et_pwd_1);
        et_pwd_2 = view.findViewById(R.id.et_pwd_2);
        btn_ok = view.findViewById(R.id.btn_ok);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed before comparing, so "abc123 " and "abc123" count as
                // equal, and the trimmed value is what gets sent.
                String password1 = et_pwd_1.getText().toString().trim();
                String password2 = et_pwd_2.getText().toString().trim();

                // Matching is checked before the password rule: "123456" against "1234567" reports
                // same_new_new, even though each entry might pass the rule on its own.
                if (!TextUtils.equals(password1, password2)) {
                    showToast(R.string.same_new_new);
                    return;
                }
                if (!Validator.isPwdNumber(password1)) {
                    showToast(R.string.pwd_least_six_number);
                    return;
                }
                if (type == 1) {
                    resetPasswordByPhone(username, verifyCode, password1);
                } else {
                    resetPasswordByEmail(username, verifyCode, password1);
                }
            }
        });

    }

    private void resetPasswordByPhone(String username, String verifyCode, String newPassword) {
        // The progress indicator opens before the activity check, and each callback dismisses it.
        showProgress();
        if (getActivity() != null && !getActivity().isFinishing()) {
            hekrUserAction.resetPasswordByPhone(getActivity(), TAG, username, verifyCode, newPassword, new HekrUser.ResetPwdListener() {
                @Override
                public void resetSuccess() {
                    dismissProgress();
                    showToast(R.string.change_pwd_success);
                    setSuccess();

                }

                @Override
                public void resetFail(int code) {
                    dismissProgress();
                    showToast(HekrCommandUtil.errorCode2Msg(code));
                }
            });
        }

    }

    private void resetPasswordByEmail(String username, String verifyCode, String newPassword) {
        showProgress();
        if (getActivity() != null && !getActivity().isFinishing()) {
            hekrUserAction.resetPasswordByEmail(getActivity(), TAG, username, verifyCode, newPassword, new HekrUser.ResetPwdListener() {
                @Override
                public void resetSuccess() {
                    dismissProgress();
                    showToast(R.string.change_pwd_success);
                    setSuccess();

                }

                @Override
                public void resetFail(int code) {
                    dismissProgress();
                    showToast(HekrCommandUtil.errorCode2Msg(code));
                }
            });
        }
    }


    /**
     * The IsLogin event is posted before the activity finishes, so any subscriber receives the
     * username first; finish is skipped if the fragment has no activity.
     */
    private void setSuccess() {
        EventBus.getDefault().post(new IsLogin(username));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_new_pwd;
    }
}
