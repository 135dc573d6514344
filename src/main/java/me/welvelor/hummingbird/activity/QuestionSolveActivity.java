/*
 * Shows the devices that failed to bind, each with its logo and a readable reason, and offers a
 * link to a web help page. initParams copies the serializable "discover_list" extra into
 * failedDevices. initView builds a RecyclerView adapter over that same list, so the list must
 * exist before initView runs. Each row's text comes from getErrorInformation, which turns the
 * item's bind result message into a localized reason. setListeners wires the title bar's back
 * action and the help link, which opens WebActivity on a FAQ URL carrying the current language and
 * skin.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.android.log.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hekrsdk.util.HekrCommonUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.TitleBar;

public class QuestionSolveActivity extends BaseActivity {
    private static final String TAG = QuestionSolveActivity.class.getSimpleName();
    private TitleBar titleBar;
    private TextView config_help_tv;
    private RecyclerView recyclerView;

    /**
     * Built once in initView and reused for every row's icon load.
     */
    private DisplayImageOptions options;
    /**
     * Not null once initParams has run; it stays empty when the extra is absent or of the wrong
     * type, because the exception is caught before anything is added.
     */
    private List<NewDeviceBean> failedDevices;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_question_solve;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        failedDevices = new ArrayList<>();
        try {
            // Reads from getIntent() rather than the intent parameter. A missing extra gives null,
            // and addAll(null) throws NullPointerException; a value that is not an ArrayList
            // throws ClassCastException. Both are caught, leaving failedDevices empty.
            ArrayList<NewDeviceBean> discoverDevices = (ArrayList<NewDeviceBean>) getIntent().getSerializableExtra(
                    "discover_list");
            failedDevices.addAll(discoverDevices);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.question_solve_title);
        config_help_tv = findViewById(R.id.click_here_tv);
        recyclerView = findViewById(R.id.question_solve_device_view);

        // Each view is null-checked, so a layout without this id leaves the screen without a list
        // instead of crashing.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        //添加分割线
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        }
        // The logo placeholder is shown while loading, on failure and for an empty URI; images are
        // cached in memory and on disk, decoded as RGB_565, and each load waits 100 ms before
        // starting.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_hekr_logo) // resource
                // or
                // drawable
                .showImageOnFail(R.mipmap.ic_hekr_logo) // resource or drawable
                .showImageForEmptyUri(R.mipmap.ic_hekr_logo) // resource or
                // drawable
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
                .build();
        CommonAdapter commonAdapter = new CommonAdapter<NewDeviceBean>(QuestionSolveActivity.this, R.layout
                .activity_question_solve_item, failedDevices) {
            // Fills one row: the icon is loaded asynchronously from the device's logo URL with the
            // shared options, and the text is the reason derived from the bind result message.
            @Override
            public void convert(ViewHolder holder, NewDeviceBean item) {
                ImageView deviceIcon = holder.getView(R.id.id_index_device_item_image);
                ImageLoader.getInstance().displayImage(item.getLogo(), deviceIcon, options);
                holder.setText(R.id.device_user_information_tv, getErrorInformation(item.getBindResultMsg()));
                Log.i(TAG, getErrorInformation(item.getBindResultMsg()));
            }

        };
        if (recyclerView != null) {
            recyclerView.setAdapter(commonAdapter);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListeners() {
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    finish();
                }
            });
        }
        if (config_help_tv != null) {
            config_help_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The FAQ page receives the device language tag and the current skin as the
                    // "lang" and "theme" parameters, which HekrCommonUtil.getUrl combines into the
                    // URL passed under "EXTRA_WEB_URL".
                    Intent intent = new Intent(QuestionSolveActivity.this, WebActivity.class);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("lang", LanguageUtil.getLanguageTag(QuestionSolveActivity.this));
                    params.put("theme", String.valueOf(SkinHelper.getNowSkin()));
                    String url = HekrCommonUtil.getUrl("http://app.vendor.example/FAQ/issue.html", params);
                    intent.putExtra("EXTRA_WEB_URL", url);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Maps a bind result message (error code E001–E004 at its start) to a readable reason.
     */
    private String getErrorInformation(String bindResultMsg) {
        Log.i(TAG, "bindResultMsg:" + bindResultMsg);
        // The unknown-reason text is the fallback. It is returned for a null or empty message, for
        // one shorter than four characters, and for one lacking "E00". Because the switch has no
        // default, it is also returned for any four-character prefix other than E001 to E004.
        String errorMsg = getString(R.string.activity_question_solve_unknown_reason);
        if (TextUtils.isEmpty(bindResultMsg) || bindResultMsg.length() < 4
                || !bindResultMsg.contains("E00")) {
            return errorMsg;
        }
        // Only the first four characters select the case. For example, "E002 timeout" yields the
        // timeout text, while "xE002" passes the check above but matches no case.
        switch (bindResultMsg.substring(0, 4)) {
            case "E001":
                // Skips the four-character code and the one character after it. What remains is
                // the account that already bound the device; a bare "E001" names none.
                String boundAccount = bindResultMsg.length() > 4 ? bindResultMsg.substring(5, bindResultMsg.length()) : "";
                Log.i(TAG, "content:" + bindResultMsg);
                // An account where the message contains "@" and the account is longer than four
                // characters is shown as is; anything else goes through digit masking. The regex
                // rewrites each run of eleven digits in the whole sentence, keeping the first
                // three and last four. For example, "E001:13812345678" gives boundAccount
                // "13812345678", shown as "138****5678" between the two tip strings.
                if (bindResultMsg.contains("@") && !TextUtils.isEmpty(boundAccount) && boundAccount.length() > 4) {
                    errorMsg = TextUtils.concat(getString(R.string.activity_question_solve_by_tip),
                            boundAccount,
                            getString(R.string.activity_question_solve_bound_tip)).toString();
                } else {
                    errorMsg = TextUtils.concat(getString(R.string.activity_question_solve_by_tip),
                            boundAccount,
                            getString(R.string.activity_question_solve_bound_tip)).toString()
                            .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                }
                break;
            case "E002":
                errorMsg = getString(R.string.activity_question_solve_time_out);
                break;
            case "E003":
                errorMsg = getString(R.string.activity_question_solve_not_support_bind);
                break;
            case "E004":
                errorMsg = getString(R.string.activity_question_solve_bind_this_account);
                break;
        }
        return errorMsg;
    }
}
