/*
 * Opens the login screen: builds a LoginNewFragment whose arguments are the launching intent's
 * "user_mess" string and "type" int (default 0), and places it in fra_container of the inherited
 * auth layout. It then sets the auth root to the layout background colour and hides ll_auth while
 * keeping its space.
 */
package me.welvelor.hummingbird.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.fragment.LoginNewFragment;

public class LoginNewActivity extends BaseAuthActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginNewFragment loginFragment = new LoginNewFragment();
        if (getIntent() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_mess", getIntent().getStringExtra("user_mess"));
            bundle.putInt("type", getIntent().getIntExtra("type", 0));
            loginFragment.setArguments(bundle);
        }
        // replace rather than add, so a fragment already in the container after recreation is
        // swapped out instead of stacked under the new one.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fra_container, loginFragment).commit();
        rl_auth.setBackgroundColor(ContextCompat.getColor(this, R.color.layout_bg));
        ll_auth.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
