/*
 * Lists devices ready for quick configuration on the phone's current Wi-Fi network. initData
 * builds the RecyclerView with an adapter that reads the shared lists field, then loads once.
 * Pulling the SwipeRefreshLayout loads again. Each load asks HekrUserAction for devices on the
 * current SSID. On success it refills lists in place and notifies the adapter; on failure it shows
 * an error toast.
 */
package me.welvelor.hummingbird.config.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.QuickConfigDeviceBean;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.NetworkUtil;
import me.welvelor.hummingbird.widget.TitleBar;

public class QuickConfigActivity extends BaseActivity {
    private final static String TAG = QuickConfigActivity.class.getSimpleName();
    private TitleBar titleBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView_devices;
    private LinearLayoutManager linearLayoutManager;
    private CommonAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so each load clears and refills it rather
     * than assigning a new list.
     */
    private List<QuickConfigDeviceBean> lists;
    private HekrUserAction hekrUserAction;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return  R.layout.activity_quick_config;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // Both of these are set here, before initData calls getDevices, which uses them.
        hekrUserAction = HekrUserAction.getInstance(this);
        lists=new ArrayList<>();

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        swipeRefreshLayout = findViewById(R.id.sw);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        recyclerView_devices = findViewById(R.id.lv_devices);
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
                getDevices();
            }
        });
    }

    private void getDevices(){
        // The current SSID selects which devices are returned. Success and failure both come back
        // through this listener.
        hekrUserAction.getQuickConfigDevices(this,TAG, NetworkUtil.getCurrentSSID(this), new HekrUser.GetQuickConfigDevicesListener() {
            @Override
            public void getDevicesSuccess(List<QuickConfigDeviceBean> list) {

                Log.d(TAG, TextUtils.concat("list:",list.toString()).toString());
                // The new result fully replaces the old rows, so an empty list empties the screen.
                // The refresh spinner is stopped before the adapter is notified.
                dismissProgress();
                lists.clear();
                lists.addAll(list);
                swipeRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void getDevicesFail(int errorCode) {
                fail(errorCode);
            }
        });

    }

    private void fail(int errorCode){
        // Skipped when the page is finishing or its refresh view is missing, so a late failure
        // does not touch a closing screen. HekrCommandUtil maps the error code to the toast text.
        if (!isFinishing()&&swipeRefreshLayout!=null){
            dismissProgress();
            swipeRefreshLayout.setRefreshing(false);
            showToast(HekrCommandUtil.errorCode2Msg(errorCode));
        }
    }

    @Override
    public void initData() {
        recyclerView_devices.addItemDecoration(new DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL));
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView_devices.setLayoutManager(linearLayoutManager);
        // Each row shows the device name and its devTid from one QuickConfigDeviceBean.
        adapter = new CommonAdapter<QuickConfigDeviceBean>(this,R.layout.layout_quick_devices_item,lists) {
            @Override
            public void convert(ViewHolder holder, QuickConfigDeviceBean quickConfigDeviceBean) {
                holder.setText(R.id.quick_device_name, quickConfigDeviceBean.getName());
                holder.setText(R.id.quick_device_state, quickConfigDeviceBean.getDevTid());
            }
        };
        recyclerView_devices.setAdapter(adapter);
        // The first load runs only after the adapter is set, because the success callback calls
        // adapter.notifyDataSetChanged.
        getDevices();
    }
}
