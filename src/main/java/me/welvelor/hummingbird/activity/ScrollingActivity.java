package me.welvelor.hummingbird.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.event.IsLogin;
import me.welvelor.sdk.Hekr;

/**
 * The home screen, which every start and login ends in.
 */
public class ScrollingActivity extends AppCompatActivity {

    /**
     * Opens the home screen with the given intent's extras.
     */
    public static void startScrollActivity(Context context, Intent intent) {
        intent.setClass(context, ScrollingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is not logged in goes to the register-or-login screen; a login ends here
        // again and closes that screen.
        if (TextUtils.isEmpty(Hekr.getHekrUser().getToken())) {
            startActivity(new Intent(this, RegisterLoginActivity.class));
            finish();
            return;
        }
        EventBus.getDefault().post(new IsLogin(true));
        setContentView(R.layout.activity_scrolling);
    }
}
