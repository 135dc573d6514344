/*
 * Checks connectivity and reachability. initData registers a connectivity receiver and subscribes
 * to EventBus. Each CONNECTIVITY_ACTION broadcast starts a round: it bumps pingRound, clears the
 * rows and queues one ping per host on a single-thread executor. Each ping reports through post,
 * which switches to the main thread and forwards the result over EventBus to onUserEvent only
 * while its round is still current. onUserEvent adds one row per result and marks the round done
 * when the row count equals pingHosts.length. The receiver also shows the network type, the Wi-Fi
 * band and the local IPv4 address, and onDestroy stops the executor and undoes both registrations.
 */
package me.welvelor.hummingbird.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.litesuits.android.log.Log;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.hekrsdk.action.NetWorkTcpCheckUtil;
import me.welvelor.hekrsdk.event.PingMessageEvent;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows whether the device is online, the network type and local IP, and pings each host in
 * pingHosts whenever connectivity changes. Results come back as PingMessageEvent posts.
 */
public class NetWorkCheckActivity extends BaseActivity {

    private final static String TAG= NetWorkCheckActivity.class.getSimpleName();
    private TextView network_type_tv;
    private TextView network_connect_tv;
    private BroadcastReceiver connectionReceiver;
    private TextView network_local_ip_tv;
    private TitleBar titleBar;
    private String[] pingHosts;
    /**
     * Backing list of the ping adapter. Rows are added in onUserEvent and cleared in the receiver,
     * both on the main thread, so the worker thread never touches it.
     */
    private ArrayList<String> pings;
    private TextView uaa_open_content ;
    private TextView user_open_content;
    private TextView asia_dev_content;
    private TextView asia_app_content;
    private TextView ok_tip;
    /**
     * There is one worker thread, so the pings of a round run one after another in pingHosts order
     * and their rows arrive in that order. With a 10-second deadline each, a round of ten
     * unreachable hosts can take around 100 seconds.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /** Counts the connectivity changes; a ping's result counts only in the round that asked for it. */
    private int pingRound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_net_work_check;
    }

    @Override
    public void initParams(Intent intent, Bundle savedInstanceState) {
        pings = new ArrayList<>();
        // The length of this array is the row count that marks a round as complete in onUserEvent,
        // so adding or removing a host changes when the success tip appears.
        pingHosts = new String[]{"user-openapi.cloud-one.example","uaa-openapi.cloud-one.example","console-openapi.cloud-one.example"
                ,"user-openapi.cloud-two.example","uaa-openapi.cloud-two.example","console-openapi.cloud-two.example"
                ,"user-openapi.cloud-three.example","uaa-openapi.cloud-three.example","console-openapi.cloud-three.example"
                ,"info.cloud-one.example"};
    }

    @Override
    public void initView() {
        network_connect_tv = findViewById(R.id.network_connect_content);
        network_type_tv = findViewById(R.id.network_type_content);
        network_local_ip_tv = findViewById(R.id.network_local_ip_content);
        user_open_content = findViewById(R.id.user_open_content);
        uaa_open_content = findViewById(R.id.uaa_open_content);
        asia_dev_content = findViewById(R.id.asia_dev_content);
        asia_app_content = findViewById(R.id.asia_app_content);
        ok_tip = findViewById(R.id.ok_tip);
        titleBar = findViewById(R.id.title);
        RecyclerView mRv = findViewById(R.id.ping_rv);
        // Built over the same pings list instance, so clear or add followed by
        // notifyDataSetChanged is all it takes to redraw.
        pingAdapter = new CommonAdapter<String>(this, R.layout.network_check_ping_item, pings) {
            @Override
            public void convert(ViewHolder holder, String s) {
                holder.setText(R.id.ping_tv, s);
            }
        };
        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRv.setAdapter(pingAdapter);
    }

    @Override
    public void setListeners() {
        if(titleBar !=null){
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

        // CONNECTIVITY_ACTION is a sticky broadcast, so registering normally delivers the current
        // state and starts a first round without waiting for a change.
        createReceiver();
        EventBus.getDefault().register(this);
    }

    private CommonAdapter<String> pingAdapter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PingMessageEvent pingMessageEvent){

        CharSequence sequence = "";
        // A success event whose text has no ")" adds no row, so that round never reaches
        // pingHosts.length.
        if(pingMessageEvent !=null && pingMessageEvent.getStr().contains(")") && pingMessageEvent.getPingResult()){

            int closeParen = pingMessageEvent.getStr().indexOf(")");
            String substring  =  pingMessageEvent.getStr().substring(0,closeParen + 1);
            if(pingMessageEvent.getStr().contains("time=") && pingMessageEvent.getStr().contains("ms---")){
                int index =  pingMessageEvent.getStr().indexOf("time=");
                int index2 = pingMessageEvent.getStr().indexOf("ms---");

                sequence =  TextUtils.concat(substring," ",pingMessageEvent.getStr().substring(index + 5,index2 +2));
                substring = sequence.toString();
            }


            pings.add(substring);
            pingAdapter.notifyDataSetChanged();
            // Both branches make this check because either a success or a failure can be the last
            // row of a round.
            if(pings !=null && pings.isEmpty() == false && pings.size() == pingHosts.length){
                ok_tip.setText(getResources().getString(R.string.activity_NetWorkCheck_test_success));
            }
        }

        // Failure events carry only the host name, so the row reads e.g. "PING h time out".
        if(pingMessageEvent !=null && !pingMessageEvent.getPingResult()){

            sequence = TextUtils.concat("PING ",pingMessageEvent.getStr()," time out");
            pings.add(sequence.toString());
            pingAdapter.notifyDataSetChanged();
            if(pings !=null && pings.isEmpty() == false && pings.size() == pingHosts.length){
                ok_tip.setText(getResources().getString(R.string.activity_NetWorkCheck_test_success));
            }
        }



    }

    private void createReceiver() {
        connectionReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {

                if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                    // Bumped on every broadcast, online or not, and captured in a final local.
                    // Queued tasks and posted results compare against it to see whether a newer
                    // round has begun. The disconnected branch relies on this to discard results
                    // still in flight.
                    final int round = ++pingRound;

                    final ConnectivityManager connectivityManager
                            = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = null;
                    if (connectivityManager != null) {
                        netInfo = connectivityManager.getActiveNetworkInfo();
                    }

                    if (netInfo != null && netInfo.isAvailable()) {
                            network_connect_tv.setText(getResources().getString(R.string.activity_NetWorkCheck_network_is_connect));
                        ok_tip.setText(getResources().getString(R.string.activity_NetWorkCheck_testing));
                        // Cleared before queuing so the count compared with pingHosts.length
                        // starts at zero for this round.
                        pings.clear();
                        pingAdapter.notifyDataSetChanged();
                        for(final String host : pingHosts){
                            // Once onDestroy has called shutdownNow, execute would throw
                            // RejectedExecutionException, so a later broadcast queues nothing.
                            if(!singleThreadExecutor.isShutdown()){
                                singleThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again when the task finally runs. After several
                                        // quick connectivity changes, pings queued by older rounds
                                        // are skipped instead of each taking its turn on the
                                        // single thread.
                                        if (round == pingRound) {
                                            ping(host, round);
                                        }
                                    }
                                });
                            }
                        }

                        // Network types other than Wi-Fi and mobile leave the type and IP text as
                        // they were.
                        if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){
                            CharSequence typeChar = "";

                            if (isWifi5G(NetWorkCheckActivity.this)) {
                                typeChar = "5G";
                            }else{
                                typeChar = "2.4G";
                            }

                            network_type_tv.setText(TextUtils.concat(getResources().getString(R.string.activity_NetWorkCheck_network_type_is_WiFi),"-",typeChar));
                            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = null;
                            if (wifiManager != null) {
                                wifiInfo = wifiManager.getConnectionInfo();
                            }

                            if(wifiInfo !=null){
                                // The address comes as an int with the first octet in the lowest
                                // byte, so the bytes are printed from low to high. For example,
                                // 0x0101A8C0 prints 192.168.1.1.
                                int ipAddress = wifiInfo.getIpAddress();
                                network_local_ip_tv.setText(String.format("%d.%d.%d.%d"
                                        ,ipAddress & 0xff,ipAddress >> 8 & 0xff,
                                        ipAddress >> 16 & 0xff,ipAddress >> 24 & 0xff));
                            }
                        }else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                            network_type_tv.setText(getResources().getString(R.string.activity_NetWorkCheck_network_type_is_mobile));

                            try{
                                // Every non-loopback IPv4 address of every interface overwrites
                                // the text in turn, so the last one found is shown. If none is
                                // found, the previous text stays. An exception from the
                                // enumeration is printed and leaves the type text already set.
                                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                                    NetworkInterface netI = en.nextElement();
                                    for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                                        InetAddress inetAddress = enumIpAddr.nextElement();
                                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                            network_local_ip_tv.setText(inetAddress.getHostAddress());
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // Clears the rows and the result texts, but the local IP text keeps its
                        // last value. Results of pings still running are dropped because pingRound
                        // has already moved on.
                        network_type_tv.setText("");
                        network_connect_tv.setText(getResources().getString(R.string.activity_NetWorkCheck_network_is_not_connect));
                        ok_tip.setText(getResources().getString(R.string.activity_NetWorkCheck_network_is_disconnect));
                        user_open_content.setText("");
                        uaa_open_content.setText("");
                        asia_dev_content.setText("");
                        asia_app_content.setText("");
                        pings.clear();
                        pingAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy, where the field is then nulled.
        registerReceiver(connectionReceiver,filter);
    }

    /**
     * Runs one echo request ("-c 1") with a 10-second deadline ("-w 10") and blocks the calling
     * thread until ping exits. Exit status 0 posts the full output as a success. Any other status
     * or an exception posts the host as a failure; neither once the round is over. Returns
     * "success", "fail", or "" if an exception was thrown.
     */
    private String ping(String host, int round) {
        String resault = "";
        Process p;
        try {

            p = Runtime.getRuntime().exec("ping -c 1 -w 10 " + host);

            int status = p.waitFor();
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                // Lines are appended with no separator, which is what lets onUserEvent find
                // "ms---" where the reply line meets the statistics header.
                builder.append(line);

            }
            in.close();
            p.destroy();
            Log.i(TAG, "Return ============" + builder.toString());
            String s = builder.toString();
            if (status == 0) {
                resault = "success";
                post(round, new PingMessageEvent(s,true));
            } else {
                resault = "fail";
                post(round, new PingMessageEvent(host,false));
            }
        } catch (IOException e) {
            // An exception, such as the interrupt from shutdownNow during waitFor, reports the
            // host as failed just like a non-zero exit.
            post(round, new PingMessageEvent(host,false));
            e.printStackTrace();
        } catch (InterruptedException e) {
            post(round, new PingMessageEvent(host,false));
            e.printStackTrace();

        }

        return resault;
    }

    /**
     * Hands a ping's result on, on the main thread, unless a connectivity change has begun a new
     * round since the ping was asked for.
     */
    private void post(final int round, final PingMessageEvent event) {
        // The round is compared on the main thread, the same thread on which the receiver bumps
        // pingRound, so no new round can start between the check and the post.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (round == pingRound) {
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Posts straight to EventBus with no round check. A failure carries "telnet " plus the host,
     * which onUserEvent shows as "PING telnet h time out".
     */
    private void telnet(final String host, final int port) {
        new NetWorkTcpCheckUtil(this).telnet(false, host, port, new NetWorkTcpCheckUtil.TelNetCallback() {
            @Override
            public void doSuccess() {
                EventBus.getDefault().post(new PingMessageEvent(host,true));
            }

            @Override
            public void doFail(int errorCode, String error) {
                EventBus.getDefault().post(new PingMessageEvent("telnet " + host,false));
            }
        });
    }


    /**
     * Decides the band from the connection's frequency in MHz, counting anything strictly between
     * 4900 and 5900 as 5G: 5180 returns true and 2437 returns false. When no frequency is found it
     * stays 0, the result is false, and the receiver shows "2.4G".
     */
    public static boolean isWifi5G(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = null;
        if (wifiManager != null) {
            wifiinfo = wifiManager.getConnectionInfo();
        }
        if (wifiinfo == null) {
            return false;
        }

        int frequency = 0;

        // Only API levels above LOLLIPOP (22 and up) read the frequency from WifiInfo. Level 21
        // and below take the scan-result path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            frequency = wifiinfo.getFrequency();
        } else {
            // Older APIs: look up the frequency of the connected SSID in the scan results
            String SSID = wifiinfo.getSSID();
            if (SSID != null && SSID.length() > 2) {
                // getSSID returns the name wrapped in double quotes, so the first and last
                // characters are cut; "\"Home\"" becomes Home. The length check needs at least one
                // character between them.
                String ssidTemp = SSID.substring(1, SSID.length() - 1);
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.SSID.equals(ssidTemp)) {
                        frequency = scanResult.frequency;
                        break;
                    }
                }
            }

        }

        return frequency > 4900 && frequency < 5900;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the worker before the receiver and EventBus are released. Queued pings are
        // dropped, and a ping blocked in waitFor is interrupted.
        singleThreadExecutor.shutdownNow();

        if(connectionReceiver !=null){
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
