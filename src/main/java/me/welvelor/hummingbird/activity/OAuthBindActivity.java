/*
 * Hosts an OAuthBindFragment: initData puts a new instance into the R.id.fg container, and the
 * title bar's back button closes the activity.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.fragment.OAuthBindFragment;
import me.welvelor.hummingbird.widget.TitleBar;

public class OAuthBindActivity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_oauth_bind;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
    }

    @Override
    public void initData() {
        FragmentManager manager =  getSupportFragmentManager();
        OAuthBindFragment oAuthBindFragment = new OAuthBindFragment();
        // replace swaps out any fragment already in R.id.fg rather than stacking another on top.
        // Nothing is added to the back stack, so the system back key leaves the activity.
        manager.beginTransaction().replace(R.id.fg,oAuthBindFragment).commit();
    }

    @Override
    public void setListeners() {
        if(titleBar !=null){
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    finish();
                }
            });
        }
    }
}
