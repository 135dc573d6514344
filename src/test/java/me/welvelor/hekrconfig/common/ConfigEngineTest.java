/*
 * Checks that the device config engines configure the cloud's device in configuration mode over
 * Wi-Fi. Each test logs in, fetches a pin code through HekrUserAction, and builds the ssid,
 * password and pinCode parameters. It then starts an engine with a callback that appends every
 * added ConfigDevice to the shared devices list. AppDriver.waitFor polls that list through
 * configured() until the device reports step 3 with bind code 0. The native engine test also shows
 * that a wrong password stops the device at step 1, and that the same engine can then be restarted
 * with the right one.
 */
package me.welvelor.hekrconfig.common;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cloud.Cloud;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.inter.HekrConfigCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The config engines against the stand-in device in configuration mode: the Wi-Fi reaches it
 * (through its access point, or encoded in packet lengths), it joins the cloud under the pin code,
 * and the engine sees its steps on the local network and its bind in the new-device list.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigEngineTest {

    /**
     * The devTid that setUp puts in configuration mode and that configured() looks for in the
     * callback's devices.
     */
    private static final String SPA = "ESP_2M_5CCF7F0A0003";

    private Cloud cloud;
    /**
     * The copy-on-write list lets configured() and devices.toString() iterate while onAdd appends,
     * without a ConcurrentModificationException.
     */
    private final List<ConfigDevice> devices = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        cloud = AppDriver.cloud();
        AppDriver.login("config@example.com");
        // The device must be in configuration mode before any engine starts, or nothing answers
        // the engine.
        cloud.configMode(SPA);
    }

    private Map<String, String> params(String password) {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final reference; only getSuccess fills it.
        final String[] pin = {null};
        HekrUserAction.getInstance(AppDriver.app()).getPinCode(AppDriver.app(), "test", "home-wifi", new HekrUser.GetPinCodeListener() {
            @Override
            public void getSuccess(String pinCode) {
                pin[0] = pinCode;
            }

            @Override
            public void getFailInSuccess() {
            }

            @Override
            public void getFail(int errorCode) {
            }
        });
        // On either failure callback the pin stays null, so the wait runs out after 30 s and the
        // assertion fails.
        assertTrue(AppDriver.waitFor(() -> pin[0] != null, 30000));
        Map<String, String> params = new HashMap<>();
        params.put("ssid", "home-wifi");
        params.put("password", password);
        params.put("pinCode", pin[0]);
        return params;
    }

    private HekrConfigCallback callback() {
        return new HekrConfigCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onAdd(ConfigDevice device) {
                devices.add(device);
            }

            @Override
            public void onUpdate(ConfigDevice device) {
            }

            @Override
            public void onResult(List<ConfigDevice> list) {
            }

            @Override
            public void onStop() {
            }
        };
    }

    /** Whether the device came through every step and the cloud bound it to the user. */
    private boolean configured() {
        for (ConfigDevice device : devices) {
            // An entry counts only for this devTid; a device at step 3 whose bind code isn't 0
            // doesn't count as configured.
            if (SPA.equals(device.getDevTid()) && device.getStep() == 3 && device.getBindResultCode() == 0) {
                return true;
            }
        }
        return false;
    }

    /** Ends the configuration the safe way: the Wi-Fi's multicast lock goes with it. */
    private static void stopSafely(INewConfig engine) {
        engine.stopConfigSafely(0);
        WifiManager wifi = (WifiManager) AppDriver.app().getSystemService(Context.WIFI_SERVICE);
        // This polls the shadow WifiManager's active lock count instead of checking once, so a
        // release that comes after stopConfigSafely returns still passes.
        assertTrue(AppDriver.waitFor(() -> shadowOf(wifi).getActiveLockCount() == 0, 30000));
    }

    @Test
    public void softApConfigReachesTheDeviceWhichJoinsUnderThePinCode() {
        INewConfig engine = new CommonDeviceConfig();
        engine.startSoftAPConfig(AppDriver.app(), params("home-password"), callback());
        // The list's string is the failure message, so a timeout shows what each added device
        // reported.
        assertTrue(devices.toString(), AppDriver.waitFor(this::configured, 60000));
        stopSafely(engine);
        // The stop came after the bind, so the cloud's record must show the device online and
        // owned by the logged-in account's uid.
        assertEquals(Boolean.TRUE, cloud.devices.device(SPA).get("online"));
        assertEquals(cloud.uid("config@example.com"), cloud.devices.device(SPA).str("ownerUid"));
    }

    @Test
    public void smartConfigCarriesTheWifiInPacketLengths() {
        INewConfig engine = new CommonDeviceConfig();
        engine.startConfig(AppDriver.app(), params("home-password"), callback());
        assertTrue(devices.toString(), AppDriver.waitFor(this::configured, 60000));
        engine.stopConfig();
    }

    @Test
    public void nativeSmartConfigWithAWrongPasswordGetsNoFurtherThanTheFirstStep() {
        INewConfig engine = new NativeDeviceConfig();
        engine.startConfig(AppDriver.app(), params("not-the-password"), callback());
        assertTrue(AppDriver.waitFor(() -> !devices.isEmpty(), 30000));
        // waitFor returning false means the first added device stayed at step 1 or below for the
        // whole 3 s window.
        assertFalse(AppDriver.waitFor(() -> devices.get(0).getStep() > 1, 3000));
        engine.stopConfig();
        assertEquals(1, devices.get(0).getStep());
        // The cloud never bound the device, so its bind code is still BIND_PENDING.
        assertEquals(ConfigDevice.BIND_PENDING, devices.get(0).getBindResultCode());

        // Clearing means configured() judges only the second run's devices; the same engine
        // instance is started again after stopConfig.
        devices.clear();
        engine.startConfig(AppDriver.app(), params("home-password"), callback());
        assertTrue(devices.toString(), AppDriver.waitFor(this::configured, 60000));
        stopSafely(engine);
    }
}
