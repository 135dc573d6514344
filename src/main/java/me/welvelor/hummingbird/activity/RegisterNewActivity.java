/*
 * Hosts RegisterNewFragment in fra_container and adds it only when there is no saved state, so a
 * recreated activity keeps the fragment the fragment manager restored instead of building a new
 * one.
 */
package me.welvelor.hummingbird.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import me.welvelor.hummingbird.fragment.RegisterNewFragment;

public class RegisterNewActivity extends BaseAuthActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            RegisterNewFragment fragment = new RegisterNewFragment();
            getSupportFragmentManager().beginTransaction().replace(me.welvelor.hummingbird.R.id.fra_container, fragment).commit();
        }

    }
}
