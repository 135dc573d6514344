/*
 * Runs one Wi-Fi provisioning session at a time and gathers the devices that report progress while
 * it runs. Starting a session first tears down any earlier one, then enables LAN listening, starts
 * either the native broadcast config or a soft-AP TCP loop, and always starts a cloud poll for
 * newly bound devices. Results come from three sources: LAN devConfig messages, soft-AP replies
 * and the cloud device list. Each is posted to the main-thread Handler and merged into one map
 * keyed by devTid, firing onAdd for a new devTid and onUpdate for a known one. Stopping releases
 * the lock, filter and tasks and then clears all session state.
 */
package me.welvelor.hekrconfig.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.sdk.Constants;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.http.GetRequest;
import me.welvelor.sdk.http.HttpRequest;
import me.welvelor.sdk.http.HttpResponse;
import me.welvelor.sdk.http.PostRequest;
import me.welvelor.sdk.inter.HekrConfigCallback;
import me.welvelor.sdk.inter.HekrConfigRawCallback;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地局域网配网
 *
 */
public class NativeDeviceConfig implements INewConfig {
    private static final String TAG = NativeDeviceConfig.class.getSimpleName();

    private String mSSID;
    private String mPassword;
    private String mPinCode;
    /**
     * Token for the Authorization header of cloud polls; null means the logged-in user's token is
     * used. Only the soft-AP start that takes a token sets it.
     */
    private String mToken = null;

    /**
     * Devices of the current session keyed by devTid, so repeated reports for one device update a
     * single entry. Worker threads read it while the main thread writes it, hence the concurrent
     * map; reset empties it.
     */
    private ConcurrentHashMap<String, ConfigDevice> mConfigDevices = new ConcurrentHashMap<>();

    /**
     * Created once per instance and reused by every session; only its boolean start and stop
     * results are checked here.
     */
    private InternalNativeConfig mInternalNativeConfig;

    /**
     * Bound to the main looper of the caller's Context; all result handling is posted here, so the
     * handlers run one at a time on the main thread. A null value means no session is running, and
     * messages that arrive then are dropped.
     */
    private Handler mHandler;

    private HekrConfigCallback mCallback;

    /**
     * Receives every matched raw devConfig JSON before it is merged. reset does not clear it, so
     * it stays set across sessions until removeRawListener.
     */
    private HekrConfigRawCallback mRawCallback;

    /**
     * Reference-counted, so each acquire must be matched by exactly one release; null when no
     * session holds it.
     */
    private WifiManager.MulticastLock mLock;

    /**
     * At most one cloud poll exists at a time; a new session cancels the old one through stop
     * before creating another.
     */
    private CloudAsyncTask mCloudTask;

    private SoftAPAsyncTask mSoftAPTask;

    /**
     * Kept so removeFilter can unregister the same filter object that addFilter registered.
     */
    private IMessageFilter mFilter;

    /**
     * Cached pool shared by all sessions, so the soft-AP loop and the cloud poll run at the same
     * time instead of queuing behind each other.
     */
    private ExecutorService mTaskService = Executors.newCachedThreadPool();

    public NativeDeviceConfig() {
        mInternalNativeConfig = new InternalNativeConfig();
    }

    /**
     * The three keys must be present, but their values may still be null or empty; that case is
     * reported through onError instead of an exception.
     */
    @Override
    public synchronized void startConfig(Context context,
                                         Map args, HekrConfigCallback callback) {
        if (!args.containsKey("ssid")
                || !args.containsKey("password")
                || !args.containsKey("pinCode")) {
            throw new IllegalArgumentException("SSID or password or pin code is null");
        }

        // Must come before the new Handler and callback are set, because stop ends in reset, which
        // nulls both fields. It also drops any callbacks still pending on the old Handler,
        // including a delayed stopConfigSafely.
        stop();
        mHandler = new Handler(context.getMainLooper());

        mCallback = callback;

        // Each value is cast to String, so a non-String value under one of the keys throws
        // ClassCastException. The password may be empty, as only SSID and pin code are checked
        // next.
        setParams(args);

        // On this path no lock, filter or task is started, and the callback stays set until the
        // next stop.
        if (TextUtils.isEmpty(mSSID) || TextUtils.isEmpty(mPinCode)) {
            LogUtil.d(TAG, "Pin code or SSID is null");
            if (mCallback != null) {
                mCallback.onError();
            }
        } else {
            // Lock and filter are set up before the tasks start, so LAN replies triggered by the
            // broadcast are not missed.
            acquireLock(context);
            addFilter();
            config(mSSID, mPassword, mPinCode);
            if (mCallback != null) {
                // onStart fires after the tasks are launched; a fast result could therefore be
                // posted before it, but it only runs afterwards because posting goes to the same
                // main thread.
                mCallback.onStart();
            }
        }
    }

