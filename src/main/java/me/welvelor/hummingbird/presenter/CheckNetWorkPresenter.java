/*
 * Runs a network diagnosis and hands each finding to a CheckNetWorkView. check() reports the Wi-Fi
 * state and the data-center node at once, then starts three slower probes. The API hosts are
 * pinged one by one on a single background thread, and each result comes back as a
 * PingMessageEvent through EventBus to onUserEvent on the main thread. The app and device hub
 * channels are probed with TCP connects, and their callbacks count replies until every host has
 * answered. init() sets up the host lists and the event subscription, and destroy() ends both the
 * subscription and the executor.
 */
package me.welvelor.hummingbird.presenter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.litesuits.android.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.hekrsdk.action.NetWorkTcpCheckUtil;
import me.welvelor.hekrsdk.event.PingMessageEvent;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.monitor.NetType;
import me.welvelor.sdk.utils.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * TCP 检测
 */

public class CheckNetWorkPresenter {

    /**
     * The SDK hub hosts probed by checkAppChannel and checkDeviceChannel are set in init(). The
     * hosts are the same in both maps; only the port differs (86 for the app channel, 83 for the
     * device channel).
     */
    private static final String TAG = CheckNetWorkPresenter.class.getSimpleName();
    /**
     * Host-to-port map for the app channel probes. The constructor's empty map means
     * checkAppChannel probes nothing and reports nothing until init() replaces it.
     */
    private HashMap<String, Integer> appChannel;
    private HashMap<String, Integer> deviceChannel;
    private Context context;
    private CheckNetWorkView checkNetWorkView;
    private String[] apiHosts;
    /**
     * Ping outcome per API host, filled on the main thread by onUserEvent and emptied at the start
     * of each checkApi.
     */
    private HashMap<String, Boolean> apiResult;
    /**
     * One worker thread, so queued pings run one after another in apiHosts order rather than at
     * the same time.
     */
    private ExecutorService singleThreadExecutor;

    /**
     * Call init() before check(). Until then apiHosts and deviceChannel are null, so checkApi and
     * checkDeviceChannel would throw NullPointerException.
     */
    public CheckNetWorkPresenter(Context context, CheckNetWorkView checkNetWorkView) {
        this.context = context;
        this.checkNetWorkView = checkNetWorkView;
        appChannel = new HashMap<>();
        // The executor is made here rather than in init(), so once destroy() has shut it down,
        // later checks queue no more pings.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public void init() {
        EventBus.getDefault().register(this);

        // The domain defaults to "welvelor.me", so the hosts become e.g.
        // "user-openapi.welvelor.me".
        String domain = SpCache.getString("domain", "welvelor.me");
        // There are three API hosts, and onUserEvent waits for exactly this many results before it
        // reports.
        apiHosts = new String[3];
        apiHosts[0] = TextUtils.concat("user-openapi.", domain).toString();
        apiHosts[1] = TextUtils.concat("uaa-openapi.", domain).toString();
        apiHosts[2] = TextUtils.concat("console-openapi.", domain).toString();

        apiResult = new HashMap<>();
        appChannel = new HashMap<>();
        appChannel.put("hub.hekr.me", Constants.APP_CHANNEL_PORT);
        appChannel.put("hub.hekrus.me", Constants.APP_CHANNEL_PORT);
        appChannel.put("hub.hekreu.me", Constants.APP_CHANNEL_PORT);

        deviceChannel = new HashMap<>();
        deviceChannel.put("hub.hekr.me", 83);
        deviceChannel.put("hub.hekrus.me", 83);
        deviceChannel.put("hub.hekreu.me", 83);
    }

    /**
     * The network and node results are reported before this returns. The API, app channel and
     * device channel results arrive later, in no fixed order.
     */
    public void check() {
        checkNetwork();
        checkNode();
        checkApi();
        checkAppChannel();
        checkDeviceChannel();
    }

