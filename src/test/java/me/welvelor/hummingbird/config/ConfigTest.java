package me.welvelor.hummingbird.config;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.Cloud;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.AddDeviceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Adding devices over Wi-Fi from the add-device screen, against the stand-in device that waits in
 * configuration mode and the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ConfigTest {

    private static final String SPA = "ESP_2M_5CCF7F0A0003";

    private Cloud cloud;

    @Before
    public void setUp() {
        cloud = AppDriver.cloud();
    }

    /** From the add-device screen, the way to add; the Wi-Fi page it opens, the phone joining the Wi-Fi. */
    private static Activity wifiPage(String way, String ssid) {
        Activity add = AppDriver.open(new Intent(AppDriver.app(), AddDeviceActivity.class));
        AppDriver.tap(add, way);
        Activity wifi = AppDriver.next(1000);
        AppDriver.wifi(ssid);
        AppDriver.waitFor(() -> AppDriver.texts(wifi).contains(ssid), 1000);
        return wifi;
    }

    @Test
    public void smartConfigFindsAndBindsTheDevice() {
        String uid = AppDriver.login("smart@example.com");
        cloud.configMode(SPA);
        Activity wifi = wifiPage("Smart config", "home-wifi");
        AppDriver.type(wifi, R.id.pwd_input, "home-password");
        AppDriver.tap(wifi, "Next");
        Activity config = AppDriver.next(1000);
        assertTrue(AppDriver.describe(config), AppDriver.waitFor(() -> AppDriver.texts(config).contains("Devices added"), 30000));
        assertTrue(AppDriver.texts(config).containsAll(java.util.List.of("Spa pump", "Bound")));
        assertEquals(uid, cloud.devices.device(SPA).str("ownerUid"));
        AppDriver.tap(config, "Complete");
        assertTrue(config.isFinishing());
    }
}
