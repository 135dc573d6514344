/*
 * Shows the email address handed to newInstance, and closes the host activity when the reload
 * button is pressed. The address travels in the arguments bundle under "email": initParams reads
 * it, and initData writes it into tv_email after initView has found the views.
 */
package me.welvelor.hummingbird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseFragment;

public class RendMailFragment extends BaseFragment {

    private TextView tv_email;
    private Button btn_reload;

    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Use this factory: the arguments bundle it sets is what initParams reads, and getArguments
     * would be null for an instance made with the bare constructor.
     */
    public static RendMailFragment newInstance(String email) {
        RendMailFragment fragment = new RendMailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        email = getArguments().getString("email");
    }

    @Override
    public void initView(View view) {
        btn_reload = view.findViewById(R.id.btn_reload);
        tv_email = view.findViewById(R.id.tv_email);
    }

    @Override
    public void initData() {

        tv_email.setText(email);


    }

    @Override
    public void setListeners() {
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only finishes the host activity; it does not send anything.
                getActivity().finish();
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_reset_mail;
    }


}
