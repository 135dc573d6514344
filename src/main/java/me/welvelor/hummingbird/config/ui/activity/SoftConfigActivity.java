/*
 * Sends the user either to the system Wi-Fi settings or on to ConfigActivity, passing along the
 * ssid, pwd and pinCode extras it was started with. It keeps no state; initParams, initView and
 * initData are empty.
 */
package me.welvelor.hummingbird.config.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * AP config, before it starts: the user joins the device's own Wi-Fi, then goes on to the config
 * page with the Wi-Fi's name and password and the pin code that SSIDActivity got.
 */
public class SoftConfigActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int bindLayout() {
        return R.layout.activity_soft_config;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListeners() {
        ((TitleBar) findViewById(R.id.title)).setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        findViewById(R.id.soft_config_wifi).setOnClickListener(this);
        findViewById(R.id.soft_config_next).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.soft_config_wifi) {
            // Opens the system Wi-Fi settings on top of this screen, so the user comes back here
            // after joining the device's network.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else {
            // Any click other than the Wi-Fi button starts the config page; extras missing from
            // this screen's own intent are passed on as null.
            startActivity(new Intent(this, ConfigActivity.class)
                    .putExtra("ssid", getIntent().getStringExtra("ssid"))
                    .putExtra("pwd", getIntent().getStringExtra("pwd"))
                    .putExtra("pinCode", getIntent().getStringExtra("pinCode"))
                    .putExtra("configType", 2));
            // Finishing takes this screen off the back stack, so leaving the config page does not
            // return to it.
            finish();
        }
    }
}
