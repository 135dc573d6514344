/*
 * Turns local network control on or off. initData copies the SDK's current setting into the
 * switch. A tap on the surrounding row flips the switch, applies the new setting through the SDK
 * and posts it as a sticky LanEvent.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.LanEvent;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.sdk.Hekr;

import org.greenrobot.eventbus.EventBus;

public class UdpActivity extends BaseActivity {

    private TitleBar titleBar;
    private SwitchCompat switchCompat;
    private RelativeLayout layout_start_udp_ry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle state) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_udp;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        switchCompat = findViewById(R.id.open_udp);
        layout_start_udp_ry = findViewById(R.id.layout_start_udp_ry);
        layout_start_udp_ry.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        layout_start_udp_ry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch's checked state decides which way a tap goes, so it relies on
                // initData having synced the switch with the SDK first.
                if (!switchCompat.isChecked()) {
                    // 开启局域网控制
                    switchCompat.setChecked(true);
                    Hekr.getHekrLANControl().enableLANControl(true);
                    // Posted sticky so a subscriber that registers later still receives the latest
                    // setting; each tap replaces the previous sticky LanEvent.
                    EventBus.getDefault().postSticky(new LanEvent(true));
                } else {
                    // 关闭局域网控制
                    switchCompat.setChecked(false);
                    Hekr.getHekrLANControl().enableLANControl(false);
                    EventBus.getDefault().postSticky(new LanEvent(false));
                }
            }
        });

    }

    @Override
    public void initData() {
        // The switch shows the SDK's setting as it stands each time the screen's data is
        // initialised.
        if (Hekr.getHekrLANControl().isLANControlEnabled()) {
            switchCompat.setChecked(true);
        } else {
            switchCompat.setChecked(false);
        }
    }
}
