/*
 * Collects the Wi-Fi network name and password a device should join, then hands them to the next
 * configuration screen. configType chooses the route: mode 2 fetches a pin code for the SSID
 * before opening SoftConfigActivity, and any other value runs smart-config checks before opening
 * ConfigActivity. The shown SSID and its cached password are refreshed on resume and on every
 * connectivity broadcast. The broadcast also queries devices that can be bound quickly, which the
 * quick-config row and QuickConfigFragment offer, reporting picks back through
 * onFragmentInteraction. When the current SSID cannot be read, prompts for location permission or
 * the location service are shown.
 */
package me.welvelor.hummingbird.config.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.common.assist.Network;
import com.litesuits.common.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.BindDeviceBean;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.QuickConfigDeviceBean;
import me.welvelor.hekrsdk.util.HekrCommonUtil;
import me.welvelor.hekrsdk.util.LanguageUtil;
import me.welvelor.hekrsdk.util.SSIDSpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.WebActivity;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.config.ui.fragment.QuickConfigFragment;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.ImageUtil;
import me.welvelor.hummingbird.util.NetworkUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.HekrSkinBtn;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * The page is also the QuickConfigFragment listener: the fragment reports a chosen row index and
 * its own dismissal back here.
 */
public class SSIDActivity extends BaseActivity implements View.OnClickListener, QuickConfigFragment.OnFragmentInteractionListener {

    /**
     * Serves as both log tag and request tag, so cancelRequestByTag(TAG) cancels the pin code,
     * quick-config and bind requests started from this page.
     */
    private static final String TAG = SSIDActivity.class.getSimpleName();

    private TitleBar titleBar;
    private TextView ssid;
    private EditText pwd_input;
    private CheckBox watchPass;
    /**
     * Created once in createReceiver and unregistered in onDestroy; null means it was never
     * registered.
     */
    private BroadcastReceiver connectionReceiver;
    private int configType = 1;/*组网类型，1智能配置，2设备直连(AP)*/
    private RelativeLayout quick_rl;/*快速配置入口*/
    private ImageView quick_into;
    private TextView config_tip_1;
    private TextView config_tip_2;
    private AppCompatTextView quick_config_tv;
    /**
     * Replaced each time the fragment is shown; onFragmentInteraction reports bind results to it
     * and does nothing while it is null.
     */
    private QuickConfigFragment quickConfigDialog;/*快速配置弹框*/
    /**
     * Holds the devices from the latest successful quick-config query for the shown SSID. It is
     * refilled in place on each success and read by index when a row is bound.
     */
    private ArrayList<QuickConfigDeviceBean> quickConfigDeviceBeanArrayList;
    /**
     * Assigned in initData, so getQuickConfigList and onFragmentInteraction must not run before
     * it.
     */
    private HekrUserAction hekrUserAction;

    /**
     * Both dialogs are built lazily and reused, so repeated invalid-SSID checks show at most one
     * of each.
     */
    private TitleMessageDoubleButtonAlertDialog checkPermissionDialog;
    private TitleMessageDoubleButtonAlertDialog openLocationFunctionDialog;
    private ImageView ssid_iv_quick_config_question;

    @Override
    public int bindLayout() {
        return R.layout.activity_send_ssid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        // The per-SSID password cache is initialised here, before onResume, the receiver and the
        // start methods read or write it.
        SSIDSpCache.init(this);
        // The mode comes from saved state first, then an intent extra overrides it. For example,
        // saved 2 with an extra of 1 yields 1, and with neither present the default of 1 stays.
        if(savedInstanceState != null){
            configType = savedInstanceState.getInt("configType",1);
        }
        if (null != intent && intent.hasExtra("configType")) {
            configType = intent.getIntExtra("configType", 1);
        }
    }


