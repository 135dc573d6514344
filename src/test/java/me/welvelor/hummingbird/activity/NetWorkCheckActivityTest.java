package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import me.welvelor.hekrsdk.event.PingMessageEvent;
import me.welvelor.hummingbird.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class NetWorkCheckActivityTest {

    private static final String[] HOSTS = {"user-openapi.cloud-one.example", "uaa-openapi.cloud-one.example",
            "console-openapi.cloud-one.example", "user-openapi.cloud-two.example", "uaa-openapi.cloud-two.example",
            "console-openapi.cloud-two.example", "user-openapi.cloud-three.example", "uaa-openapi.cloud-three.example",
            "console-openapi.cloud-three.example", "info.cloud-one.example"};

    private static Activity open() {
        return AppDriver.open(new Intent(AppDriver.app(), NetWorkCheckActivity.class));
    }

    /**
     * This machine has no ping and resolves no *.example name for it, so every host times out:
     * each gets its row, and the tip turns to done once all have one.
     */
    @Test
    public void showsTheConnectionTypeAndAPingRowPerHostThenTheDoneTip() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setFrequency(5180);
        shadowOf((WifiManager) AppDriver.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The network comes once the screen shows: Robolectric hands a sticky broadcast to a
        // receiver within registerReceiver, ahead of the screen's bus registration that follows it,
        // where the platform delivers it after onCreate.
        Activity check = open();
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        // The network changes again while the first round runs: that round's results count no more.
        AppDriver.network(ConnectivityManager.TYPE_WIFI);

        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(check).contains("Check finished"), 150000));
        AppDriver.waitFor(() -> false, 2000);
        List<String> texts = AppDriver.texts(check);
        assertTrue(texts.contains("Connected"));
        assertTrue(texts.contains("WiFi-5G"));
        for (String host : HOSTS) {
            assertEquals(1, texts.stream().filter(("PING " + host + " time out")::equals).count());
        }
    }

    /** Without a network nothing is pinged; a ping that answers shows its address and time. */
    @Test
    public void offlineShowsNoRoundAndARepliedPingShowsItsAddressAndTime() {
        AppDriver.network(-1);
        Activity check = open();
        assertTrue(AppDriver.texts(check).containsAll(List.of("Not connected", "Connect to a network to check it.")));

        EventBus.getDefault().post(new PingMessageEvent("PING info.cloud-one.example (127.0.0.1) 56(84) bytes of data."
                + "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms"
                + "--- info.cloud-one.example ping statistics ---1 packets transmitted, 1 received", true));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(check).contains("PING info.cloud-one.example (127.0.0.1) 0.045 ms"), 30000));
    }
}