    private void checkNetwork() {
        if (context != null) {
            // Only Wi-Fi counts as connected here, so a mobile data connection also gets the
            // disconnected text.
            if (NetworkUtil.getConnectedType(context) == NetType.WIFI) {
                checkNetWorkView.currentNetworkType(context.getString(R.string.check_network_connected));
            } else {
                checkNetWorkView.currentNetworkType(context.getString(R.string.check_network_dis_connected));
            }
        }
    }

    private void checkNode() {
        String domain = SpCache.getString("domain", "welvelor.me");
        if (context != null) {
            // Each known domain maps to a data-center label; the default domain used when none is
            // saved shows the Asia label, and any other domain gets the generic one.
            switch(domain) {
                case "hekrus.me":
                    checkNetWorkView.currentNode(context.getString(R.string.america_data_center));
                    break;
                case"hekreu.me":
                    checkNetWorkView.currentNode(context.getString(R.string.europe_data_center));
                    break;
                case "welvelor.me":
                    checkNetWorkView.currentNode(context.getString(R.string.asia_data_center));
                    break;
                default:
                    checkNetWorkView.currentNode(context.getString(R.string.other_data_center));

                    break;
            }
        }
    }

    private void checkApi() {
        // An earlier check's results don't count in this one.
        apiResult.clear();
        for (final String host : apiHosts) {
            // execute on a shut-down executor would throw RejectedExecutionException. Skipping
            // avoids that, but apiResult then never fills, so no API report is made.
            if (singleThreadExecutor.isShutdown()) continue;
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ping(host);
                }
            });
        }
    }

    private void checkAppChannel() {
        // Both lists are copied from the same unchanged HashMap, so they iterate in the same order
        // and index i pairs a host with its port.
        final List ketList = new ArrayList(appChannel.keySet());
        final List valueList = new ArrayList(appChannel.values());
        final HashMap failAppChannel=new HashMap();
        // A one-element array lets the anonymous callbacks update the count of finished probes;
        // whichever callback brings it to the host count sends the report.
        final int[] num = {0};
        for (int i = 0; i < valueList.size(); i++) {
        final int finalI = i;
            new NetWorkTcpCheckUtil(context).telnet(false, (String) ketList.get(i), (Integer) valueList.get(i), new NetWorkTcpCheckUtil.TelNetCallback() {
            @Override
            public void doSuccess() {
                // A success reports only if it is the last reply, and passes true only when no
                // failure was recorded. With three hosts where the second fails, the third success
                // sees a count of 3 and a map holding one entry, so it reports false.
                num[0] =num[0]+1;
                if (num[0] == ketList.size()) {
                    if (failAppChannel.isEmpty()){
                        checkNetWorkView.currentAppStatus(true,failAppChannel);
                    }else {
                        checkNetWorkView.currentAppStatus(false,failAppChannel);
                    }
                }
            }

            @Override
            public void doFail(int code,String message) {
                num[0] = num[0] + 1;
                // The failed host and its port are recorded before the count is checked, so a
                // final failure is included in its own report.
                failAppChannel.put(ketList.get(finalI), valueList.get(finalI));
                if (num[0] == ketList.size()) {
                    checkNetWorkView.currentAppStatus(false,failAppChannel);
                }
            }
        });
        }
    }

    private void checkDeviceChannel() {
        // Same counting scheme as checkAppChannel, applied to the device hub ports and reported
        // through currentDeviceStatus.
        final List ketList = new ArrayList(deviceChannel.keySet());
        final List valueList = new ArrayList(deviceChannel.values());
        final HashMap failDeviceChannel = new HashMap ();
        final int[] num = {0};
        for (int i = 0; i < valueList.size(); i++) {
            final int finalI = i;
            new NetWorkTcpCheckUtil(context).telnet(false, (String) ketList.get(i), (Integer) valueList.get(i), new NetWorkTcpCheckUtil.TelNetCallback() {
                @Override
                public void doSuccess() {
                    num[0] = num[0] + 1;
                    if (num[0] == ketList.size()) {
                        if (failDeviceChannel.isEmpty()){
                            checkNetWorkView.currentDeviceStatus(true,failDeviceChannel);
                        }else {
                            checkNetWorkView.currentDeviceStatus(false,failDeviceChannel);
                        }
                    }
                }
                @Override
                public void doFail(int code, String message) {
                    num[0] = num[0] + 1;
                    failDeviceChannel.put(ketList.get(finalI), valueList.get(finalI));
                    if (num[0] == ketList.size()) {
                        checkNetWorkView.currentDeviceStatus(false,failDeviceChannel);
                    }
                }
            });
        }
    }




    /**
     * Finds the frequency of the current Wi-Fi link in MHz and treats anything strictly between
     * 4900 and 5900 as the 5 GHz band, so 5180 gives true and 2437 gives false. Newer releases
     * read the frequency from the connection info; older ones look up the scan result with a
     * matching SSID, and a frequency of 0 means no match was found.
     */
    private boolean isWifi5G(Context context) {
        int freq = 0;
        WifiInfo connectionInfo = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            connectionInfo = wifiManager.getConnectionInfo();
        }
        if (connectionInfo == null) {
            return false;
        }

        List<ScanResult> scanResults;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            freq = connectionInfo.getFrequency();
        } else {
            String ssid = connectionInfo.getSSID();
            // getSSID returns the name wrapped in quotes, so the first and last characters are
            // stripped. The length check keeps the stripped name from being empty.
            if (ssid != null && ssid.length() > 2) {
                ssid = ssid.substring(1, ssid.length() - 1);
                scanResults = wifiManager.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.SSID.equals(ssid)) {
                        freq = scanResult.frequency;
                        break;
                    }
                }
            }
        }

        //判断是否时5G
        return freq > 4900 && freq < 5900;
    }

    private void ping(String host) {
        String line;
        int status;
        InputStream inputStream;
        try {
            // Sends one echo request with a five-second deadline. waitFor blocks the executor
            // thread, and an exit status of 0 means a reply came back.
            Process process = Runtime.getRuntime().exec("ping -c 1 -w 5 " + host);
            status = process.waitFor();
            inputStream = process.getInputStream();

            BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
            buffer.close();
            process.destroy();
            Log.i(TAG, "Return ============" + sb.toString());

            String message = sb.toString();
            // A success event carries the ping output as its message, while a failure event
            // carries the host name instead.
            if (status == 0) {
                EventBus.getDefault().post(new PingMessageEvent(message, true,host));
            } else {
                EventBus.getDefault().post(new PingMessageEvent(host, false,host));
            }
        } catch (IOException | InterruptedException e) {
            // An exec error or an interrupt, such as destroy() calling shutdownNow during a ping,
            // also counts as the host being unreachable.
            EventBus.getDefault().post(new PingMessageEvent(host, false,host));
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PingMessageEvent event) {
        if (event != null) {
            // Results are keyed by host, so a repeat for the same host overwrites the earlier one.
            // The report fires once every host in apiHosts has an entry.
            apiResult.put(event.getHost(), event.getPingResult());
            // Fires only when the count matches exactly, so a run where some pings never report
            // sends no API status at all.
            if (apiResult.size() == apiHosts.length) {
                // Keys and values come from the same map, so their indexes line up and failApiList
                // gets the host names whose ping failed.
                List ketList = new ArrayList(apiResult.keySet());
                List valueList = new ArrayList(apiResult.values());
                List failApiList = new ArrayList();

                boolean allReachable = true;
                for (int i = 0; i < valueList.size(); i++) {
                    if (!(boolean) valueList.get(i)) {
                        failApiList.add(ketList.get(i));
                        allReachable = false;
                    }
                }
                checkNetWorkView.currentApiStatus(allReachable, failApiList);
            }
        }
    }

    public void destroy() {
        // Stops ping events from reaching this presenter, and its pings.
        EventBus.getDefault().unregister(this);
        // shutdownNow interrupts a running ping and drops any that are still queued.
        singleThreadExecutor.shutdownNow();
    }

}
