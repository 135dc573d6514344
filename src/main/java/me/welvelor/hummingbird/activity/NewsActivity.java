/*
 * Shows a pull-to-refresh list of news items fetched through HekrUserAction.getNewsByPid, once
 * from initData and again on every swipe. A successful fetch replaces the list contents in place,
 * or swaps the list for an empty-state text when nothing came back. A failed fetch shows a toast
 * and keeps the old rows. Tapping a row opens WebActivity with the item's title, using its
 * infoContent as the page URL.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.NewsBean;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.widget.TitleBar;

public class NewsActivity extends BaseActivity {

    private RecyclerView recyclerViewNews;
    private CommonAdapter adapter;
    /**
     * The adapter is built over this very list, so the fetch callback updates it with clear and
     * addAll rather than assigning a new list.
     */
    private List<NewsBean.Result> lists = new ArrayList<>();
    private HekrUserAction hekrUserAction;
    private TitleBar titleBar;
    private static final String TAG = NewsActivity.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_news;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {

        hekrUserAction = HekrUserAction.getInstance(this);
    }

    @Override
    public void initData() {

        getNews();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        tv_nothing = findViewById(R.id.tv_nothing);
        swipeRefreshLayout = findViewById(R.id.sw);
        recyclerViewNews = findViewById(R.id.lv_news);
        recyclerViewNews.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewNews.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
        adapter = new CommonAdapter<NewsBean.Result>(this, R.layout.layout_item_news, lists) {
            @Override
            public void convert(ViewHolder holder, final NewsBean.Result result) {
                holder.setText(R.id.tv_title, result.getTitle());

                // updateTime is handed to Date(long), so it is read as milliseconds since the
                // epoch and shown in the device's locale and time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                holder.setText(R.id.tv_time, df.format(new Date(result.getUpdateTime())));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewsActivity.this, WebActivity.class);
                        intent.putExtra("EXTRA_WEB_TITLE", result.getTitle());
                        // infoContent is passed as the URL to load, not as page text.
                        intent.putExtra("EXTRA_WEB_URL", result.getInfoContent());
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerViewNews.setAdapter(adapter);
        // Posted so the spinner is switched on after the view is attached. The first fetch from
        // initData turns it off again in either callback.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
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

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNews();
            }
        });
    }

    private void getNews() {
        hekrUserAction.getNewsByPid(this, TAG, new HekrUser.GetInfoListener() {
            @Override
            public void getInfoSuccess(NewsBean news) {

                try {
                    // An empty result hides the list but leaves the old rows in lists. An
                    // exception here, such as from a null result list, is printed, and the adapter
                    // refresh and spinner stop below still run.
                    if (news.getResult().isEmpty()) {
                        swipeRefreshLayout.setVisibility(View.INVISIBLE);
                        tv_nothing.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        tv_nothing.setVisibility(View.INVISIBLE);
                        lists.clear();
                        lists.addAll(news.getResult());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void getInfoFail(int errorCode) {
                // The error code is turned into a message by HekrCommandUtil. The spinner stops
                // either way, so the user can swipe to retry.
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                swipeRefreshLayout.setRefreshing(false);
            }

        });
    }

}
