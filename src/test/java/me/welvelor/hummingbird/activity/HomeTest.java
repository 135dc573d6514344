package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cloud.Cloud;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.event.DeviceAlertEvent;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Starts the app with the account (password abc123) logged in; returns the home screen. */
    static Activity home(String account) {
        AppDriver.login(account, "abc123");
        AppDriver.launch();
        Activity home = AppDriver.next(8000);
        assertTrue(home instanceof ScrollingActivity);
        return home;
    }

    /** The text shown after the given one. */
    private static String after(Activity activity, String text) {
        List<String> texts = AppDriver.texts(activity);
        return texts.get(texts.indexOf(text) + 1);
    }

    /** Logs out through the screen's "Log out": the home closes and the landing opens. */
    static void logOut(Activity home, Activity screen) {
        AppDriver.tap(screen, "Log out");
        AppDriver.tap(screen, "OK");
        assertTrue(screen.isFinishing());
        assertTrue(home.isFinishing());
        Intent landing = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(RegisterLoginActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("", Hekr.getHekrUser().getToken());
        assertTrue(AppDriver.startLoggedOut() instanceof RegisterLoginActivity);
    }

    @Test
    public void homeShowsTheUsersDevicesAndReloadsThemWhenTheyChange() {
        Cloud cloud = AppDriver.cloud();
        cloud.createAccount("13910000601", "abc123");
        cloud.bindDevice("13910000601", "ESP_2M_5CCF7F0A0001");
        Activity home = home("13910000601");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(home).contains("Pool pump"), 5000));
        assertEquals("Online", after(home, "Pool pump"));
        AppDriver.tap(home, "Pool pump");
        Intent page = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(CrossWalkViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("ESP_2M_5CCF7F0A0001", ((DeviceBean) page.getSerializableExtra("EXTRA_DEVICE")).getDevTid());
        AppDriver.tap(home, "Add device");
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());

        cloud.bindDevice("13910000601", "ESP_2M_5CCF7F0A0002");
        EventBus.getDefault().post(new RefreshEvent(1));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(home).contains("Garden pump"), 5000));
        assertEquals("Offline", after(home, "Garden pump"));
    }

    @Test
    public void aDeviceAlarmOnTheHomeScreenShowsAndOpensTheDevicesPage() {
        Cloud cloud = AppDriver.cloud();
        cloud.createAccount("13910000603", "abc123");
        cloud.bindDevice("13910000603", "ESP_2M_5CCF7F0A0002");
        Activity home = home("13910000603");
        DeviceBean pushed = new DeviceBean();
        pushed.setDevTid("ESP_2M_5CCF7F0A0002");
        EventBus.getDefault().post(new DeviceAlertEvent("Low water", "The pump runs dry", pushed, "{\"devTid\":\"x\"}", true));

        AppDriver.tap(home, "View");
        Intent page = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(CrossWalkViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Garden pump", ((DeviceBean) page.getSerializableExtra("EXTRA_DEVICE")).getName());
        assertEquals("{\"devTid\":\"x\"}", page.getStringExtra("pushJsonMessage"));
    }
}
