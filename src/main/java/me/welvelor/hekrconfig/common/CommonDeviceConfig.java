/*
 * Provisions devices onto a Wi-Fi network and tracks their progress from three sources. A start
 * call ends any earlier session, keeps the SSID, password and pin code, takes a multicast lock,
 * registers a LAN message filter and launches two background tasks on a cached pool. One task
 * sends the credentials, either as UDP multicast packets or over TCP to an access-point host. The
 * other asks the cloud for newly bound devices every two seconds. Replies from the LAN filter, the
 * access point and the cloud are posted to a main-looper handler and merged by devTid into one
 * shared map, and each change goes to the callback. A stop releases the lock, removes the filter,
 * cancels the tasks and clears all session state.
 */
package me.welvelor.hekrconfig.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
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

import me.welvelor.hekrconfig.utils.HekrAirKissEncoder;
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
 * Public start and stop methods and the three reply handlers are synchronized on this instance, so
 * a reply handled on the main thread never interleaves with a start or stop that is clearing the
 * session.
 */
public class CommonDeviceConfig implements INewConfig {
    private static final String TAG = CommonDeviceConfig.class.getSimpleName();
    private String mSSID;
    private String mPassword;
    private String mPinCode;
    /**
     * When non-empty, replaces the logged-in user's token in the cloud poll's Authorization
     * header; only the token-taking startSoftAPConfig sets it, and reset clears it.
     */
    private String mToken = null;
    private HekrConfigCallback mCallback;
    private HekrConfigRawCallback mRawCallback;
    private ExecutorService mTaskService;
    /**
     * Devices seen in the current session, keyed by devTid; the LAN, access-point and cloud
     * handlers all write to it, so a device reported by several sources appears once, and reset
     * empties it.
     */
    private ConcurrentHashMap<String, ConfigDevice> mConfigDevices;
    private WifiManager.MulticastLock mLock;
    private IMessageFilter mFilter;
    /**
     * Main-looper handler created by each start call; every reply is posted through it, and while
     * it is null replies are dropped and stopConfigSafely schedules nothing.
     */
    private Handler mHandler;
    private DeviceAsyncTask mDeviceTask;
    private CloudAsyncTask mCloudTask;
    private SoftAPAsyncTask mSoftAPTask;

    public CommonDeviceConfig() {
        // A cached pool gives each AsyncTask its own thread, so the sending task and the endless
        // cloud poll run side by side instead of queuing on AsyncTask's default serial executor.
        mTaskService = Executors.newCachedThreadPool();
        mConfigDevices = new ConcurrentHashMap<>();
    }


