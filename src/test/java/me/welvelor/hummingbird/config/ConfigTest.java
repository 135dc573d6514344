/*
 * Runs Wi-Fi provisioning end to end from AddDeviceActivity. Each test logs in, picks a way to
 * add, lets the phone join a named Wi-Fi, and then waits on screen texts and on the cloud's device
 * records. The cloud object puts devices into configuration mode, copies them and sets them
 * online. The system property hekr.config.smartHost moves smart-config packets elsewhere, and each
 * test that changes it restores it in a finally block. Long waits cover the search timeouts before
 * a "No device was found" result.
 */
package me.welvelor.hummingbird.config;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cloud.Cloud;
import cloud.Json;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.AddDeviceActivity;
import me.welvelor.hummingbird.activity.QuestionsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Adding devices over Wi-Fi from the add-device screen, against the stand-in device that waits in
 * configuration mode and the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ConfigTest {

    /**
     * Device ids the cloud knows: SPA is put into configuration mode, GARDEN is copied for quick
     * bind.
     */
    private static final String SPA = "ESP_2M_5CCF7F0A0003";
    private static final String GARDEN = "ESP_2M_5CCF7F0A0002";

    private Cloud cloud;

    @Before
    public void setUp() {
        cloud = AppDriver.cloud();
    }

    /** From the add-device screen, the way to add; the Wi-Fi page it opens, the phone joining the Wi-Fi then. */
    private static Activity wifiPage(String way, String ssid) {
        AppDriver.network(-1);
        Activity add = AppDriver.open(new Intent(AppDriver.app(), AddDeviceActivity.class));
        AppDriver.tap(add, way);
        Activity wifi = AppDriver.next(1000);
        // The phone joins the Wi-Fi only after the page is open, and the wait below returns the
        // page once that name appears on it.
        AppDriver.wifi(ssid);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(wifi).contains(ssid), 30000));
        return wifi;
    }

    @Test
    public void smartConfigFindsAndBindsTheDevice() {
        String uid = AppDriver.login("config@example.com");
        // The device must be in configuration mode before Next is tapped, or the search finds
        // nothing, as the AP test's first try shows.
        cloud.configMode(SPA);
        Activity wifi = wifiPage("Smart config", "home-wifi");
        AppDriver.type(wifi, R.id.pwd_input, "home-password");
        AppDriver.tap(wifi, "Next");
        Activity config = AppDriver.next(1000);
        assertTrue(AppDriver.describe(config), AppDriver.waitFor(() -> AppDriver.texts(config).contains("Devices added"), 90000));
        assertTrue(AppDriver.texts(config).containsAll(List.of("Spa pump", "Bound")));
        // Binding is checked in the cloud too: the device's ownerUid is now the logged-in user's
        // id.
        assertEquals(uid, cloud.devices.device(SPA).str("ownerUid"));
        AppDriver.tap(config, "Complete");
        assertTrue(config.isFinishing());
    }

    /** The device is not yet in configuration mode at the first try; the retry is AP config again. */
    @Test
    public void apConfigReachesTheDeviceThroughItsOwnWifi() {
        String uid = AppDriver.login("config@example.com");
        Activity wifi = wifiPage("AP config", "home-wifi");
        AppDriver.type(wifi, R.id.pwd_input, "home-password");
        AppDriver.tap(wifi, "Next");
        // Waits up to 30 seconds for the AP step's screen, where Next goes on to the search.
        Activity soft = AppDriver.next(30000);
        AppDriver.tap(soft, "Next");
        Activity config = AppDriver.next(1000);
        // SPA is not in configuration mode yet, so this first search ends with no device.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(config).contains("No device was found"), 120000));

        cloud.configMode(SPA);
        // Smart config wouldn't reach the device.
        String smartHost = System.getProperty("hekr.config.smartHost");
        System.setProperty("hekr.config.smartHost", "127.0.0.2");
        try {
            AppDriver.tap(config, "Try again");
            assertTrue(AppDriver.describe(config), AppDriver.waitFor(() -> AppDriver.texts(config).contains("Devices added"), 90000));
        } finally {
            System.setProperty("hekr.config.smartHost", smartHost);
        }
        assertEquals(uid, cloud.devices.device(SPA).str("ownerUid"));
    }

    @Test
    public void quickBindListsAndBindsTheDevicesTheCloudKnowsOnThePhonesWifi() {
        String uid = AppDriver.login("quick@example.com");
        // A device of this test's own, alone on a Wi-Fi of its own.
        cloud.copyDevice(GARDEN, "CF_QUICK");
        cloud.devices.device("CF_QUICK").put("ssid", "quick-wifi");
        cloud.setOnline("CF_QUICK", true);
        Activity wifi = wifiPage("Smart config", "quick-wifi");
        // The Wi-Fi page asks the cloud about devices on the joined Wi-Fi and offers quick bind
        // once one is found.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(wifi).contains("Devices on this Wi-Fi can be bound at once"), 30000));

        Activity add = AppDriver.open(new Intent(AppDriver.app(), AddDeviceActivity.class));
        AppDriver.tap(add, "Quick bind");
        Activity list = AppDriver.next(1000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).containsAll(List.of("Garden pump", "CF_QUICK")), 30000));

        AppDriver.tap(wifi, "Quick bind");
        AppDriver.tap(wifi, "Garden pump");
        // Tapping the device's name binds it, and the cloud record's ownerUid turns to this user's
        // id.
        assertTrue(AppDriver.waitFor(() -> uid.equals(cloud.devices.device("CF_QUICK").str("ownerUid")), 30000));
        AppDriver.tap(wifi, "Bound");
    }

    @Test
    public void anEmptyWifiNameOrNoDeviceToQuickBindShowsItsMessage() {
        AppDriver.login("empty@example.com");
        // No device is ever on this Wi-Fi: the list is empty before the cloud's answer and after it.
        Activity wifi = wifiPage("Smart config", "empty-wifi");
        // With nothing found, Quick bind only shows a toast instead of opening a list.
        AppDriver.tap(wifi, "Quick bind");
        assertEquals("No device on this Wi-Fi can be bound at once", ShadowToast.getTextOfLatestToast());

        // An emptied Wi-Fi name makes Next show a toast, even with a password typed.
        AppDriver.type(wifi, R.id.ssid, "");
        AppDriver.type(wifi, R.id.pwd_input, "empty-password");
        AppDriver.tap(wifi, "Next");
        assertEquals("Please enter the Wi-Fi name", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's Wi-Fi doesn't reach the device (its packets go to another address). */
    @Test
    public void aConfigThatFindsNothingShowsWhyAndChecksTheNetworkAndSendsItsReport() {
        AppDriver.login("nothing@example.com");
        String smartHost = System.getProperty("hekr.config.smartHost");
        // Every smart-config packet misses the device here, so the search ends with nothing found.
        System.setProperty("hekr.config.smartHost", "127.0.0.2");
        Activity config;
        try {
            Activity wifi = wifiPage("Smart config", "home-wifi");
            AppDriver.type(wifi, R.id.pwd_input, "home-password");
            AppDriver.tap(wifi, "Next");
            config = AppDriver.next(1000);
            assertTrue(AppDriver.waitFor(() -> AppDriver.texts(config).contains("No device was found"), 120000));
        } finally {
            System.setProperty("hekr.config.smartHost", smartHost);
        }
        // The channel checks and the cloud services' pings answer each on their own.
        assertTrue(AppDriver.describe(config), AppDriver.waitFor(() -> AppDriver.texts(config).containsAll(List.of(
                "Device channel: unreachable (hub.hekr.me, hub.hekrus.me, hub.hekreu.me)",
                "Network: Connected to a Wi-Fi", "Data center: Asia Pacific",
                "Cloud services: unreachable (uaa-openapi.welvelor.me, user-openapi.welvelor.me, console-openapi.welvelor.me)")), 30000));

        AppDriver.tap(config, "Why is no device found?");
        // The why link starts a screen whose int extra number is 3; the default -1 would mean the
        // extra is missing.
        assertEquals(3, AppDriver.next(1000).getIntent().getIntExtra("number", -1));
        AppDriver.tap(config, "More help: click here");
        assertTrue(AppDriver.next(1000) instanceof QuestionsActivity);

        // The report count is read before the services run, so the new report is found by index
        // whatever earlier tests sent.
        int reports = cloud.feedback().size();
        AppDriver.runServices();
        assertTrue(AppDriver.waitFor(() -> cloud.feedback().size() > reports, 30000));
        Json report = cloud.feedback().get(reports);
        assertEquals("Android Config Feedback", report.str("title"));
        // The content field holds JSON text of its own, so it is parsed again to read the stop
        // type, configuration type and Wi-Fi name.
        Json content = Json.parse(report.str("content"));
        assertEquals("fail", content.str("stopType"));
        assertEquals("SMART_CONFIG", content.str("configType"));
        assertEquals("home-wifi", content.str("ssid"));
        assertTrue(report.str("images").startsWith("http"));
    }
}
