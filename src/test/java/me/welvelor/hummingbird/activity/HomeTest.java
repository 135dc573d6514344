/*
 * Robolectric tests of the home screen: the user's device list loaded from the fake cloud, taps
 * that open a device page or the add screen, a reload on RefreshEvent, and every side-menu entry
 * under each combination of two manifest settings. The package-visible static helpers home,
 * personalCenter and logOut log in and reach the home screen, open the personal center, and log
 * out, so other tests in this package can reuse them. The private started and after helpers read
 * the next started intent and the text that follows a label.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cloud.Cloud;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Starts the app with the account (password abc123) logged in; returns the home screen. */
    static Activity home(String account) {
        // Logging in before launch makes the launch land on ScrollingActivity instead of the
        // landing, and the instanceof check enforces this.
        AppDriver.login(account, "abc123");
        AppDriver.launch();
        Activity home = AppDriver.next(30000);
        assertTrue(home instanceof ScrollingActivity);
        return home;
    }

    /** Opens the personal center from the home screen: the side menu's header. */
    static Activity personalCenter(Activity home) {
        AppDriver.tap(home, "Menu");
        home.findViewById(R.id.header).performClick();
        Activity center = AppDriver.next(1000);
        assertTrue(center instanceof PersonalCenterActivity);
        return center;
    }

    /** What the started screen is: its class, and the page that a web screen shows. */
    private static String started() {
        Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
        String url = intent.getStringExtra("EXTRA_WEB_URL");
        // Only the query is dropped, from '?' up to a '#' if one follows. For example, url
        // page.html?lang=en#top yields ".activity.CustomWebActivity page.html#top". The short
        // class name is relative to the package, hence the leading dot.
        return intent.getComponent().getShortClassName() + (url == null ? "" : " " + url.replaceAll("\\?[^#]*", ""));
    }

    /** The text shown after the given one. */
    private static String after(Activity activity, String text) {
        List<String> texts = AppDriver.texts(activity);
        // indexOf gives -1 for a missing label, and -1 + 1 = 0 returns the first text, so callers
        // wait for the label before asking.
        return texts.get(texts.indexOf(text) + 1);
    }

    /** Logs out through the screen's "Log out": the home closes and the landing opens. */
    static void logOut(Activity home, Activity screen) {
        AppDriver.tap(screen, "Log out");
        // OK confirms the log-out dialog. Afterwards both screens must finish, the landing must
        // start, the token must be empty, and a fresh start must land on login again.
        AppDriver.tap(screen, "OK");
        assertTrue(screen.isFinishing());
        assertTrue(home.isFinishing());
        Intent landing = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(RegisterLoginActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("", Hekr.getHekrUser().getToken());
        assertTrue(AppDriver.startLoggedOut() instanceof RegisterLoginActivity);
    }

    @Test
    public void homeListsTheUsersDevicesOpensThemAndReloadsThemWhenTheyChange() {
        Cloud cloud = AppDriver.cloud();
        cloud.createAccount("13910000601", "abc123");
        // Two devices are copied, but only one is bound now. The second is bound later so that the
        // reload can be seen.
        cloud.copyDevice("ESP_2M_5CCF7F0A0001", "HM_POOL");
        cloud.copyDevice("ESP_2M_5CCF7F0A0002", "HM_GARDEN");
        cloud.bindDevice("13910000601", "HM_POOL");
        Activity home = home("13910000601");
        // Device names arrive from the cloud after the screen opens, so the test polls for them
        // first.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(home).contains("Pool pump"), 30000));
        assertEquals("Online", after(home, "Pool pump"));
        AppDriver.tap(home, "Pool pump");
        Intent page = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(CrossWalkViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("HM_POOL", ((DeviceBean) page.getSerializableExtra("EXTRA_DEVICE")).getDevTid());
        AppDriver.tap(home, "Add a device");
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());

        cloud.bindDevice("13910000601", "HM_GARDEN");
        // Nothing on screen changes the list, so posting RefreshEvent(1) is what makes the home
        // screen fetch again. The newly bound device must then appear with its Offline status.
        EventBus.getDefault().post(new RefreshEvent(1));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(home).contains("Garden pump"), 30000));
        assertEquals("Offline", after(home, "Garden pump"));
    }

    @Test
    public void eachSideMenuEntryOpensItsOwnScreenUnderEachManifestSetting() throws Exception {
        AppDriver.cloud().createAccount("13910000602", "abc123");
        AppDriver.login("13910000602", "abc123");
        Bundle manifest = AppDriver.app().getPackageManager().getApplicationInfo(
                AppDriver.app().getPackageName(), PackageManager.GET_META_DATA).metaData;
        // The meta-data Bundle is edited in place before each home screen opens. This covers theme
        // 0 and 1, each with interactive off and on: four runs in all.
        for (int theme = 0; theme < 2; theme++) {
            for (boolean interactive : new boolean[]{false, true}) {
                manifest.putInt("theme", theme);
                manifest.putBoolean("use_interactive", interactive);
                Activity home = AppDriver.open(new Intent(AppDriver.app(), ScrollingActivity.class));
                AppDriver.tap(home, "Menu");
                AppDriver.tap(home, "Selection guide");
                assertEquals(".activity.CustomWebActivity " + ConstantsUtil.UrlUtil.APP_EXPLAIN, started());
                AppDriver.tap(home, "Chemical compatibility");
                assertEquals(".activity.CustomWebActivity " + ConstantsUtil.UrlUtil.APP_CHEMISTRY, started());
                AppDriver.tap(home, "Devices");
                assertEquals(".activity.DevicesManageActivity", started());
                // Skins is expected only under theme 0, and voice assistants only when
                // use_interactive is true.
                if (theme == 0) {
                    AppDriver.tap(home, "Skins");
                    assertEquals(".activity.SkinActivity", started());
                }
                if (interactive) {
                    AppDriver.tap(home, "Voice assistants");
                    assertEquals(".activity.WebActivity https://interactive.vendor.example/portal/index.html", started());
                }
                AppDriver.tap(home, "Settings");
                assertEquals(".activity.SettingActivity", started());
                AppDriver.tap(home, "Company information");
                assertEquals(".activity.OfficialActivity", started());
                AppDriver.tap(home, "Home");
                // Tapping Home closes the menu, so its entries, Home among them, leave the shown
                // texts.
                assertFalse(AppDriver.texts(home).contains("Home"));
            }
        }
    }
}
