/*
 * Settings screen: a list of rows that open help and policy web pages, feedback, about, LAN
 * control, account security and message records, open external links, or clear the cache. onClick
 * dispatches on the clicked view's id. Web pages are opened by joining a base address and a
 * parameter map with HekrCommonUtil.getUrl and passing the result as EXTRA_WEB_URL. initData fills
 * the cache size and the privacy row's visibility, and onResume refreshes the LAN control label
 * each time the screen comes back to the front. onCreate also opens the message records at once
 * when the launching intent asks for it.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.common.utils.PackageUtil;

import java.util.HashMap;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.HekrCommonUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.DataCacheManager;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.sdk.Hekr;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each of these rows has this activity as its click listener, so onClick handles all of them.
     */
    private RelativeLayout
            layout_question,
            layout_feedback,
            layout_cache,
            layout_about,
            layout_privacy,
            layout_start_udp_ry,
            layout_account,
            layout_messages,
            layout_data_download,
            layout_product_video,
            layout_official_website;

    private TextView tv_cache;
    private TitleBar titleBar;
    private TextView tv_udp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the message record screen opens on top of this one.
        messageRecord(getIntent());
    }

    /**
     * No intent values are read here; the push flag is handled in messageRecord.
     */
    @Override
    public void initParams(Intent intent, Bundle bundle) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        layout_question = findViewById(R.id.layout_question);
        // Each row here gets the current skin's pressed background; the website, download and
        // video rows keep the background from the layout.
        layout_question.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_feedback = findViewById(R.id.layout_feedback);
        layout_feedback.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_cache = findViewById(R.id.layout_cache);
        layout_cache.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_about = findViewById(R.id.layout_about);
        layout_about.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_privacy = findViewById(R.id.layout_privacy);
        layout_privacy.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        tv_cache = findViewById(R.id.tv_catch);
        layout_start_udp_ry = findViewById(R.id.layout_start_udp_ry);
        layout_start_udp_ry.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_account = findViewById(R.id.layout_account);
        layout_account.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_messages = findViewById(R.id.layout_message);
        layout_messages.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        tv_udp = findViewById(R.id.tv_udp);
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
        layout_question.setOnClickListener(this);
        layout_feedback.setOnClickListener(this);
        layout_cache.setOnClickListener(this);
        layout_about.setOnClickListener(this);
        layout_start_udp_ry.setOnClickListener(this);
        layout_account.setOnClickListener(this);
        layout_messages.setOnClickListener(this);
        layout_privacy.setOnClickListener(this);
        layout_official_website.setOnClickListener(this);
        layout_data_download.setOnClickListener(this);
        layout_product_video.setOnClickListener(this);
    }

    @Override
    public void initData() {
        try {
            // If reading the cache size throws, the trace is printed and the label keeps its
            // layout text.
            tv_cache.setText(DataCacheManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The privacy row is shown only when ConfigurationUtil.isHekrApp returns true.
        if (ConfigurationUtil.isHekrApp(this)) {
            layout_privacy.setVisibility(View.VISIBLE);
        } else {
            layout_privacy.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null intent; a missing extra counts as false.
     */
    public void messageRecord(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra("messageRecordPush", false)) {
                startActivity(new Intent(this, MessageRecordActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_question: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra(
                        "EXTRA_WEB_TITLE",
                        getString(R.string.question_user)
                );
                // Query parameters for the FAQ page: client type, language tag, a fixed theme of
                // "1", app name and the installed version name.
                HashMap<String,String> params = new HashMap<>();
                params.put("clientType","ANDROID");
                params.put("lang", LanguageUtil.getLanguageTag(this));
                params.put("theme","1");
                params.put("app", HekrUserAction.getAppName(this));
                params.put("version",PackageUtil.getAppPackageInfo(this).versionName);
                intent.putExtra("EXTRA_WEB_URL", HekrCommonUtil
                        .getUrl("http://app.faq-host.example/FAQ/answer.html", params));
                startActivity(intent);
            }
            // This break sits after the case block's closing brace, which works the same as a
            // break inside it.
            break;

            case R.id.layout_feedback: {
                start(FeedbackActivity.class);
                break;
            }

            case R.id.layout_cache: {
                // Clearing runs on a background thread through AsyncTask.execute, and the toast
                // and the new size go back through runOnUiThread, because views may only be
                // touched on the UI thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        DataCacheManager.clearAllCache(SettingActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.clear_cache));
                                try {
                                    // The size is read again after clearing, so the label shows
                                    // what is left rather than zero.
                                    tv_cache.setText(
                                            DataCacheManager.getTotalCacheSize(SettingActivity.this));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
            break;

            case R.id.layout_about: {
                start(AboutActivity.class);
                break;
            }

            case R.id.layout_start_udp_ry: {
                start(UdpActivity.class);
                break;
            }

            case R.id.layout_account: {
                start(UserSecurityActivity.class);
                break;
            }

            case R.id.layout_message: {
                start(MessageRecordActivity.class);
            }
            break;

            case R.id.layout_privacy: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("EXTRA_WEB_TITLE",
                        getString(R.string.the_user_protocol));
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("lang", LanguageUtil.getLanguageTag(this));
                // Unlike the FAQ page, which always sends theme "1", the user protocol page gets
                // the current skin value.
                paramMap.put("theme", String.valueOf(SkinHelper.getNowSkin()));
                intent.putExtra("EXTRA_WEB_URL",
                        HekrCommonUtil.getUrl("http://app.faq-host.example/FAQ/user_protocol.html",
                                paramMap));
                startActivity(intent);
            }
            break;
            case R.id.layout_official_website: {
                Intent officialWebsiteWeb = new Intent(this, CustomWebActivity.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("clientType", "ANDROID");
                map.put("lang",
                        LanguageUtil.getLanguageTag(this));
                // The user's token and the page title travel as URL parameters, and the page opens
                // in CustomWebActivity instead of WebActivity.
                map.put("token", Hekr.getHekrUser().getToken());
                map.put("theme", "1");
                map.put("title", getString(R.string.ic_website));
                map.put("app", HekrUserAction.getAppName(this));
                officialWebsiteWeb.putExtra("EXTRA_WEB_URL", HekrCommonUtil
                        .getUrl(ConstantsUtil.UrlUtil.APP_OFFICIAL_WEBSITE,
                                map));
                startActivity(officialWebsiteWeb);
            }
            break;
            case R.id.layout_product_video: {
                // ACTION_VIEW passes the address to whichever app handles it; if none does,
                // startActivity throws, and the exception is caught and printed instead of
                // crashing the screen.
                try {
                    Uri uri = Uri.parse(ConstantsUtil.UrlUtil.APP_PRODUCT_VIDEO);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.layout_data_download: {
                try {
                    // Same pattern as the video row: an external viewer is opened, with failures
                    // caught and printed.
                    Uri uri = Uri.parse(ConstantsUtil.UrlUtil.APP_DATA_DOWNLOAD);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

        }
    }

    /**
     * Starts the given activity with no extras.
     */
    private void start(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume so the label reflects any change made in UdpActivity once the user
        // returns.
        boolean enable = Hekr.getHekrLANControl().isLANControlEnabled();
        if (enable) {
            tv_udp.setText(R.string.activity_setting_open_tip);
        } else {
            tv_udp.setText(getString(R.string.activity_setting_close_tip));
        }

    }
}
