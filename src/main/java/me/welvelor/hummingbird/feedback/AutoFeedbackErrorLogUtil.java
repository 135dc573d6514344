/*
 * Gathers diagnostics after a device network setup attempt and submits them as a feedback report.
 * autoUploadErrorLog stores the attempt's details in fields, logs the network type and region, and
 * then starts an asynchronous chain. Each stage of the chain starts only after every probe of the
 * previous stage has reported: pings to API hosts, TCP checks to app hosts, TCP checks to device
 * hosts, a two-second pause on the main thread, the upload of a log file, and finally a feedback
 * post. The feedback's JSON body is built from the stored fields, Wi-Fi DHCP data and a local DNS
 * lookup, and the probe results go only to the log.
 */
package me.welvelor.hummingbird.feedback;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.litesuits.common.utils.AndroidUtil;
import com.litesuits.common.utils.PackageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.action.NetWorkPingCheckUtil;
import me.welvelor.hekrsdk.action.NetWorkTcpCheckUtil;
import me.welvelor.hekrsdk.bean.FileBean;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.config.model.StepTimeBean;
import me.welvelor.hummingbird.util.LocalDNSUtil;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.monitor.NetType;
import me.welvelor.sdk.utils.AppIdUtil;
import me.welvelor.sdk.utils.NetworkUtil;
import me.welvelor.sdk.utils.OsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动提交反馈信息
 */

public class AutoFeedbackErrorLogUtil {


    /**
     * Single shared instance; volatile so that the double-checked locking in getInstance hands
     * other threads a fully built object.
     */
    private static volatile AutoFeedbackErrorLogUtil autoFeedbackErrorLogUtil;
    /**
     * Holds the application context weakly; methods call get() on it, and only getFeedBackData
     * checks the result for null.
     */
    private WeakReference<Context> mContext;
    /**
     * Used for both the log file upload and the feedback post; obtained once in the constructor.
     */
    private HekrUserAction hekrUserAction;

    private final static String TAG = "AutoFeedbackErrorLogUtil";

    /**
     * The SSID, pin code, status list, stopType and configType are set by autoUploadErrorLog and
     * read later by the asynchronous chain, so each callback reports the values in place at the
     * moment it runs.
     */
    private String mCurrentConfigFailSSID;

    private String mCurrentPinCode;

    /**
     * Per-step records; each one becomes one entry of the "configStep" array in the feedback JSON.
     */
    private ArrayList<ConfigFeedBackStatusBean> ConfigFeedBackStatusList;
    private String stopType;
    private String configType;

    /**
     * Replaced by a new executor on every autoUploadErrorLog call and shut down right after its
     * single task is submitted.
     */
    private ExecutorService singleThreadExecutor;

    /**
     * Hosts pinged in the first stage; the list is rebuilt on every call from the stored domain.
     */
    private ArrayList<String> apiChannel;

    /**
     * Host-to-port maps probed over TCP in the second and third stages; each host that fails is
     * copied with its port into that stage's failure map.
     */
    private HashMap<String, Integer> appChannel;
    private HashMap<String, Integer> deviceChannel;

    /**
     * Lazily creates the singleton; the first caller's context is reduced to its application
     * context, and contexts passed on later calls are ignored.
     */
    public static AutoFeedbackErrorLogUtil getInstance(Context context) {
        if (autoFeedbackErrorLogUtil == null) {
            synchronized (AutoFeedbackErrorLogUtil.class) {
                if (autoFeedbackErrorLogUtil == null) {
                    autoFeedbackErrorLogUtil = new AutoFeedbackErrorLogUtil(context.getApplicationContext());
                }
            }
        }
        return autoFeedbackErrorLogUtil;
    }


    /**
     * Private, so instances come only from getInstance; SpCache is initialised here because
     * autoUploadErrorLog reads the stored domain from it.
     */
    private AutoFeedbackErrorLogUtil(Context context) {
        this.mContext = new WeakReference<>(context.getApplicationContext());
        SpCache.init(mContext.get());
        this.hekrUserAction = HekrUserAction.getInstance(context);
    }

