/*
 * Shows one device's details and carries out the actions offered on it: renaming, moving the
 * device to another Wi-Fi network, firmware update checks, the sharing and authorization screens,
 * the control page and deletion. The DeviceBean read from the launching intent in initParams is
 * the shared state that every handler reads and that several callbacks replace or edit. initView
 * must have run before initData, because initData draws the bean through updateUI and, for devices
 * whose type is not SUB, starts a firmware check. Successful rename or Wi-Fi changes edit the
 * bean, set nameOrWifiChanged and post a RefreshEvent, and back navigation returns the bean with
 * result 10002 when that flag is set. A connectivity receiver and onResume keep the open Wi-Fi
 * change dialog filled with the current SSID and its cached password.
 */
package me.welvelor.hummingbird.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.litesuits.common.assist.Network;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.FirmwareBean;
import me.welvelor.hekrsdk.bean.GateWaySubDeviceBean;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SSIDSpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.fragment.ChangeDeviceWiFiFragment;
import me.welvelor.hummingbird.util.ChangeBindUtil;
import me.welvelor.hummingbird.util.DCUtil;
import me.welvelor.hummingbird.util.NetworkUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.TitleDoubleButtonAlertDialog;
import me.welvelor.hummingbird.widget.TitleInputDoubleButtonAlertDialog;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.inter.HekrMsgCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情
 * <p/>
 * 更新设备名称 更新设备固件
 */

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener, ChangeDeviceWiFiFragment.OnFragmentInteractionListener {
    /**
     * Used both as the log tag and as the request tag passed to each HekrUserAction call made
     * here.
     */
    private static final String TAG = DeviceDetailActivity.class.getSimpleName();

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    private RelativeLayout layout_auth;
    private RelativeLayout layout_share;
    private RelativeLayout layout_update;
    private RelativeLayout layout_cid;
    private RelativeLayout layout_ed;
    private RelativeLayout layout_router;
    @BindView(R.id.layout_mac) RelativeLayout layout_mac;
    /**
     * Wi-Fi change dialog; null until the first showChangeDeviceWiFiFragment call, then kept, so
     * onResume and the receiver keep pushing the current network into it even after it is
     * dismissed.
     */
    private ChangeDeviceWiFiFragment dialog;

    private TextView btn_ctrl;
    private TextView btn_delete;
    private TextView tv_update;
    private TextView tv_cid;
    private TextView tv_user_name;
    private TextView tv_now_ssid;
    @BindView(R.id.tv_mac) TextView tv_mac;

    private ImageView img_user_icon;
    private ImageView img_refresh;
    @BindView(R.id.img_mac) ImageView mac_img;

    @BindView(R.id.router_image) ImageView router_image;
    @BindView(R.id.modify_name_image) ImageView modify_name_image;
    @BindView(R.id.device_information_image) ImageView device_information_image;
    @BindView(R.id.imageView8) ImageView imageView8;
    @BindView(R.id.auth_image) ImageView auth_image;

    /**
     * Logo loading options: memory and disk caching with RGB_565, which stores 2 bytes per pixel
     * instead of the 4 used by ARGB_8888.
     */
    private DisplayImageOptions options;
    /**
     * Stays null when the intent lacks a DeviceBean extra, which is why each click handler returns
     * early on null; later replaced by server reloads or by a bean returned from the control page.
     */
    private DeviceBean deviceBean;
    /**
     * Set only after a rename or a Wi-Fi change succeeds; decides whether back navigation returns
     * the edited bean to the caller.
     */
    private boolean nameOrWifiChanged = false;
    private HekrUserAction hekrUserAction;

    //use for quick repeated taps on R.id.img_user_icon to copy the device's keys
    private int pressNumber = 0;
    /**
     * Start of the 2000 ms tap window; it is set only by the first tap of a burst, so the window
     * is measured from that tap and is not extended by later ones.
     */
    private long firsTime = 0;

    //进入详情页的方式，为2时隐藏控制按钮
    private int jumpToDetailType;

    /**
     * Registered at most once by createReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver connectionReceiver;
    /**
     * Created in initParams and stopped in onDestroy, which calls stop without a null check, so
     * initParams must have run before the activity is destroyed.
     */
    private ChangeBindUtil changeBindUtil;
    /**
     * Both location dialogs are built on first use and then reused.
     */
    private TitleMessageDoubleButtonAlertDialog openLocationFunctionDialog;
    private TitleMessageDoubleButtonAlertDialog checkPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // Initialized before anything reads it; onResume, the router click, the receiver and the
        // Wi-Fi change callback all read or write the SSID-to-password cache.
        SSIDSpCache.init(this);
        hekrUserAction = HekrUserAction.getInstance(this);
        changeBindUtil = new ChangeBindUtil(this);
        if (intent != null) {
            // The instanceof check means a missing extra or one of another type leaves deviceBean
            // null instead of failing on a cast.
            Serializable deviceBeanSer = intent.getSerializableExtra("EXTRA_DEVICE");
            if (deviceBeanSer != null && deviceBeanSer instanceof DeviceBean) {
                deviceBean = (DeviceBean) deviceBeanSer;
            }
            if (intent.hasExtra("EXTRA_TYPE_JUMP_DETAIL")) {
                jumpToDetailType = intent.getIntExtra("EXTRA_TYPE_JUMP_DETAIL", 1);
            }
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_device_detail;
    }

    @Override
    public void initView() {
        // Binding runs first so the @BindView image views and layout_mac exist before
        // setBackground passes them to SkinHelper.
        ButterKnife.bind(this);
        layout_auth = findViewById(R.id.layout_auth);
        layout_share = findViewById(R.id.layout_share);
        layout_update = findViewById(R.id.layout_update);

        layout_cid = findViewById(R.id.layout_cid);
        layout_ed = findViewById(R.id.layout_ed);
        layout_router = findViewById(R.id.layout_router);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBar);

        tv_cid = findViewById(R.id.tv_cid);
        img_user_icon = findViewById(R.id.img_user_icon);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_now_ssid = findViewById(R.id.now_ssid);
        btn_delete = findViewById(R.id.btn_delete_device);
        btn_ctrl = findViewById(R.id.btn_ctrl_device);
        img_refresh = findViewById(R.id.img_refresh);
        tv_update = findViewById(R.id.tv_update);
        //背景
        setBackground();
        toolbar.setNavigationIcon(R.drawable.ic_left_white);
        // Options are built here and later used by updateUI when it loads the device logo.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void setListeners() {
        // Toolbar back behaves the same as onBackPressed: result 10002 always, with the bean
        // attached only when the name or Wi-Fi changed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                * 一种是更名了 一种是更换wifi 用bean传值回去
                * */
                Intent intent = new Intent();
                if (deviceBean != null && nameOrWifiChanged){
                    intent.putExtra("EXTRA_RESPONSE_DEVICE_NAME_DEVICE_WIFI", deviceBean);
                }
                setResult(10002, intent);
                DeviceDetailActivity.this.finish();
            }
        });
        layout_router.setOnClickListener(this);
        layout_auth.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        layout_update.setOnClickListener(this);
        layout_ed.setOnClickListener(this);
        layout_cid.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_ctrl.setOnClickListener(this);
        img_user_icon.setOnClickListener(this);
        img_refresh.setOnClickListener(this);
        layout_mac.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The receiver is registered even when no bean was passed in; the UI is drawn only when
        // one was.
        createReceiver();
        if (deviceBean != null) {
            updateUI();
            // SUB devices skip the firmware check, matching updateUI, which hides their update
            // row.
            if (!"SUB".equals(deviceBean.getDevType())) {
                checkUpdate();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the phone is not on Wi-Fi both values stay empty, so an open dialog is cleared
        // instead of keeping a stale network, for example after returning from the system Wi-Fi
        // settings.
        String currentSSID = "";
        String psw = "";
        if (Network.isWifiConnected(this)) {
            currentSSID = NetworkUtil.getCurrentSSID(this);
            psw = SSIDSpCache.getString(currentSSID, "");
        }
        if (dialog != null) {
            dialog.setCurrentWifi(currentSSID, psw);
        }
    }

    /**
     * @description 设置网络状态更改监听
     */
    public void createReceiver() {
        // The null check keeps a second initData call from registering a second receiver.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The router row checks three things in order, each with its own toast on failure: the
            // device's features allow a Wi-Fi change, the signed-in user owns the device, and the
            // device is online.
            case R.id.layout_router:
                //网关连接的路由器
                if (deviceBean == null) {
                    return;
                }
                if (canChangeWifi()) {
                    // Ownership is compared with the user id from Hekr.getHekrUser() here, while
                    // the auth row and updateUI use hekrUserAction.getUserId().
                    if (TextUtils.equals(deviceBean.getOwnerUid(), Hekr.getHekrUser().getUserId())) {
                        if (deviceBean.isOnline()) {
                            String ssid = "";
                            String psw = "";
                            if (Network.isWifiConnected(this)) {
                                ssid = NetworkUtil.getCurrentSSID(this);
                                // The dialog is prefilled with the phone's current SSID and any
                                // password cached for it earlier by a successful change.
                                psw = SSIDSpCache.getString(ssid, "");
                            }
                            showChangeDeviceWiFiFragment(ssid, psw);
                        } else {
                            showToast(getString(R.string.device_detail_device_not_online));
                        }
                    } else {
                        showToast(getString(R.string.device_detail_not_the_owner));
                    }
                } else {
                    showToast(getString(R.string.device_detail_not_support_change_wifi));
                }
                break;

            case R.id.layout_mac:
                if (deviceBean == null) {
                    return;
                }
                // The MAC screen opens only for a non-empty MAC; otherwise a plain text toast is
                // shown.
                if (TextUtils.isEmpty(deviceBean.getMac())) {
                    showToast("mac is empty");
                } else {
                    Intent intent = new Intent(this, MacActivity.class);
                    intent.putExtra("mac", deviceBean.getMac());
                    startActivity(intent);
                }
                break;

            case R.id.layout_auth:
                if (deviceBean == null) {
                    return;
                }
                //如果是子设备或者被授权用户就不做跳转了
                if (TextUtils.equals(deviceBean.getOwnerUid(), hekrUserAction.getUserId())) {
                    Intent authIntent = new Intent(this, ShareActivity.class);
                    authIntent.putExtra("EXTRA_DEVICE", deviceBean);
                    startActivity(authIntent);
                } else {
                    showToast(getString(R.string.activity_device_detail_not_user_tip));
                }
                break;

            case R.id.layout_share:
                if (deviceBean == null) {
                    return;
                }
                // Unlike the auth row, this row opens AuthInfoActivity for any user, but updateUI
                // hides it for SUB devices.
                Intent infoIntent = new Intent(this, AuthInfoActivity.class);
                infoIntent.putExtra("EXTRA_DEVICE", deviceBean);
                startActivity(infoIntent);
                break;

            case R.id.layout_update:

                if (deviceBean == null) {
                    return;
                }
                // The firmware screen needs a devTid; it is started with request 10003 so that an
                // OK result reruns the update check with the new bin type and version.
                if (!TextUtils.isEmpty(deviceBean.getDevTid())) {
                    Intent intent = new Intent(this, FirmwareUpdateActivity.class);
                    intent.putExtra("EXTRA_DEVICE", deviceBean);
                    startActivityForResult(intent, 10003);
                } else {
                    showToast(getString(R.string.activity_device_detail_devTid_null_tip));
                }
                break;

            case R.id.img_refresh:
                if (deviceBean == null) {
                    return;
                }
                checkUpdate();
                break;

            case R.id.btn_ctrl_device:
                if (deviceBean == null) {
                    return;
                }
                // The control page opens only when the bean has an Android H5 page; request 10002
                // lets onActivityResult close this screen or take an updated bean.
                if (!TextUtils.isEmpty(deviceBean.getAndroidH5Page())) {
                    Intent intent = new Intent(this, CrossWalkViewActivity.class);
                    intent.putExtra("EXTRA_DEVICE", deviceBean);
                    startActivityForResult(intent, 10002);
                } else {
                    showToast(getString(R.string.activity_webView_not_control_tip));
                }
                break;

            case R.id.btn_delete_device:
                if (deviceBean == null) {
                    return;
                }
                showDeleteDeviceDialog();
                break;

            //连续快速点击读取deviceBean的信息并给出提示
            case R.id.img_user_icon:
                // Trace: the first tap (more than 2000 ms after firsTime) resets pressNumber to 0
                // and starts the window; taps 2 to 6 inside the window raise it to 5, and on that
                // sixth tap it exceeds 4, is reset, and the device info is copied and shown.
                if ((System.currentTimeMillis() - firsTime) > 2000) {
                    pressNumber = 0;
                    firsTime = System.currentTimeMillis();
                } else {
                    pressNumber += 1;
                    if (pressNumber > 4) {
                        pressNumber = 0;
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (deviceBean != null && deviceBean.getDcInfo() != null) {
                            // Clip text is three lines: devTid, ctrlKey and the DC info's
                            // toString.
                            ClipData clip = ClipData.newPlainText("text", deviceBean.getDevTid() + "\n" + deviceBean.getCtrlKey() + "\n" + deviceBean.getDcInfo().toString());
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                            }
                        }
                        // The same three lines are shown as a toast, under the same non-null DC
                        // info condition as the copy.
                        if (deviceBean != null && deviceBean.getDcInfo() != null) {
                            showToast(deviceBean.getDevTid() + "\n" + deviceBean.getCtrlKey() + "\n" + deviceBean.getDcInfo().toString());
                        }
                    }
                }
                break;
            case R.id.layout_ed:
                if (deviceBean == null) {
                    return;
                }
                showRenameDialog();
                break;
        }
    }

    /**
     * On confirm, the choice depends on whether the bean has gateway sub-device data and whether
     * the current user owns it: owners delete plain devices or sub-devices, non-owners of plain
     * devices only cancel their own authorization, and non-owners of sub-devices get a refusal
     * toast.
     */
    private void showDeleteDeviceDialog() {
        new TitleDoubleButtonAlertDialog(this)
                .builder()
                .setTitle(getString(R.string.delete_device_tip))
                .setPositiveButton(getString(R.string.config_action_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //普通设备或者直连网关，删除设备跟取消授权
                        if (deviceBean.getGateWaySubDeviceBean() == null) {
                            //自己的普通设备和直连网关
                            if (deviceBean.getOwnerUid().equals(hekrUserAction.getUserId())) {
                                deleteDevice();
                            } else {
                                deleteOauth();
                            }
                        } else {
                            //子设备
                            if (deviceBean.getOwnerUid().equals(hekrUserAction.getUserId())) {
                                deleteSubDevice();
                            } else {
                                //被授权网关子设备不允许删除
                                showToast(getString(R.string.gate_be_auth_not_allow_delete_tip));
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    private void showRenameDialog() {
        final TitleInputDoubleButtonAlertDialog titleInputDoubleButtonAlertDialog = new TitleInputDoubleButtonAlertDialog(DeviceDetailActivity.this).builder();
        // The current name is captured once; the confirm handler compares the edited text against
        // it.
        final String name = deviceBean.getName();
        if (!TextUtils.isEmpty(name)) {
            titleInputDoubleButtonAlertDialog.getInput().setText(name);
            // The cursor goes to the end of the prefilled name, but never past index 15: a
            // 20-character name gets its cursor at 15, a 10-character name at 10.
            if (name.length() <= 15) {
                titleInputDoubleButtonAlertDialog.getInput().setSelection(name.length());
            } else {
                titleInputDoubleButtonAlertDialog.getInput().setSelection(15);
            }
        }
        titleInputDoubleButtonAlertDialog.setTitle(getString(R.string.update_device_name))
                .setPositiveButton(getString(R.string.positive_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newName = titleInputDoubleButtonAlertDialog.getInput().getText().toString().trim();
                        // The input is trimmed first; a name equal to the old one closes the
                        // dialog with no request, and one that is empty after trimming only shows
                        // a toast.
                        if (!TextUtils.equals(name, newName)) {
                            if (TextUtils.isEmpty(newName)) {
                                showToast(R.string.devices_name_null);
                                return;
                            }
                            renameDevice(newName);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        titleInputDoubleButtonAlertDialog.show();
    }

    private void renameDevice(final String newName) {
        //子设备
        if (deviceBean != null
                && deviceBean.getGateWaySubDeviceBean() != null
                && !TextUtils.isEmpty(deviceBean.getGateWaySubDeviceBean().getParentDevTid())) {
            final GateWaySubDeviceBean gateWaySubDeviceBean = deviceBean.getGateWaySubDeviceBean();
            hekrUserAction.renameDevice(this, TAG, gateWaySubDeviceBean.getParentDevTid(), gateWaySubDeviceBean.getDevTid(), deviceBean.getCtrlKey(), newName, null, new HekrUser.RenameDeviceListener() {
                @Override
                public void renameDeviceSuccess() {
                    showToast(getString(R.string.success_update));
                    // The bean is updated before the event is posted, then the title text, so
                    // listeners and the back result see the new name; this path does not reload
                    // the device from the server.
                    deviceBean.setName(newName);//data
                    EventBus.getDefault().post(new RefreshEvent(1));
                    tv_user_name.setText(newName);//ui
                    nameOrWifiChanged = true;
                }

                @Override
                public void renameDeviceFail(int code) {
                    showToast(getString(R.string.fail_update) + code);
                }
            });
        } else if (deviceBean != null) {
            hekrUserAction.renameDevice(this, TAG, deviceBean.getDevTid(), deviceBean.getCtrlKey(), newName, null, new HekrUser.RenameDeviceListener() {
                @Override
                public void renameDeviceSuccess() {
                    showToast(getString(R.string.success_update));
                    deviceBean.setName(newName);//data
                    EventBus.getDefault().post(new RefreshEvent(1));
                    tv_user_name.setText(newName);//ui
                    nameOrWifiChanged = true;
                    // After a plain device rename the device is fetched again by ctrlKey, and the
                    // first returned entry replaces the bean and is redrawn; an empty list keeps
                    // the locally edited bean.
                    showProgress();
                    HekrUserAction.getInstance(DeviceDetailActivity.this).getDevice(DeviceDetailActivity.this, TAG, deviceBean.getCtrlKey(), new HekrUser.GetDevicesListener() {
                        @Override
                        public void getDevicesSuccess(List<DeviceBean> list) {
                            if (list.size() > 0) {
                                deviceBean = list.get(0);
                                updateUI();
                            }
                            dismissProgress();
                        }

                        @Override
                        public void getDevicesFail(int errorCode) {
                            dismissProgress();
                        }
                    });
                }

                @Override
                public void renameDeviceFail(int code) {
                    showToast(getString(R.string.fail_update) + code);
                }
            });
        }
    }

    private void updateUI() {
        if (deviceBean != null) {
            String cname;
            // The category label uses the zh_CN name when the locale matches China, else the en_US
            // name.
            boolean isZh = LanguageUtil.equalsWithCountry(Locale.CHINA);
            if (isZh) {
                cname = deviceBean.getCategoryName().getZh_CN();
            } else {
                cname = deviceBean.getCategoryName().getEn_US();
            }
            tv_cid.setText(cname);
            tv_user_name.setText(deviceBean.getName());
            ImageLoader.getInstance().displayImage(deviceBean.getLogo(), img_user_icon, options);
            // The auth row is hidden for non-owners; like the other hidden rows here, it is not
            // made visible again in this method.
            if (!TextUtils.equals(deviceBean.getOwnerUid(), hekrUserAction.getUserId())) {
                layout_auth.setVisibility(View.GONE);
            }
            // SSID and MAC text are only overwritten when the bean has a non-empty value, so an
            // earlier value stays on screen otherwise.
            if (!TextUtils.isEmpty(deviceBean.getSsid())) {
                tv_now_ssid.setText(deviceBean.getSsid());
            }

            if (!TextUtils.isEmpty(deviceBean.getMac())) {
                tv_mac.setText(getFormatMac(deviceBean.getMac()));
            }


            // Gateways hide the router and MAC rows; SUB devices below also hide auth, share and
            // update.
            if ("GATEWAY".equals(deviceBean.getDevType())) {
                //网关不显示路由器和mac信息
                layout_router.setVisibility(View.GONE);
                layout_mac.setVisibility(View.GONE);
            }

            //区分子设备的固件不能支持更新
            if ("SUB".equals(deviceBean.getDevType())) {
                layout_auth.setVisibility(View.GONE);
                layout_router.setVisibility(View.GONE);
                layout_share.setVisibility(View.GONE);
                layout_mac.setVisibility(View.GONE);
                layout_update.setVisibility(View.GONE);
            }

            // Type 2 hides the control button; any other value, including the default 0, shows it.
            if (jumpToDetailType == 2) {
                btn_ctrl.setVisibility(View.GONE);
            } else {
                btn_ctrl.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (deviceBean != null && nameOrWifiChanged){
            intent.putExtra("EXTRA_RESPONSE_DEVICE_NAME_DEVICE_WIFI", deviceBean);
        }
        setResult(10002, intent);
        DeviceDetailActivity.this.finish();
    }

    private void deleteDevice() {
        showProgress();
        // Owner deletion uses the devTid and bindKey; failures log the error code but the toast
        // omits it.
        hekrUserAction.deleteDevice(this, TAG, deviceBean.getDevTid(), deviceBean.getBindKey(), new HekrUser.DeleteDeviceListener() {
            @Override
            public void deleteDeviceSuccess() {
                dismissProgress();
                deleteSuccess();
            }

            @Override
            public void deleteDeviceFail(int code) {
                dismissProgress();
                Log.e(TAG, getString(R.string.fail_delete_device) + code);
                showToast(getString(R.string.fail_delete_device));
            }
        });
    }

    private void refreshDeviceOnResult(DeviceBean bean) {
        // The returned bean replaces the current one only when a bean was already shown; with no
        // bean the result is ignored.
        if (deviceBean != null) {
            deviceBean = bean;
            updateUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10002:
                // Request 10002 is the control page: result 10003 closes this screen too, and
                // result 10004 carries an updated bean under the same extra key this screen uses
                // for its own result.
                if (resultCode == 10003) {
                    finish();
                } else if (resultCode == 10004) {
                    if (data == null) {
                        return;
                    }
                    DeviceBean bean = null;
                    Serializable serializable = data.getSerializableExtra("EXTRA_RESPONSE_DEVICE_NAME_DEVICE_WIFI");
                    if (serializable != null && serializable instanceof DeviceBean) {
                        bean = (DeviceBean) serializable;
                    }
                    if (bean == null) {
                        return;
                    }
                    refreshDeviceOnResult(bean);
                }
                break;
            case 10003:
                // Request 10003 is the firmware screen; only RESULT_OK triggers the recheck, which
                // reads the new bin type and version from its result extras.
                if (resultCode == RESULT_OK) {
                    checkUpdate(data.getStringExtra("EXTRA_FIRMWARE_UPDATE_BINTYPE"), data.getStringExtra("EXTRA_FIRMWARE_UPDATE_BINVERSION"));
                }
                break;
        }
    }

    /**
     * 删除子设备
     */
    private void deleteSubDevice() {
        // Builds a gateway message such as {"action":"devDelete","params":{"devTid":parent
        // devTid,"ctrlKey":...,"subDevTid":sub devTid}} and sends it to the host derived from the
        // bean's DC info.
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            String devTid = deviceBean.getGateWaySubDeviceBean().getParentDevTid();
            String ctrlKey = deviceBean.getCtrlKey();
            String subDevTid = deviceBean.getGateWaySubDeviceBean().getDevTid();
            params.put("devTid", devTid);
            params.put("ctrlKey", ctrlKey);
            params.put("subDevTid", subDevTid);
            json.put("action", "devDelete");
            json.put("params", params);
            String host = DCUtil.getHost(deviceBean.getDcInfo());
            showProgress();
            Hekr.getHekrClient().sendMessage(json, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    // Progress is dismissed before parsing, so every reply ends the wait even when
                    // it is not the expected response.
                    dismissProgress();
                    Log.i(TAG, "msg:" + msg);
                    if (!TextUtils.isEmpty(msg)) {
                        try {
                            JSONObject json = new JSONObject(msg);
                            if (json.has("action") && json.has("params") && json.has("code")) {
                                String action = json.getString("action");
                                JSONObject params = json.getJSONObject("params");
                                if (params.has("devTid") && params.has("ctrlKey") && params.has("subDevTid")) {
                                    // The reply counts only if its action is devDeleteResp and its
                                    // params echo the same parent devTid, ctrlKey and subDevTid
                                    // that were sent.
                                    if (TextUtils.equals(action, "devDeleteResp") && TextUtils.equals(params.getString("devTid"), deviceBean.getGateWaySubDeviceBean().getParentDevTid())
                                            && TextUtils.equals(params.getString("ctrlKey"), deviceBean.getCtrlKey()) && TextUtils.equals(params.getString("subDevTid"), deviceBean.getGateWaySubDeviceBean().getDevTid())) {
                                        int code = json.getInt("code");
                                        // Only code 200 runs deleteSuccess; any other code, a
                                        // mismatched or unparsable reply shows no message and
                                        // leaves the screen open.
                                        if (code == 200) {
                                            deleteSuccess();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onTimeout() {
                    dismissProgress();
                    // Timeout and error both end with the same generic failure toast.
                    showToast(getString(R.string.fail_delete_device));
                }

                @Override
                public void onError(int code, String error) {
                    dismissProgress();
                    showToast(getString(R.string.fail_delete_device));
                }
            }, host);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除授权
     */
    private void deleteOauth() {
        showProgress();
        // Cancels the signed-in user's own grant on someone else's device, identified by owner
        // uid, ctrlKey, the user's id and the devTid.
        hekrUserAction.cancelOAuth(this, TAG, deviceBean.getOwnerUid(), deviceBean.getCtrlKey(), hekrUserAction.getUserId(), deviceBean.getDevTid(), new HekrUser.CancelOAuthListener() {
            @Override
            public void CancelOAuthSuccess() {
                dismissProgress();
                deleteSuccess();
            }

            @Override
            public void CancelOauthFail(int errorCode) {
                dismissProgress();
                showToast(getString(R.string.fail_delete_device) + errorCode);
            }
        });
    }

    /**
     * Checks using the bean's stored bin type and version: no update hides both the label and the
     * refresh button, an available update shows the label, and a failure shows only the refresh
     * button so the user can retry.
     */
    private void checkUpdate() {
        showProgress();
        hekrUserAction.checkFirmwareUpdate(this, TAG, deviceBean.getDevTid(), deviceBean.getProductPublicKey(), deviceBean.getBinType(), deviceBean.getBinVersion(), new HekrUser.CheckFwUpdateListener() {
            @Override
            public void checkNotNeedUpdate() {
                dismissProgress();
                tv_update.setVisibility(View.GONE);
                img_refresh.setVisibility(View.GONE);
            }

            @Override
            public void checkNeedUpdate(FirmwareBean bean) {
                dismissProgress();
                tv_update.setVisibility(View.VISIBLE);
                // When an update exists, the label is gray if the device is offline and uses the
                // firm_update color if online.
                if (!deviceBean.isOnline()) {
                    tv_update.setTextColor(ContextCompat.getColor(DeviceDetailActivity.this, R.color.config_text_gray_color6));
                } else {
                    tv_update.setTextColor(ContextCompat.getColor(DeviceDetailActivity.this, R.color.firm_update));
                }
                img_refresh.setVisibility(View.GONE);
            }

            @Override
            public void checkFail(int errorCode) {
                dismissProgress();
                tv_update.setVisibility(View.GONE);
                img_refresh.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same check, but with the bin type and version returned by the firmware screen; each of the
     * three outcomes then stores them into the bean, so later checks start from the new values.
     */
    private void checkUpdate(final String binType, final String binVersion) {
        showProgress();
        hekrUserAction.checkFirmwareUpdate(this, TAG, deviceBean.getDevTid(), deviceBean.getProductPublicKey(), binType, binVersion, new HekrUser.CheckFwUpdateListener() {
            @Override
            public void checkNotNeedUpdate() {
                dismissProgress();
                tv_update.setVisibility(View.GONE);
                img_refresh.setVisibility(View.GONE);
                deviceBean.setBinVersion(binVersion);
                deviceBean.setBinType(binType);
            }

            @Override
            public void checkNeedUpdate(FirmwareBean bean) {
                dismissProgress();
                tv_update.setVisibility(View.VISIBLE);
                if (!deviceBean.isOnline()) {
                    tv_update.setTextColor(ContextCompat.getColor(DeviceDetailActivity.this, R.color.config_text_gray_color6));
                } else {
                    tv_update.setTextColor(ContextCompat.getColor(DeviceDetailActivity.this, R.color.firm_update));
                }
                img_refresh.setVisibility(View.GONE);
                deviceBean.setBinVersion(binVersion);
                deviceBean.setBinType(binType);
            }

            @Override
            public void checkFail(int errorCode) {
                dismissProgress();
                tv_update.setVisibility(View.GONE);
                img_refresh.setVisibility(View.VISIBLE);
                deviceBean.setBinVersion(binVersion);
                deviceBean.setBinType(binType);
            }
        });
    }

    /**
     * 设置背景
     */
    private void setBackground() {
        // Uses the views bound by ButterKnife, so it relies on bind having run earlier in
        // initView.
        SkinHelper.setDeviceDetailBg(this, appBarLayout, modify_name_image, auth_image, imageView8, device_information_image, mac_img, router_image);
        btn_ctrl.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        btn_delete.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_auth.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_share.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_update.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_cid.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_router.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        layout_mac.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
    }

    /**
     * Posts a refresh event so other screens can reload, sets result 10001 only for jump type 2,
     * then closes the screen.
     */
    private void deleteSuccess() {
        showToast(getString(R.string.success_delete_device));
        EventBus.getDefault().post(new RefreshEvent(1));
        if (jumpToDetailType == 2) {
            setResult(10001);
        }
        finish();
    }

    private String getFormatMac(String mac) {
        // Empty or null input gives an empty string, and a MAC that already has colons is returned
        // unchanged.
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        if (mac.contains(":")) {
            return mac;
        }
        char[] chars = mac.toCharArray();
        // Only even-length strings are split into pairs; an odd-length one such as "A1B2C" is
        // returned as is.
        if (chars.length % 2 == 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < chars.length; i++) {
                stringBuilder.append(chars[i]);
                int index = i + 1;
                // A colon follows every second character except the last: "A1B2C3D4E5F6" becomes
                // "A1:B2:C3:D4:E5:F6", with colons after i = 1, 3, 5, 7 and 9 but none after i =
                // 11.
                if (index % 2 == 0 && i != chars.length - 1) {
                    stringBuilder.append(":");
                }
            }
            return stringBuilder.toString();
        }
        return mac;
    }

    private void showChangeDeviceWiFiFragment(String ssid, String psw) {
        // A new dialog instance replaces the field each time, so later SSID updates go to the most
        // recently shown one.
        dialog = ChangeDeviceWiFiFragment.newInstance(ssid, psw);
        dialog.show(getFragmentManager(), ChangeDeviceWiFiFragment.TAG);
    }

    @Override
    public void onShowDialog() {
        // The check is posted to a Handler, so it runs after the dialog's current work finishes;
        // it runs only while the phone is on Wi-Fi.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (Network.isWifiConnected(DeviceDetailActivity.this)) {
                    String currentWifiSSID = NetworkUtil.getCurrentSSID(DeviceDetailActivity.this);
                    checkIsValidSSID(currentWifiSSID);
                }
            }
        });
    }

    @Override
    public void onFragmentInteraction(final String ssid, final String psw) {
        // Checks run in order and each stops the request: empty SSID, an SSID NetworkUtil rejects
        // (which may prompt for location), and a 5 GHz phone connection.
        if (TextUtils.isEmpty(ssid)) {
            showToast(R.string.ssid_empty_tip);
        } else {
            if (!NetworkUtil.isValidSSID(ssid)) {
                checkIsValidSSID(ssid);
                return;
            }
            if (NetworkUtil.isWifi5G(this)) {
                showToast(R.string.config_message_support_channel_suggestion);
                return;
            }

            // Without DC info or a connect host the change is dropped with only a log entry, and
            // the dialog stays open.
            if (deviceBean.getDcInfo() == null || deviceBean.getDcInfo().getConnectHost() == null) {
                Log.e(TAG, "DC info is empty");
                return;
            }

            showProgress(false, false);
            // The request is sent with the device's ctrlKey, the new network's SSID and password,
            // and the DC connect host.
            changeBindUtil.add(deviceBean.getCtrlKey(), ssid, psw, deviceBean.getDcInfo().getConnectHost(), new ChangeBindUtil.ChangeWifiCallback() {

                @Override
                public void onSuccess(String msg) {
                    showToast(getString(R.string.device_detail_change_wifi_success));
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dismissProgress();
                    // The password is cached under the SSID so the dialog can be prefilled the
                    // next time the phone is on that network.
                    SSIDSpCache.putString(ssid, psw);
                    deviceBean.setSsid(ssid);
                    tv_now_ssid.setText(ssid);
                    nameOrWifiChanged = true;
                    EventBus.getDefault().post(new RefreshEvent(1));

                    showProgress();
                    // The device is then fetched again by ctrlKey, and the first returned entry
                    // replaces the bean and is redrawn.
                    HekrUserAction.getInstance(DeviceDetailActivity.this).getDevice(DeviceDetailActivity.this, TAG, deviceBean.getCtrlKey(), new HekrUser.GetDevicesListener() {
                        @Override
                        public void getDevicesSuccess(List<DeviceBean> list) {
                            Log.d(TAG, list.toString());
                            if (list.size() > 0) {
                                deviceBean = list.get(0);
                                updateUI();
                            }
                            dismissProgress();
                        }

                        @Override
                        public void getDevicesFail(int errorCode) {
                            dismissProgress();
                        }
                    });
                }

                @Override
                public void onFail(String msg, int code) {
                    // Codes 1400042, 4 and 5 each have their own message; every other code gets
                    // the generic failure text.
                    if (code == 1400042) {
                        showToast(getString(R.string.device_detail_changing_wifi));
                    } else if (code == 4) {
                        showToast(getString(R.string.device_detail_ssid_not_found));
                    } else if (code == 5) {
                        showToast(getString(R.string.device_detail_wifi_password_error));
                    } else {
                        showToast(getString(R.string.device_detail_change_wifi_fail));
                    }
                    dismissProgress();
                }
            });
        }
    }

    @Override
    public void jumpToSetWiFiPage() {
        // Opening Wi-Fi settings is wrapped so a device with no activity for that intent does not
        // crash.
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only CONNECTIVITY_ACTION broadcasts are handled: on Wi-Fi the dialog gets the current SSID
     * and its cached password, otherwise both fields are cleared.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (Network.isWifiConnected(DeviceDetailActivity.this)) {
                    String currentSSID = NetworkUtil.getCurrentSSID(DeviceDetailActivity.this);
                    String psw = SSIDSpCache.getString(currentSSID, "");
                    if (dialog != null) {
                        dialog.setCurrentWifi(currentSSID, psw);
                    }
                } else {
                    if (dialog != null) {
                        dialog.setCurrentWifi("", "");
                    }
                }
            }
        }
    }

    /**
     * Runs only for an SSID that NetworkUtil rejects. A permission check result of LOCATION_OFF
     * asks the user to turn on location, and NO_LOCATION_PERMISSION asks them to grant permission.
     * Any other result shows nothing.
     */
    private void checkIsValidSSID(String ssid) {
        if (!NetworkUtil.isValidSSID(ssid)) {
            int checkLocationResult = NetworkUtil.checkLocationPermission(this);
            if (checkLocationResult == NetworkUtil.LOCATION_OFF) {
                showOpenLocationFunctionDialog();
            } else if (checkLocationResult == NetworkUtil.NO_LOCATION_PERMISSION) {
                showCheckLocationPermission();
            }
        }
    }

    private void showOpenLocationFunctionDialog() {
        // Built once and reused; the isShowing check keeps a repeated SSID check from stacking the
        // same dialog twice.
        if (openLocationFunctionDialog == null) {
            openLocationFunctionDialog = new TitleMessageDoubleButtonAlertDialog(this)
                    .builder()
                    .setMsg(getString(R.string.config_open_location_function_tips))
                    .setTitle(getString(R.string.config_dialog_tips))
                    .setPositiveButton(getString(R.string.positive_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Opens the location source settings so the user can turn location
                                // on; failures to start the screen are only printed.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        if (!openLocationFunctionDialog.isShowing()) {
            openLocationFunctionDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if it was created.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        changeBindUtil.stop();
    }

    private void showCheckLocationPermission() {
        if (checkPermissionDialog == null) {
            checkPermissionDialog = new TitleMessageDoubleButtonAlertDialog(this)
                    .builder()
                    .setMsg(getString(R.string.config_check_location_permission_tips))
                    .setTitle(getString(R.string.config_dialog_tips))
                    .setPositiveButton(getString(R.string.positive_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Opens the general settings screen, where the user is left to
                                // grant the location permission.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        if (!checkPermissionDialog.isShowing()) {
            checkPermissionDialog.show();
        }
    }

    /**
     * Returns true only when the features string parses as a JSON object with a changeWIFI key,
     * whatever its value, for example {"changeWIFI":1}; a null bean, null features or malformed
     * JSON give false.
     */
    private boolean canChangeWifi() {
        if (deviceBean != null) {
            String features = deviceBean.getFeatures();
            if (features != null) {
                try {
                    JSONObject jsonObject = new JSONObject(features);
                    if (jsonObject.has("changeWIFI")) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