    @Override
    public synchronized void startConfig(Context context, Map params, HekrConfigCallback callback) {
        // Only the presence of the three keys is checked here; a missing key throws before any
        // running session is touched, while empty values are caught after setParams.
        if (!(params.containsKey("ssid") && params.containsKey("password") && params
                .containsKey("pinCode"))) {
            throw new IllegalArgumentException("SSID or password or pin code is null");
        }

        // Ending the previous session first releases its lock and filter, cancels its tasks and
        // clears its devices, so two sessions never share state.
        stop();

        // The handler must exist before addFilter, because the filter callback posts to it and
        // drops messages while it is null.
        mHandler = new Handler(context.getMainLooper());
        mCallback = callback;

        setParams(params);

        // An empty password is accepted, but an empty SSID or pin code ends the start with onError
        // and without lock, filter or tasks.
        if (TextUtils.isEmpty(mSSID) || TextUtils.isEmpty(mPinCode)) {
            LogUtil.d(TAG, "Pin code or SSID is null");
            if (mCallback != null) {
                mCallback.onError();
            }
            return;
        }

        acquireLock(context);

        addFilter();
        // Starts the multicast sender and the cloud poll; onStart fires only after both tasks are
        // queued.
        config(mSSID, mPassword, mPinCode);

        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    @Override
    public synchronized void startSoftAPConfig(Context context, Map params, String token, HekrConfigCallback callback) {
        if (!(params.containsKey("ssid") && params.containsKey("password") && params
                .containsKey("pinCode"))) {
            throw new IllegalArgumentException("SSID or password or pin code is null");
        }

        stop();
        // Assigned after stop because reset clears mToken; the cloud poll then authorizes with
        // this token instead of the user's.
        mToken = token;

        mHandler = new Handler(context.getMainLooper());
        mCallback = callback;

        setParams(params);

        if (TextUtils.isEmpty(mSSID) || TextUtils.isEmpty(mPinCode)) {
            LogUtil.d(TAG, "Pin code or SSID is null");
            if (mCallback != null) {
                mCallback.onError();
            }
            return;
        }

        acquireLock(context);

        addFilter();
        // Runs the access-point TCP sender in place of the UDP multicast sender, alongside the
        // same cloud poll.
        configAP(mSSID, mPassword, mPinCode);

        if (mCallback != null) {
            mCallback.onStart();
        }
    }


    @Override
    public synchronized void startSoftAPConfig(Context context, Map params, HekrConfigCallback callback) {
        if (!(params.containsKey("ssid") && params.containsKey("password") && params
                .containsKey("pinCode"))) {
            throw new IllegalArgumentException("SSID or password or pin code is null");
        }

        // This overload leaves mToken null after stop, so the cloud poll authorizes with the
        // logged-in user's token.
        stop();

        mHandler = new Handler(context.getMainLooper());
        mCallback = callback;

        setParams(params);

        if (TextUtils.isEmpty(mSSID) || TextUtils.isEmpty(mPinCode)) {
            LogUtil.d(TAG, "Pin code or SSID is null");
            if (mCallback != null) {
                mCallback.onError();
            }
            return;
        }

        acquireLock(context);

        addFilter();
        configAP(mSSID, mPassword, mPinCode);

        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    @Override
    public synchronized void stopConfig() {
        // Everything stops at once, and onStop is called before reset drops the callback; no
        // onResult is delivered, unlike stopConfigSafely.
        releaseLock();
        removeFilter();
        stopTasks();
        if (mCallback != null) {
            mCallback.onStop();
        }
        LogUtil.d(TAG, "stopConfig");
        reset();
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void stopConfigSafely(long delayTime) {
        // The LAN side stops now, while cloud polling goes on until the delayed runnable, so a
        // bind the cloud reports during the delay still lands in mConfigDevices before the final
        // list.
        releaseLock();
        removeFilter();
        stopDeviceTask();
        stopSoftAPTask();
        // With no handler there is no session, so nothing is scheduled and no callback fires.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The cloud polling is stopped only after the delay
                    stopCloudTask();
                    if (mCallback != null) {
                        // The snapshot is taken before reset clears the map, so onResult receives
                        // every device gathered up to the delay, followed by onStop.
                        List<ConfigDevice> devices = new ArrayList(mConfigDevices.values());
                        mCallback.onResult(devices);
                        mCallback.onStop();
                    }

                    LogUtil.d(TAG, "stopConfigSafely");
                    reset();
                }
            }, delayTime);
        }
    }

    @Override
    public synchronized List<ConfigDevice> getConfigDevices() {
        // Returns a copy, so callers can iterate while handlers keep adding devices; after any
        // stop the map, and so the list, is empty.
        return new ArrayList<>(mConfigDevices.values());
    }

    @Override
    public void setRawListener(HekrConfigRawCallback callback) {
        // The raw listener receives every accepted LAN or access-point message as JSON; reset does
        // not clear it, so it carries over between sessions.
        mRawCallback = callback;
    }

    @Override
    public void removeRawListener() {
        mRawCallback = null;
    }

    /**
     * Silent teardown used by the start methods: the same steps as stopConfig, but reset drops the
     * old callback without calling onStop.
     */
    private void stop() {
        releaseLock();
        removeFilter();
        stopTasks();
        reset();
    }

    private void setParams(Map params) {
        // The casts throw ClassCastException for a non-String value; a null value passes through
        // and is caught by the callers' emptiness check.
        mSSID = (String) params.get("ssid");
        mPassword = (String) params.get("password");
        mPinCode = (String) params.get("pinCode");
    }

    private void acquireLock(Context context) {
        // Any lock left from before is released first; a reference-counted lock is created only
        // while mLock is null and acquired once, so the single release in releaseLock frees it.
        releaseLock();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService
                (Context.WIFI_SERVICE);
        if (mLock == null && wifiManager != null) {
            mLock = wifiManager.createMulticastLock("config");
            mLock.setReferenceCounted(true);
            mLock.acquire();
        }
    }

    private void releaseLock() {
        // Releases only a held lock, since releasing an unheld reference-counted lock throws;
        // clearing the field lets the next acquireLock create a fresh one.
        if (mLock != null && mLock.isHeld()) {
            mLock.release();
            mLock = null;
        }
    }

    private void stopTasks() {
        stopDeviceTask();
        stopCloudTask();
        stopSoftAPTask();
    }

    private void stopDeviceTask() {
        // cancel(true) interrupts the worker thread, which breaks the task out of Thread.sleep;
        // the field is nulled either way, so a repeated stop does nothing.
        if (mDeviceTask != null && !mDeviceTask.isCancelled()) {
            mDeviceTask.cancel(true);
        }
        mDeviceTask = null;
    }

    private void stopCloudTask() {
        if (mCloudTask != null && !mCloudTask.isCancelled()) {
            mCloudTask.cancel(true);
        }
        mCloudTask = null;
    }

    private void stopSoftAPTask() {
        if (mSoftAPTask != null && !mSoftAPTask.isCancelled()) {
            mSoftAPTask.cancel(true);
        }
        mSoftAPTask = null;
    }

    private void addFilter() {
        // Turns on LAN broadcast and multicast reception so device replies on the local network
        // reach the client.
        Hekr.getHekrLANControl().enableLANBroadcast(true);
        Hekr.getHekrLANControl().enableLANMulticast(true);

        try {
            // Only messages whose action is devConfig are passed to the callback below.
            JSONObject filter = new JSONObject();
            filter.put("action", "devConfig");
            mFilter = new MessageFilter(filter);
            Hekr.getHekrClient().receiveMessage(mFilter, new HekrMsgCallback() {
                @Override
                public void onReceived(final String msg) {
                    // Replies arrive on a client thread and are moved to the main looper, where
                    // handlerConfigFromDevice runs; a message arriving while no session exists is
                    // dropped.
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
                public void onError(int errorCode, String message) {
                    LogUtil.d(TAG, "ErrorCode: " + errorCode + "Message: " + message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void removeFilter() {
        // Reverses addFilter; when no filter was ever registered only the two switches are turned
        // off.
        Hekr.getHekrLANControl().enableLANBroadcast(false);
        Hekr.getHekrLANControl().enableLANMulticast(false);

        if (mFilter != null) {
            Hekr.getHekrClient().deceiveMessage(mFilter);
        }

    }

    private void config(String ssid, String password, String pinCode) {
        // Each task keeps its own references to the credentials, so reset clearing the fields does
        // not affect tasks already running.
        mDeviceTask = new DeviceAsyncTask(ssid, password, pinCode);
        mCloudTask = new CloudAsyncTask(ssid, pinCode);

        mDeviceTask.executeOnExecutor(mTaskService);
        mCloudTask.executeOnExecutor(mTaskService);
    }

    private void configAP(String ssid, String password, String pinCode) {
        mSoftAPTask = new SoftAPAsyncTask(ssid, password, pinCode);
        mCloudTask = new CloudAsyncTask(ssid, pinCode);

        mSoftAPTask.executeOnExecutor(mTaskService);
        mCloudTask.executeOnExecutor(mTaskService);
    }

    /**
     * Resends the credentials to the access-point host once a second until a reply passes
     * handlerConfigFromAP, the task is cancelled or its thread is interrupted.
     */
    private class SoftAPAsyncTask extends AsyncTask<Void, Integer, Void> {
        private String ssid;
        private String password;
        private String pinCode;
        private List<HttpRequest> requests;
        /**
         * Written on the main thread by the posted reply handler and read by the sending loop on
         * the worker thread, hence volatile.
         */
        private volatile boolean received = false;

        SoftAPAsyncTask(String ssid, String password, String pinCode) {
            this.pinCode = pinCode;
            this.ssid = ssid;
            this.password = password;
            this.received = false;
            requests = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The start methods already refuse empty values; this returns before any network use
            // if the task is started another way.
            if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(ssid)) {
                return null;
            }

            try {
                while (!isCancelled() && !Thread.interrupted() && !received) {
                    Log.i(TAG, "Start AP config");
                    // Values are joined as they are, without URL encoding, and the message ends
                    // with the literal &end; ssid home, password pw and pin 1234 give
                    // ssid=home&password=pw&pinCode=1234&end.
                    String message = "ssid=" + ssid + "&password=" + password + "&pinCode=" + pinCode+ "&end";
                    Log.d(TAG, "Send message, ssid: " + ssid);

                    // sendByTcp logs IOExceptions instead of throwing, so an unreachable host only
                    // costs this round and the loop retries after one second.
                    sendByTcp(message);

                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Any HTTP requests recorded in requests are marked cancelled when the loop ends.
            for (HttpRequest request : requests) {
                request.setCanceled(true);
            }
            requests.clear();
            return null;
        }

        private void sendByHttp(String message) {
            HttpRequest request = new PostRequest("http://192.168.4.1:7001", message,
                    new HttpResponse() {
                        @Override
                        public void onSuccess(int statusCode, Map<String, String> headers, byte[] result) {
                            final String resp = new String(result);
                            LogUtil.d(TAG, "AP response: " + resp);

                            if (mHandler != null && !isCancelled() && !received) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isCancelled()) {
                                            received = handlerConfigFromAP(resp);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode, Map<String, String> headers, byte[] errorResult) {
                            LogUtil.e(TAG, "Error code: " + errorCode);
                        }
                    }
            );
            requests.add(request);
            Hekr.getHttpClient().add(request);
        }

        private void sendByTcp(String message) {
            Socket socket;
            try {
                // The host can be overridden with the hekr.config.apHost system property; the port
                // is fixed.
                socket = new Socket(System.getProperty("hekr.config.apHost", "192.168.4.1"), 7001);
                try {
                    // Bounds readLine to five seconds, so a silent host raises
                    // SocketTimeoutException, an IOException, instead of blocking the loop.
                    socket.setSoTimeout(5000);
                    OutputStream os = socket.getOutputStream();
                    InputStream is = socket.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    os.write(message.getBytes(Charset.forName("UTF-8")));
                    os.flush();
                    // Only the first line of the reply is used; a connection closed without data
                    // gives an empty string, which fails JSON parsing in handlerConfigFromAP and
                    // leaves received false.
                    String line = br.readLine();
                    if (line != null) {
                        sb.append(line);
                    }

                    final String resp = sb.toString();
                    LogUtil.d(TAG, "AP response: " + resp);

                    // Parsing happens on the main thread; cancellation is checked again inside the
                    // runnable because the task may be cancelled between posting and running.
                    if (mHandler != null && !isCancelled() && !received) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isCancelled()) {
                                    // True for any well-formed devConfig reply with the session's
                                    // pin and a non-zero bind, which stops the loop at its next
                                    // check.
                                    received = handlerConfigFromAP(resp);
                                }
                            }
                        });
                    }
                } finally {
                    // Closed in finally so a timeout or write failure does not leave the socket
                    // open.
                    if (!socket.isClosed()) {
                        socket.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Repeats full multicast rounds of the credentials until cancelled or interrupted, widening
     * the packet spacing as time passes.
     */
    private class DeviceAsyncTask extends AsyncTask<Void, Integer, Void> {
        private String ssid;
        private String password;
        private String pinCode;

        DeviceAsyncTask(String ssid, String password, String pinCode) {
            this.pinCode = pinCode;
            this.ssid = ssid;
            this.password = password;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Encoded once, since the SSID, password and pin do not change during the task.
            HekrAirKissEncoder airKiss = new HekrAirKissEncoder(ssid, password, pinCode);
            int[] encodedData = airKiss.getEncodedData();
            // Used only to size the packet spacing; the bytes actually sent are built separately
            // in sendMsgToDevice, with newline separators and the pin.
            byte[] data = (ssid + '\0' + password + '\0').getBytes();
            long startTime = System.currentTimeMillis();
            // Nearly zero before the first round, so the first spacing uses data.length + 1.
            long passTime = getPassTime(startTime);

            try {
                while (!isCancelled() && !Thread.interrupted()) {
                    Log.i(TAG, "Start configuring new devices");
                    long sleepTime;
                    // With ssid home and password pw the data is 8 bytes: at 500 ms
                    // getSleepTime(500, 9) gives 100/9 = 11, and at 10 s getSleepTime(10000, 8)
                    // gives 12 * (1 + 7/6) = 24.
                    if (passTime > 1000) {
                        sleepTime = getSleepTime(passTime, data.length);
                    } else {
                        sleepTime = getSleepTime(passTime, data.length + 1);
                    }
                    Log.i(TAG, "Sleep time: " + sleepTime);
                    try {
                        // The same sleepTime spaces every packet within the round and then pauses
                        // after it; the round returns early if this task is cancelled.
                        sendMsgToDevice(ssid + "", password + "", pinCode + "", encodedData, (int) sleepTime, this);

                        Thread.sleep(sleepTime);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    passTime = getPassTime(startTime);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.d(TAG, "Cancel device config");
        }
    }


    /**
     * Sends a GET for devices bound with this pin and SSID every two seconds; the replies are
     * merged on the main thread by handlerConfigFromCloud.
     */
    private class CloudAsyncTask extends AsyncTask<Void, Integer, Void> {

        private String ssid;
        private String pinCode;
        private List<HttpRequest> requests;

        CloudAsyncTask(String ssid, String pinCode) {
            this.pinCode = pinCode;
            this.ssid = ssid;
            requests = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(ssid)) {
                return null;
            }
            String utf8SSID = ssid;
            try {
                // The SSID is URL-encoded for the query string, and the raw SSID is kept if
                // encoding throws; the pin is appended without encoding.
                utf8SSID = URLEncoder.encode(ssid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                // Polls the cloud until the task is cancelled
                while (!isCancelled() && !Thread.interrupted()) {
                    LogUtil.d(TAG, "Start polling new devices");
                    CharSequence url = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "getNewDeviceList?pinCode=", pinCode, "&ssid=", utf8SSID);
                    // Requests are queued on the SDK HTTP client and answered asynchronously, so
                    // several may be in flight at once; each is recorded so it can be cancelled
                    // when polling ends.
                    HttpRequest request = new GetRequest(
                            url.toString(),
                            new HttpResponse() {
                                @Override
                                public void onSuccess(int statusCode, Map<String, String> headers, byte[] result) {
                                    final String resp = new String(result);
                                    // Skipped once cancelled, and checked again in the runnable
                                    // because stopConfigSafely may cancel the task after the reply
                                    // was posted.
                                    if (mHandler != null && !isCancelled()) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isCancelled()) {
                                                    handlerConfigFromCloud(resp);
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(int errorCode, Map<String, String> headers, byte[] errorResult) {
                                    LogUtil.e(TAG, "Error code: " + errorCode);
                                }
                            });

                    Map<String, String> map = new HashMap<>();
                    // mToken, when set by the token-taking startSoftAPConfig, takes precedence
                    // over the logged-in user's token.
                    if (TextUtils.isEmpty(mToken)) {
                        map.put("Authorization",
                                TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
                    } else {
                        map.put("Authorization",
                                "Bearer " + mToken);
                    }

                    request.setHeaders(map);

                    requests.add(request);
                    Hekr.getHttpClient().add(request);

                    // cancel(true) interrupts this sleep; the InterruptedException leaves the loop
                    // and falls through to cancelling the recorded requests.
                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Marks every request this task issued as cancelled once polling ends.
            for (HttpRequest request : requests) {
                request.setCanceled(true);
            }

            requests.clear();
            return null;
        }
    }

    //这是真正干活的函数
    @SuppressWarnings("unchecked")
    private synchronized void handlerConfigFromDevice(String msg) {
        // Runs on the main thread under the instance lock; malformed JSON or a missing field
        // throws JSONException, which is logged and the message dropped.
        try {
            JSONObject json = new JSONObject(msg);
            if (!json.has("action")|| !json.has("params")) {
                return;
            }

            String action = json.getString("action");
            // Read with getString before the action check, so a message without ip throws and is
            // dropped even when the rest is valid.
            String ip = json.getString("ip");
            if (!TextUtils.equals(action, "devConfig")) {
                return;
            }

            JSONObject params = json.getJSONObject("params");

            // All five params fields are required; a message missing any of them is ignored
            // without reaching the raw listener.
            if (!params.has("devTid") || !params.has("STEP")
                    || !params.has("code") || !params.has("PIN") || !params.has("bind")) {
                return;
            }

            String devTid = params.getString("devTid");
            int stepID;
            int errorCode;
            int bind;

            String pinCode = params.getString("PIN");

            stepID = params.getInt("STEP");
            errorCode = params.getInt("code");
            bind = params.getInt("bind");

            // Replies carrying a different pin code never reach the raw listener, the map or the
            // callbacks.
            if (!TextUtils.equals(pinCode, mPinCode)) {
                LogUtil.d(TAG, "PinCode is unmatched");
                return;
            }

            if (bind == 0) {
                LogUtil.d(TAG, "Not binding action");
                return;
            }

            // The raw listener sees every accepted message, including those the step check below
            // discards.
            if (mRawCallback != null) {
                mRawCallback.onUpdate(json);
            }

            if (mConfigDevices.containsKey(devTid)) {
                LogUtil.d(TAG, "Config devices list contains this devices, update status");
                ConfigDevice device = mConfigDevices.get(devTid);
                // ConfigDevice decides whether this step should be applied; a step it rejects is
                // dropped without any callback.
                if (!device.shouldUpdate(stepID)) {
                    return;
                }

                LogUtil.d(TAG, "Update step");
                // Stores the sender's ip and the full message on the device before advancing it.
                device.setIp(ip);
                device.setConfigInfo(json);
                // Code 200 advances the device past stepID; any other code is recorded as the
                // failure of that step.
                if (errorCode != 200) {
                    LogUtil.d(TAG, "Get error code from device when config: " + errorCode);
                    device.error(stepID, errorCode);
                } else {
                    device.next(stepID);
                }

                if (mCallback != null) {
                    mCallback.onUpdate(device);
                }
            } else {
                LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
                // A new device is stored only if its first reported step passes shouldUpdate;
                // otherwise it is discarded, and a later message for the same devTid is checked
                // afresh.
                ConfigDevice device = new ConfigDevice(devTid);
                if (!device.shouldUpdate(stepID)) {
                    return;
                }

                LogUtil.d(TAG, "Update step");
                device.setIp(ip);
                device.setConfigInfo(json);
                if (errorCode != 200) {
                    LogUtil.d(TAG, "Get error code from device when config: " + errorCode);
                    device.error(stepID, errorCode);
                } else {
                    device.next(stepID);
                }
                // Stored before onAdd, so getConfigDevices called from the callback already
                // includes the device.
                mConfigDevices.put(devTid, device);
                if (mCallback != null) {
                    mCallback.onAdd(device);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //这是真正干活的函数
    @SuppressWarnings("unchecked")
    private synchronized boolean handlerConfigFromAP(String msg) {
        // Same checks as handlerConfigFromDevice, but ip and the message are not stored on the
        // device; the boolean tells SoftAPAsyncTask whether to stop resending.
        try {
            JSONObject json = new JSONObject(msg);
            if (!json.has("action")|| !json.has("params")) {
                return false;
            }

            String action = json.getString("action");
            if (!TextUtils.equals(action, "devConfig")) {
                return false;
            }

            JSONObject params = json.getJSONObject("params");

            if (!params.has("devTid") || !params.has("STEP")
                    || !params.has("code") || !params.has("PIN") || !params.has("bind")) {
                return false;
            }

            String devTid = params.getString("devTid");
            int stepID;
            int errorCode;
            int bind;

            String pinCode = params.getString("PIN");

            stepID = params.getInt("STEP");
            errorCode = params.getInt("code");
            bind = params.getInt("bind");

            if (!TextUtils.equals(pinCode, mPinCode)) {
                LogUtil.d(TAG, "PinCode is unmatched");
                return false;
            }

            if (bind == 0) {
                LogUtil.d(TAG, "Not binding action");
                return false;
            }

            if (mRawCallback != null) {
                mRawCallback.onUpdate(json);
            }

            if (mConfigDevices.containsKey(devTid)) {
                LogUtil.d(TAG, "Config devices list contains this devices, update status");
                ConfigDevice device = mConfigDevices.get(devTid);
                if (!device.shouldUpdate(stepID)) {
                    // Returns true even when the step is rejected, because a valid reply from the
                    // access point is enough to stop resending.
                    return true;
                }

                LogUtil.d(TAG, "Update step");
                if (errorCode != 200) {
                    LogUtil.e(TAG, "Get error code from device when config: " + errorCode);
                    device.error(stepID, errorCode);
                } else {
                    device.next(stepID);
                }

                if (mCallback != null) {
                    mCallback.onUpdate(device);
                }
            } else {
                LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
                ConfigDevice device = new ConfigDevice(devTid);
                if (!device.shouldUpdate(stepID)) {
                    return true;
                }

                LogUtil.d(TAG, "Update step");
                if (errorCode != 200) {
                    LogUtil.e(TAG, "Get error code from device when config: " + errorCode);
                    device.error(stepID, errorCode);
                } else {
                    device.next(stepID);
                }
                mConfigDevices.put(devTid, device);
                if (mCallback != null) {
                    mCallback.onAdd(device);
                }
            }

            // Any parse failure reaches the return false below, so the sender keeps trying.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private synchronized void handlerConfigFromCloud(String msg) {
        // Each array element describes one device; elements are handled from the last to the
        // first.
        try {
            Log.i(TAG, "New device list: " + msg);
            JSONArray array = new JSONArray(msg);
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject json = array.getJSONObject(i);

                if (!json.has("devTid")) {
                    LogUtil.e(TAG, "No devTid in cloud message");
                    // An element without devTid ends handling of the whole reply, so elements at
                    // lower indexes are left unhandled.
                    return;
                }
                String devTid = json.getString("devTid");
                // An element without bindResultCode is skipped with no callback.
                if (!json.has("bindResultCode")) {
                    continue;
                }
                int errorCode = json.getInt("bindResultCode");
                Log.i(TAG, "get new device from cloud, devTid: " + devTid + "bindResultCode: " + errorCode);
                // A code of 0 passes the cloud record to bindComplete, and any other code goes to
                // bindError; either way a device not yet known is created, so a device seen only
                // by the cloud still reaches onAdd.
                if (errorCode == 0) {
                    Log.i(TAG, "bind device success, devTid: " + devTid);
                    if (mConfigDevices.containsKey(devTid)) {
                        ConfigDevice device = mConfigDevices.get(devTid);
                        device.bindComplete(json);
                        if (mCallback != null) {
                            mCallback.onUpdate(device);
                        }
                    } else {
                        ConfigDevice device = new ConfigDevice(devTid);
                        device.bindComplete(json);
                        mConfigDevices.put(devTid, device);
                        if (mCallback != null) {
                            mCallback.onAdd(device);
                        }
                    }
                } else {
                    Log.i(TAG, "bind device fail, devTid: " + devTid);
                    if (mConfigDevices.containsKey(devTid)) {
                        ConfigDevice device = mConfigDevices.get(devTid);
                        device.bindError(json, errorCode);
                        if (mCallback != null) {
                            mCallback.onUpdate(device);
                        }
                    } else {
                        ConfigDevice device = new ConfigDevice(devTid);
                        device.bindError(json, errorCode);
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

    private void reset() {
        // Drops queued replies and any pending delayed stop, so nothing posted for the old session
        // runs once state is cleared.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mToken = null;
        mHandler = null;
        // Empties the shared map in place; the map object lives as long as this instance.
        mConfigDevices.clear();
        mCallback = null;
        mPinCode = null;
        mSSID = null;
        mPassword = null;
    }

    /**
     * Sends one round of multicast packets whose payload lengths follow encoded_data and whose
     * destination addresses carry the credential bytes; runs on the DeviceAsyncTask thread.
     */
    private void sendMsgToDevice(String ssid, String password, String pinCode,
                                 int[] encoded_data, int sleepTime, DeviceAsyncTask deviceTask)
            throws IOException, InterruptedException {
        Log.i(TAG, "发送ssid:" + ssid + ">>>pinCode:" + pinCode);
        // Unlike the data used for spacing, this payload separates fields with newlines and
        // includes the pin; home, pw and 1234 give 12 bytes.
        byte[] data = (ssid + "\n" + password + "\n" + pinCode).getBytes("utf-8");
        int datalen = data.length;
        int currentByte = 0;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // A round has data.length + 2 slots: a length header, one slot per byte and a closing
            // length header; 10 encoded entries and 12 bytes give 10 * 14 = 140 packets.
            int totalSendCount = encoded_data.length * (data.length + 2);
            if (totalSendCount < 0) {
                // 溢出时一直发送
                totalSendCount = Integer.MAX_VALUE;
            }
            Log.i(TAG, "encoded_data.length *(data.length+2):"
                    + totalSendCount);
            for (int i = 0; i < totalSendCount; i++) {
                // Checked before every packet, so cancelling the task ends a long round within one
                // sleep interval.
                if (deviceTask.isCancelled()) {
                    return;
                }
                // si and di advance together through cycles of different lengths, so over a round
                // each byte slot is paired with changing payload lengths.
                int si = i % encoded_data.length;
                int di = i % (data.length + 2);
                // A negative entry sends nothing for this step, but the sleep below still runs,
                // keeping the spacing.
                if (encoded_data[si] >= 0) {
                    String desIp;
                    byte[] dummy_data = new byte[encoded_data[si]]; // 构建一个内容为1序列,通过序列长度编码信息
                    for (int j = 0; j < encoded_data[si]; j++) {
                        dummy_data[j] = 1;
                    }
                    // Slots 0 and datalen + 1 carry the payload length in the third address octet;
                    // 12 bytes give 224.127.12.255.
                    if (di == 0 || di == datalen + 1) {
                        desIp = "224." + 127 + "." + datalen + "." + 255; // 数据长度
                    } else {
                        // Other slots put the byte index in the second octet and the byte value in
                        // the third; a first byte h (104) gives 224.0.104.255.
                        currentByte = (byte) data[di - 1]; // 当前数据字节
                        desIp = "224." + (di - 1) + "." + unsignedByteToInt((byte) currentByte) + "." + 255; // 编码字节
                    }
                    // 构建udp包
                    DatagramPacket packet = new DatagramPacket(dummy_data,
                            encoded_data[si], InetAddress.getByName(System.getProperty("hekr.config.smartHost", desIp)),
                            7001);
                    // When hekr.config.smartHost is set, every packet goes to that host instead,
                    // and only the payload lengths still vary.
                    socket.send(packet);
                }
                // getSleepTime returns 0 when the data exceeds 100 bytes, because the base is
                // integer division; this floor keeps the spacing at 4 ms or more.
                if (sleepTime > 4) {
                    SystemClock.sleep(sleepTime);
                } else {
                    SystemClock.sleep(4);// 4刚好是下限了
                }
            }
        } catch (Exception e) {
            // Any failure, including a send error, ends only this round; the caller's loop starts
            // the next one after its sleep.
            e.printStackTrace();
        } finally {
            // socket stays null if the DatagramSocket constructor threw.
            if (socket != null) {
                socket.close();
            }
            Log.d(TAG, "Single sending task finish");
        }
    }

    /**
     * The base 100 / dataLength shrinks as data grows, and the factor is 1 until 9 s, 2 from 9 s
     * and 3 from 15 s; 20 bytes at 15 s give 100/20 * (1 + 12/6) = 15.
     */
    private long getSleepTime(long passTime, int dataLength) {
        passTime = passTime / 1000 - 3;
        if (passTime <= 0) {
            passTime = 0;
        }
        return 100 / dataLength * (1 + passTime / 6);
    }

    private long getPassTime(long startTime) {
        long currentTime = System.currentTimeMillis();
        return currentTime - startTime;
    }

    private int unsignedByteToInt(byte mByte) {
        // Maps a signed byte to 0..255 for use as an address octet; 0xE4, read as -28, becomes
        // 228.
        return (int) mByte & 0xFF;
    }

}