    /**
     * Returns as soon as the first stage is queued, and all probing and uploading happens
     * asynchronously. The fields are assigned before the chain starts because the device stage and
     * getFeedBackData read them later.
     */
    public void autoUploadErrorLog(String configFailSSID, String pinCode, ArrayList<ConfigFeedBackStatusBean> configFeedBackStatusList, String stopType, String configType) {

        this.mCurrentConfigFailSSID = configFailSSID;
        this.mCurrentPinCode = pinCode;
        this.ConfigFeedBackStatusList = configFeedBackStatusList;
        this.stopType = stopType;
        this.configType = configType;

        this.singleThreadExecutor = Executors.newSingleThreadExecutor();

        // API host names are built from the stored domain, "welvelor.me" when none is stored. For
        // example, "hekrus.me" gives "user-openapi.hekrus.me".
        String domain = SpCache.getString("domain", "welvelor.me");

        apiChannel = new ArrayList<>();
        apiChannel.add(TextUtils.concat("user-openapi.", domain).toString());
        apiChannel.add(TextUtils.concat("uaa-openapi.", domain).toString());
        apiChannel.add(TextUtils.concat("console-openapi.", domain).toString());

        appChannel = new HashMap<>();
        appChannel.put("hub.hekr.me", 86);
        appChannel.put("hub.hekrus.me", 86);
        appChannel.put("hub.hekreu.me", 86);

        deviceChannel = new HashMap<>();
        deviceChannel.put("hub.hekr.me", 83);
        deviceChannel.put("hub.hekrus.me", 83);
        deviceChannel.put("hub.hekreu.me", 83);


        // Both calls only write log lines, and they run synchronously on the caller's thread
        // before any probe starts.
        getCurrentNetworkType();

        getCurrentNode(domain);

        configAndNetworkStatusLogUpload();

    }

