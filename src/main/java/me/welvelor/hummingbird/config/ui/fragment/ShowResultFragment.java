/*
 * Shows a configuration's outcome, using a type and a message from the arguments. initView runs
 * the ConfirmView animation in the success or fail state, and sets the message text.
 */
package me.welvelor.hummingbird.config.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;
import me.welvelor.hummingbird.widget.ConfirmView;

/**
 * A configuration's result: a tick (type TYPE_SUCCESS) or a cross, and its message.
 */
public class ShowResultFragment extends BaseFragment {

    /**
     * Only this exact value selects the success animation. Any other int, for example 1 or 0,
     * selects Fail.
     */
    public static final int TYPE_SUCCESS = 2;

    /**
     * The type and message are read from these arguments in initView. A fragment built without
     * newInstance would have no arguments there.
     */
    public static ShowResultFragment newInstance(int type, String message) {
        ShowResultFragment fragment = new ShowResultFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_show_result;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView(View view) {
        ((ConfirmView) view.findViewById(R.id.show_result_state)).animatedWithState(
                getArguments().getInt("type") == TYPE_SUCCESS ? ConfirmView.State.Success : ConfirmView.State.Fail);
        ((TextView) view.findViewById(R.id.show_result_message)).setText(getArguments().getString("message"));
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initData() {
    }
}
