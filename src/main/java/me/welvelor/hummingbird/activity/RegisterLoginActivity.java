/*
 * Hosts RLFragment and closes itself once an IsLogin event reports a successful login.
 */
package me.welvelor.hummingbird.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import me.welvelor.hummingbird.event.IsLogin;
import me.welvelor.hummingbird.fragment.RLFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegisterLoginActivity extends BaseAuthActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and replacing it again would build a new one.
        if (savedInstanceState == null) {
            RLFragment fragment = new RLFragment();
            getSupportFragmentManager().beginTransaction().replace(me.welvelor.hummingbird.R.id.fra_container, fragment).commit();
        }
        // Registering here and unregistering in onDestroy keeps the default bus from holding a
        // destroyed activity. The @Subscribe method below is what registration finds.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(IsLogin event) {
        // An event whose islogin() is false is ignored and the screen stays open.
        if (event.islogin()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
