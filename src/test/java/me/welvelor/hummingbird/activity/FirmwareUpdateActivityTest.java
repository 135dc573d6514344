/*
 * Tests the firmware screen that opens from a device's detail screen; the firmware helper taps
 * Firmware and takes the FirmwareUpdateActivity that opens. In a successful update, the progress
 * circle shows and then "Up to date" with version 1.1.0. The back key returns a result to the
 * detail screen, which then hides its update hint. Cloud.failNextUpgrade makes that device's next
 * upgrade fail, and the screen then shows why, keeps 1.0.0 and offers Update again.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Upgrading a device's firmware from its detail screen, over the device's hub.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {

    private static Activity firmware(Activity detail) {
        AppDriver.tap(detail, "Firmware");
        Activity firmware = AppDriver.next(1000);
        assertTrue(firmware instanceof FirmwareUpdateActivity);
        return firmware;
    }

    @Test
    public void upgradeRunsToSuccessAndBackGivesTheNewVersionToTheDetail() {
        DeviceDetailActivityTest.own("firmware@example.com", "ESP_2M_5CCF7F0A0001", "FW_POOL");
        Activity detail = DeviceDetailActivityTest.listAndDetail("Pool pump")[1];
        // The hint shows because the device's firmware 1.0.0 is older than the product's 1.1.0.
        assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.tv_update).getVisibility() == View.VISIBLE, 30000));
        Activity firmware = firmware(detail);
        assertTrue(AppDriver.texts(firmware).contains("Firmware version: 1.0.0(A)"));
        // Update appears only once the version check has answered.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(firmware).contains("Update"), 30000));
        // The upgrade goes over the hub, so the client must be online before the tap.
        assertTrue(AppDriver.waitFor(() -> Hekr.getHekrClient().isOnline(), 30000));

        AppDriver.tap(firmware, "Update");
        assertEquals(View.VISIBLE, firmware.findViewById(R.id.circle).getVisibility());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(firmware).contains("Up to date"), 30000));
        assertTrue(AppDriver.texts(firmware).contains("Firmware version: 1.1.0(A)"));

        // The back key.
        firmware.onBackPressed();
        // Delivers the firmware screen's result to the detail screen, which then hides the hint.
        AppDriver.result(detail, firmware);
        assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.tv_update).getVisibility() == View.GONE, 30000));
        // A new firmware screen opened from the same detail screen shows the upgraded version.
        assertTrue(AppDriver.texts(firmware(detail)).contains("Firmware version: 1.1.0(A)"));
    }

    @Test
    public void aFailedUpgradeShowsWhyAndOffersItAgain() {
        DeviceDetailActivityTest.own("firmware-fail@example.com", "ESP_2M_5CCF7F0A0001", "FW_FAIL");
        // Set before the screen opens, so that the first upgrade of FW_FAIL fails.
        AppDriver.cloud().failNextUpgrade("FW_FAIL", 4);
        Activity firmware = firmware(DeviceDetailActivityTest.listAndDetail("Pool pump")[1]);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(firmware).contains("Update"), 30000));
        assertTrue(AppDriver.waitFor(() -> Hekr.getHekrClient().isOnline(), 30000));

        AppDriver.tap(firmware, "Update");
        assertTrue(AppDriver.waitFor(() -> "Update failed: the device couldn't download the firmware"
                .equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(AppDriver.texts(firmware).contains("Update"));
        assertTrue(AppDriver.texts(firmware).contains("Firmware version: 1.0.0(A)"));
    }
}
