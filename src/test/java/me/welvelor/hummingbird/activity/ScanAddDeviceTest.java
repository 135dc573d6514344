/*
 * Checks adding a device by scanning its code: once for a free device, which becomes bound to the
 * user, and once for a device bound to another account, whose failure page names that owner. The
 * scan helper grants the camera, opens the capture screen and feeds its camera two preview frames,
 * a blank one and then one drawing the code as a QR image, before handing the capture result back
 * to the add screen.
 */
package me.welvelor.hummingbird.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import cloud.Cloud;
import me.welvelor.hummingbird.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ScanAddDeviceTest {

    private static final String GARDEN = "ESP_2M_5CCF7F0A0002";
    private static final String POOL = "ESP_2M_5CCF7F0A0001";

    /** From the add-device screen: scan the device's code, as the camera shows it, then bind. */
    private static Activity scan(String devTid) throws Exception {
        // The bind key comes from the ID after its first seven characters, lower-cased:
        // "ESP_2M_5CCF7F0A0002" gives "bind-5ccf7f0a0002".
        return scan(AppDriver.open(new Intent(AppDriver.app(), AddDeviceActivity.class)),
                "https://app.vendor.example/bind?devTid=" + devTid + "&bindKey=bind-" + devTid.substring(7).toLowerCase());
    }

    /** Scans the code on the add-device screen, as the camera shows it; returns the screen that opens then. */
    static Activity scan(Activity add, String code) throws Exception {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        AppDriver.tap(add, "Scan the device's code");
        Activity capture = AppDriver.next(1000);
        // Reads the capture screen's private camera, so the shadow can push frames of its preview
        // size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An empty NV21 frame with no code in it comes first, so the code is only found in a later
        // frame.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(camera).invokePreviewCallback(frame(size, code));
        AppDriver.result(add, capture);
        return AppDriver.next(30000);
    }

    /** A camera frame (NV21) that shows the code in black on white. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 holds w*h luma bytes followed by w*h/2 chroma bytes, so 640x480 needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0x80 leaves the chroma neutral; the loop below overwrites only the luma plane.
        java.util.Arrays.fill(frame, (byte) 0x80);
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Draws the QR code in the top-left square of side min(width, height): black (0)
                // for set modules, white (0xFF) everywhere else, including outside the square.
                frame[y * size.width + x] = (byte) (x < side && y < side && code.get(x, y) ? 0 : 0xFF);
            }
        }
        return frame;
    }

    @Test
    public void scannedDeviceIsBoundAndOneBoundToAnotherUserShowsItsOwner() throws Exception {
        Cloud cloud = AppDriver.cloud();
        String uid = AppDriver.login("scan@example.com");
        Activity added = scan(GARDEN);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(added).contains("Complete"), 30000));
        assertTrue(AppDriver.texts(added).containsAll(java.util.List.of("The device was added", "Added")));
        // The cloud must record the logged-in user as the device's owner.
        assertEquals(uid, cloud.devices.device(GARDEN).str("ownerUid"));

        cloud.createAccount("scan-owner@example.com", "secret12");
        // POOL is bound to a second account first, so scanning it must be refused.
        cloud.bindDevice("scan-owner@example.com", POOL);
        Activity refused = scan(POOL);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(refused).contains("Why adding failed"), 30000));
        assertTrue(AppDriver.texts(refused).contains("Not added"));
        AppDriver.tap(refused, "Why adding failed");
        Activity why = AppDriver.next(1000);
        assertTrue(AppDriver.describe(why), AppDriver.texts(why).contains(
                "This device is already bound by the account scan-owner@example.com. Ask its owner to unbind it or to share it with you."));
    }
}