    @Override
    public void initView() {
        titleBar = findViewById(R.id.config_title);
        ssid = findViewById(R.id.ssid);
        pwd_input = findViewById(R.id.pwd_input);
        watchPass = findViewById(R.id.watch_password);
        ImageView send_tip = findViewById(R.id.send_tip);
        TextView net_tv = findViewById(R.id.net_tv);
        quick_config_tv = findViewById(R.id.quick_config_tv);
        quick_into = findViewById(R.id.quick_into);
        ssid_iv_quick_config_question = findViewById(R.id.ssid_iv_quick_config_question);
        quick_rl = findViewById(R.id.quick_rl);
        config_tip_1 = findViewById(R.id.config_tip_1);
        config_tip_2 = findViewById(R.id.config_tip_2);
        LinearLayout lin_bg = findViewById(R.id.lin_bg);
        HekrSkinBtn new_config_connect_btn = findViewById(R.id.new_config_connect_btn);
        //初始化密码显示切换监听
        initCheckBox();
        // Only this view is null-checked; the other listeners assume the layout contains their
        // views.
        if (new_config_connect_btn != null) {
            new_config_connect_btn.setOnClickListener(this);
        }
        net_tv.setOnClickListener(this);
        quick_config_tv.setOnClickListener(this);
        quick_into.setOnClickListener(this);
        ssid_iv_quick_config_question.setOnClickListener(this);

        // These flags keep the screen on, let the page show over the lock screen, dismiss the
        // keyguard and wake the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        //设置右箭头图标
        quick_into.setImageResource(R.drawable.ic_right);

        // Backgrounds and text colours come from SkinHelper; the right-arrow icon is tinted with
        // the same text colour.
        lin_bg.setBackgroundResource(SkinHelper.getLayoutPressBg(this));
        SkinHelper.setConfigSendBg(this, send_tip);
        SkinHelper.setTextColor(this, net_tv);
        SkinHelper.setTextColor(this, quick_config_tv);
        ImageUtil.changeIconColor(this, quick_into, SkinHelper.getTextColor());
    }

