/*
 * Shows a device's H5 control page inside a Hekr web client, built from a DeviceBean (and
 * optionally a GroupBean) that comes from the intent or from saved state. initData loads the page,
 * registers a LAN status listener and subscribes to EventBus; each onStart runs a fake progress
 * animation that pauses at 90 until the page reports it has finished. Device alerts, whether
 * queued in the intent or posted on EventBus, become dialogs deduplicated by a key of devTid plus
 * message held in mShownAlertKeys. A result from the device detail screen either closes this
 * screen with code 10003 or swaps in the renamed device and reloads, with mNeedRefresh suppressing
 * the next restart refresh. Closing returns code 10004, and carries the device only when
 * mNameOrWifiChanged is set.
 */
package me.welvelor.hummingbird.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaeger.library.StatusBarUtil;
import com.litesuits.android.log.Log;
import com.litesuits.common.assist.Toastor;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.GroupBean;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hekrweb.HekrWebView;
import me.welvelor.hekrweb.utils.WebUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.event.DeviceAlertEvent;
import me.welvelor.hummingbird.util.DCUtil;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.widget.TitleMessageDoubleButtonAlertDialog;
import me.welvelor.hummingbird.widget.WebProgress;
import me.welvelor.sdk.CloudDomainType;
import me.welvelor.sdk.DeviceType;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IHekrWebClient;
import me.welvelor.sdk.entity.DeviceInfoInGroupBean;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.inter.HekrLANStatusListener;
import me.welvelor.sdk.inter.HekrWebActionListener;
import me.welvelor.sdk.web.HekrWebInterface;
import me.welvelor.sdk.web.WebControlType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData depends on initView having already set mLayout and mHekrWeb; without a client,
 * loadWebPage only shows a toast and the page never loads.
 */
public class CrossWalkViewActivity extends BaseActivity implements HekrWebInterface {

    private static final String TAG = CrossWalkViewActivity.class.getSimpleName();
    private IHekrWebClient mHekrWeb;
    private RelativeLayout mLayout;
    private WebProgress mProgressBar;
    /**
     * Holds the keys of alert dialogs currently on screen, each being devTid followed directly by
     * the message text. A key is added when show reports success, removed on either button or on
     * cancel, and cleared in onDestroy. Being copy-on-write, the list is never modified under a
     * reader that is iterating it.
     */
    private CopyOnWriteArrayList<String> mShownAlertKeys = new CopyOnWriteArrayList<>();
    /**
     * Only the dialog built in onEvent is kept here, so onStop can dismiss it; dialogs from
     * showQueuedPushDialogs are not referenced anywhere.
     */
    private TitleMessageDoubleButtonAlertDialog mAlertDialog;
    private HekrUserAction mHekrUserAction;
    /**
     * The device whose page is shown; null means loadWebPage closes the screen.
     */
    private DeviceBean mDevice;
    private ValueAnimator mAnimator;
    /**
     * The last animator value acted on, so the 90 and 100 actions run once even if several frames
     * yield the same int; -1 makes the first value, 0, count as new.
     */
    private int mPreProgress = -1;
    /**
     * Set by onPageFinished and reset in onStart; checkLoadingStatus reads it at 90 to decide
     * whether the animation waits.
     */
    private boolean mLoadFinished = false;
    /**
     * Alerts queued in the intent's "pushList" extra; it may be null, in which case no queued
     * dialog is shown.
     */
    private ArrayList<DeviceAlertEvent> mPushList;
    private static final String TAG_SAVE_DEVICE = "device";
    private static final String TAG_SAVE_GROUP = "group";
    private GroupBean mGroup;
    /**
     * Taken from EXTRA_WEB_DEVICE_TYPE with a default of 1; only the value 3 changes behaviour, by
     * adding runVirtual=1 to the page params.
     */
    private int mDeviceMode;
    /**
     * Created at most once and registered with the global LAN control; onDestroy removes it only
     * when it is non-null, so a screen without a device never touches the LAN control.
     */
    private HekrLANStatusListener mHekrLANStatusListener;
    /**
     * 是否需要刷新,在页面跳转回来后,默认执行,但如果执行了重新加载就不再需要了
     */
    private boolean mNeedRefresh=true;
    /**
     * device的名字或者STA发生变化
     */
    private boolean mNameOrWifiChanged=false;