    private void configAndNetworkStatusLogUpload() {
        //检测各个接口信息
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                checkCurrentApiStatus();
            }
        };
        // The ping loop runs on the executor's thread, not the caller's; the shutdown below still
        // lets this queued task run and only refuses new ones.
        singleThreadExecutor.submit(runnable);
        // Its thread ends once the pings are started; the rest of the chain runs from the ping
        // callbacks.
        singleThreadExecutor.shutdown();
    }

    /**
     * Logs the connection type by its enum name and appends the band for Wi-Fi. A 5 GHz link logs
     * "WIFI-5G"; any other Wi-Fi link logs "WIFI-2.4G", including when the band cannot be read.
     */
    private void getCurrentNetworkType() {
        if (NetworkUtil.getConnectedType(mContext.get()) != NetType.WIFI) {
            Log.fd(TAG, NetworkUtil.getConnectedType(mContext.get()).name());
        } else {
            String netType = "2.4G";
            if (isWifi5G(mContext.get())) {
                netType = "5G";
            }

            Log.fd(TAG, TextUtils.concat(NetworkUtil.getConnectedType(mContext.get()).name(), "-", netType).toString());
        }
    }

    /**
     * Logs a region label: Asia-Pacific for the default domain, Americas and Europe-Africa for the
     * other two known domains, and "other" for any other value.
     */
    private void getCurrentNode(String domain) {
        switch (domain) {
            case "welvelor.me":
                Log.fd(TAG, "亚太节点");
                break;
            case "hekrus.me":
                Log.fd(TAG, "美洲节点");
                break;
            case "hekreu.me":
                Log.fd(TAG, "欧非节点");
                break;
            default:
                Log.fd(TAG, "其他节点");
                break;
        }
    }

    /**
     * Pings each API host and counts replies in a one-element array, which the anonymous callbacks
     * can change even though the local is final. Whichever callback brings the count up to the
     * number of hosts moves on to checkCurrentAppChannel, so that happens exactly once. With three
     * hosts, two passes and one failure give counts 1, 2 and 3 and a single "false" log naming the
     * failed host. If a host never calls back, the chain stops at this stage.
     */
    private void checkCurrentApiStatus() {
        final ArrayList<String> failApiChannel = new ArrayList<>();
        final int[] count = {0};

        for (int i = 0; i < apiChannel.size(); i++) {
            final int finalI = i;
            new NetWorkPingCheckUtil().ping(apiChannel.get(i), new NetWorkPingCheckUtil.PingCallback() {
                @Override
                public void doSuccess(String output) {
                    count[0] = count[0] + 1;
                    // A success that arrives last still reports earlier failures, so the final log
                    // line covers the whole stage.
                    if (count[0] == apiChannel.size()) {
                        if (failApiChannel.isEmpty()) {
                            Log.fd(TAG, "currentApiStatus true");
                        } else {
                            Log.fe(TAG, "currentApiStatus false " + failApiChannel.toString());
                        }
                        checkCurrentAppChannel();
                    }
                }

                @Override
                public void doFail(String host) {
                    count[0] = count[0] + 1;
                    // finalI identifies the failed host; the host string passed into the callback
                    // is not used.
                    failApiChannel.add(apiChannel.get(finalI));
                    if (count[0] == apiChannel.size()) {
                        Log.fe(TAG, "currentApiStatus false " + failApiChannel.toString());
                        checkCurrentAppChannel();
                    }
                }
            });
        }
    }

    /**
     * Uses the same counting pattern as the API stage, but opens a TCP connection to each app host
     * on its port; the last callback to report starts checkCurrentDeviceChannel.
     */
    private void checkCurrentAppChannel() {

        // Both lists come from the same unmodified HashMap, whose key and value views iterate in
        // the same order, so index i pairs each host with its own port.
        final List<String> keyList = new ArrayList<>(appChannel.keySet());
        final List<Integer> valueList = new ArrayList<>(appChannel.values());
        final HashMap<String, Integer> failAppChannel = new HashMap<>();

        final int[] count = {0};

        for (int i = 0; i < valueList.size(); i++) {

            // A separate checker is created for each host, so concurrent probes do not share one
            // instance.
            final NetWorkTcpCheckUtil netWorkTcpCheckUtil = new NetWorkTcpCheckUtil(mContext.get());

            final int finalI = i;

            netWorkTcpCheckUtil.telnet(true, keyList.get(i), valueList.get(i), new NetWorkTcpCheckUtil.TelNetCallback() {
                @Override
                public void doSuccess() {
                    count[0] = count[0] + 1;
                    if (count[0] == keyList.size()) {
                        if (failAppChannel.isEmpty()) {
                            Log.fd(TAG, "currentAppStatus true ");
                        } else {
                            Log.fe(TAG, "currentAppStatus fail " + failAppChannel.toString());
                        }
                        checkCurrentDeviceChannel();
                    }

                }

                @Override
                public void doFail(final int errorCode, final String errorStr) {
                    count[0] = count[0] + 1;
                    failAppChannel.put(keyList.get(finalI), valueList.get(finalI));

                    if (count[0] == keyList.size()) {
                        Log.fe(TAG, "currentAppStatus fail " + failAppChannel.toString());
                        checkCurrentDeviceChannel();
                    }
                }
            });
        }
    }

    /**
     * Third stage, with the same shape as the app stage but over the device host map; when the
     * last probe reports, success or not, the upload is scheduled.
     */
    private void checkCurrentDeviceChannel() {

        final List<String> keyList = new ArrayList<>(deviceChannel.keySet());
        final List<Integer> valueList = new ArrayList<>(deviceChannel.values());
        final HashMap<String, Integer> failDeviceChannel = new HashMap<>();
        final int[] count = {0};

        for (int i = 0; i < valueList.size(); i++) {

            final NetWorkTcpCheckUtil netWorkTcpCheckUtil = new NetWorkTcpCheckUtil(mContext.get());

            final int finalI = i;

            netWorkTcpCheckUtil.telnet(true, keyList.get(i), valueList.get(i), new NetWorkTcpCheckUtil.TelNetCallback() {
                @Override
                public void doSuccess() {
                    count[0] = count[0] + 1;
                    if (count[0] == keyList.size()) {
                        if (failDeviceChannel.isEmpty()) {
                            Log.fd(TAG, "currentDeviceStatus true ");
                        } else {
                            Log.fe(TAG, "currentDeviceStatus fail " + failDeviceChannel.toString());
                        }

                        // Runs on the main looper two seconds later; the user ID is read when the
                        // runnable runs, not when the probes finish.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                httpFeedBack(Hekr.getHekrUser().getUserId(), mCurrentPinCode);
                            }
                        }, 2000);
                    }
                }

                @Override
                public void doFail(final int errorCode, final String errorStr) {
                    count[0] = count[0] + 1;
                    failDeviceChannel.put(keyList.get(finalI), valueList.get(finalI));
                    if (count[0] == keyList.size()) {
                        Log.fe(TAG, "currentDeviceStatus fail " + failDeviceChannel.toString());
                        // Schedules the same delayed upload as the success path, so a failing
                        // device stage still sends feedback.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                httpFeedBack(Hekr.getHekrUser().getUserId(), mCurrentPinCode);
                            }
                        }, 2000);
                    }
                }
            });
        }
    }

    /**
     * 上传配网反馈
     *
     * @param uid     用户UID
     * @param pinCode pinCode
     */
    private void httpFeedBack(String uid, String pinCode) {

        // When Log.shareFile returns null, nothing is uploaded and no feedback is posted; the else
        // branch only logs this.
        File logFile = Log.shareFile(uid, pinCode);
        try {
            if (logFile != null) {
                // The feedback post is nested in the upload's success callback because it carries
                // the uploaded file's CDN URL; an upload failure only logs its error code.
                hekrUserAction.uploadFile(mContext.get(), TAG, logFile, new HekrUser.UploadFileListener() {
                    @Override
                    public void uploadFileSuccess(final FileBean bean) {
                        final String titleString = TextUtils.concat("Android Config Feedback").toString();
                        android.util.Log.d(TAG, bean.toString());
                        // The JSON body is built once, after the upload succeeds; the DNS
                        // callbacks only add to it.
                        final JSONObject jsonObject = getFeedBackData();
                        new LocalDNSUtil(mContext.get()).getLocalDNS(new LocalDNSUtil.DNSListener() {
                            @Override
                            public void onGetDNSSuccess(String dns) {
                                Log.d(TAG,"onGetDNSSuccess");
                                try {
                                    // localDNS is added only when the lookup succeeds, and a JSON
                                    // error here is printed without stopping the post.
                                    jsonObject.put("localDNS", dns);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                hekrUserAction.configFeedback(mContext.get(), TAG, jsonObject.toString(),
                                        titleString, bean.getFileCDNUrl(), new HekrUser.FeedbackListener() {
                                            @Override
                                            public void feedbackSuccess() {
                                                Log.d(TAG,"feedbackSuccess");
                                            }

                                            @Override
                                            public void feedFail(int errorcode) {
                                                Log.fe(TAG,"feedback fail error is " + String.valueOf(errorcode));
                                            }
                                        });
                            }

                            @Override
                            public void onGetDNSFail(String dns) {
                                Log.d(TAG,"onGetDNSFail");
                                // A failed DNS lookup still posts the same body, just without the
                                // localDNS key.
                                hekrUserAction.configFeedback(mContext.get(), TAG, jsonObject.toString(),
                                        titleString, bean.getFileCDNUrl(), new HekrUser.FeedbackListener() {
                                            @Override
                                            public void feedbackSuccess() {
                                                Log.d(TAG,"feedbackSuccess");
                                            }

                                            @Override
                                            public void feedFail(int errorcode) {
                                                Log.fe(TAG,"feedback fail error is " + String.valueOf(errorcode));
                                            }
                                        });
                            }
                        });

                    }

                    @Override
                    public void uploadFileFail(int errorcode) {
                        Log.fe(TAG,"upload file fail error is " + String.valueOf(errorcode));
                    }

                    @Override
                    public void uploadProgress(int progress) {
                    }
                });
            }else {
                Log.fe(TAG,"log upload file is null");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A FileNotFoundException from the upload call ends the flow here after it is logged.
            Log.fe(TAG,TextUtils.concat("log upload is fail error is",e.getMessage()).toString());
        }

    }

    /**
     * Builds the feedback body: one object per status record under "configStep", plus Wi-Fi
     * addresses, the stored attempt fields, locale country, device brand and model, OS and app
     * versions, the stored "dc" value, user identity, pid and app id. A JSONException is printed
     * and the partly filled object is returned, so every key after the failing put is missing.
     */
    private JSONObject getFeedBackData() {

        final HashMap<String, String> map;

        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObject = new JSONObject();

        // Without a live context the map is empty, and the three Wi-Fi keys below are simply left
        // out.
        if (mContext != null && mContext.get() != null) {
            map = getWifiNetInfo(mContext.get());
        } else {
            map = new HashMap<>();
        }

        try {
            // ConfigFeedBackStatusList must be non-null here; records are written in list order.
            for (int i = 0; i < ConfigFeedBackStatusList.size(); i++) {

                ConfigFeedBackStatusBean configFeedBackStatusBean = ConfigFeedBackStatusList.get(i);
                JSONObject object = new JSONObject();
                //current status
                if (configFeedBackStatusBean.getCurrentType() != -1) {
                    object.put("curStep", configFeedBackStatusBean.getCurrentType());
                }
                //time
                if (configFeedBackStatusBean.getStepTimeBeanArrayList() != null &&
                        !configFeedBackStatusBean.getStepTimeBeanArrayList().isEmpty() &&
                        configFeedBackStatusBean.getStepTimeBeanArrayList().size() == 5) {

                    ArrayList<StepTimeBean> stepTimeBeanArrayList = configFeedBackStatusBean.getStepTimeBeanArrayList();

                    JSONObject timeObject = new JSONObject();

                    timeObject.put("1", stepTimeBeanArrayList.get(0).getTime());
                    timeObject.put("2", stepTimeBeanArrayList.get(1).getTime());
                    timeObject.put("3", stepTimeBeanArrayList.get(2).getTime());
                    timeObject.put("4", stepTimeBeanArrayList.get(3).getTime());
                    timeObject.put("5", stepTimeBeanArrayList.get(4).getTime());

                    object.put("time", timeObject);
                }
                //configList
                if (!TextUtils.isEmpty(configFeedBackStatusBean.getFirmInfo())) {
                    JSONArray configList;
                    try {
                        // firmInfo is parsed as a JSON array string. An empty array adds no key,
                        // and text that fails to parse yields an empty "configList".
                        configList = new JSONArray(configFeedBackStatusBean.getFirmInfo());
                        if (configList.length() > 0) {
                            object.put("configList", configList);
                        }
                    } catch (Exception e) {
                        object.put("configList", new JSONArray());
                    }
                }
                //devTid
                if (!TextUtils.isEmpty(configFeedBackStatusBean.getDevTid())) {
                    object.put("devTid", configFeedBackStatusBean.getDevTid());
                }
                //error
                if (configFeedBackStatusBean.getCurrentType() == 1) {
                    object.put("error", "未获取到任何设备");
                } else if (configFeedBackStatusBean.getCurrentType() == 0) {
                    if (configFeedBackStatusBean.getErrorCode() == -400) {
                        object.put("error", "未获取到pinCode");
                    } else if (configFeedBackStatusBean.getErrorCode() == 80001) {
                        object.put("error", "配网页面销毁");
                    } else if (configFeedBackStatusBean.getErrorCode() == 80002) {
                        object.put("error", "软Ap未获取到pinCode");
                    } else if (configFeedBackStatusBean.getErrorCode() == 80003) {
                        object.put("error", "云端获取的pinCode长度不为6或为空");
                    } else {
                        object.put("error", "获取pinCode错误 " + configFeedBackStatusBean.getErrorCode());
                    }
                } else if (configFeedBackStatusBean.getCurrentType() == 5) {
                    object.put("error", "成功获取设备");
                } else {
                    object.put("error", configFeedBackStatusBean.getErrorCode());
                }
                jsonArray.put(object);
            }

            JSONObject appVersionObject = new JSONObject();
            JSONObject osObject = new JSONObject();

            // Only DNS, gateway and IP are copied from the map, under camelCase JSON names that
            // differ from the map keys.
            if (map.containsKey("wifi-dns")) {
                jsonObject.put("wifiDNS", map.get("wifi-dns"));
            }
            if (map.containsKey("wifi-gateway")) {
                jsonObject.put("wifiGateway", map.get("wifi-gateway"));
            }

            if (map.containsKey("wifi-ip")) {
                jsonObject.put("wifiIp", map.get("wifi-ip"));
            }


            jsonObject.put("ssid", mCurrentConfigFailSSID);
            jsonObject.put("pinCode", mCurrentPinCode);
            jsonObject.put("stopType", stopType);
            jsonObject.put("configType", configType);

            jsonObject.put("country", Locale.getDefault().getCountry());
            // Brand and model are joined with a space.
            jsonObject.put("phoneType", TextUtils.concat(Build.BRAND, " ", OsUtil.getSystemModel()));

            osObject.put("type", "Android");
            osObject.put("version", OsUtil.getSystemVersion());
            jsonObject.put("os", osObject);

            jsonObject.put("dc", SpCache.getString("dc", ""));

            appVersionObject.put("code", String.valueOf(PackageUtil.getAppVersionCode(mContext.get())));
            appVersionObject.put("name", PackageUtil.getAppPackageInfo(mContext.get()).versionName);
            // The SDK version is a fixed literal, the same one printed by phoneInformation.
            appVersionObject.put("sdkVersion", "2.0.0");

            jsonObject.put("appVersion", appVersionObject);

            jsonObject.put("configStep", jsonArray);

            //uid
            jsonObject.put("uid", Hekr.getHekrUser().getUserId());
            //userName
            if (hekrUserAction != null) {
                // Email is preferred; the phone number is sent when the email is empty. The key is
                // skipped entirely if hekrUserAction is null.
                if (TextUtils.isEmpty(hekrUserAction.getUserCache().getEmail())) {
                    jsonObject.put("userName", hekrUserAction.getUserCache().getPhoneNumber());
                } else {
                    jsonObject.put("userName", hekrUserAction.getUserCache().getEmail());
                }
            }

            jsonObject.put("pid", HekrSDK.getPid());
            if (mContext != null && mContext.get() != null) {
                jsonObject.put("appId", AppIdUtil.getAppId(mContext.get()));
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 获取当前WIFI连接信息
     *
     * @param context 上下文
     * @return net info
     */
    private static HashMap<String, String> getWifiNetInfo(Context context) {
        // Reads DHCP data from WifiManager and formats each address with intToIp; "wifi-dns" holds
        // both servers joined by ";". Returns an empty map when no WifiManager is available.
        HashMap<String, String> netInfo = new HashMap<>();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            netInfo.put("wifi-dns", intToIp(dhcpInfo.dns1) + ";" + intToIp(dhcpInfo.dns2));
            netInfo.put("wifi-gateway", intToIp(dhcpInfo.gateway));
            netInfo.put("wifi-ip", intToIp(dhcpInfo.ipAddress));
            netInfo.put("wifi-netmask", intToIp(dhcpInfo.netmask));
            netInfo.put("wifi-leaseTime", String.valueOf(dhcpInfo.leaseDuration));
            netInfo.put("wifi-dhcpServer", intToIp(dhcpInfo.serverAddress));
        }
        return netInfo;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Decides 5 GHz from the current frequency in MHz. Above Lollipop it reads the frequency from
     * WifiInfo; otherwise it strips the quotes around the SSID and takes the frequency of the
     * first scan result with that name. A frequency left at 0 counts as not 5G, while 5180 passes
     * the 4900–5900 test.
     */
    private boolean isWifi5G(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm != null ? wm.getConnectionInfo() : null;
        if (wi == null) return false;
        int frequency = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            frequency = wi.getFrequency();
        } else {
            String ssid = wi.getSSID();
            // Drops the first and last character, so the quoted form of "ab" becomes ab; the
            // length check ensures at least one character remains.
            if (ssid != null && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
                List<ScanResult> wifiList = wm.getScanResults();
                for (ScanResult result : wifiList) {
                    if (result.SSID.equals(ssid)) {
                        frequency = result.frequency;
                        break;
                    }
                }
            }
        }
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * 用户信息
     *
     * @return str
     */
    private String phoneInformation() {
        // Joins a multi-line text report of system info, app fields with padded labels, and the
        // cached user text; the line labelled IMEI carries the app id from AppIdUtil.
        return TextUtils.concat(
                AndroidUtil.printSystemInfo(),
                "\n_______ APP_INFO _______",
                "\nIMEI                :", AppIdUtil.getAppId(mContext.get()),
                "\nAPP_CODE            :", String.valueOf(PackageUtil.getAppVersionCode(mContext.get())),
                "\nAPP_Version         :", PackageUtil.getAppPackageInfo(mContext.get()).versionName,
                "\nSDK_Version         :", "2.0.0",
                "\nPid                 :", HekrSDK.getPid(),
                "\n**************************************",
                "\n",
                hekrUserAction.getUserCache().toString()).toString();
    }
}
