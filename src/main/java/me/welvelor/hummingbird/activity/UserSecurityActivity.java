/*
 * Security menu with two rows: one opens ChangeBindActivity and the other ResetPwdActivity. Both
 * are started with no extras through the private startActivity(Class) helper.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;

public class UserSecurityActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RelativeLayout layout_bind, layout_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle state) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_user_security;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        layout_bind = findViewById(R.id.layout_bind);
        layout_pwd = findViewById(R.id.layout_pwd);
    }

    @Override
    public void setListeners() {
        // Each listener is attached only if its view was found, so a layout missing one of these
        // ids does not fail here.
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    finish();
                }
            });
        }
        if (layout_bind != null) {
            layout_bind.setOnClickListener(this);
        }
        if (layout_pwd != null) {
            layout_pwd.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id. Only the two rows registered in setListeners reach a branch,
        // and any other id is ignored.
        switch (v.getId()) {
            case R.id.layout_bind:
                startActivity(ChangeBindActivity.class);
                break;
            case R.id.layout_pwd:
                startActivity(ResetPwdActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Overloads the platform method by taking a class. The Intent built here names the target
     * directly and carries nothing else.
     */
    private void startActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }
}
