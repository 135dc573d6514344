package me.welvelor.hummingbird.activity;

import android.view.View;

import me.welvelor.hummingbird.R;

/**
 * A page that draws its own title: the native title bar shows only when the caller asks for it
 * with "showNativeTitle", then with "EXTRA_WEB_TITLE".
 */
public class CustomWebActivity extends WebActivity {

    @Override
    public void initView() {
        super.initView();
        if (!getIntent().getBooleanExtra("showNativeTitle", false)) {
            findViewById(R.id.title).setVisibility(View.GONE);
        }
    }
}
