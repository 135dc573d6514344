/*
 * Hosts the forgot-password flow: reads a mode from "EXTRA_TYPE_RESET_PASSWORD" (default 0), and
 * for mode 0 places InputUserNameFragment into the fg container. The title-bar back arrow finishes
 * the activity.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.InputUserNameFragment;
import me.welvelor.hummingbird.widget.TitleBar;

public class ForgotPwdActivity extends BaseActivity {

    private TitleBar titleBar;
    /**
     * Only 0 has a fragment; any other value leaves the container empty.
     */
    public int type = 0;

    @Override
    public int bindLayout() {
        return R.layout.activity_forgot_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        type = getIntent().getIntExtra("EXTRA_TYPE_RESET_PASSWORD", 0);
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
    }

    @Override
    public void setListeners() {
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    finish();
                }
            });
        }
    }

    @Override
    public void initData() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (type) {
            case 0:
                transaction.add(R.id.fg, new InputUserNameFragment());
                break;

            default:
                break;
        }
        // Committed in every case, so for an unknown type the commit is empty and the screen shows
        // only the title bar.
        transaction.commit();
    }
}
