package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloud.Cloud;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;

import static org.junit.Assert.assertTrue;

/**
 * Sharing a device: its owner shows a QR code, another user takes the share with it, and the owner
 * sees whom the device is shared with and stops sharing with one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void theGranteeOfAScannedCodeSeesTheDeviceAndTheOwnerRevokesIt() throws Exception {
        Cloud cloud = AppDriver.cloud();
        String owner = "share-owner@example.com";
        String grantee = "share-grantee@example.com";
        cloud.createAccount(grantee, "abc123");
        DeviceDetailActivityTest.own(owner, "ESP_2M_5CCF7F0A0001", "SH_POOL");

        AppDriver.tap(DeviceDetailActivityTest.listAndDetail("Pool pump")[1], "Share by QR code");
        Activity share = AppDriver.next(1000);
        ImageView image = share.findViewById(R.id.qr_code_img);
        assertTrue(AppDriver.waitFor(() -> image.getDrawable() instanceof BitmapDrawable, 30000));
        String code = DeviceDetailActivityTest.qrCode(share);
        assertTrue(code, code.startsWith("http://www.vendor.example?action=rauth&token="));
        assertTrue(AppDriver.texts(share).stream().anyMatch(text -> text.startsWith("Valid until ")));

        // The grantee scans the code from the home screen's add entry; the home then shows the device.
        AppDriver.tap(HomeTest.home(grantee), "Add a device");
        Activity home = ScanAddDeviceTest.scan(AppDriver.next(1000), code);
        assertTrue(AppDriver.describe(home), home instanceof ScrollingActivity);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(home).contains("Pool pump"), 30000));

        AppDriver.login(owner);
        AppDriver.tap(DeviceDetailActivityTest.listAndDetail("Pool pump")[1], "Shared with");
        Activity shared = AppDriver.next(1000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(shared).contains(grantee), 30000));
        // Swipes the grantee's row to the left and taps its delete button, then confirms.
        ListView rows = shared.findViewById(R.id.swipeMenuListView);
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        rows.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        rows.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 40, 10, 0));
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        AppDriver.tap(shared, "OK");
        assertTrue(AppDriver.waitFor(() -> "The device is no longer shared with that user".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(shared).contains(grantee), 30000));
        assertTrue(cloud.devices.shares.stream().noneMatch(s -> s.str("devTid").equals("SH_POOL")));
    }
}
