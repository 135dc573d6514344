package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.BaseAuthActivity;
import me.welvelor.hummingbird.activity.LoginNewActivity;
import me.welvelor.hummingbird.activity.RegisterNewActivity;
import me.welvelor.hummingbird.application.BaseFragment;

/**
 * The register-or-login landing in RegisterLoginActivity, above its third-party row. Its entries
 * open the login screen, with the name of the last login filled in, and the registration screen.
 */
public class RLFragment extends BaseFragment implements View.OnClickListener {

    private View btn_login;
    private View btn_register;

    @Override
    public int bindLayout() {
        return R.layout.fra_rl;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView(View view) {
        btn_login = view.findViewById(R.id.btn_login);
        btn_register = view.findViewById(R.id.btn_register);
    }

    @Override
    public void setListeners() {
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        BaseAuthActivity host = (BaseAuthActivity) getActivity();
        switch (v.getId()) {
            case R.id.btn_login:
                // Type 1: LoginNewFragment fills in the saved "uname".
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                host.skipActivity(LoginNewActivity.class, bundle);
                break;
            case R.id.btn_register:
                host.skipActivity(RegisterNewActivity.class, null);
                break;
        }
    }
}
