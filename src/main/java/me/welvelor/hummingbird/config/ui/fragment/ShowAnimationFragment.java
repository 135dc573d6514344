/*
 * Shows an animation layout during configuration, with a label for the percentage of time used.
 * The host pushes new values through refreshProgress. initView sets the label to 0 first.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;

/**
 * While a configuration runs: a turning circle and how much of its time has run.
 */
public class ShowAnimationFragment extends BaseFragment {

    private TextView progressView;

    @Override
    public int bindLayout() {
        return R.layout.fragment_show_animation;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView(View view) {
        progressView = view.findViewById(R.id.show_animation_progress);
        refreshProgress(0);
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initData() {
    }

    /**
     * The float is truncated by the int cast; for example, 37.9 shows as 37. Calls made before
     * initView are dropped, because nothing stores the value.
     */
    public void refreshProgress(float progress) {
        if (progressView != null) {
            progressView.setText(getString(R.string.config_progress, (int) progress));
        }
    }
}
