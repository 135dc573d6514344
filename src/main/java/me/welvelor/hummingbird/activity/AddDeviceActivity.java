package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.config.ui.activity.QuickConfigActivity;
import me.welvelor.hummingbird.config.ui.activity.SSIDActivity;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.widget.TitleBar;
import me.welvelor.sdk.web.HekrWebClient;

/**
 * The ways to add a device: scan the device's code, and bind the devTid and bindKey that it
 * carries as query parameters (e.g. "https://app.vendor.example/bind?devTid=..&bindKey=.."), or
 * scan the code that a device's owner shares it with (ShareActivity's, "action=rauth") and take
 * the share; send the Wi-Fi to devices in pairing mode (smart config), or to one through its own
 * Wi-Fi (AP config); or bind at once the devices that the cloud knows on the phone's Wi-Fi.
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddDeviceActivity";
    private static final int REQUEST_SCAN = 1;

    @Override
    public int bindLayout() {
        return R.layout.activity_add_device;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
    }

    @Override
    public void setListeners() {
        ((TitleBar) findViewById(R.id.title)).setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
        findViewById(R.id.add_device_scan).setOnClickListener(this);
        findViewById(R.id.add_device_smart).setOnClickListener(this);
        findViewById(R.id.add_device_ap).setOnClickListener(this);
        findViewById(R.id.add_device_quick).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_scan:
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
                break;
            case R.id.add_device_smart:
                startActivity(new Intent(this, SSIDActivity.class).putExtra("configType", 1));
                break;
            case R.id.add_device_ap:
                startActivity(new Intent(this, SSIDActivity.class).putExtra("configType", 2));
                break;
            case R.id.add_device_quick:
                startActivity(new Intent(this, QuickConfigActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            Uri code = Uri.parse(String.valueOf(data.getStringExtra(HekrWebClient.SCAN_RESULT)));
            if (code.isHierarchical() && "rauth".equals(code.getQueryParameter("action"))) {
                takeShare(code.toString());
                return;
            }
            Intent intent = new Intent(this, ScanAddDeviceActivity.class);
            if (code.isHierarchical()) {
                intent.putExtra("devTid", code.getQueryParameter("devTid")).putExtra("bindKey", code.getQueryParameter("bindKey"));
            }
            startActivity(intent);
        }
    }

    /** Takes the share of the scanned code; the home screen then shows the device. */
    private void takeShare(String code) {
        HekrUserAction.getInstance(this).registerOAuthQRCode(this, TAG, code, new HekrUser.RegisterOAuthQRCodeListener() {
            @Override
            public void registerSuccess() {
                ScrollingActivity.startScrollActivity(AddDeviceActivity.this, new Intent().putExtra("EXTRA_TYPE_JUMP_MAIN", 2));
                finish();
            }

            @Override
            public void registerFail(int errorCode) {
                showToast(HekrCommandUtil.errorCode2Msg(errorCode));
            }
        });
    }
}