    @Override
    public void setListeners() {

        if (titleBar != null) {
            // The title bar's back action simply closes this page.
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    finish();
                }
            });
        }
    }

    @Override
    public void initData() {
        // Registering the receiver here means the SSID refresh and the quick-config query run on
        // network changes for the rest of the activity's life.
        createReceiver();
        hekrUserAction = HekrUserAction.getInstance(this);
        quickConfigDeviceBeanArrayList = new ArrayList<>();

        // AP mode hides both smart-config tips and retitles the page; mode 1 keeps the layout as
        // inflated.
        if(configType == 2){
            config_tip_1.setVisibility(View.INVISIBLE);
            config_tip_2.setVisibility(View.INVISIBLE);
            titleBar.setTitle(getString(R.string.config_title_ap_mode));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so initParams can restore the mode when the activity is recreated without a
        // configType extra.
        outState.putInt("configType",configType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only logs; the mode itself is restored in initParams.
        Log.d(TAG,"onRestoreInstanceState");
    }
    /**
     * 初始化密码明文/密文切换
     */
    private void initCheckBox() {
        // Checked shows the password as plain text and unchecked masks it; the box's own state is
        // read, which equals isChecked here.
        watchPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (watchPass.isChecked()) {
                    //明文
                    pwd_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //密文
                    pwd_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //光标永远跟随输入字串尾
                pwd_input.setSelection(pwd_input.getText().length());
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept, so a recreation reads the new mode from it.
        setIntent(intent);
        // Applies the same mode resolution and AP layout as initParams and initData to a new
        // intent; a new mode of 1 updates configType but leaves the current layout as it is.
        if (null != intent && intent.hasExtra("configType")) {
            configType = intent.getIntExtra("configType", 1);
        }
        if(configType == 2){
            config_tip_1.setVisibility(View.INVISIBLE);
            config_tip_2.setVisibility(View.INVISIBLE);
            titleBar.setTitle(getString(R.string.config_title_ap_mode));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Wi-Fi must be connected and the system must report a usable SSID. Otherwise
            // checkIsValidSSID prompts about location, which may be why the SSID is unreadable.
            // Mode 2 goes to the pin code request and every other mode to the smart-config checks.
            case R.id.new_config_connect_btn:
                if(Network.isWifiConnected(this)){
                    String tempSSID = NetworkUtil.getCurrentSSID(this);
                    if(NetworkUtil.isValidSSID(tempSSID)){
                        if(configType == 2){
                            getApPinCode();
                        }else {
                            checkSmartConfigCondition();
                        }
                    }else {
                        checkIsValidSSID(tempSSID);
                    }
                }else {
                    showToast(getString(R.string.config_prompt_no_network));
                }

                break;
            // Opens the system Wi-Fi settings; the catch stops a missing settings screen from
            // crashing the page.
            case R.id.net_tv:
                try {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The label and the arrow both open the quick-config list, but only for a valid SSID;
            // unlike the connect button they do not first check that Wi-Fi is connected.
            case R.id.quick_config_tv:
                String tempSSID = NetworkUtil.getCurrentSSID(this);
                if(NetworkUtil.isValidSSID(tempSSID)){
                    showQuickConfigFragment();
                }else {
                    checkIsValidSSID(tempSSID);
                }
                break;
            case R.id.quick_into:
                tempSSID = NetworkUtil.getCurrentSSID(this);
                if(NetworkUtil.isValidSSID(tempSSID)){
                    showQuickConfigFragment();
                }else {
                    checkIsValidSSID(tempSSID);
                }
                break;
            // Opens the FAQ page in WebActivity, its address built from a fixed base plus client
            // type, language tag, theme, app name and version name parameters.
            case R.id.ssid_iv_quick_config_question:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("EXTRA_WEB_TITLE", getString(R.string.question_user));
                HashMap<String, String> params = new HashMap<>();
                params.put("clientType", "ANDROID");
                params.put("lang", LanguageUtil.getLanguageTag(this));
                params.put("theme", "1");
                params.put("app", HekrUserAction.getAppName(this));
                params.put("version", PackageUtil.getAppPackageInfo(this).versionName);
                intent.putExtra("EXTRA_WEB_URL", HekrCommonUtil.getUrl("http://app.iot-vendor.example/FAQ/index.html", params));
                startActivity(intent);
                break;
        }
    }

    /**
     * Smart-config gate. A 5 GHz network gets a warning offering Wi-Fi settings to change channel
     * or continuing anyway, and on that path the password is not checked. On other bands, an empty
     * password or one containing a space asks for confirmation, and cancel does nothing. For
     * example, " 1234" shows the space warning, while "1234" goes straight to intoNewConfigPage.
     */
    private void checkSmartConfigCondition() {

        if (NetworkUtil.isWifi5G(this)) {
            new TitleMessageDoubleButtonAlertDialog(this)
                    .builder()
                    .setMsg(getString(R.string.config_message_support_channel_suggestion))
                    .setTitle(getString(R.string.config_dialog_tips))
                    .setPositiveButton(getString(R.string.config_action_change_channel), new View.OnClickListener() {
                        public void onClick(View v) {
                            //跳转系统界面进行相关设置
                            try {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.config_action_continue), new View.OnClickListener() {
                        public void onClick(View v) {
                            intoNewConfigPage();
                        }
                    })
                    .show();
        } else {
            String tempPassword = pwd_input.getText().toString();

            if (!TextUtils.isEmpty(tempPassword)) {
                if (tempPassword.contains(" ")) {//包含空格
                    new TitleMessageDoubleButtonAlertDialog(this)
                            .builder()
                            .setMsg(getString(R.string.config_message_password_space))
                            .setTitle(getString(R.string.config_dialog_tips))
                            .setPositiveButton(getString(R.string.config_action_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    intoNewConfigPage();
                                }
                            })
                            .setNegativeButton(getString(R.string.config_action_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //nothing
                                }
                            })
                            .show();
                } else {
                    intoNewConfigPage();
                }
            } else {
                new TitleMessageDoubleButtonAlertDialog(this)
                        .builder()
                        .setMsg(getString(R.string.config_message_password_empty))
                        .setTitle(getString(R.string.config_dialog_tips))
                        .setPositiveButton(getString(R.string.config_action_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intoNewConfigPage();
                            }
                        })
                        .setNegativeButton(getString(R.string.config_action_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //nothing
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Requests a pin code for the SSID shown on screen behind a cancelable progress dialog. SSID
     * and password are captured before the call. Failure shows a network toast, and
     * getFailInSuccess only closes the progress.
     */
    private void getApPinCode() {
        //获取pinCode期间显示progress，阻止用户操作，保证pinCode对应当前ssid
        final String tempSsid = ssid.getText().toString();
        final String tempPassword = pwd_input.getText().toString();

        // Cancelling the progress cancels every request tagged with TAG, not only this one.
        showProgress(true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //当progress被用户手动终止，取消接口请求
                HekrUserAction.getInstance(SSIDActivity.this).cancelRequestByTag(TAG);
            }
        });
        HekrUserAction.getInstance(this).getPinCode(this, TAG, tempSsid, new HekrUser.GetPinCodeListener() {
            @Override
            public void getSuccess(String pinCode) {
                dismissProgress();
                //判断当前输入的参数与获取pinCode中的ssid是一致。
                String currentSsid = ssid.getText().toString();
                // The pin is used only if the field still shows the SSID it was requested for. For
                // example, if a request for "home" returns after the receiver switched the field
                // to "office", only a log line is written and no screen starts.
                if (TextUtils.equals(tempSsid, currentSsid)) {
                    startApConfig(tempSsid, tempPassword, pinCode);
                } else {
                    Log.e(TAG, "Ssid is not consistent");
                }
            }

            @Override
            public void getFail(int errorCode) {
                dismissProgress();
                showToast(getString(R.string.config_prompt_unusable_network));
            }

            @Override
            public void getFailInSuccess() {
                dismissProgress();
            }
        });
    }

    private void startApConfig(String tempSsid, String tempPassword, String pinCode) {
        // The password is stored under this SSID so onResume and the receiver can refill it later;
        // pin, SSID and password then go to SoftConfigActivity as extras.
        SSIDSpCache.putString(tempSsid, tempPassword);
        startActivity(new Intent(this, SoftConfigActivity.class)
                .putExtra("pinCode", pinCode)
                .putExtra("ssid", tempSsid)
                .putExtra("pwd", tempPassword));
    }

    /**
     * Ends the smart-config path. An empty SSID field only shows a toast; otherwise the password
     * is cached for the SSID and ConfigActivity starts with configType 1, whatever this page's
     * mode.
     */
    private void intoNewConfigPage() {
        String ssidTemporary = ssid.getText().toString();
        String strPassword = pwd_input.getText().toString();
        if (!TextUtils.isEmpty(ssidTemporary)) {//ssid不为空
            SSIDSpCache.putString(ssidTemporary, strPassword);
            Intent intent = new Intent(SSIDActivity.this, ConfigActivity.class);
            intent.putExtra("ssid", ssidTemporary);
            intent.putExtra("pwd", strPassword);
            intent.putExtra("configType", 1);
            startActivity(intent);
        } else {
            showToast(getString(R.string.ssid_empty_tip));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the SSID on every return to the page, for example after changing networks in
        // Wi-Fi settings, and refills the password cached for it or an empty one. With no Wi-Fi
        // both fields are cleared. The quick-config list is queried only in the receiver, not
        // here.
        if (Network.isWifiConnected(this)) {
            String ssidTemporary = NetworkUtil.getCurrentSSID(this);
            ssid.setText(ssidTemporary);
            pwd_input.setText(SSIDSpCache.getString(ssidTemporary, ""));
            pwd_input.setSelection(pwd_input.getText().length());
            checkIsValidSSID(ssidTemporary);
        } else {
            ssid.setText("");
            pwd_input.setText("");
        }
    }

    /**
     * The null check limits registration to one receiver; onDestroy unregisters it.
     */
    public void createReceiver() {
        if (connectionReceiver == null) {
            connectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        // The quick-config row is hidden on every connectivity change and shown
                        // again only if the new query returns devices; the old list stays in
                        // memory until a query succeeds.
                        quick_rl.setVisibility(View.GONE);
                        if (Network.isWifiConnected(SSIDActivity.this)) {
                            String ssidTemporary = NetworkUtil.getCurrentSSID(SSIDActivity.this);
                            ssid.setText(ssidTemporary);
                            pwd_input.setText(SSIDSpCache.getString(ssidTemporary, ""));
                            pwd_input.setSelection(pwd_input.getText().length());
                            checkIsValidSSID(ssidTemporary);

                             // The query runs only while Wi-Fi is connected and uses the SSID just
                             // written to the field.
                             getQuickConfigList();
                        } else {
                            ssid.setText("");
                            pwd_input.setText("");
                        }
                    }
                }
            };
            //----------注册广播接收----------
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver, intentFilter);
        }
    }

    // 获取点击事件
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // On a press, touching outside the focused EditText hides the keyboard before the event is
        // dispatched as usual. Other actions go to the window first and fall back to onTouchEvent
        // when the window does not consume them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 监听Activity所有触摸事件
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window bounds,
     * with edges counting as outside. For example, a field at left 40, top 200, 600 wide and 100
     * high spans x 40..640 and y 200..300; a touch at (50, 350) gives true and (50, 250) false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return event.getX() <= left || event.getX() >= right || event.getY() <= top || event.getY() >= bottom;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if createReceiver ran, and pending requests tagged
        // with TAG are cancelled as the page goes away.
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        HekrUserAction.getInstance(this).cancelRequestByTag(TAG);
    }


    /**
     * Acts only for an invalid SSID: missing location permission opens the permission dialog,
     * location turned off opens the location dialog, and any other result shows nothing.
     */
    private void checkIsValidSSID(String ssidTemporary) {
        if (!NetworkUtil.isValidSSID(ssidTemporary)) {
            int checkLocationResult = NetworkUtil.checkLocationPermission(this);
            if (checkLocationResult == NetworkUtil.NO_LOCATION_PERMISSION) {
                //缺少位置权限 引导到用户手动设置
                showCheckLocationPermission();
            }else if (checkLocationResult == NetworkUtil.LOCATION_OFF) {
                //位置功能未开启，引导到系统设置开启位置功能
                showOpenLocationFunctionDialog();
            }
        }
    }
    /**
     * The positive button opens the system location settings; the negative one only closes the
     * dialog.
     */
    private void showOpenLocationFunctionDialog() {
        if (openLocationFunctionDialog == null) {
            openLocationFunctionDialog = new TitleMessageDoubleButtonAlertDialog(this)
                    .builder()
                    .setMsg(getString(R.string.config_open_location_function_tips))
                    .setTitle(getString(R.string.config_dialog_tips))
                    .setPositiveButton(getString(R.string.positive_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转系统界面进行相关设置
                            try {
                                android.content.Intent intent = new android.content.Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //nothing
                        }
                    });
        }
        if (!openLocationFunctionDialog.isShowing()) {
            openLocationFunctionDialog.show();
        }
    }

    /**
     * The positive button opens the general system settings screen, where the user must grant the
     * permission by hand.
     */
    private void showCheckLocationPermission() {
        if (checkPermissionDialog == null) {
            checkPermissionDialog = new TitleMessageDoubleButtonAlertDialog(this)
                    .builder()
                    .setMsg(getString(R.string.config_check_location_permission_tips))
                    .setTitle(getString(R.string.config_dialog_tips))
                    .setPositiveButton(getString(R.string.positive_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转系统界面进行相关设置
                            try {
                                android.content.Intent intent = new android.content.Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //nothing
                        }
                    });
        }
        if (!checkPermissionDialog.isShowing()) {
            checkPermissionDialog.show();
        }
    }


    /**
     * The fragment is built from the latest query result. An empty list gives a toast instead, for
     * example before any connectivity broadcast has produced a query.
     */
    private void showQuickConfigFragment() {
        if(!quickConfigDeviceBeanArrayList.isEmpty()){
            quickConfigDialog = QuickConfigFragment.newInstance(quickConfigDeviceBeanArrayList);
            quickConfigDialog.show(getFragmentManager(), QuickConfigFragment.TAG);
        }else {
            showToast(getString(R.string.quick_bind_device_is_empty_tip));
        }

    }


    /**
     * Queries quick-bind devices for the SSID in the field and is skipped when the field is empty.
     * Success replaces the list and shows the row only for a non-empty result; failure hides the
     * row but keeps the previous list.
     */
    private void getQuickConfigList(){
        //快速绑定配置
        if(ssid != null && !TextUtils.isEmpty(ssid.getText())){
            hekrUserAction.getQuickConfigDevices(this, TAG, ssid.getText().toString(), new HekrUser.GetQuickConfigDevicesListener() {
                @Override
                public void getDevicesSuccess(List<QuickConfigDeviceBean> devices) {

                    quickConfigDeviceBeanArrayList.clear();
                    quickConfigDeviceBeanArrayList.addAll(devices);

                    if (devices.size() == 0) {
                        quick_rl.setVisibility(View.GONE);
                    } else {
                        quick_rl.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void getDevicesFail(int errorCode) {
                    quick_rl.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Re-queries after the fragment closes, so the list and the row reflect any binding done in
     * it.
     */
    @Override
    public void onDismiss() {
        getQuickConfigList();
    }

    /**
     *  列表绑定
     */
    @Override
    public void onFragmentInteraction(final int quickConfigDeviceIndex) {
        // The index refers to the list as it was handed to the fragment. The bind sends the
        // device's tid, bind key and name with "quickConfig" as the last argument. Success posts
        // RefreshEvent(1) on EventBus and failure toasts the mapped error code; both report the
        // row's result back to the fragment.
        if (null != quickConfigDialog && !isFinishing()) {
            final QuickConfigDeviceBean quickConfigDevice = quickConfigDeviceBeanArrayList.get(quickConfigDeviceIndex);
            BindDeviceBean bindBean = new BindDeviceBean(quickConfigDevice.getDevTid(), quickConfigDevice.getBindKey(), quickConfigDevice.getName(), "quickConfig");
            showProgress();
            hekrUserAction.bindDevice(this, TAG, bindBean, new HekrUser.BindDeviceListener() {
                @Override
                public void bindDeviceSuccess(DeviceBean device) {
                    dismissProgress();
                    EventBus.getDefault().post(new RefreshEvent(1));
                    quickConfigDialog.bindResult(quickConfigDeviceIndex,true);
                }
                @Override
                public void bindDeviceFail(int errorCode) {
                    dismissProgress();
                    showToast(HekrCommandUtil.errorCode2Msg(errorCode));
                    quickConfigDialog.bindResult(quickConfigDeviceIndex,false);
                }
            });
        }
    }
}
