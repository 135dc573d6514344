/*
 * Shows a menu whose rows, all routed through onClick, open the official website in
 * CustomWebActivity, open the data-download and product-video links in an external viewer, or open
 * NewsActivity. On creation it also checks the starting intent for the "messageRecordPush" flag
 * and, when set, opens MessageRecordActivity on top.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.HekrCommonUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.sdk.Hekr;

public class OfficialActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RelativeLayout layout_official_website, layout_data_download, layout_product_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs from onCreate, so only the intent that created the activity is checked here.
        messageRecord(getIntent());
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_official;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        layout_official_website = findViewById(R.id.layout_official_website);
        layout_data_download = findViewById(R.id.layout_data_download);
        layout_product_video = findViewById(R.id.layout_product_video);
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        layout_official_website.setOnClickListener(this);
        layout_data_download.setOnClickListener(this);
        layout_product_video.setOnClickListener(this);
        findViewById(R.id.layout_news).setOnClickListener(this);
    }

    public void messageRecord(Intent intent) {
        if (null != intent) {
            if (intent.getBooleanExtra("messageRecordPush", false)) {
                startActivity(new Intent(this, MessageRecordActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_official_website:
                Intent intent = new Intent(this, CustomWebActivity.class);
                // The query parameters carry the client type, the device language tag, the current
                // user's token, a theme value, the localized title and the app name.
                // HekrCommonUtil.getUrl joins them onto the APP_OFFICIAL_WEBSITE base.
                HashMap<String, String> params = new HashMap<>();
                params.put("clientType", "ANDROID");
                params.put("lang", LanguageUtil.getLanguageTag(this));
                String token = Hekr.getHekrUser().getToken();
                params.put("token", token);
                params.put("theme", "1");
                params.put("title", getString(R.string.ic_website));
                params.put("app", HekrUserAction.getAppName(this));
                String url = HekrCommonUtil.getUrl(ConstantsUtil.UrlUtil.APP_OFFICIAL_WEBSITE, params);
                intent.putExtra("EXTRA_WEB_URL", url);
                intent.putExtra("showNativeTitle", true);
                // The same localized title goes both into the query and into this extra.
                intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.ic_website));
                startActivity(intent);
                break;
            case R.id.layout_data_download:
                // startActivity throws ActivityNotFoundException when no installed app can view
                // the URI. The catch prints it, so the tap simply does nothing.
                try {
                    Uri uri = Uri.parse(ConstantsUtil.UrlUtil.APP_DATA_DOWNLOAD);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(viewIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_product_video:
                try {
                    Uri uri = Uri.parse(ConstantsUtil.UrlUtil.APP_PRODUCT_VIDEO);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(viewIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_news:
                start(NewsActivity.class);
                break;
        }
    }

    /**
     * Opens cls with a plain explicit intent that carries no extras.
     */
    private void start(Class cls) {
        startActivity(new Intent(this, cls));

    }
}
