/*
 * Shows the app's version name, read from the installed package's info and formatted into the
 * about_version string; the title bar's back action closes the screen.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.litesuits.common.utils.PackageUtil;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    public int bindLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        // Kept in a field because setListeners attaches the back action to it.
        titleBar = findViewById(R.id.title);
        ((TextView) findViewById(R.id.tv_version)).setText(
                getString(R.string.about_version, PackageUtil.getAppPackageInfo(this).versionName));
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                // Back only closes this screen; no result is set for the caller.
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
