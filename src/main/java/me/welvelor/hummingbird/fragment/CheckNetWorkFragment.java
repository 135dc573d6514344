/*
 * Shows the message of a failed configuration and the results of a network check. initView sets up
 * the message and keeps the result labels. initData creates a CheckNetWorkPresenter and starts the
 * check. The presenter reports each part back through the CheckNetWorkView methods: network type,
 * node, API hosts, app hosts and device hosts. Each result is written into its label through show.
 * onDestroy releases the presenter.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.presenter.CheckNetWorkPresenter;
import me.welvelor.hummingbird.presenter.CheckNetWorkView;

/**
 * After a configuration that failed: its message (red when devices were found but failed), and a
 * check of the phone's network, data center, and the cloud's API and channel hosts.
 */
public class CheckNetWorkFragment extends BaseFragment implements CheckNetWorkView {

    /**
     * Result labels, filled in as the presenter's callbacks arrive.
     */
    private TextView type;
    private TextView node;
    private TextView api;
    private TextView app;
    private TextView device;
    private CheckNetWorkPresenter presenter;

    public static CheckNetWorkFragment newInstance(boolean isError, String message) {
        CheckNetWorkFragment fragment = new CheckNetWorkFragment();
        Bundle args = new Bundle();
        args.putBoolean("isError", isError);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_check_network;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView(View view) {
        TextView message = view.findViewById(R.id.check_network_message);
        String text = getArguments().getString("message");
        message.setText(text);
        // A null or empty message hides the view rather than leaving a blank line.
        message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The error flag changes only the text colour. The message text is the same either way.
        if (getArguments().getBoolean("isError")) {
            message.setTextColor(getResources().getColor(R.color.config_error));
        }
        type = view.findViewById(R.id.check_network_type);
        node = view.findViewById(R.id.check_network_node);
        api = view.findViewById(R.id.check_network_api);
        app = view.findViewById(R.id.check_network_app);
        device = view.findViewById(R.id.check_network_device);
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initData() {
        // The presenter is created, initialised and started in this order. Its results come back
        // through the callbacks below, which may arrive after the user has left the page.
        presenter = new CheckNetWorkPresenter(getContext(), this);
        presenter.init();
        presenter.check();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is created only in initData. If the fragment is destroyed before initData
        // runs, presenter is still null here.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /** Shows a part of the check, unless the page has gone meanwhile. */
    private void show(TextView view, int format, String value) {
        // getString needs the fragment to be attached to an activity, so results that arrive late
        // are discarded.
        if (isAdded()) {
            view.setText(getString(format, value));
        }
    }

    private void show(TextView view, int format, boolean ok, String failed) {
        if (isAdded()) {
            // On failure the failed host names are substituted into the unreachable text. For
            // example, two failed hosts a and b produce the text for "a, b".
            show(view, format, ok ? getString(R.string.check_network_ok) : getString(R.string.check_network_unreachable, failed));
        }
    }

    @Override
    public void currentNetworkType(String type) {
        show(this.type, R.string.check_network_type, type);
    }

    @Override
    public void currentNode(String node) {
        show(this.node, R.string.check_network_node, node);
    }

    @Override
    public void currentApiStatus(boolean ok, List failedHosts) {
        // The failed hosts are joined even when ok is true. In that case the join is not shown.
        show(api, R.string.check_network_api, ok, TextUtils.join(", ", failedHosts));
    }

    @Override
    public void currentAppStatus(boolean ok, HashMap failedHosts) {
        // Only the map's keys, the host names, are shown. The values are not used.
        show(app, R.string.check_network_app, ok, TextUtils.join(", ", failedHosts.keySet()));
    }

    @Override
    public void currentDeviceStatus(boolean ok, HashMap failedHosts) {
        show(device, R.string.check_network_device, ok, TextUtils.join(", ", failedHosts.keySet()));
    }
}
