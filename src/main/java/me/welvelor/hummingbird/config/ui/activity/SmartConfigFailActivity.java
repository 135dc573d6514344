/*
 * Shows one device of a configuration, its name and the reason text that ConfigPresenter.reason
 * picks from the step it stopped on, and opens the FAQ list on request. The ConfigModel arrives as
 * the Serializable extra "model".
 */
package me.welvelor.hummingbird.config.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.QuestionsActivity;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.config.model.ConfigModel;
import me.welvelor.hummingbird.config.presenter.ConfigPresenter;
import me.welvelor.hummingbird.widget.TitleBar;

/**
 * Why a device of a configuration ("model", a ConfigModel) wasn't bound, with a way to the FAQ.
 */
public class SmartConfigFailActivity extends BaseActivity {

    private ConfigModel model;

    @Override
    public int bindLayout() {
        return R.layout.activity_smart_config_fail;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // initView reads the model's name and step, so the activity relies on the "model" extra
        // that ConfigPresenter.jumpErrorPage puts on its intent.
        model = (ConfigModel) intent.getSerializableExtra("model");
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.smart_config_fail_device)).setText(model.getName());
        ((TextView) findViewById(R.id.smart_config_fail_reason)).setText(ConfigPresenter.reason(this, model));
    }

    @Override
    public void setListeners() {
        ((TitleBar) findViewById(R.id.title)).setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        findViewById(R.id.smart_config_fail_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened on top of this screen, so going back from the FAQ returns here.
                startActivity(new Intent(SmartConfigFailActivity.this, QuestionsActivity.class));
            }
        });
    }

    @Override
    public void initData() {
    }
}
