/*
 * Shows a configuration's preparation status and, when newInstance was given a non-empty pin code,
 * that pin code. setStatus may be called before or after the view exists. The text is kept in
 * status and written to the view at once if it exists, or by initView when it is built, so the
 * latest status is shown either way.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;

/**
 * While a configuration gets ready: what it does (getting the pin code, then looking for devices),
 * and the pin code when it is known.
 */
public class PreConfigFragment extends BaseFragment {

    private TextView statusView;
    /**
     * The last text given to setStatus. It is kept so that initView can show a status that arrived
     * before the view was inflated.
     */
    private String status;

    public PreConfigFragment() {
    }

    public static PreConfigFragment newInstance(String pinCode) {
        PreConfigFragment fragment = new PreConfigFragment();
        Bundle args = new Bundle();
        args.putString("pinCode", pinCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_pre_config;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView(View view) {
        statusView = view.findViewById(R.id.pre_config_status);
        if (status != null) {
            statusView.setText(status);
        }
        // A null or empty pin code leaves the pin field as the layout defines it. Fragments
        // created without newInstance have no arguments, hence the null check.
        String pinCode = getArguments() == null ? null : getArguments().getString("pinCode");
        if (pinCode != null && !pinCode.isEmpty()) {
            ((TextView) view.findViewById(R.id.pre_config_pin)).setText(getString(R.string.config_pin_code, pinCode));
        }
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initData() {
    }

    /**
     * May be called at any time after construction. Before initView only the field is set. After
     * initView the view is updated too.
     */
    public void setStatus(String status) {
        this.status = status;
        if (statusView != null) {
            statusView.setText(status);
        }
    }
}