    @Override
    public synchronized void startSoftAPConfig(Context context,
                                               Map args, String token,
                                               HekrConfigCallback callback) {

        if (!args.containsKey("ssid")
                || !args.containsKey("password")
                || !args.containsKey("pinCode")) {
            throw new IllegalArgumentException("SSID or password or pin code is null");
        }

        // Called before mToken is assigned, because stop resets mToken to null; in the other order
        // the token would be lost.
        stop();

        mToken = token;
        mHandler = new Handler(context.getMainLooper());

        mCallback = callback;

        setParams(args);

        if (TextUtils.isEmpty(mSSID) || TextUtils.isEmpty(mPinCode)) {
            LogUtil.d(TAG, "Pin code or SSID is null");
            if (mCallback != null) {
                mCallback.onError();
            }
        } else {
            acquireLock(context);
            addFilter();
            // Soft-AP mode does not start the native config; it runs the TCP loop plus the cloud
            // poll.
            configAP(mSSID, mPassword, mPinCode);
            if (mCallback != null) {
                mCallback.onStart();
            }
        }

    }

    @Override
    public synchronized void startSoftAPConfig(Context context,
                                               Map args,
                                               HekrConfigCallback callback) {

        if (!args.containsKey("ssid")
                || !args.containsKey("password")
                || !args.containsKey("pinCode")) {
            throw new IllegalArgumentException("SSID or password or pin code is null");
        }

        // After stop, mToken stays null, so the cloud poll in this variant authorizes with the
        // logged-in user's token.
        stop();
        mHandler = new Handler(context.getMainLooper());

        mCallback = callback;

        setParams(args);

        if (TextUtils.isEmpty(mSSID) || TextUtils.isEmpty(mPinCode)) {
            LogUtil.d(TAG, "Pin code or SSID is null");
            if (mCallback != null) {
                mCallback.onError();
            }
        } else {
            acquireLock(context);
            addFilter();
            configAP(mSSID, mPassword, mPinCode);
            if (mCallback != null) {
                mCallback.onStart();
            }
        }

    }

    /**
     * onStop is called before reset, while mCallback is still set; afterwards the instance can be
     * started again.
     */
    @Override
    public synchronized void stopConfig() {
        releaseLock();
        removeFilter();
        stopTasks();

        if (mCallback != null) {
            mCallback.onStop();
        }

        LogUtil.d(TAG, "stopConfig");

        reset();
    }

