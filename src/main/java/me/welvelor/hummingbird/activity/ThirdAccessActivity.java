/*
 * Shows a single row that opens WebActivity on a fixed third-party page. The extras carry a title
 * and a URL built from that page address and two query parameters, under the same keys that
 * WebActivity.initParams reads.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import java.util.HashMap;

import me.welvelor.hekrsdk.util.HekrCommonUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.TitleBar;

public class ThirdAccessActivity extends BaseActivity implements View.OnClickListener {


    private TitleBar titleBar;
    private ConstraintLayout item;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle state) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_third_access;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        item = findViewById(R.id.item);
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        item.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.item_third_echo_name_tip));
            // The page is passed the app's language tag and the current skin index as text, for
            // example "2" for index 2, so it is told the language and the skin in use.
            HashMap<String, String> params = new HashMap<>();
            params.put("lang", LanguageUtil.getLanguageTag(this));
            params.put("theme", String.valueOf(SkinHelper.getNowSkin()));
            intent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl("https://alexa.vendor.example/use-echo/index.html", params));
            startActivity(intent);
        }
    }
}
