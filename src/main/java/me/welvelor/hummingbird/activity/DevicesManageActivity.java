/*
 * Shows the user's devices in a scrolling list. Devices are fetched from the user API in pages of
 * 20, and each successful load is written to the device cache. A full reload replaces the list
 * with everything up to the current page; it runs on resume, on pull-to-refresh and on a
 * RefreshEvent with tag 1. Scrolling to the end appends the next page instead. When a load times
 * out with nothing shown, cached devices are displayed and the next append starts again from page
 * 0. Device login and logout pushes flip the matching row's online state in place.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.GateWaySubDeviceBean;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.DevicesCacheUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.SubToDeviceUtil;
import me.welvelor.hummingbird.widget.CircleImageView;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IHekrDeviceClient;
import me.welvelor.sdk.IHekrLANControl;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.dispatcher.MessageFilterGroup;
import me.welvelor.sdk.inter.HekrMsgCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesManageActivity extends BaseActivity {

    /**
     * Rows the adapter renders: top-level devices from the server followed by one converted row
     * per gateway sub-device. The list is changed in place, and a notify call follows each change.
     */
    private List<DeviceBean> lists;
    private CommonAdapter adapter;
    private TitleBar titleBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HekrUserAction hekrUserAction;
    private static final String TAG = DevicesManageActivity.class.getSimpleName();
    private DisplayImageOptions options;
    private RecyclerView recyclerView_devices;
    private LinearLayoutManager linearLayoutManager;
    /**
     * True when the last response held at least 20 top-level devices, so another page may exist;
     * getMoreDevices does nothing while it is false.
     */
    private boolean addMoreFlag = false;
    /**
     * Set while an append request is in flight, so repeated idle scroll events at the end of the
     * list do not start a second request.
     */
    private boolean addMoreLoading = false;
    /**
     * Zero-based index of the last page appended. getDevices uses it to reload pages 0 through
     * mPage in a single request.
     */
    private int mPage = 0;
    private TextView tv_nothing;
    /**
     * True while the shown rows came from the cache rather than the server; it changes where the
     * next append starts.
     */
    private boolean useCache = false;
    private IHekrLANControl lanControl;
    /**
     * Kept so onDestroy can remove exactly the filter group registered in
     * receiveDeviceLoginOrLogout.
     */
    private MessageFilterGroup messageFilterGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        lanControl = Hekr.getHekrLANControl();
        hekrUserAction = HekrUserAction.getInstance(this);
        lists = new ArrayList<>();
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        swipeRefreshLayout = findViewById(R.id.sw);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        recyclerView_devices = findViewById(R.id.lv_devices);
        tv_nothing = findViewById(R.id.tv_nothing);
        recyclerView_devices.addItemDecoration(new DividerItemDecoration(DevicesManageActivity.this, DividerItemDecoration.VERTICAL_LIST));
        linearLayoutManager = new LinearLayoutManager(this);

        recyclerView_devices.setLayoutManager(linearLayoutManager);

        // Loading, failure and empty-URI states all fall back to the app logo. RGB_565 uses two
        // bytes per pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_hekr_logo) //设置图片在下载期间显示的图片
                .showImageOnFail(R.mipmap.ic_hekr_logo)//设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(R.mipmap.ic_hekr_logo)//设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .delayBeforeLoading(100)//int delayInMillis为你设置的下载前的延迟时间
                .build();

        adapter = new CommonAdapter<DeviceBean>(this, R.layout.layout_devices_item, lists) {

            @Override
            public void convert(ViewHolder holder, final DeviceBean deviceBean) {
                TextView tvDevName = holder.getView(R.id.tv_dev_name);
                ImageView imgIcon = holder.getView(R.id.img_icon);
                TextView tvOnline = holder.getView(R.id.tv_online);
                CircleImageView onlineBg = holder.getView(R.id.online_bg);
                // The Chinese category name is used only when the locale matches China; every
                // other locale gets the English name.
                String categroyName = LanguageUtil.equalsWithCountry(Locale.CHINA) ?
                        deviceBean.getCategoryName().getZh_CN() : deviceBean.getCategoryName().getEn_US();
                tvDevName.setText(deviceBean.getName());
                holder.setText(R.id.tv_dev_cid, categroyName);
                ImageLoader.getInstance().displayImage(deviceBean.getLogo(), imgIcon, options);

                // With LAN control enabled, online state comes from the local device client for
                // this devTid, and a missing client counts as offline. The bean's own online flag,
                // which the push handlers update, is only shown when LAN control is off.
                if (lanControl.isLANControlEnabled()) {
                    String devTid = deviceBean.getDevTid();
                    IHekrDeviceClient deviceClient = lanControl.getDeviceClient(devTid);
                    if (deviceClient != null && deviceClient.isOnline()) {
                        tvOnline.setText(R.string.adapter_online);
                        onlineBg.setImageDrawable(ContextCompat.getDrawable(DevicesManageActivity.this, SkinHelper.getTextColor()));
                    } else {
                        tvOnline.setText(R.string.adapter_offline);
                        onlineBg.setImageDrawable(ContextCompat.getDrawable(DevicesManageActivity.this, R.color.devices_offline));
                    }
                } else {
                    if (deviceBean.isOnline()) {
                        tvOnline.setText(R.string.adapter_online);
                        onlineBg.setImageDrawable(ContextCompat.getDrawable(DevicesManageActivity.this, SkinHelper.getTextColor()));
                    } else {
                        tvOnline.setText(R.string.adapter_offline);
                        onlineBg.setImageDrawable(ContextCompat.getDrawable(DevicesManageActivity.this, R.color.devices_offline));
                    }
                }

                // Each bind installs a new listener that captures this row's bean, so a recycled
                // view opens the device it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DevicesManageActivity.this, DeviceDetailActivity.class);
                        // The whole bean travels in the intent, which requires DeviceBean to be
                        // Parcelable or Serializable for this putExtra overload to compile.
                        intent.putExtra("EXTRA_DEVICE", deviceBean);
                        intent.putExtra("EXTRA_TYPE_JUMP_DETAIL", 1);
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView_devices.setAdapter(adapter);
    }


    @Override
    public void setListeners() {
        // titleBar may be absent from the layout, hence the null check; back just finishes the
        // activity.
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
                // Pull-to-refresh reloads every page loaded so far, not only the first.
                getDevices();
            }
        });
        recyclerView_devices.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires once scrolling stops with the last row visible. For example, with 20 rows
                // the last visible position must be 19 or more. getMoreDevices still checks
                // addMoreFlag itself, so this can run at the true end of the list without effect.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && linearLayoutManager.findLastVisibleItemPosition() >= (linearLayoutManager.getItemCount() - 1) && !addMoreLoading) {
                    getMoreDevices(mPage);
                }
            }
        });
    }


    @Override
    public void initData() {
        // Both registrations made here are undone in onDestroy.
        receiveDeviceLoginOrLogout();//接收设备上下线消息
        EventBus.getDefault().register(this);
    }

    /**
     * 接收设备上下线消息
     */
    private void receiveDeviceLoginOrLogout() {
        // One group holds two rules, one per action value, so a message matching either devLogin
        // or devLogout reaches the callback below.
        messageFilterGroup = new MessageFilterGroup();
        JSONObject jsonObjectDevLogin = new JSONObject();
        JSONObject jsonObjectDevLogout = new JSONObject();
        try {
            jsonObjectDevLogin.put("action", "devLogin");
            jsonObjectDevLogout.put("action", "devLogout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageFilter filterDevLogin = new MessageFilter(jsonObjectDevLogin);
        MessageFilter filterDevLogout = new MessageFilter(jsonObjectDevLogout);

        messageFilterGroup.addRule(filterDevLogin);
        messageFilterGroup.addRule(filterDevLogout);


        // The callback parses the raw message and ignores messages without params or devTid. A
        // parse error is printed and the message dropped. The timeout and error callbacks do
        // nothing.
        Hekr.getHekrClient().receiveMessage(messageFilterGroup, new HekrMsgCallback() {
            @Override
            public void onReceived(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("action")) {
                        String action = jsonObject.getString("action");
                        if (TextUtils.equals(action, "devLogin")) {
                            if (jsonObject.has("params")) {
                                JSONObject params = jsonObject.getJSONObject("params");
                                if (params.has("devTid")) {
                                    String devTid = params.getString("devTid");

                                    // For example, {"action":"devLogin","params":{"devTid":"X"}}
                                    // marks the row whose devTid is X online and redraws it.
                                    resetDeviceOnline(devTid);
                                }
                            }
                        } else if (TextUtils.equals(action, "devLogout")) {
                            if (jsonObject.has("params")) {
                                JSONObject params = jsonObject.getJSONObject("params");
                                if (params.has("devTid")) {
                                    String devTid = params.getString("devTid");

                                    resetDeviceOffline(devTid);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTimeout() {


            }

            @Override
            public void onError(int i, String s) {


            }
        });
    }

    /**
     * 设置设备离线
     */
    private void resetDeviceOffline(String devTid) {
        // Stays -1 when no row has this devTid; in that case nothing is redrawn.
        int position = -1;
        for (int i = 0; i < lists.size(); i++) {
            DeviceBean deviceBean = lists.get(i);
            // Only the first row with this devTid is updated, because the loop breaks after it.
            if (TextUtils.equals(deviceBean.getDevTid(), devTid)) {
                position = i;
                deviceBean.setOnline(false);

                // The raw origin121 JSON is rewritten as well, but its online key is changed only
                // if it already exists. If the value fails to parse, the error is printed and
                // origin121 is left as it was, while the bean flag stays updated.
                if (deviceBean.getOrigin121() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(deviceBean.getOrigin121());
                        if (jsonObject.has("online")) {
                            jsonObject.put("online", false);
                        }
                        deviceBean.setOrigin121(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        if (position >= 0)
            adapter.notifyItemChanged(position);
    }

    /**
     * 设置设备在线
     */
    private void resetDeviceOnline(String devTid) {
        // Mirrors resetDeviceOffline with the opposite value: first matching row only, origin121
        // changed only where it already has an online key, and no redraw when nothing matches.
        int position = -1;
        for (int i = 0; i < lists.size(); i++) {
            DeviceBean deviceBean = lists.get(i);
            if (TextUtils.equals(deviceBean.getDevTid(), devTid)) {
                position = i;
                deviceBean.setOnline(true);

                if (deviceBean.getOrigin121() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(deviceBean.getOrigin121());
                        if (jsonObject.has("online")) {
                            jsonObject.put("online", true);
                        }
                        deviceBean.setOrigin121(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        if (position >= 0)
            adapter.notifyItemChanged(position);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_devices_manage;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent refreshEvent) {
        // Only tag 1 triggers a reload; events with other tags are ignored here.
        if (refreshEvent.getRefreshTag() == 1)
            getDevices();
    }

    private void getDevices() {
        // Offset 0 with size (mPage + 1) * 20 reloads everything loaded so far in one request. For
        // example, after two appended pages mPage is 2 and 60 devices are requested.
        hekrUserAction.getDevices(this, TAG, 0, (mPage + 1) * 20, new HekrUser.GetDevicesListener() {
            @Override
            public void getDevicesSuccess(List<DeviceBean> list) {
                Log.d(TAG, TextUtils.concat("list:", list.toString()).toString());
                // Pairs with showProgress in onResume; the failure path dismisses it through fail.
                dismissProgress();
                updateList(list);
            }

            @Override
            public void getDevicesFail(int errorCode) {
                fail(errorCode);
                // Only a network timeout falls back to the cache, and only when nothing is shown
                // yet, so a failed refresh never mixes cached rows into a loaded list. addMoreFlag
                // is set so that scrolling to the end tries the server again.
                if (errorCode == ConstantsUtil.ErrorCode.NETWORK_TIME_OUT) {
                    if (lists.size() == 0) {
                        getCacheDevices();
                    }
                    addMoreFlag = true;
                    setEmptyView(lists);
                }
            }
        });
    }

    private void getMoreDevices(int page) {
        if (addMoreFlag && !addMoreLoading) {
            addMoreLoading = true;
            // After a cache fallback the server has not supplied any page yet, so the request
            // starts at page 0. Otherwise it asks for the page after mPage, so mPage 1 requests
            // page 2.
            int newPage = useCache ? 0 : page + 1;
            hekrUserAction.getDevices(this, TAG, newPage, 20, new HekrUser.GetDevicesListener() {
                @Override
                public void getDevicesSuccess(List<DeviceBean> list) {
                    addMoreLoading = false;
                    // The cached rows are discarded so server rows do not appear beside their
                    // cached copies.
                    if (useCache) {
                        lists.clear();
                        // addList raises it to page 0, the page just loaded.
                        mPage = -1;
                    }
                    addList(list);
                }

                @Override
                public void getDevicesFail(int errorCode) {
                    addMoreLoading = false;
                    fail(errorCode);
                }
            });
        }
    }

    private void getCacheDevices() {
        // Reads the list last saved by updateList or addList, which already includes sub-device
        // rows.
        List<DeviceBean> deviceBeanLists = DevicesCacheUtil.readDeviceLists(this);
        if (Hekr.getHekrLANControl().isLANControlEnabled()) {
            for (DeviceBean deviceBean : deviceBeanLists) {
                deviceBean.setOnline(false); //初始化状态在局域网模式下都是离线
            }
        }
        lists.addAll(deviceBeanLists);
        adapter.notifyDataSetChanged();
        // Makes the next getMoreDevices request page 0 and replace these cached rows instead of
        // appending to them.
        useCache = true;
    }

    /**
     * Replaces all rows after a full reload. addMoreFlag is decided from the count of top-level
     * devices, before any sub-device rows are added, so 20 or more allow another append.
     */
    private void updateList(List<DeviceBean> list) {
        useCache = false;
        if (list.size() < 20) {
            addMoreFlag = false;
        } else {
            addMoreFlag = true;
        }
        lists.clear();
        lists.addAll(list);

        // Sub-device rows are appended after all top-level devices, not next to their gateway.
        // Each row is built by SubToDeviceUtil from the gateway and sub-device pair.
        for (DeviceBean deviceBean : list) {
            if (deviceBean.getSubDevices() != null && !deviceBean.getSubDevices().isEmpty()) {
                List<GateWaySubDeviceBean> subDevices = deviceBean.getSubDevices();
                for (GateWaySubDeviceBean subDeviceBean : subDevices) {
                    lists.add(SubToDeviceUtil.subToDeviceBean(deviceBean, subDeviceBean));
                }
            }
        }
        // The cache receives the full row list, sub-device rows included, and that is what
        // getCacheDevices shows later.
        DevicesCacheUtil.saveDevices(this, lists);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        setEmptyView(lists);
    }

    /**
     * Appends one page. mPage advances on each successful append. For example, from mPage 0 a
     * 20-device page raises it to 1 and keeps addMoreFlag true. A 7-device page also raises it to
     * 1 but stops further appends.
     */
    private void addList(List<DeviceBean> list) {
        useCache = false;
        mPage = mPage + 1;
        if (list.size() < 20) {
            addMoreFlag = false;
        } else {
            addMoreFlag = true;
        }
        lists.addAll(list);

        // Only sub-devices of this page's gateways are added; they go after the page's top-level
        // devices at the end of the list.
        for (DeviceBean deviceBean : list) {
            if (deviceBean.getSubDevices() != null && !deviceBean.getSubDevices().isEmpty()) {
                List<GateWaySubDeviceBean> subDevices = deviceBean.getSubDevices();
                for (GateWaySubDeviceBean subDeviceBean : subDevices) {
                    lists.add(SubToDeviceUtil.subToDeviceBean(deviceBean, subDeviceBean));
                }
            }
        }
        DevicesCacheUtil.saveDevices(this, lists);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        setEmptyView(lists);
    }

    /**
     * Does nothing if the activity is finishing or its views were never bound, so a late callback
     * leaves the UI alone. Otherwise it stops both spinners and shows the message mapped from the
     * error code.
     */
    private void fail(int errorCode) {
        if (!isFinishing() && swipeRefreshLayout != null) {
            dismissProgress();
            swipeRefreshLayout.setRefreshing(false);
            showToast(HekrCommandUtil.errorCode2Msg(errorCode));
        }
    }

    /**
     * INVISIBLE rather than GONE, so the hidden view keeps its layout space.
     */
    private void setEmptyView(List<DeviceBean> list) {
        if (list.isEmpty()) {
            swipeRefreshLayout.setVisibility(View.INVISIBLE);
            tv_nothing.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            tv_nothing.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen from another one reloads the list.
        // Both callbacks in getDevices dismiss this progress.
        showProgress();
        getDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the filter group registered in receiveDeviceLoginOrLogout, so its callback stops
        // receiving messages for this destroyed activity.
        Hekr.getHekrClient().deceiveMessage(messageFilterGroup);
    }
}