    @Override
    public int bindLayout() {
        return R.layout.activity_webview;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        // The saved bundle is read first and the intent second, so a device or group present in
        // both ends up as the intent's value; the instanceof checks also rule out null.
        if (bundle != null) {
            Serializable deviceBean = bundle.getSerializable(TAG_SAVE_DEVICE);
            if (deviceBean != null && deviceBean instanceof DeviceBean) {
                mDevice = (DeviceBean) deviceBean;
            }
            Serializable groupBean = bundle.getSerializable(TAG_SAVE_GROUP);
            if (groupBean != null && groupBean instanceof GroupBean) {
                mGroup = (GroupBean) groupBean;
            }
        }
        if (intent != null) {
            Serializable device = intent.getSerializableExtra("EXTRA_DEVICE");
            if (device != null && device instanceof DeviceBean) {
                mDevice = (DeviceBean) device;
            }
            Serializable group = intent.getSerializableExtra("EXTRA_GROUP");
            if (group != null && group instanceof GroupBean) {
                mGroup = (GroupBean) group;
            }
            // A missing extra yields 1, which is the non-virtual mode.
            mDeviceMode = intent.getIntExtra("EXTRA_WEB_DEVICE_TYPE", 1);
        }
        // Used later by onEvent to fetch the pushed device by devTid.
        mHekrUserAction = HekrUserAction.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        mLayout = findViewById(R.id.webView_layout);
        //Chromium or System WebView?
        if (WebUtil.isChromiumKernel(this)) {
            // Both client kinds share IHekrWebClient, so the rest of the class never checks which
            // kernel is in use.
            mHekrWeb = Hekr.getHekrWeb().createChromiumClient();
        } else {
            mHekrWeb = Hekr.getHekrWeb().createWebClient();
        }

        mProgressBar = new WebProgress(this);
        // Cancelling the progress dialog closes the whole screen, not just the dialog.
        mProgressBar.setCancelCallback(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void initData() {

        // Without a device nothing is loaded and no LAN listener is added, but EventBus is still
        // registered, which matches the unconditional unregister in onDestroy.
        if (mDevice != null) {
            loadWebPage();
            addDeviceListener();
        }

        // Registration happens after loadWebPage, so an alert posted during the load is not
        // delivered to onEvent.
        EventBus.getDefault().register(this);
    }

    private void addDeviceListener() {
        // The null check keeps repeated calls from registering a second listener.
        if (mHekrLANStatusListener == null) {
            mHekrLANStatusListener = new HekrLANStatusListener() {
                @Override
                public void onStatusChanged(boolean enable) {

                }

                @Override
                public void onDeviceStatusChanged(String tid) {

                }

                @Override
                public void onDeviceStatusError(String devTid, int error, String message) {
                    if (mDevice != null) {
                        // Errors for any other devTid are ignored; only the code 2000122 for this
                        // screen's device shows the toast.
                        if (TextUtils.equals(devTid, mDevice.getDevTid())) {
                            // Device reports too many users
                            if (2000122 == error) {
                                Toast.makeText(CrossWalkViewActivity.this, R.string.toast_max_user_limited, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            };
            Hekr.getHekrLANControl().addLANStatusChangeListener(mHekrLANStatusListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible the progress restarts from zero and must see a
        // fresh onPageFinished before passing 90; after onRestart's refresh or a reload, that call
        // resumes the animation.
        mPreProgress = -1;
        mLoadFinished = false;

        mProgressBar.show();
        startAnimator();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The refresh is skipped once when renameDeviceAndReload has already reloaded the page.
        // A result comes after onRestart, so the check waits for it. The flag is reset
        // afterwards, so the skip applies to a single restart only.
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mNeedRefresh){
                    mHekrWeb.refresh();
                }
                mNeedRefresh=true;
            }
        });
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Device and group are stored only when present, under the same keys that initParams reads
        // back.
        if (mDevice != null) {
            outState.putSerializable(TAG_SAVE_DEVICE, mDevice);
        }

        if (mGroup != null) {
            outState.putSerializable(TAG_SAVE_GROUP, mGroup);
        }

        super.onSaveInstanceState(outState);
    }

    private void initWebActionListener() {
        // loadWebPage calls this after init and before load, so the page events of the first load
        // reach the listener.
        mHekrWeb.setWebActionListener(new MyWebViewPageStatusListener());
    }

    /**
     * Receives page events from the web client and turns some of them into navigation, result
     * codes or status-bar changes; the hooks left empty have no effect.
     */
    private class MyWebViewPageStatusListener implements HekrWebActionListener {

        @Override
        public void onAllPageClosed() {
            Intent data = new Intent();
            // Same result as onFinish: code 10004, with the device attached only after the detail
            // screen reported a name or Wi-Fi change.
            if (mDevice != null && mNameOrWifiChanged) {
                data.putExtra("EXTRA_RESPONSE_DEVICE_NAME_DEVICE_WIFI", mDevice);
            }
            setResult(10004, data);
            finish();
        }

        @Override
        public void openScan(int requestCode) {
            // The scanner's result returns through onActivityResult; any requestCode other than
            // 10001 is forwarded to the web client there.
            startActivityForResult(new Intent(CrossWalkViewActivity.this, CaptureActivity.class), requestCode);
        }

        @Override
        public void takePhoto(String cameraFlag) {

        }

        @Override
        public void openFingerPrint(int fingerPrintFlag) {

        }

        @Override
        public void screenShot() {

        }

        @Override
        public boolean shouldOverrideUrlLoading(String webUrl) {
            return false;
        }

        @Override
        public void openPage(String page, JSONObject params) {
            // Only the "device" page is handled; if params lack devTid, getString throws, the
            // exception is logged and nothing opens.
            if (TextUtils.equals("device", page)) {
                try {
                    String tid = params.getString("devTid");
                    jumpToDeviceDetail(tid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onProgressChanged(int progressCompleted) {
            if (mHekrWeb != null) {
                View webView = mHekrWeb.getWebView();
                // The progress reaches the JS monitor only when the client's view is a
                // HekrWebView; for any other view this callback does nothing.
                if (webView != null && webView instanceof HekrWebView) {
                    NBSWebChromeClient.initJSMonitor((HekrWebView) webView,progressCompleted);
                }
            }
        }

        @Override
        public void onPageStarted(String currentUrl) {
            // An exact string match on the push configuration address replaces this screen with
            // AddDeviceActivity; any other query or trailing character does not match.
            if ("https://www.vendor.example/config/index.html?openType=push".equals(currentUrl)) {
                startActivity(new Intent(CrossWalkViewActivity.this, AddDeviceActivity.class));
                finish();
            }
        }

        @Override
        public void onJumpNative(String nativeUrl) {

        }

        @Override
        public void onPageFinished(String currentUrl) {
            Log.d(TAG, "onPageFinished");
            // The flag is set before resuming: if the animator has not yet reached 90, resume does
            // nothing and the flag lets it pass 90 without pausing.
            mLoadFinished = true;
            resumeAnimator();
        }

        @Override
        public void onGetBackgroundColor(String colorString) {
            // Applied only from Lollipop on, with alpha 50; a string parseColor rejects throws
            // IllegalArgumentException, which is caught and leaves the status bar as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Log.d(TAG, "Change status color: " + colorString);
                    int color = Color.parseColor(colorString);
                    StatusBarUtil.setColor(CrossWalkViewActivity.this, color, 50);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageError(int errorCode, String message) {
            Log.d(TAG, "onPageError");
            // The failure is only reported; the page is neither retried nor closed.
            Toastor toastor = new Toastor(CrossWalkViewActivity.this);
            toastor.showSingletonToast(getString(R.string.web_load_fail));
        }
    }

    /**
     * Opens one dialog per queued alert whose key is not already showing. For an event with devTid
     * "A1" and message "Smoke" the key is "A1Smoke", so a second event with the same devTid and
     * message is skipped while that dialog is up. Each event must carry a device bean, since its
     * devTid is read without a check.
     */
    private void showQueuedPushDialogs() {
        if (mPushList != null && !mPushList.isEmpty()) {
            for (int i = 0; i < mPushList.size(); i++) {
                DeviceAlertEvent event = mPushList.get(i);
                if (event != null) {
                    final String title = event.getTitle();
                    final String message = event.getMessage();
                    final String alertKey = TextUtils.concat(event.getDeviceBean().getDevTid(), message).toString();
                    Log.i(TAG, "message:" + alertKey);
                    if (mShownAlertKeys.isEmpty() || !mShownAlertKeys.contains(alertKey)) {
                        // No dialog is built once the activity is finishing, for example after
                        // loadWebPage's own finish paths.
                        if (!isFinishing()) {
                            new TitleMessageDoubleButtonAlertDialog(this).builder().setMsg(message).setTitle(title)
                                    .setPositiveButton(getString(R.string.scrolling_activity_dialog_ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mShownAlertKeys.remove(alertKey);
                                            // The page is reloaded with the event's push JSON only
                                            // when the client has initialized; otherwise
                                            // confirming just closes the dialog.
                                            if (mHekrWeb.hasInitialized()) {
                                                mHekrWeb.reload(event.getPushJsonMessage());
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mShownAlertKeys.remove(alertKey);
                                }
                            }).setCancelable(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mShownAlertKeys.remove(alertKey);
                                }
                            }).show(new TitleMessageDoubleButtonAlertDialog.DialogShowResult() {
                                @Override
                                public void showResult(boolean result) {
                                    if (result) {
                                        // The key is recorded only when show reports success, so a
                                        // dialog that failed to appear does not block a later
                                        // identical alert.
                                        mShownAlertKeys.add(alertKey);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a device with a non-empty androidH5Page: without one the screen toasts and finishes.
     * With no web client it toasts but stays open. The push message defaults to an empty string
     * when the extra is absent.
     */
    private void loadWebPage() {

        String pushJsonMessage = getIntent().getStringExtra("pushJsonMessage");
        if (pushJsonMessage == null) {
            pushJsonMessage = "";
        }
        mPushList = (ArrayList<DeviceAlertEvent>) getIntent().getSerializableExtra("pushList");
        if (mDevice != null) {
            Log.i(TAG, "device: " + mDevice.toString());
            if (!TextUtils.isEmpty(mDevice.getAndroidH5Page())) {
                HekrWebBean hekrWebBean = getHekrWebBean(mDevice);
                if (mHekrWeb != null) {
                    mHekrWeb.init(this, mLayout, hekrWebBean, pushJsonMessage, true);
                    // The control type is fixed once, at load time, from whether LAN control is
                    // enabled then; a later LAN change does not switch it here.
                    if (Hekr.getHekrLANControl().isLANControlEnabled()) {
                        mHekrWeb.setControlType(WebControlType.TYPE_LAN);
                    } else {
                        mHekrWeb.setControlType(WebControlType.TYPE_CLOUD);
                    }
                    initWebActionListener();
                    mHekrWeb.load();
                    // Queued dialogs appear right after load starts, over the page that is still
                    // loading.
                    showQueuedPushDialogs();
                } else {
                    showToast(getString(R.string.activity_webView_imei_tip));
                }
            } else {
                showToast(getString(R.string.activity_webView_not_control_tip));
                finish();
            }
        } else {
            showToast(getString(R.string.activity_webView_not_useful_device));
            finish();
        }
    }

    /**
     * Priority 1 plus cancelEventDelivery keeps lower-priority subscribers from receiving the
     * alert. EventBus allows cancelling only in POSTING mode, which is why the dialog work is
     * moved to runOnUiThread.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onEvent(final DeviceAlertEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        // A clicked alarm's sticky event is taken here, so that no later home shows it again.
        EventBus.getDefault().removeStickyEvent(event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Events without the push flag are still consumed and un-stickied but show
                // nothing.
                if (event.isPushFlag()) {
                    final String title = event.getTitle();
                    final String message = event.getMessage();
                    final String alertKey = TextUtils.concat(event.getDeviceBean().getDevTid(), message).toString();
                    if (mShownAlertKeys.isEmpty() || !mShownAlertKeys.contains(alertKey)) {
                        // The pushed device is fetched again by devTid and only the first entry of
                        // the result is used; a failed fetch is dropped without any message.
                        mHekrUserAction.getDevices(CrossWalkViewActivity.this,TAG,event.getDeviceBean().getDevTid(), new HekrUser.GetDevicesListener() {
                            @Override
                            public void getDevicesSuccess(final List<DeviceBean> deviceBeanList) {
                                if (deviceBeanList != null && !deviceBeanList.isEmpty()) {
                                    final DeviceBean pushDevice = deviceBeanList.get(0);
                                    if (pushDevice != null) {
                                        mAlertDialog = new TitleMessageDoubleButtonAlertDialog(CrossWalkViewActivity.this).builder()
                                                .setMsg(message).setTitle(title)
                                                .setPositiveButton(getString(R.string.scrolling_activity_dialog_ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The reload uses the fetched device, so the page
                                                        // may switch to the pushed device while mDevice,
                                                        // used for results and the detail screen, stays
                                                        // unchanged.
                                                        HekrWebBean hekrWebBean = getHekrWebBean(pushDevice);
                                                        if (mHekrWeb.hasInitialized()) {
                                                            mHekrWeb.reload(hekrWebBean, event.getPushJsonMessage());
                                                        }
                                                        mShownAlertKeys.remove(alertKey);
                                                        // After confirming, every notification of the app is
                                                        // cleared, not only the one for this alert.
                                                        PushAgent.clearAllNotify(CrossWalkViewActivity.this);
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.negative_button), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        mShownAlertKeys.remove(alertKey);
                                                    }
                                                })
                                                .setCancelable(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        mShownAlertKeys.remove(alertKey);
                                                    }
                                                });
                                        // The dialog is built even when the activity is finishing,
                                        // but it is shown only while it is not.
                                        if (!isFinishing() && mAlertDialog != null) {
                                            mAlertDialog.show(new TitleMessageDoubleButtonAlertDialog.DialogShowResult() {
                                                @Override
                                                public void showResult(boolean result) {
                                                    if (result) {
                                                        mShownAlertKeys.add(alertKey);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                            @Override
                            public void getDevicesFail(int errorCode) {

                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onFinish() {
        Intent data = new Intent();
        if (mDevice != null&&mNameOrWifiChanged) {
            data.putExtra("EXTRA_RESPONSE_DEVICE_NAME_DEVICE_WIFI", mDevice);
        }
        setResult(10004, data);
        finish();
    }

    /**
     * Returns true and opens the detail screen only for a URL whose path is exactly
     * /devices/detail with a non-empty tid query value. For "/devices/detail?tid=abc" it calls
     * jumpToDeviceDetail("abc"); for "/devices/detail?id=abc" or a path with a trailing slash it
     * returns false.
     */
    public boolean skipToCtrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }
        String path = uri.getPath();
        if (!TextUtils.equals("/devices/detail", path)) {
            return false;
        }

        String query = uri.getQuery();
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames == null || !queryParameterNames.contains("tid")) {
            return false;
        }
        String tid = uri.getQueryParameter("tid");
        if (TextUtils.isEmpty(tid)) {
            return false;
        }

        jumpToDeviceDetail(tid);
        return true;
    }

    private void jumpToDeviceDetail(String tid) {
        Intent intent = new Intent(CrossWalkViewActivity.this, DeviceDetailActivity.class);
        // Navigation happens only for the device shown here; any other tid is silently ignored, so
        // a true result from skipToCtrl does not guarantee a screen opened.
        if (mDevice != null && TextUtils.equals(tid, mDevice.getDevTid())) {
            intent.putExtra("EXTRA_DEVICE", mDevice);
            intent.putExtra("EXTRA_TYPE_JUMP_DETAIL", 2);
            // Request code 10001 routes the answer to the detail branch of onActivityResult.
            startActivityForResult(intent, 10001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the detail screen, result 10001 is passed up as 10003 and closes this screen, and
        // result 10002 with a device extra triggers a rename reload. Every other request code goes
        // to the web client, which is how scan results reach the page.
        if (requestCode == 10001) {
            if (resultCode == 10001) {
                setResult(10003);
                finish();
            } else if (resultCode == 10002) {
                if (data == null) {
                    return;
                }
                DeviceBean deviceBean = null;
                Serializable serializableExtra = data.getSerializableExtra("EXTRA_RESPONSE_DEVICE_NAME_DEVICE_WIFI");
                if (serializableExtra != null && serializableExtra instanceof DeviceBean) {
                    deviceBean = (DeviceBean) data.getSerializableExtra("EXTRA_RESPONSE_DEVICE_NAME_DEVICE_WIFI");
                }
                if (deviceBean == null) {
                    return;
                }
                // Setting the flag here makes both close paths attach the updated device to their
                // 10004 result.
                mNameOrWifiChanged=true;
                renameDeviceAndReload(deviceBean);

            }
        } else {
            if (mHekrWeb != null) {
                mHekrWeb.notifyActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Does nothing if no device was loaded. mNeedRefresh is cleared before the reload so that the
     * Runnable posted in onRestart, which runs after this result, skips its refresh.
     */
    private void renameDeviceAndReload(DeviceBean deviceBean) {
        if (mDevice != null) {
            mDevice = deviceBean;
            HekrWebBean hekrWebBean = getHekrWebBean(mDevice);
            mNeedRefresh=false;
            mHekrWeb.reload(hekrWebBean);
        }
    }

    @Override
    public void onBackPressed() {
        // The web client decides what back means for the page; finish() runs here only when there
        // is no client.
        if (mHekrWeb != null) {
            mHekrWeb.notifyBackPressed();
        } else {
            finish();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the dialog from onEvent is dismissed; queued-alert dialogs are left open.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases everything this screen registered or started: the web client, the alert keys,
        // the progress animator and dialog, the LAN listener and the EventBus subscription.
        super.onDestroy();
        if (mHekrWeb != null) {
            mHekrWeb.destroy();
        }

        if (mShownAlertKeys != null) {
            mShownAlertKeys.clear();
        }

        if (mAnimator != null) {
            stopAnimator();
        }

        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
        }

        if (mHekrLANStatusListener != null) {
            Hekr.getHekrLANControl().removeLANStatusChangeListener(mHekrLANStatusListener);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (RuntimeException e) {
            // Ignore the exception Crosswalk throws while its APIs are not ready.
            if (e.getMessage() != null && "Crosswalk's APIs are not ready yet".equals(e.getMessage())) {
                return false;
            }
            throw e;
        }
    }


    /**
     * Builds what the web client needs to load a device page. For devType "SUB" the page, zip and
     * product key come from the gateway sub-device bean, while ctrlKey and devTid come from its
     * parent, and its own devTid becomes subDevTid. "GATEWAY" and every other value, null
     * included, use the device's own fields and differ only in the DeviceType set.
     */
    private HekrWebBean getHekrWebBean(DeviceBean deviceBean) {

        HekrWebBean hekrWebBean = new HekrWebBean();
        String deviceType = deviceBean.getDevType();
        if ("SUB".equals(deviceType)) {
            hekrWebBean.setType(DeviceType.DEVICE_SUB);
            hekrWebBean.setH5Zip(deviceBean.getGateWaySubDeviceBean().getAndroidPageZipURL());
            hekrWebBean.setH5Url(deviceBean.getGateWaySubDeviceBean().getAndroidH5Page());
            hekrWebBean.setCtrlKey(deviceBean.getGateWaySubDeviceBean().getParentCtrlKey());
            hekrWebBean.setPpk(deviceBean.getGateWaySubDeviceBean().getProductPublicKey());
            hekrWebBean.setDevTid(deviceBean.getGateWaySubDeviceBean().getParentDevTid());
            hekrWebBean.setSubDevTid(deviceBean.getGateWaySubDeviceBean().getDevTid());
        } else if ("GATEWAY".equals(deviceType)) {
            hekrWebBean.setH5Zip(deviceBean.getAndroidPageZipURL());
            hekrWebBean.setH5Url(deviceBean.getAndroidH5Page());
            hekrWebBean.setCtrlKey(deviceBean.getCtrlKey());
            hekrWebBean.setPpk(deviceBean.getProductPublicKey());
            hekrWebBean.setType(DeviceType.DEVICE_GATE);
            hekrWebBean.setDevTid(deviceBean.getDevTid());
        } else {
            hekrWebBean.setH5Zip(deviceBean.getAndroidPageZipURL());
            hekrWebBean.setH5Url(deviceBean.getAndroidH5Page());
            hekrWebBean.setCtrlKey(deviceBean.getCtrlKey());
            hekrWebBean.setPpk(deviceBean.getProductPublicKey());
            hekrWebBean.setType(DeviceType.DEVICE_INDEPENDENT);
            hekrWebBean.setDevTid(deviceBean.getDevTid());
        }
        // The raw getOrigin121 text is preferred; only when it is empty is the whole bean
        // serialized with fastjson.
        if (TextUtils.isEmpty(deviceBean.getOrigin121())) {
            hekrWebBean.setDeviceInfo(JSON.toJSONString(deviceBean));
        } else {
            hekrWebBean.setDeviceInfo(deviceBean.getOrigin121());
        }

        hekrWebBean.setHost(DCUtil.getHost(deviceBean.getDcInfo()));
        // The domain falls back to the default enum's string when none is cached.
        hekrWebBean.setDomain(SpCache.getString("domain", CloudDomainType.DOMAIN_DEFAULT.toString()));


        HashMap<String, String> params = new HashMap<>();
        // With a group and mDeviceMode 3, params become group="true", groupId=<the group's id>,
        // runVirtual="1"; with neither, the map is empty but is still set.
        if (mGroup != null) {
            params.put("group", "true");
            params.put("groupId", mGroup.getGroupId());
        }

        // Virtual device mode
        if (mDeviceMode == 3) {
            params.put("runVirtual", "1");
        }
        hekrWebBean.setParams(params);

        if (mGroup != null) {
            List<DeviceInfoInGroupBean> infoInGroupBeans = new ArrayList<>();
            // Every member of the group is listed; connectHost is left unset for a member without
            // dcInfo.
            for (GroupBean.DeviceInGroup deviceInGroup : mGroup.getDeviceList()) {
                DeviceInfoInGroupBean infoInGroupBean = new DeviceInfoInGroupBean();
                infoInGroupBean.setCtrlKey(deviceInGroup.getCtrlKey());
                infoInGroupBean.setDevTid(deviceInGroup.getDevTid());
                if (deviceInGroup.getDcInfo() != null) {
                    infoInGroupBean.setConnectHost(deviceInGroup.getDcInfo().getConnectHost());
                }
                infoInGroupBeans.add(infoInGroupBean);
            }
            hekrWebBean.setDevicesInGroup(infoInGroupBeans);

        }
        if (mGroup != null) {
            // With a group, the group's data centre host replaces the one taken from the device's
            // dcInfo above.
            hekrWebBean.setHost(DCUtil.getHost(mGroup.getDcInfo()));
        }
        return hekrWebBean;
    }

    /**
     * Animates 0 to 100 over one second with easing, after cancelling any earlier animator. If the
     * page has not finished by the time the value is 90, the animator pauses there until
     * onPageFinished resumes it; if it finished earlier, the animation runs straight to 100, which
     * stops it and hides the progress dialog.
     */
    private void startAnimator() {
        if (mAnimator != null) {
            stopAnimator();
        }

        mAnimator = ValueAnimator.ofInt(0, 100);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so the cast is safe.
                int progress = (int) animation.getAnimatedValue();
                setProgressIndex(progress);

                if (mPreProgress != progress) {
                    mPreProgress = progress;
                    // The checkpoint runs only for a frame whose value is exactly 90.
                    if (progress == 90) {
                        checkLoadingStatus();
                    }

                    if (progress == 100) {
                        stopAnimator();
                        if (mProgressBar.isShowing()) {
                            mProgressBar.dismiss();
                        }
                    }
                }

            }
        });
        mAnimator.start();
    }

    private void stopAnimator() {
        // Only a running animator is cancelled; otherwise this does nothing.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    private void checkLoadingStatus() {
        if (mLoadFinished) {
            android.util.Log.d(TAG, "No need to pause ProgressBar");
        } else {
            pauseAnimator();
        }
    }

    private void setProgressIndex(int progress) {
        // The dialog is updated only while the animator runs and the dialog is still shown, so a
        // dismissed dialog is never touched.
        if (mAnimator != null && mAnimator.isRunning()) {
            if (mProgressBar.isShowing()) {
                mProgressBar.setProgress(progress);
            }
        }
    }

    private void resumeAnimator() {
        // Resumes only an animator paused at the 90 checkpoint; a running or finished one is left
        // as it is.
        if (mAnimator != null && mAnimator.isPaused()) {
            mAnimator.resume();
        }
    }

    private void pauseAnimator() {
        // Pauses only while running, so a checkpoint reached after a cancel has no effect.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.pause();
        }
    }

}
