/*
 * Tests a device's detail screen against the Cloud through AppDriver. Each test first calls own,
 * which logs an account in and binds it its own copy of a data.json device. It then calls
 * listAndDetail, which opens the device list, waits for the named row, taps it and takes the
 * detail screen that opens. The tests cover the fields shown and the firmware-update hint,
 * renaming with its empty-name refusal, deleting an owned and a shared device, the Wi-Fi change
 * with its three refusals, and the MAC shown as a QR code that qrCode decodes with ZXing.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloud.Cloud;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.fragment.ChangeDeviceWiFiFragment;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A device's detail screen, opened from the device list: what it shows, and renaming, deleting,
 * moving the device to another Wi-Fi and its MAC as a QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

    /** Opens the device list and taps the device, as the user does; returns the list. */
    static Activity[] listAndDetail(String name) {
        Activity list = DevicesManageActivityTest.openList();
        // The list loads from the Cloud asynchronously, so the row must show before it can be
        // tapped.
        assertTrue(AppDriver.waitFor(() -> DevicesManageActivityTest.onlineText(list, name) != null, 30000));
        AppDriver.tap(list, name);
        Activity detail = AppDriver.next(1000);
        assertTrue(detail instanceof DeviceDetailActivity);
        // Both screens are returned so that callers can check the list after the detail screen
        // changes the device.
        return new Activity[]{list, detail};
    }

    /** The account logs in with its own copy of the data.json device, bound to it. */
    static void own(String account, String devTid, String copy) {
        // Each test passes its own copy's devTid, so no two tests change the same device record.
        AppDriver.login(account);
        AppDriver.cloud().copyDevice(devTid, copy);
        AppDriver.cloud().bindDevice(account, copy);
    }

    /** The text of the QR code that the screen's image shows. */
    static String qrCode(Activity activity) throws Exception {
        // The image must hold a BitmapDrawable; any other drawable would fail the cast.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads every pixel row by row into one ARGB array, with the stride equal to the width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Light modules are transparent over the image's white background.
            pixels[i] = pixels[i] == 0 ? 0xFFFFFFFF : pixels[i];
        }
        // HybridBinarizer turns the luminance into black and white modules for QRCodeReader;
        // decode throws if no QR code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void showsTheDeviceAndChecksItsFirmware() {
        own("detail@example.com", "ESP_2M_5CCF7F0A0001", "DD_POOL");
        Activity detail = listAndDetail("Pool pump")[1];
        // The texts include the name, the product, the SSID and the colon-separated MAC.
        assertTrue(AppDriver.texts(detail).containsAll(java.util.Arrays.asList("Pool pump", "Pump", "home-wifi", "5c:cf:7f:0a:00:01")));
        // Its firmware 1.0.0 is older than the product's 1.1.0.
        assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.tv_update).getVisibility() == View.VISIBLE, 30000));
    }

    @Test
    public void renameRefusesAnEmptyNameAndTheListShowsTheNewName() {
        own("rename@example.com", "ESP_2M_5CCF7F0A0001", "DD_RENAME");
        Activity[] screens = listAndDetail("Pool pump");
        Activity detail = screens[1];

        AppDriver.tap(detail, "Name");
        // A single space is refused as empty, so blank names count as empty.
        AppDriver.type(detail, R.id.et_dialog_input, " ");
        AppDriver.tap(detail, "OK");
        assertEquals("The name can't be empty", ShadowToast.getTextOfLatestToast());

        AppDriver.tap(detail, "Name");
        AppDriver.type(detail, R.id.et_dialog_input, "Deck pump");
        AppDriver.tap(detail, "OK");
        // The Saved toast comes after the Cloud answers; the list row then shows the new name as
        // well.
        assertTrue(AppDriver.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(AppDriver.texts(detail).contains("Deck pump"));
        assertTrue(AppDriver.waitFor(() -> DevicesManageActivityTest.onlineText(screens[0], "Deck pump") != null, 30000));
    }

    @Test
    public void deletesAnOwnDeviceAndLeavesASharedOne() {
        Cloud cloud = AppDriver.cloud();
        cloud.createAccount("delete-owner@example.com", "secret12");
        cloud.copyDevice("ESP_2M_5CCF7F0A0002", "DD_SHARED");
        cloud.bindDevice("delete-owner@example.com", "DD_SHARED");
        own("delete@example.com", "ESP_2M_5CCF7F0A0001", "DD_DELETE");
        // DD_SHARED belongs to another owner and is shared to this account, so the loop below
        // deletes one owned device and one shared device.
        cloud.share("DD_SHARED", "delete@example.com");

        // Pool pump is the owned copy and Garden pump the shared one; both close the detail
        // screen, show the same toast and leave the list.
        for (String name : new String[]{"Pool pump", "Garden pump"}) {
            Activity[] screens = listAndDetail(name);
            AppDriver.tap(screens[1], "Delete device");
            AppDriver.tap(screens[1], "OK");
            assertTrue(AppDriver.waitFor(() -> screens[1].isFinishing(), 30000));
            assertEquals("The device was deleted", ShadowToast.getTextOfLatestToast());
            assertTrue(AppDriver.waitFor(() -> DevicesManageActivityTest.onlineText(screens[0], name) == null, 30000));
        }
        // Deleting the owned device clears its owner in the Cloud, while deleting the shared one
        // only removes the share record.
        assertNull(cloud.devices.device("DD_DELETE").str("ownerUid"));
        assertTrue(cloud.devices.shares.stream().noneMatch(s -> s.str("devTid").equals("DD_SHARED")));
    }

    @Test
    public void movesTheDeviceToAnotherWifiAndRefusesWhereItCant() {
        Cloud cloud = AppDriver.cloud();
        cloud.createAccount("wifi-owner@example.com", "secret12");
        cloud.copyDevice("ESP_2M_5CCF7F0A0001", "DD_WIFI_SHARED");
        cloud.bindDevice("wifi-owner@example.com", "DD_WIFI_SHARED");
        cloud.copyDevice("ESP_2M_5CCF7F0A0002", "DD_WIFI_CANT");
        cloud.copyDevice("ESP_2M_5CCF7F0A0003", "DD_WIFI_OFF");
        own("wifi@example.com", "ESP_2M_5CCF7F0A0001", "DD_WIFI");
        cloud.bindDevice("wifi@example.com", "DD_WIFI_CANT");
        cloud.bindDevice("wifi@example.com", "DD_WIFI_OFF");
        cloud.share("DD_WIFI_SHARED", "wifi@example.com");
        // Renamed so that its row differs from Pool pump, which DD_WIFI also shows.
        cloud.devices.device("DD_WIFI_SHARED").put("name", "Shared pump");
        AppDriver.network(ConnectivityManager.TYPE_MOBILE);

        // Each pair is a row name and the toast expected for it: Garden pump is DD_WIFI_CANT,
        // Shared pump is shared to this account but not owned by it, and Spa pump is DD_WIFI_OFF.
        String[][] refusals = {{"Garden pump", "This device can't change its Wi-Fi"},
                {"Shared pump", "Only the device's owner can change its Wi-Fi"}, {"Spa pump", "The device is offline"}};
        for (String[] refused : refusals) {
            Activity detail = listAndDetail(refused[0])[1];
            AppDriver.tap(detail, "Wi-Fi");
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
            // A refused tap must not add the Wi-Fi fragment.
            assertNull(detail.getFragmentManager().findFragmentByTag(ChangeDeviceWiFiFragment.TAG));
        }

        Activity detail = listAndDetail("Pool pump")[1];
        // Waits for the hub client to be online before asking for the Wi-Fi change.
        assertTrue(AppDriver.waitFor(() -> Hekr.getHekrClient().isOnline(), 30000));
        AppDriver.tap(detail, "Wi-Fi");
        AppDriver.type(detail, R.id.et_ssid, "garage-wifi");
        AppDriver.type(detail, R.id.et_psw, "garage-password");
        AppDriver.tap(detail, "OK");
        assertTrue(AppDriver.waitFor(() -> "The device is on the new Wi-Fi".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).contains("garage-wifi"), 30000));
        // The Cloud's record confirms the new SSID, not just the screen's text.
        assertEquals("garage-wifi", cloud.devices.device("DD_WIFI").str("ssid"));
    }

    @Test
    public void showsTheMacAsAQrCode() throws Exception {
        own("mac@example.com", "ESP_2M_5CCF7F0A0001", "DD_MAC");
        Activity detail = listAndDetail("Pool pump")[1];
        AppDriver.tap(detail, "MAC");
        Activity mac = AppDriver.next(1000);
        assertTrue(mac instanceof MacActivity);
        // The code holds the MAC in lower case without colons: 5c:cf:7f:0a:00:01 becomes
        // 5ccf7f0a0001.
        assertEquals("5ccf7f0a0001", qrCode(mac));
    }
}
