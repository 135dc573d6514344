/*
 * Checks whether the device passed in the launching intent has newer firmware and lets the user
 * push the upgrade to it, showing progress until the device reports a result. initData runs the
 * update check, and its callback decides whether the status button offers an update (storing the
 * FirmwareBean it returns) or reads as up to date. A tap on the button sends a devUpgrade command,
 * registers a message filter for devSend reports from the same device, and arms a 60-second
 * fallback. switchTextView is the single place that moves the button and progress ring between
 * states. The new bin type and version go back to the caller only when the screen ends in the
 * up-to-date state.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.FirmwareBean;
import me.welvelor.hekrsdk.event.ClearFilterEvent;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.DCUtil;
import me.welvelor.hummingbird.widget.FirmwareCircleProgress;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.ProtocolFilterUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdateActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = FirmwareUpdateActivity.class.getSimpleName();
    /**
     * Read from the "EXTRA_DEVICE" extra; when it is null, initData skips the check and onClick
     * refuses to send anything.
     */
    private DeviceBean deviceBean;
    private HekrUserAction hekrUserAction;
    /**
     * Set only by the checkNeedUpdate callback; getSendCommand reads its URL, md5, type, version
     * and size, so onClick refuses to send while it is still null.
     */
    private FirmwareBean mFirmwareBean;
    private TitleBar titleBar;
    private TextView firmware_version_tip, update_status;
    private Handler handler;
    private IMessageFilter iMessageFilter;
    private FirmwareCircleProgress mPercentageRing;
    /**
     * newVersion is the label shown after a successful upgrade; successBinType and
     * successBinVersion are what the back handlers return to the caller.
     */
    private String newVersion, successBinType, successBinVersion;

    /**
     * Modes for switchTextView: the two TV_TIP modes set the button text and style, and the other
     * two swap between the button and the progress ring.
     */
    private static final int NEED_UPDATE_TV_TIP = 1;
    private static final int NOT_NEED_UPDATE_TV_TIP = 2;
    private static final int CLOSE_CIRCLE_PROGRESS = 3;
    private static final int CLOSE_TV_OPEN_CIRCLE_PROGRESS = 4;
    /**
     * Cleared at the start of each upgrade attempt so that a second tap only shows a toast;
     * NEED_UPDATE_TV_TIP sets it back to 1 after a failure.
     */
    private int isNeedUpdate = 0;//0:不需要更新 1:需要更新

    @Override
    public int bindLayout() {
        return R.layout.activity_firmware_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle bundle) {
        hekrUserAction = HekrUserAction.getInstance(this);
        if (intent != null) {
            deviceBean = (DeviceBean) getIntent().getSerializableExtra("EXTRA_DEVICE");
        }
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        firmware_version_tip = findViewById(R.id.firmware_version_tip);
        update_status = findViewById(R.id.update_status);
        mPercentageRing = findViewById(R.id.circle);
    }

    @Override
    public void setListeners() {
        if (titleBar != null) {
            titleBar.setBack(new TitleBar.BackListener() {
                @Override
                public void click() {
                    // Same result logic as onBackPressed, so the title-bar back arrow and the
                    // system back key report the upgrade the same way.
                    if (getString(R.string.activity_firmware_is_updated).equals(update_status.getText()) && !TextUtils.isEmpty(successBinType) && !TextUtils.isEmpty(successBinVersion)) {
                        Intent data = new Intent();
                        data.putExtra("EXTRA_FIRMWARE_UPDATE_BINTYPE", successBinType);
                        data.putExtra("EXTRA_FIRMWARE_UPDATE_BINVERSION", successBinVersion);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        setResult(RESULT_CANCELED, null);
                        finish();
                    }
                }
            });
        }
        update_status.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Created before the check is started; the 60-second fallback posted from onClick runs on
        // it, and updateFail, updateSuccess and onDestroy clear it.
        handler = new Handler();
        if (deviceBean != null) {
            if (!TextUtils.isEmpty(deviceBean.getBinVersion())) {
                if (!TextUtils.isEmpty(deviceBean.getBinType())) {
                    firmware_version_tip.setText(TextUtils.concat(getString(R.string.activity_firmware_version_tip), deviceBean.getBinVersion(), "(", deviceBean.getBinType(), ")"));
                } else {
                    firmware_version_tip.setText(TextUtils.concat(getString(R.string.activity_firmware_version_tip), deviceBean.getBinVersion()));
                }
            }
            // All four values go to checkFirmwareUpdate, so if any is empty the check is skipped
            // and the status button stays in its layout state with no click behaviour set up by
            // this class.
            if (TextUtils.isEmpty(deviceBean.getDevTid()) ||
                    TextUtils.isEmpty(deviceBean.getProductPublicKey()) ||
                    TextUtils.isEmpty(deviceBean.getBinType()) ||
                    TextUtils.isEmpty(deviceBean.getBinVersion())
                    ) {
                Log.i(TAG, "TextUtils.isEmpty(deviceBean.getDevTid()) ||\n" +
                        "                    TextUtils.isEmpty(deviceBean.getProductPublicKey()) ||\n" +
                        "                    TextUtils.isEmpty(deviceBean.getBinType()) ||\n" +
                        "                    TextUtils.isEmpty(deviceBean.getBinVersion())");

            } else {
                // The progress dialog stays up until one of the three callbacks below dismisses
                // it.
                showProgress(false, false);
                hekrUserAction.checkFirmwareUpdate(this, TAG, deviceBean.getDevTid(),
                        deviceBean.getProductPublicKey(), deviceBean.getBinType(),
                        deviceBean.getBinVersion(), new HekrUser.CheckFwUpdateListener() {
                            @Override
                            public void checkNotNeedUpdate() {
                                dismissProgress();
                                //无需更新
                                switchTextView(NOT_NEED_UPDATE_TV_TIP);
                            }

                            @Override
                            public void checkNeedUpdate(FirmwareBean firmwareBean) {
                                dismissProgress();
                                //需要更新
                                switchTextView(NEED_UPDATE_TV_TIP);
                                mFirmwareBean = firmwareBean;

                                if (!TextUtils.isEmpty(firmwareBean.getLatestBinType())) {
                                    // For example, latest version "1.2" with type "A" gives
                                    // "1.2(A)", which refreshBinVersion later appends to the
                                    // version tip.
                                    newVersion = TextUtils.concat(firmwareBean.getLatestBinVer(), "(", firmwareBean.getLatestBinType(), ")").toString();
                                    // successBinType is set only when the server gives a type, and
                                    // the back handlers need it to be non-empty; if there is no
                                    // type, even a successful upgrade is reported as
                                    // RESULT_CANCELED.
                                    successBinType = firmwareBean.getLatestBinType();
                                } else {
                                    newVersion = firmwareBean.getLatestBinVer();
                                }
                                if (!TextUtils.isEmpty(firmwareBean.getLatestBinVer())) {
                                    successBinVersion = firmwareBean.getLatestBinVer();
                                }
                            }

                            @Override
                            public void checkFail(int code) {
                                dismissProgress();
                                showToast(getString(R.string.activity_firmware_get_information_fail));
                            }
                        });
            }
        } else {
            Log.i(TAG, "initData deviceBean is null");
        }
    }

    /**
     * All button and ring changes go through here; each call changes only the views its case
     * touches, so callers chain two calls when they need to change both the ring and the button.
     */
    private void switchTextView(int type) {
        switch (type) {
            case CLOSE_CIRCLE_PROGRESS:
                mPercentageRing.stopAnim();
                mPercentageRing.setVisibility(View.GONE);
                break;
            case CLOSE_TV_OPEN_CIRCLE_PROGRESS:
                mPercentageRing.setVisibility(View.VISIBLE);
                mPercentageRing.startAnim();
                update_status.setVisibility(View.GONE);
                update_status.setClickable(false);
                break;
            case NEED_UPDATE_TV_TIP:
                isNeedUpdate = 1;
                update_status.setVisibility(View.VISIBLE);
                update_status.setBackgroundResource(R.drawable.firmware_btn_bg_press);
                update_status.setText(getString(R.string.activity_firmware_update));
                update_status.setTextColor(ContextCompat.getColor(FirmwareUpdateActivity.this, R.color.firmware_update_text_color));
                update_status.setClickable(true);
                // An offline device gets the offline colours but the button stays clickable;
                // onClick then shows the offline toast instead of sending anything.
                if (!deviceBean.isOnline()) {
                    update_status.setBackgroundResource(R.drawable.firmware_btn_bg_offline_press);
                    update_status.setTextColor(ContextCompat.getColor(FirmwareUpdateActivity.this, R.color.img_device_online));
                }
                break;
            case NOT_NEED_UPDATE_TV_TIP:
                // Besides the up-to-date label, this text is what the back handlers compare
                // against to decide whether to return RESULT_OK.
                isNeedUpdate = 0;
                update_status.setVisibility(View.VISIBLE);
                update_status.setBackgroundColor(ContextCompat.getColor(FirmwareUpdateActivity.this, R.color.firmware_update_text_color));
                update_status.setText(getString(R.string.activity_firmware_is_updated));
                update_status.setTextColor(ContextCompat.getColor(FirmwareUpdateActivity.this, R.color.text_color));
                update_status.setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the devUpgrade request from the device's tid and ctrlKey plus the file details of the
     * FirmwareBean returned by the check; it needs both beans to be non-null.
     */
    private JSONObject getSendCommand() throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("devTid", deviceBean.getDevTid());
        params.put("ctrlKey", deviceBean.getCtrlKey());
        params.put("binUrl", mFirmwareBean.getBinUrl());
        params.put("md5", mFirmwareBean.getMd5());
        params.put("binType", mFirmwareBean.getLatestBinType());
        params.put("binVer", mFirmwareBean.getLatestBinVer());
        params.put("size", mFirmwareBean.getSize());
        result.put("action", "devUpgrade");
        result.put("params", params);
        return result;
    }

    /**
     * Builds the template that receiveCommand's filter matches incoming messages against.
     */
    private JSONObject getReceiveCommand() throws JSONException {
        JSONObject receiveCommand = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("devTid", deviceBean.getDevTid());
        // With org.json, putting a null value removes the key, so the template ends up holding
        // only the devSend action and the devTid.
        params.put("upgradeProgress", null);
        params.put("upgradeState", null);
        receiveCommand.put("action", "devSend");
        receiveCommand.put("params", params);
        return receiveCommand;
    }

    /**
     * Hides the ring, shows the update button again (which sets isNeedUpdate back to 1) and
     * cancels the pending 60-second fallback.
     */
    private void updateFail() {
        switchTextView(CLOSE_CIRCLE_PROGRESS);
        switchTextView(NEED_UPDATE_TV_TIP);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The button is set to the up-to-date state before the ring is closed, and the pending
     * fallback is cancelled so it cannot later turn the button back into "update".
     */
    private void updateSuccess() {
        switchTextView(NOT_NEED_UPDATE_TV_TIP);
        switchTextView(CLOSE_CIRCLE_PROGRESS);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.update_status) {
            // The checks run in this order: offline, then missing data, then no pending update. A
            // device that is offline and has no firmware bean therefore gets only the offline
            // toast.
            if (deviceBean != null && !deviceBean.isOnline()) {
                showToast(getString(R.string.device_offline));
                return;
            }
            if (deviceBean == null || mFirmwareBean == null) {
                Log.d(TAG, "deviceBean is null or mFirmwareBean is null");
                showToast(getString(R.string.update_device_info_is_null));
                return;
            }
            if (isNeedUpdate == 0 /*不需要更新*/) {
                Log.d(TAG, "isNeedUpdate != 1");
                showToast(getString(R.string.update_device_is_updating));
                return;
            }
            try {
                // Cleared before anything is sent, so that taps made while the upgrade runs hit
                // the check above.
                isNeedUpdate = 0;
                // The host comes from the device's DC info, so the command goes to the server that
                // handles this device.
                final String host = DCUtil.getHost(deviceBean.getDcInfo());
                switchTextView(CLOSE_TV_OPEN_CIRCLE_PROGRESS);
                JSONObject updateCommand = getSendCommand();
                sendCommand(updateCommand, host);
                JSONObject receiveCommand = getReceiveCommand();
                receiveCommand(receiveCommand);
                // If no result has arrived after 60 s, this restores the update button and shows a
                // retry toast. It does not unregister the message filter, so a later report can
                // still update the screen.
                handler.postDelayed(new Runnable() {  //60s无反应即认为升级失败
                    public void run() {
                        showToast(R.string.activity_firmware_update_fail_try_again_tip);
                        switchTextView(CLOSE_CIRCLE_PROGRESS);
                        switchTextView(NEED_UPDATE_TV_TIP);
                    }
                }, 1000 * 60);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "receiveDevUpgradeObject or devUpgradeObject is error " + e.getMessage());
            }
        }
    }

    private void sendCommand(JSONObject sendUpdateCommand, String host) {
        Log.i(TAG, "start sendCommand msg");
        Hekr.getHekrClient().sendMessage(sendUpdateCommand, new HekrMsgCallback() {
            @Override
            public void onTimeout() {
                // A send timeout resets the screen at once and cancels the 60-second fallback.
                updateFail();
                Log.e(TAG, getString(R.string.update_send_command_timeout));
                showToast(getString(R.string.update_send_command_timeout));
            }

            @Override
            public void onReceived(String result) {
                Log.i(TAG, "onReceiveSuccess msg success:" + result);
            }

            // Only logged; the ring keeps running until the 60-second fallback from onClick
            // restores the button.
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "sendUpdateCommand:" + errorCode + " errorMessage:" + message);
            }
        }, host);
    }

    private void receiveCommand(final JSONObject receiveDevUpgradeObject) {
        // Rejects empty or unparsable messages; anything else is accepted only if
        // ProtocolFilterUtil.dictMatch accepts it against the devSend template.
        iMessageFilter = new IMessageFilter() {
            @Override
            public boolean doFilter(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        return ProtocolFilterUtil.dictMatch(receiveDevUpgradeObject, jsonObject);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        Log.e(TAG, exception.getMessage());
                    }
                }
                return false;
            }
        };
        Hekr.getHekrClient().receiveMessage(iMessageFilter, new HekrMsgCallback() {
            @Override
            public void onTimeout() {
            }

            @Override
            public void onReceived(String s) {
                Log.i(TAG, "msg:" + s);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject params = jsonObject.getJSONObject("params");
                        // Reports for other devices are skipped by comparing params.devTid with
                        // this device; a missing params or data object throws a JSONException,
                        // which is logged below.
                        if (params != null && params.has("devTid") && TextUtils.equals(deviceBean.getDevTid(), params.getString("devTid"))) {
                            JSONObject data = params.getJSONObject("data");
                            // Only states 0, 2, 3 and 4 change the screen; any other state, or a
                            // message without upgradeState, leaves the ring running.
                            if (data.has("upgradeState")) {
                                int state = data.getInt("upgradeState");
                                switch (state) {
                                    case 0: // success
                                        updateSuccess();
                                        refreshBinVersion();
                                        break;
                                    case 2: // fail
                                        updateFail();
                                        showToast(getString(R.string.activity_firmware_update_fail_check_fail));
                                        break;
                                    case 3: // timeout
                                        updateFail();
                                        showToast(getString(R.string.activity_firmware_update_fail_timeout));
                                        break;
                                    case 4: // connect_fail
                                        updateFail();
                                        showToast(getString(R.string.activity_firmware_update_fail_connect_fail));
                                        break;
                                }
                            }
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        Log.e(TAG, exception.getMessage());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /**
     * Runs only after state 0; if the check gave no version, the old version text stays.
     */
    private void refreshBinVersion() {
        if (!TextUtils.isEmpty(newVersion)) {
            firmware_version_tip.setText(TextUtils.concat(getString(R.string.activity_firmware_version_tip), newVersion));
        }
    }

    @Override
    public void onBackPressed() {
        // Up-to-date text alone is not enough. If the first check already found no update,
        // successBinType and successBinVersion were never set, so the result is RESULT_CANCELED.
        if (getString(R.string.activity_firmware_is_updated).equals(update_status.getText()) && !TextUtils.isEmpty(successBinType) && !TextUtils.isEmpty(successBinVersion)) {
            Intent data = new Intent();
            data.putExtra("EXTRA_FIRMWARE_UPDATE_BINTYPE", successBinType);
            data.putExtra("EXTRA_FIRMWARE_UPDATE_BINVERSION", successBinVersion);
            setResult(RESULT_OK, data);
            finish();
        } else {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @Override
    public void onStop() {
        // Posts a ClearFilterEvent carrying this activity each time the activity stops.
        EventBus.getDefault().post(new ClearFilterEvent(100001, this));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending 60-second fallback and unregisters the filter created in
        // receiveCommand, so it does not outlive the activity.
        handler.removeCallbacksAndMessages(null);
        Hekr.getHekrClient().deceiveMessage(iMessageFilter);
    }
}
