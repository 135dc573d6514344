/*
 * Starts the app: it requests location and phone-state permissions, then picks the server domain
 * and opens ScrollingActivity. getServerSite either sets the test site at once or races a network
 * area lookup against a delayed fallback on the handler. Whichever finishes first calls enter,
 * which finishes this activity, and the later one sees isFinishing and only logs. A successful
 * lookup caches its domain and dc in SpCache, and the timeout and failure paths reuse that cached
 * domain on later launches. onDestroy disconnects the lookup and clears the handler so nothing
 * runs after the screen is gone.
 */
package me.welvelor.hummingbird.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import me.welvelor.hekrsdk.action.TcpUtil;
import me.welvelor.hekrsdk.bean.AreaInfoBean;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hekrweb.utils.WebUtil;
import me.welvelor.hummingbird.application.MyApplication;
import me.welvelor.hummingbird.util.PermissionsUtil;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.sdk.HekrSDK;

import org.xwalk.core.XWalkInitializer;

/**
 * 申请权限并获取服务器地址，完成后进入 ScrollingActivity。
 * 获取服务器地址超时（5 秒）或失败时使用缓存的地址。
 */

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getSimpleName();
    private TcpUtil tcpUtil;
    /**
     * Runs only the lookup timeout, so removeCallbacksAndMessages(null) on it cancels that
     * timeout.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        SpCache.init(this);
        handler = new Handler();

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean allGranted) throws Exception {
                        // Every branch calls getServerSite, so startup goes on whether or not the
                        // permissions, or the MIUI-specific checks, were granted.
                        if (allGranted) {
                            if (PermissionsUtil.isMiuiPermissionGranted(MainActivity.this, "android:read_phone_state")
                                    && PermissionsUtil.isMiuiPermissionGranted(MainActivity.this, "android:coarse_location")
                                    && PermissionsUtil.isMiuiPermissionGranted(MainActivity.this, "android:fine_location")) {
                                getServerSite();
                            } else {
                                getServerSite();
                            }
                        } else {
                            getServerSite();
                        }
                    }
                });

        // Starts the XWalk runtime in the background only when WebUtil.isChromiumKernel returns
        // false. The listener methods are empty, so startup does not wait for it.
        if (!WebUtil.isChromiumKernel(this)) {
            new XWalkInitializer(new XWalkInitializer.XWalkInitListener() {
                @Override
                public void onXWalkInitStarted() {}

                @Override
                public void onXWalkInitCancelled() {}

                @Override
                public void onXWalkInitFailed() {}

                @Override
                public void onXWalkInitCompleted() {}
            }, this).initAsync();
        }
    }

    private void getServerSite() {
        // The debug_site preference defaults to false, so the online path is taken unless it has
        // been switched on.
        boolean isDebugSite = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("debug_site", false);
        PushAgent.getToken(this);
        if (!isDebugSite) {
            Log.fd(TAG, "Set online environment");
            // Posted before the lookup starts, so the 5000 ms timer covers the whole lookup. The
            // success and failure callbacks remove it; if it fires first, it releases the
            // connection and enters with the cached domain.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.fd(TAG, "Get domain timeout");
                    Map<String, String> map = new HashMap<>();
                    map.put("time", String.valueOf(5000));
                    map.put("get_domain", "get domain timeout " + 5000);
                    // Records the full 5000 ms timeout as the event value, in the same place the
                    // other paths report their measured timeConsuming.
                    MobclickAgent.onEventValue(MainActivity.this, "get_domain", map, 5000);
                    MobclickAgent.onEvent(MainActivity.this, "get_domain", map);

                    if (tcpUtil != null) {
                        Log.fd(TAG, "Release resource");
                        tcpUtil.disconnect();
                    }

                    // Falls back to the domain cached by the last successful lookup. If nothing is
                    // cached, "welvelor.me" is used.
                    String domain = SpCache.getString("domain", "welvelor.me");
                    // The default is not empty, so this check only fails when an empty string was
                    // stored under domain.
                    if (!TextUtils.isEmpty(domain)) {
                        ConstantsUtil.setDomain(false, domain);
                        HekrSDK.setOnlineSite(domain);
                    }

                    enter();
                }
            }, 5000);
            tcpUtil = new TcpUtil();
            tcpUtil.getAreaInfo(new TcpUtil.GetAreaInfo() {
                @Override
                public void doSuccess(AreaInfoBean areaInfoBean, long timeConsuming) {
                    // After enter has run from the timeout, the activity is finishing, so a late
                    // result is logged and ignored rather than opening ScrollingActivity a second
                    // time.
                    if (!MainActivity.this.isFinishing()) {
                        Map<String, String> map = new HashMap<>();
                        map.put("get_domain", "get domain success " + String.valueOf(timeConsuming));
                        map.put("time", String.valueOf(timeConsuming));
                        MobclickAgent.onEventValue(MainActivity.this, "get_domain", map, (int) timeConsuming);
                        MobclickAgent.onEvent(MainActivity.this, "get_domain", map);
                        Log.fd(TAG, "Get area info success: " + areaInfoBean.toString());

                        // Cancels the pending timeout so the fallback does not also run.
                        handler.removeCallbacksAndMessages(null);
                        HekrSDK.setOnlineSite(areaInfoBean.getDomain());
                        ConstantsUtil.setDomain(false, areaInfoBean.getDomain());
                        // Stored so the timeout and failure paths on a later launch can reuse this
                        // domain.
                        SpCache.putString("dc", areaInfoBean.getDc());
                        SpCache.putString("domain", areaInfoBean.getDomain());

                        enter();
                    } else {
                        Log.fd(TAG, "Get area info success, but activity is finished");
                    }
                }

                @Override
                public void doFail(int errorCode, String message, long timeConsuming) {
                    if (!MainActivity.this.isFinishing()) {
                        Map<String, String> map = new HashMap<>();
                        map.put("get_domain", "get domain fail " + message + " " + String.valueOf(timeConsuming));
                        map.put("time", String.valueOf(timeConsuming));
                        MobclickAgent.onEventValue(MainActivity.this, "get_domain", map, (int) timeConsuming);
                        MobclickAgent.onEvent(MainActivity.this, "get_domain", map);
                        Log.fd(TAG, "Get area info fail, code: " + String.valueOf(errorCode) + ", message: " + message);

                        handler.removeCallbacksAndMessages(null);
                        // Same fallback as the timeout path: the cached domain, or the built-in
                        // default when none is cached.
                        String domain = SpCache.getString("domain", "welvelor.me");
                        if (!TextUtils.isEmpty(domain)) {
                            ConstantsUtil.setDomain(false, domain);
                            HekrSDK.setOnlineSite(domain);
                        }

                        enter();
                    } else {
                        Log.fd(TAG, "Get area info fail, and activity is finished");
                    }
                }
            });
        } else {
            Log.fd(TAG, "Set test environment");
            // The test site needs no domain lookup, so no timeout is posted and the app enters at
            // once.
            ConstantsUtil.setDomain(true, null);
            HekrSDK.setTestSite(null);

            enter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void enter() {
        Intent intent = new Intent(this, ScrollingActivity.class);
        startActivity(intent);
        finish();
        // Passing 0 for both animations right after finish removes the transition between the two
        // screens.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (tcpUtil != null) {
            Log.fd(TAG, "Destroy activity, release resource");
            tcpUtil.disconnect();
        }

        if (MyApplication.isDebug()) {
            MyApplication.getRefWatcher(this).watch(this);
        }

        // Removes a timeout still pending when the activity is destroyed, so it cannot disconnect
        // or call enter on a dead screen.
        handler.removeCallbacksAndMessages(null);
    }
}
