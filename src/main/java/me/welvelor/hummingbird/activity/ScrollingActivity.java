package me.welvelor.hummingbird.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.event.LogoutEvent;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.DeviceAlertEvent;
import me.welvelor.hummingbird.event.IsLogin;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.fragment.SlidingMenuFragment;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;
import me.welvelor.sdk.Hekr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home screen, which every start and login ends in: the user's devices, each opening its
 * control page, the entry to add a device, and the side menu.
 */
public class ScrollingActivity extends BaseActivity {

    private static final String TAG = ScrollingActivity.class.getSimpleName();
    /**
     * The devices come in pages of this size; a full page asks for the next.
     */
    private static final int PAGE_SIZE = 20;
    private HekrUserAction hekrUserAction;
    private SlidingMenu slidingMenu;
    private ListView lv_devices;
    private List<DeviceBean> devices = new ArrayList<>();
    private CommonAdapter<DeviceBean> adapter;

    /**
     * Opens the home screen with the given intent's extras. A home screen that is open already
     * comes back to the front, with the screens above it closed, and gets the intent.
     */
    public static void startScrollActivity(Context context, Intent intent) {
        intent.setClass(context, ScrollingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_scrolling;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        hekrUserAction = HekrUserAction.getInstance(this);
    }

    @Override
    public void initView() {
        slidingMenu = findViewById(R.id.sliding_menu);
        lv_devices = findViewById(R.id.lv_devices);
        lv_devices.setEmptyView(findViewById(R.id.tv_no_device));
        adapter = new CommonAdapter<DeviceBean>(this, R.layout.layout_device_item, devices) {
            @Override
            public void convert(ViewHolder holder, DeviceBean device) {
                holder.setText(R.id.tv_name, TextUtils.isEmpty(device.getName()) ? device.getDevTid() : device.getName());
                holder.setText(R.id.tv_status, getString(device.isOnline() ? R.string.adapter_online : R.string.adapter_offline));
            }
        };
        lv_devices.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.tv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
        findViewById(R.id.tv_add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScrollingActivity.this, AddDeviceActivity.class));
            }
        });
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDevice(devices.get(position), null);
            }
        });
    }

    @Override
    public void initData() {
        // A user who is not logged in goes to the register-or-login screen; a login ends here
        // again and closes that screen.
        if (TextUtils.isEmpty(Hekr.getHekrUser().getToken())) {
            startActivity(new Intent(this, RegisterLoginActivity.class));
            finish();
            return;
        }
        EventBus.getDefault().post(new IsLogin(true));
        // The cloud's pushes reach this user: the push client id and the alias, bound as the share
        // screen binds them.
        if (!PushAgent.isPushTag()) {
            PushAgent.pushTagToServer(this, TAG);
        }
        if (!PushAgent.getBindPushAliasResult()) {
            PushAgent.bindXiaoMiAndGeiTuiAlias(this, TAG);
        }
        EventBus.getDefault().register(this);
        // On recreation the fragment manager restores the menu itself.
        if (getSupportFragmentManager().findFragmentById(R.id.menu_frame) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SlidingMenuFragment()).commit();
        }
        getDevices(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 2: back from adding a device, which the list is to show.
        if (intent.getIntExtra("EXTRA_TYPE_JUMP_MAIN", 0) == 2) {
            getDevices(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page 0 starts the list again.
     */
    private void getDevices(final int page) {
        hekrUserAction.getDevices(this, TAG, page, PAGE_SIZE, new HekrUser.GetDevicesListener() {
            @Override
            public void getDevicesSuccess(List<DeviceBean> list) {
                if (page == 0) {
                    devices.clear();
                }
                devices.addAll(list);
                adapter.notifyDataSetChanged();
                if (list.size() == PAGE_SIZE) {
                    getDevices(page + 1);
                }
            }

            @Override
            public void getDevicesFail(int errorCode) {
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }

    /**
     * The device's control page, given the push that it is opened for, if any.
     */
    private void openDevice(DeviceBean device, String pushJsonMessage) {
        Intent intent = new Intent(this, CrossWalkViewActivity.class);
        intent.putExtra("EXTRA_DEVICE", device);
        intent.putExtra("pushJsonMessage", pushJsonMessage);
        startActivity(intent);
    }

    /**
     * Tag 1: the devices changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        if (event.getRefreshTag() == 1) {
            getDevices(0);
        }
    }

    /**
     * The user logged out (personal center, profile, password change): the landing screen opens
     * in a task of its own, which closes this and every other screen of that user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LogoutEvent event) {
        if (event.isLogout()) {
            startActivity(new Intent(this, RegisterLoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    /**
     * A device's alarm that no device page took first (an open one does, at a higher priority):
     * its dialog's OK opens the device's page with the push. A clicked alarm's event is sticky,
     * as it comes before the home that the click opens; it is taken once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(final DeviceAlertEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (!event.isPushFlag()) {
            return;
        }
        hekrUserAction.getDevices(this, TAG, event.getDeviceBean().getDevTid(), new HekrUser.GetDevicesListener() {
            @Override
            public void getDevicesSuccess(final List<DeviceBean> list) {
                if (list.isEmpty() || isFinishing()) {
                    return;
                }
                new TitleMessageDoubleButtonAlertDialog(ScrollingActivity.this).builder()
                        .setTitle(event.getTitle()).setMsg(event.getMessage())
                        .setPositiveButton(getString(R.string.scrolling_activity_dialog_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openDevice(list.get(0), event.getPushJsonMessage());
                            }
                        }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }

            @Override
            public void getDevicesFail(int errorCode) {
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }
}
