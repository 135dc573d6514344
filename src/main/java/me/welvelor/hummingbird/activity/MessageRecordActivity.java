/*
 * Lists the user's message records in pages of ten, with pull-to-refresh and a next-page load when
 * the list is scrolled to its end. initData shows a progress indicator and calls
 * getMessageRecords, whose result replaces the list in updateList. Reaching the bottom calls
 * getMoreMessageRecords, whose result addList appends. These paths share mPage, addMoreFlag and
 * addMoreLoading to track how many pages are shown, whether the server has more and whether a page
 * request is in flight. Each row can be expanded to its full text, and rows with a URL or CONTENT
 * open type open their content in WebActivity.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.MessageRecordBean;
import me.welvelor.hekrsdk.util.HekrCommonUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.ImageUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.TitleBar;

public class MessageRecordActivity extends BaseActivity {

    private RecyclerView message_record_rv;
    private SwipeRefreshLayout message_record_refresh_sl;
    private CommonAdapter<MessageRecordBean.ContentBean> commonAdapter;
    private ArrayList<MessageRecordBean.ContentBean> data;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set from the server's isLast flag after each load; while it is false, scrolling to the end
     * requests nothing.
     */
    private boolean addMoreFlag = false;
    /**
     * True while a next-page request is in flight. Both of its callbacks clear it, so a failed
     * request does not block later ones.
     */
    private boolean addMoreLoading = false;
    /**
     * Index of the last page appended. It starts at 0 for the first page and grows only when
     * addList succeeds.
     */
    private int mPage = 0;
    /**
     * Expanded state keyed by adapter position, where a missing key means collapsed. The map is
     * cleared when the list is replaced, because the positions then refer to other records.
     */
    private HashMap<Integer, Boolean> messageRecordStatusMap;
    /**
     * Both formats are built in initData before the first request, so they exist by the time any
     * row is bound.
     */
    private SimpleDateFormat defaultDateFormat;
    private SimpleDateFormat chineseDateFormat;
    private HekrUserAction hekrUserAction;
    private static final String TAG = MessageRecordActivity.class.getSimpleName();
    private TitleBar titleBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        hekrUserAction = HekrUserAction.getInstance(MessageRecordActivity.this);
        messageRecordStatusMap = new HashMap<>();
        data = new ArrayList<>();
    }


    @Override
    public void initView() {
        message_record_refresh_sl = findViewById(R.id.message_record_refresh_sl);
        message_record_refresh_sl.setColorSchemeResources(R.color.colorPrimary);
        message_record_rv = findViewById(R.id.message_record_rv);
        titleBar = findViewById(R.id.title);
        linearLayoutManager = new LinearLayoutManager(MessageRecordActivity.this, LinearLayoutManager.VERTICAL, false);
        message_record_rv.setLayoutManager(linearLayoutManager);
        commonAdapter = new CommonAdapter<MessageRecordBean.ContentBean>(MessageRecordActivity.this,
                R.layout.message_record_item, data) {
            @Override
            public void convert(final ViewHolder holder, final MessageRecordBean.ContentBean contentBean) {
                // Expanded rows allow up to 999 lines, which shows the full text, and offer the
                // close label; collapsed rows show one line and the open label.
                if (messageRecordStatusMap.containsKey(getPosition(holder)) && messageRecordStatusMap.get(getPosition(holder))) {
                    ((TextView) (holder.getView(R.id.content))).setMaxLines(999);
                    ((TextView) (holder.getView(R.id.text_function_tip))).setText(R.string.message_record_close_detail_text);
                } else {
                    ((TextView) (holder.getView(R.id.content))).setMaxLines(1);
                    ((TextView) (holder.getView(R.id.text_function_tip))).setText(R.string.message_record_open_detail_text);
                }

                holder.setText(R.id.message_record_title_tv, contentBean.getTitle());
                // pushTime is read as milliseconds since the epoch. A Chinese locale gets the
                // year-month-day characters, and any other locale gets the yyyy/MM/dd form.
                Date date = new Date(contentBean.getPushTime());
                if (LanguageUtil.equalsWithCountry(Locale.CHINA)) {
                    holder.setText(R.id.message_record_time_tv, chineseDateFormat.format(date));
                    holder.setText(R.id.content, contentBean.getContent());
                } else {
                    holder.setText(R.id.message_record_time_tv, defaultDateFormat.format(date));
                    holder.setText(R.id.content, contentBean.getContent());
                }

                // The position is read from the holder at click time, so the toggle follows the
                // row even after recycling. notifyDataSetChanged rebinds every row to apply the
                // new line count and label.
                holder.getView(R.id.text_function_tip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (messageRecordStatusMap.containsKey(getPosition(holder)) && messageRecordStatusMap.get(getPosition(holder))) {
                            messageRecordStatusMap.put(getPosition(holder), false);
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            messageRecordStatusMap.put(getPosition(holder), true);
                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // Only URL and CONTENT messages get the visible marker and a title click that
                // opens WebActivity. Other rows hide the marker and get an empty listener, which
                // replaces any listener a recycled holder kept from a linkable row.
                if (TextUtils.equals("URL", contentBean.getPushAppOpenType())
                        || TextUtils.equals("CONTENT", contentBean.getPushAppOpenType())) {
                    ((ImageView) (holder.getView(R.id.message_record_tip_iv))).setImageResource(R.drawable.ic_brightness_1_black_24dp);
                    ImageUtil.changeIconColor(MessageRecordActivity.this, holder.getView(R.id.message_record_tip_iv), SkinHelper.getTextColor());
                    holder.getView(R.id.message_record_tip_iv).setVisibility(View.VISIBLE);
                    holder.getView(R.id.message_title).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(MessageRecordActivity.this,WebActivity.class);
                            // An empty title falls back to the app name for the web screen's
                            // title.
                            if (!TextUtils.isEmpty(contentBean.getTitle())){
                                intent.putExtra("EXTRA_WEB_TITLE",contentBean.getTitle());
                            }else {
                                intent.putExtra("EXTRA_WEB_TITLE",getString(R.string.app_name));
                            }
                            // The page URL is built from openContent plus lang and theme
                            // parameters. When openContent is empty, only an error is logged and
                            // nothing opens.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("lang", LanguageUtil.getLanguageTag(MessageRecordActivity.this));
                            params.put("theme", String.valueOf(SkinHelper.getNowSkin()));
                            if (!TextUtils.isEmpty(contentBean.getOpenContent())){
                                intent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl(contentBean.getOpenContent(), params));
                                startActivity(intent);
                            }else {
                                Log.e(TAG, "OpenContent is empty");
                            }
                        }
                    });
                } else {
                    ((ImageView) (holder.getView(R.id.message_record_tip_iv))).setImageResource(R.drawable.ic_brightness_1_black_24dp);
                    ImageUtil.changeIconColor(MessageRecordActivity.this, holder.getView(R.id.message_record_tip_iv), SkinHelper.getTextColor());
                    holder.getView(R.id.message_record_tip_iv).setVisibility(View.GONE);
                    holder.getView(R.id.message_title).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
            }
        };
        message_record_rv.setAdapter(commonAdapter);
    }

    @Override
    public void setListeners() {
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    MessageRecordActivity.this.finish();
                }
            });
        }
        message_record_refresh_sl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessageRecords();
            }
        });

        message_record_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires when scrolling stops with the last item visible. getMoreMessageRecords
                // also checks addMoreFlag, so nothing is requested once the last page is shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && linearLayoutManager.findLastVisibleItemPosition() >= linearLayoutManager.getItemCount() - 1
                        && !addMoreLoading) {
                    getMoreMessageRecords(mPage);
                }
            }
        });

    }

    private void getMessageRecords() {
        // A refresh asks again from page 0 for every row loaded so far. After two appended pages
        // mPage is 2, so the size is (2 + 1) * 10 = 30; the list keeps its length and mPage stays
        // the same.
        hekrUserAction.getMessageRecordList(MessageRecordActivity.this, TAG, 0, (mPage + 1) * 10
                , new HekrUser.GetAppMessageRecord() {
                    @Override
                    public void getAppUpdateInfoSuccess(MessageRecordBean messageRecordBean) {
                        // Hides the progress shown by initData; updateList stops the refresh
                        // spinner.
                        dismissProgress();
                        updateList(messageRecordBean);
                    }

                    @Override
                    public void getAppUpdateInfoFail(int errorCode) {
                        fail(errorCode);
                    }
                });
    }

    private void getMoreMessageRecords(int nowPage) {
        if (addMoreFlag && !addMoreLoading) {
            // Set before the request so another idle scroll event cannot start a second request
            // for the same page.
            addMoreLoading = true;
            // Requests the page after mPage with ten rows; with mPage 0 this asks for page 1, the
            // rows after the first ten.
            hekrUserAction.getMessageRecordList(MessageRecordActivity.this, TAG, nowPage + 1, 10
                    , new HekrUser.GetAppMessageRecord() {
                        @Override
                        public void getAppUpdateInfoSuccess(MessageRecordBean messageRecordBean) {
                            addMoreLoading = false;
                            addList(messageRecordBean);
                        }

                        @Override
                        public void getAppUpdateInfoFail(int errorCode) {
                            addMoreLoading = false;
                            fail(errorCode);
                        }
                    });
        }
    }

    @Override
    public void initData() {
        defaultDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        showProgress();
        getMessageRecords();
    }

    private void updateList(MessageRecordBean messageRecordBean) {
        if (messageRecordBean.isLast()) {
            addMoreFlag = false;
        } else {
            addMoreFlag = true;
        }
        // The whole list is replaced, so stale expanded states are dropped with it.
        data.clear();
        messageRecordStatusMap.clear();
        data.addAll(messageRecordBean.getContent());
        commonAdapter.notifyDataSetChanged();
        message_record_refresh_sl.setRefreshing(false);
    }

    private void addList(MessageRecordBean messageRecordBean) {
        // Advanced only on success, so after a failure the next scroll to the end asks for the
        // same page again.
        mPage++;
        if (messageRecordBean.isLast()) {
            addMoreFlag = false;
        } else {
            addMoreFlag = true;
        }
        data.addAll(messageRecordBean.getContent());
        commonAdapter.notifyDataSetChanged();
        message_record_refresh_sl.setRefreshing(false);
    }

    private void fail(int errorCode) {
        // Skips the UI work when the activity is finishing or its views are not bound. Otherwise
        // it stops both progress indicators and shows the message mapped from errorCode.
        if (!isFinishing() && message_record_refresh_sl != null) {
            dismissProgress();
            message_record_refresh_sl.setRefreshing(false);
            showToast(HekrCommandUtil.errorCode2Msg(errorCode));
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_message_record;
    }
}
