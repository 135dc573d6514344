package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloud.Cloud;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device list of the side menu's device management: the user's devices, their online state
 * as the hub reports it, paging, and the cached list when the cloud can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageActivityTest {

    /** The online text of the device's row, or null when no row shows the device. */
    static String onlineText(Activity list, String name) {
        RecyclerView devices = list.findViewById(R.id.lv_devices);
        for (int i = 0; i < devices.getChildCount(); i++) {
            View row = devices.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_dev_name)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_online)).getText().toString();
            }
        }
        return null;
    }

    static Activity openList() {
        return AppDriver.open(new Intent(AppDriver.app(), DevicesManageActivity.class));
    }

    @Test
    public void showsTheDevicesOnlineStateAndRedrawsALiveChange() {
        Cloud cloud = AppDriver.cloud();
        String account = "devices-list@example.com";
        AppDriver.login(account);
        cloud.copyDevice("GW_5CCF7F0B0001", "DL_GATEWAY");
        cloud.copyDevice("ESP_2M_5CCF7F0A0002", "DL_GARDEN");
        cloud.bindDevice(account, "DL_GATEWAY");
        cloud.bindDevice(account, "DL_GARDEN");

        Activity list = openList();
        assertTrue(AppDriver.waitFor(() -> onlineText(list, "Garden pump") != null, 30000));
        assertEquals("Offline", onlineText(list, "Garden pump"));
        assertEquals("Online", onlineText(list, "Gateway"));
        // The gateway's sub-device has a row of its own.
        assertEquals("Online", onlineText(list, "Water sensor"));
        assertTrue(AppDriver.texts(list).contains("Pump"));

        assertTrue(AppDriver.waitFor(() -> Hekr.getHekrClient().isOnline(), 30000));
        cloud.setOnline("DL_GARDEN", true);
        assertTrue(AppDriver.waitFor(() -> "Online".equals(onlineText(list, "Garden pump")), 30000));
        cloud.setOnline("DL_GARDEN", false);
        assertTrue(AppDriver.waitFor(() -> "Offline".equals(onlineText(list, "Garden pump")), 30000));
    }

    @Test
    public void loadsMoreAtTheEndAndShowsTheCachedListWhenTheCloudIsDown() {
        Cloud cloud = AppDriver.cloud();
        String account = "devices-more@example.com";
        AppDriver.login(account);
        for (int i = 0; i < 21; i++) {
            cloud.copyDevice("ESP_2M_5CCF7F0A0001", "DM_POOL_" + i);
            cloud.bindDevice(account, "DM_POOL_" + i);
        }
        Activity list = openList();
        RecyclerView devices = list.findViewById(R.id.lv_devices);
        assertTrue(AppDriver.waitFor(() -> devices.getAdapter().getItemCount() == 20, 30000));

        // The user scrolls to the last row; the next page comes.
        devices.smoothScrollToPosition(19);
        assertTrue(AppDriver.waitFor(() -> devices.getAdapter().getItemCount() == 21, 30000));

        String cloudUrl = ConstantsUtil.UrlUtil.BASE_USER_URL;
        ConstantsUtil.UrlUtil.BASE_USER_URL = "https://user-openapi.down.example/";
        try {
            Activity offline = openList();
            RecyclerView cached = offline.findViewById(R.id.lv_devices);
            assertTrue(AppDriver.waitFor(() -> cached.getAdapter().getItemCount() == 21, 30000));
            assertEquals(View.VISIBLE, offline.findViewById(R.id.sw).getVisibility());

            // Back online, the end of the cached rows loads the first page in their place, then the
            // next page.
            ConstantsUtil.UrlUtil.BASE_USER_URL = cloudUrl;
            cached.smoothScrollToPosition(20);
            assertTrue(AppDriver.waitFor(() -> cached.getAdapter().getItemCount() == 20, 30000));
            cached.smoothScrollToPosition(0);
            AppDriver.waitFor(() -> false, 500);
            cached.smoothScrollToPosition(19);
            assertTrue(AppDriver.waitFor(() -> cached.getAdapter().getItemCount() == 21, 30000));
        } finally {
            ConstantsUtil.UrlUtil.BASE_USER_URL = cloudUrl;
        }
    }
}