    /**
     * The LAN side and the soft-AP loop stop at once, but the cloud poll keeps running for delay
     * milliseconds. Bind results that arrive in that window still reach handlerConfigFromCloud
     * before onResult reports the collected devices. If mHandler is null, nothing is posted and
     * neither onResult nor onStop fires.
     */
    @Override
    public synchronized void stopConfigSafely(long delay) {
        releaseLock();
        removeFilter();
        stopDeviceTask();
        stopSoftAPTask();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread without the instance lock; a startConfig in the
                    // meantime would have removed this runnable through reset.
                    stopCloudTask();
                    if (mCallback != null) {
                        // The list is copied from the map before reset clears it, so the callback
                        // keeps a stable list.
                        List<ConfigDevice> configDeviceList = new ArrayList<>(mConfigDevices.values());
                        mCallback.onResult(configDeviceList);
                        mCallback.onStop();
                    }
                    LogUtil.d(TAG, "stopConfigSafely");

                    reset();
                }
            }, delay);
        }
    }

    @Override
    public void setRawListener(HekrConfigRawCallback callback) {
        mRawCallback = callback;
    }

    @Override
    public void removeRawListener() {
        mRawCallback = null;
    }

    /**
     * Returns a copy; later changes to the map do not show up in the list handed out.
     */
    @Override
    public synchronized List<ConfigDevice> getConfigDevices() {
        return new ArrayList<>(mConfigDevices.values());
    }

    /**
     * Stop config
     */
    private void stop() {
        releaseLock();
        removeFilter();
        stopTasks();
        reset();
    }

    /**
     * Set config parameters
     *
     * @param args Config parameters
     */
    private void setParams(Map args) {
        mSSID = (String) args.get("ssid");
        mPassword = (String) args.get("password");
        mPinCode = (String) args.get("pinCode");
    }

    /**
     * Acquire multicast lock
     *
     * @param context Context
     */
    private void acquireLock(Context context) {
        // Releases a lock held from an earlier call first, so the reference count does not climb
        // above one.
        releaseLock();
        WifiManager manager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (mLock == null && manager != null) {
            // A held multicast lock lets the Wi-Fi stack pass multicast packets to the app, which
            // the LAN multicast listening below depends on.
            mLock = manager.createMulticastLock("config");
            mLock.setReferenceCounted(true);
            mLock.acquire();
        }
    }

    /**
     * Release multicast lock
     */
    private void releaseLock() {
        if (mLock != null && mLock.isHeld()) {
            mLock.release();
            // Cleared only after a release, so the next acquireLock can create a fresh lock.
            mLock = null;
        }
    }

    /**
     * Stop all tasks
     */
    private void stopTasks() {
        stopDeviceTask();
        stopCloudTask();
        stopSoftAPTask();
    }

    /**
     * Stop config task
     */
    private void stopDeviceTask() {
        // Stop is attempted even if no native config was started; the result is only logged.
        if (mInternalNativeConfig.stopConfig()) {
            LogUtil.d(TAG, "Native config stopped");
        } else {
            LogUtil.d(TAG, "Native config stop fail");
        }
    }

    /**
     * Stop cloud task
     */
    private void stopCloudTask() {
        if (mCloudTask != null && !mCloudTask.isCancelled()) {
            // cancel(true) interrupts the worker thread, which makes its sleep throw
            // InterruptedException and ends the polling loop.
            mCloudTask.cancel(true);
        }
        // Cleared even when the task was already cancelled, so a later stop does nothing.
        mCloudTask = null;
    }

    /**
     * Stop soft ap task
     */
    private void stopSoftAPTask() {
        if (mSoftAPTask != null && !mSoftAPTask.isCancelled()) {
            mSoftAPTask.cancel(true);
        }
        mSoftAPTask = null;
    }

    /**
     * Add devConfig messages filter
     */
    private void addFilter() {
        // LAN broadcast and multicast are both enabled, so devConfig messages can arrive on
        // either.
        Hekr.getHekrLANControl().enableLANBroadcast(true);
        Hekr.getHekrLANControl().enableLANMulticast(true);

        try {
            JSONObject filter = new JSONObject();
            filter.put("action", "devConfig");
            mFilter = new MessageFilter(filter);
            // The filter matches messages whose action is devConfig; each match is handled on the
            // main thread through mHandler.
            Hekr.getHekrClient().receiveMessage(mFilter, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    // mHandler is read when the message arrives, so a message after reset, when
                    // the field is null, is dropped.
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handlerConfigFromDevice(msg);
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    LogUtil.d(TAG, "Timeout");
                }

                @Override
                public void onError(int code, String resp) {
                    LogUtil.d(TAG, "ErrorCode: " + code + "Message: " + resp);
                }
            });

        } catch (JSONException e) {
            // If building the filter fails, mFilter is not replaced and no listener is registered,
            // but the LAN broadcast and multicast stay enabled.
            e.printStackTrace();
        }
    }

    /**
     * Remove devConfig messages filter
     */
    private void removeFilter() {
        Hekr.getHekrLANControl().enableLANBroadcast(false);
        Hekr.getHekrLANControl().enableLANMulticast(false);
        if (mFilter != null) {
            // Unregisters with the same filter instance that addFilter passed to receiveMessage.
            Hekr.getHekrClient().deceiveMessage(mFilter);
        }
    }

    /**
     * Start internal config
     *
     * @param ssid    AP ssid
     * @param pwd     AP pwd
     * @param pinCode Pin code
     */
    private void config(String ssid, String pwd, String pinCode) {

        // The cloud poll below starts whether the native start succeeds or not; a failure is only
        // logged.
        if (mInternalNativeConfig.startConfig(ssid, pwd, pinCode)) {
            LogUtil.d(TAG, "Native config started");
        } else {
            LogUtil.d(TAG, "Native config start fail");
        }

        mCloudTask = new CloudAsyncTask(ssid, pinCode);
        mCloudTask.executeOnExecutor(mTaskService);

    }

    /**
     * Start local soft ap config
     *
     * @param ssid    AP ssid
     * @param pwd     AP pwd
     * @param pinCode Pin code
     */
    private void configAP(String ssid, String pwd, String pinCode) {
        // Both tasks run on mTaskService: the TCP loop delivers the Wi-Fi credentials to the
        // device and the cloud poll waits for the bind result.
        mSoftAPTask = new SoftAPAsyncTask(ssid, pwd, pinCode);
        mCloudTask = new CloudAsyncTask(ssid, pinCode);
        mSoftAPTask.executeOnExecutor(mTaskService);
        mCloudTask.executeOnExecutor(mTaskService);
    }

    /**
     * Handler devConfig messages from device
     *
     * @param msg devConfig messages from device
     */
    private synchronized void handlerConfigFromDevice(String msg) {

        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (!jsonObject.has("action") || !jsonObject.has("params")) {
                return;
            }
            String action = jsonObject.getString("action");
            // ip sits at the top level, not inside params; if it is missing, getString throws, and
            // the JSONException handler drops the whole message.
            String ip = jsonObject.getString("ip");
            if (TextUtils.equals(action, "devConfig")) {
                JSONObject params = jsonObject.getJSONObject("params");
                if (!params.has("devTid") || !params.has("STEP")
                        || !params.has("code") || !params.has("PIN") || !params.has("bind")) {
                    return;
                }
                String devTid = params.getString("devTid");
                String pinCode = params.getString("PIN");
                int step = params.getInt("STEP");
                int code = params.getInt("code");
                int bind = params.getInt("bind");
                // Messages carrying another session's pin code are ignored, so devices from other
                // phones' sessions do not enter this list.
                if (!TextUtils.equals(pinCode, mPinCode)) {
                    LogUtil.d(TAG, "PinCode is unmatched");
                    return;
                }
                if (bind == 0) {
                    LogUtil.d(TAG, "Not binding action");
                    return;
                }

                // The raw listener sees every accepted message, including ones that shouldUpdate
                // rejects below.
                if (mRawCallback != null) {
                    mRawCallback.onUpdate(jsonObject);
                }
                if (mConfigDevices.containsKey(devTid)) {
                    LogUtil.d(TAG, "Config devices list contains this devices, update status");
                    ConfigDevice device = mConfigDevices.get(devTid);
                    // A step that shouldUpdate rejects leaves the device untouched and fires no
                    // callback.
                    if (device.shouldUpdate(step)) {
                        LogUtil.d(TAG, "Update step");
                        device.setIp(ip);
                        device.setConfigInfo(jsonObject);
                        // 200 is the only code treated as success for that step; any other code is
                        // recorded through error together with the step.
                        if (code == 200) {
                            device.next(step);
                        } else {
                            LogUtil.d(TAG, "Get error code from device when config: "
                                    + String.valueOf(code));
                            device.error(step, code);
                        }
                        if (mCallback != null) {
                            mCallback.onUpdate(device);
                        }
                    }
                } else {
                    LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
                    ConfigDevice device = new ConfigDevice(devTid);
                    // A new device whose step is rejected is not added to the map, so the next
                    // message for the same devTid is treated as new again.
                    if (device.shouldUpdate(step)) {
                        LogUtil.d(TAG, "Update step");
                        device.setIp(ip);
                        device.setConfigInfo(jsonObject);
                        if (code == 200) {
                            device.next(step);
                        } else {
                            LogUtil.d(TAG, "Get error code from device when config: "
                                    + String.valueOf(code));
                            device.error(step, code);
                        }
                        mConfigDevices.put(devTid, device);
                        if (mCallback != null) {
                            mCallback.onAdd(device);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler devConfig messages from soft ap
     *
     * @param msg devConfig messages from soft ap
     * @return Is message received
     */
    private synchronized boolean handlerConfigFromAP(String msg) {
        boolean rcv = false;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (!jsonObject.has("action") || !jsonObject.has("params")) {
                return rcv;
            }
            String action = jsonObject.getString("action");
            if (TextUtils.equals(action, "devConfig")) {
                JSONObject params = jsonObject.getJSONObject("params");
                if (!params.has("devTid") || !params.has("STEP")
                        || !params.has("code") || !params.has("PIN") || !params.has("bind")) {
                    return rcv;
                }
                String devTid = params.getString("devTid");
                String pinCode = params.getString("PIN");
                int step = params.getInt("STEP");
                int code = params.getInt("code");
                int bind = params.getInt("bind");
                if (!TextUtils.equals(pinCode, mPinCode)) {
                    LogUtil.d(TAG, "PinCode is unmatched");
                    return rcv;
                }
                if (bind == 0) {
                    LogUtil.d(TAG, "Not binding action");
                    return rcv;
                }

                if (mRawCallback != null) {
                    mRawCallback.onUpdate(jsonObject);
                }
                if (mConfigDevices.containsKey(devTid)) {
                    LogUtil.d(TAG, "Config devices list contains this devices, update status");
                    ConfigDevice device = mConfigDevices.get(devTid);
                    if (code == 200) {
                        device.next(step);
                    } else {
                        LogUtil.e(TAG, "Get error code from device when config: "
                                + String.valueOf(code));
                        device.error(step, code);
                    }
                    if (mCallback != null) {
                        mCallback.onUpdate(device);
                    }
                } else {
                    LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
                    ConfigDevice device = new ConfigDevice(devTid);
                    if (code == 200) {
                        device.next(step);
                    } else {
                        LogUtil.e(TAG, "Get error code from device when config: "
                                + String.valueOf(code));
                        device.error(step, code);
                    }
                    mConfigDevices.put(devTid, device);
                    if (mCallback != null) {
                        mCallback.onAdd(device);
                    }
                }

                // Set only after the map and the callbacks are updated; every early return and any
                // JSONException leave it false.
                rcv = true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rcv;

    }

    /**
     * Handler devConfig messages from cloud
     *
     * @param msg devConfig messages from cloud
     */
    private synchronized void handlerConfigFromCloud(String msg) {

        try {

            Log.i(TAG, "New device list: " + msg);

            JSONArray jsonArray = new JSONArray(msg);

            // The array is walked from the last entry to the first, so for [A, B] B is handled,
            // and reported, before A.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                JSONObject bindRst = jsonArray.getJSONObject(i);

                if (!bindRst.has("devTid")) {
                    LogUtil.e(TAG, "No devTid in cloud message");
                    // Returns instead of skipping, so entries still unvisited, meaning those
                    // earlier in the array, are not processed in this poll.
                    return;
                }

                String devTid = bindRst.getString("devTid");
                if (bindRst.has("bindResultCode")) {
                    int resultCode = bindRst.getInt("bindResultCode");
                    Log.i(TAG, "get new device from cloud,"
                            + " devTid: " + devTid
                            + "bindResultCode: " + resultCode);
                    if (resultCode == 0) {
                        Log.i(TAG, "bind device success, devTid: " + devTid);
                        if (mConfigDevices.containsKey(devTid)) {
                            ConfigDevice configDevice = mConfigDevices.get(devTid);
                            // A device can be bound here before any LAN or soft-AP step was seen
                            // for it; in that case the else branch creates it.
                            configDevice.bindComplete(bindRst);
                            if (mCallback != null) {
                                mCallback.onUpdate(configDevice);
                            }
                        } else {
                            ConfigDevice configDevice = new ConfigDevice(devTid);
                            configDevice.bindComplete(bindRst);
                            mConfigDevices.put(devTid, configDevice);
                            if (mCallback != null) {
                                mCallback.onAdd(configDevice);
                            }
                        }
                    } else {
                        Log.i(TAG, "bind device fail, devTid: " + devTid);
                        if (mConfigDevices.containsKey(devTid)) {
                            ConfigDevice configDevice = mConfigDevices.get(devTid);
                            configDevice.bindError(bindRst, resultCode);
                            if (mCallback != null) {
                                mCallback.onUpdate(configDevice);
                            }
                        } else {
                            ConfigDevice configDevice = new ConfigDevice(devTid);
                            configDevice.bindError(bindRst, resultCode);
                            mConfigDevices.put(devTid, configDevice);
                            if (mCallback != null) {
                                mCallback.onAdd(configDevice);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset all resources
     */
    private void reset() {
        if (mHandler != null) {
            // Removes every runnable still queued on this Handler, including results posted by the
            // tasks and a pending delayed stop.
            mHandler.removeCallbacksAndMessages(null);
        }
        // The raw callback and the lock are not touched here; the lock is handled by releaseLock,
        // which every stop path calls before reset.
        mToken = null;
        mHandler = null;
        mConfigDevices.clear();
        mCallback = null;
        mPinCode = null;
        mSSID = null;
        mPassword = null;
    }

    /**
     * Polls the cloud every 2 seconds for devices newly bound under this pin code and SSID, until
     * it is cancelled or interrupted. Each response is passed to handlerConfigFromCloud on the
     * main thread.
     */
    private class CloudAsyncTask extends AsyncTask<Void, Integer, Void> {

        private String ssid;
        private String pinCode;
        /**
         * Every request sent is kept, so all of them can be marked canceled when polling ends,
         * including ones still in flight.
         */
        private List<HttpRequest> requests;

        CloudAsyncTask(String ssid, String pinCode) {
            this.pinCode = pinCode;
            this.ssid = ssid;
            this.requests = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(ssid)) {
                return null;
            }

            String encodeSSID = ssid;
            try {
                // Encoded once before the loop, because the SSID goes into a query string; if
                // UTF-8 is unavailable, the raw SSID is used.
                encodeSSID = URLEncoder.encode(ssid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                while (!isCancelled() && !Thread.interrupted()) {
                    LogUtil.d(TAG, "Start polling new devices");
                    // The URL is rebuilt each round from the same values, so every request is
                    // identical apart from its headers.
                    CharSequence url = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL,
                            "getNewDeviceList?pinCode=", pinCode, "&ssid=", encodeSSID);
                    HttpRequest request = new GetRequest(url.toString(), new HttpResponse() {
                        @Override
                        public void onSuccess(int statusCode,
                                              Map<String, String> headers, byte[] body) {

                            final String resp = new String(body);

                            // Cancellation is checked here and again inside the runnable, because
                            // the task can be cancelled between the post and the moment the main
                            // thread runs it.
                            if (mHandler != null && !CloudAsyncTask.this.isCancelled()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!CloudAsyncTask.this.isCancelled()) {
                                            handlerConfigFromCloud(resp);
                                        }
                                    }
                                });
                            }

                        }

                        @Override
                        public void onError(int statusCode, Map<String, String> headers, byte[] body) {
                            LogUtil.e(TAG, "Error code: " + statusCode);
                        }
                    });
                    Map<String, String> headers = new HashMap<>();
                    // mToken is read each round from the worker thread; after reset it is null, so
                    // a still-running poll falls back to the user token.
                    if (TextUtils.isEmpty(mToken)) {
                        headers.put("Authorization", TextUtils.concat("Bearer ",
                                Hekr.getHekrUser().getToken()).toString());
                    } else {
                        headers.put("Authorization", "Bearer " + mToken);
                    }
                    request.setHeaders(headers);
                    requests.add(request);
                    Hekr.getHttpClient().add(request);

                    // The interval between polls; an interrupt from cancel(true) ends the wait at
                    // once through the catch below.
                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Requests still queued or in flight are marked canceled, so their responses are
            // ignored after the task ends.
            for (HttpRequest request : requests) {
                request.setCanceled(true);
            }

            requests.clear();


            return null;
        }
    }

    /**
     * Sends the credentials and pin code to the device's soft AP over TCP once a second, until a
     * reply is accepted by handlerConfigFromAP or the task is cancelled.
     */
    private class SoftAPAsyncTask extends AsyncTask<Void, Integer, Void> {

        private String ssid;
        private String password;
        private String pinCode;
        /**
         * Written on the main thread by the posted handler and read by the worker loop, hence
         * volatile; true ends the loop at its next check.
         */
        private volatile boolean received;
        private List<HttpRequest> requests;

        SoftAPAsyncTask(String ssid, String pwd, String pinCode) {
            this.pinCode = pinCode;
            this.ssid = ssid;
            this.password = pwd;
            received = false;
            this.requests = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(ssid)) {
                return null;
            }
            try {

                while (!isCancelled() && !Thread.interrupted() && !received) {
                    Log.i(TAG, "Start AP config");
                    // use tcp socket
                    String message = "ssid=" + ssid + "&password=" + password
                            + "&pinCode=" + pinCode + "&end";
                    // The logged line leaves out the password.
                    Log.d(TAG, "Send message: ssid=" + ssid + "&pinCode=" + pinCode);
                    sendByTcp(message);
                    // Sent again every second until a reply is accepted; a reply that arrives
                    // after a later send has started does not interrupt that send.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (HttpRequest request : requests) {
                request.setCanceled(true);
            }

            requests.clear();

            return null;
        }

        private void sendByHttp(String message) {
            PostRequest request = new PostRequest("http://192.168.4.1:7001",
                    message, new HttpResponse() {
                @Override
                public void onSuccess(int statusCode,
                                      Map<String, String> headers, byte[] body) {
                    final String resp = new String(body);
                    LogUtil.d(TAG, "AP response: " + resp);
                    if (mHandler != null && !SoftAPAsyncTask.this.isCancelled() && !received) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!SoftAPAsyncTask.this.isCancelled()) {
                                    received = handlerConfigFromAP(resp);
                                }
                            }
                        });
                    }

                }

                @Override
                public void onError(int statusCode, Map<String, String> headers, byte[] body) {
                    LogUtil.e(TAG, "Error code: " + statusCode);
                }
            });

            requests.add(request);
            Hekr.getHttpClient().add(request);
        }

        private void sendByTcp(String message) {
            try {
                // Host comes from the system property hekr.config.apHost, with a fixed address as
                // default; port is 7001, and connect failures end in the IOException handler, so
                // the loop simply retries.
                Socket socket = new Socket(System.getProperty("hekr.config.apHost", "192.168.4.1"), 7001);
                try {
                    // Limits the wait in readLine to 5 seconds; a timeout surfaces as an
                    // IOException and skips the result handling.
                    socket.setSoTimeout(5000);
                    OutputStream out = socket.getOutputStream();
                    InputStream in = socket.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder sb = new StringBuilder();
                    out.write(message.getBytes(Charset.forName("UTF-8")));
                    out.flush();
                    // Only the first line of the reply is used; if the device closes the
                    // connection without one, the empty string fails JSON parsing and the reply is
                    // not accepted.
                    String resp = reader.readLine();
                    if (resp != null) {
                        sb.append(resp);
                    }
                    final String line = sb.toString();
                    LogUtil.d(TAG, "AP response: " + line);
                    // Taken once: a stop on the main thread may clear the field meanwhile.
                    Handler handler = mHandler;
                    if (handler != null && !isCancelled() && !received) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!SoftAPAsyncTask.this.isCancelled()) {
                                    received = handlerConfigFromAP(line);
                                }
                            }
                        });
                    }
                } finally {
                    // The socket is closed on every path, including after a read timeout.
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
