/*
 * Shows the end of a configuration that found no device or had no pin code, chosen by the "type"
 * argument, with three buttons: one FAQ answer, the FAQ list, and a retry handed to the host
 * ConfigActivity. It must be made through newInstance so that the argument exists when initView
 * reads it.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.AnswerActivity;
import me.welvelor.hummingbird.activity.QuestionsActivity;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.config.ui.activity.ConfigActivity;

/**
 * A configuration that found no device (type 1), or that couldn't start for want of a pin code
 * (type 0): what happened, help, and another try.
 */
public class ConfigFailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Type 0 shows the no-pin-code title; any other value, such as 1, shows the no-device title.
     */
    public static ConfigFailFragment newInstance(int type) {
        ConfigFailFragment fragment = new ConfigFailFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_config_fail;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.config_fail_title)).setText(
                getArguments().getInt("type") == 0 ? R.string.config_fail_no_pin_code : R.string.config_fail_no_device);
        // The clicks are wired here because setListeners receives no view to find the buttons in.
        view.findViewById(R.id.config_fail_why).setOnClickListener(this);
        view.findViewById(R.id.config_fail_faq).setOnClickListener(this);
        view.findViewById(R.id.config_fail_retry).setOnClickListener(this);
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_fail_why:
                // The FAQ's "Why is no device found while adding?"
                startActivity(new Intent(getActivity(), AnswerActivity.class).putExtra("number", 3));
                break;
            case R.id.config_fail_faq:
                startActivity(new Intent(getActivity(), QuestionsActivity.class));
                break;
            // Retry casts the host to ConfigActivity, so this fragment works only inside that
            // activity.
            case R.id.config_fail_retry:
                ((ConfigActivity) getActivity()).failReset();
                break;
            default:
                break;
        }
    }
}
