/*
 * Checks registration from the landing screen with a phone number and with an email address, and
 * the two agreement links. fill does the shared steps: typing the account reveals the code row,
 * the slide is left to finish, the layout order is checked, and the cloud's recorded code is typed
 * with the password before agreeing. A successful registration must open a ScrollingActivity and
 * store the account under "uname".
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cloud.Cloud;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static Activity registration() {
        Activity landing = AppDriver.startLoggedOut();
        AppDriver.tap(landing, "Register");
        return AppDriver.next(1000);
    }

    /** Types the account, has the code sent and types it, with the password, and agrees. */
    private static void fill(Cloud cloud, Activity registration, String account) {
        AppDriver.type(registration, R.id.et_user_name, account);
        // Typing an account must reveal the code row before any code can be requested.
        assertEquals(View.VISIBLE, registration.findViewById(R.id.layout_code).getVisibility());
        // Once slid, the password field shows whole, under the code field and above the agreement,
        // and the Register button shows whole below them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Rect code = new Rect(), pwd = new Rect(), agreement = new Rect(), register = new Rect();
        registration.findViewById(R.id.et_code).getGlobalVisibleRect(code);
        assertTrue(registration.findViewById(R.id.et_pwd).getGlobalVisibleRect(pwd));
        registration.findViewById(R.id.agree).getGlobalVisibleRect(agreement);
        assertTrue(registration.findViewById(R.id.btn_register).getGlobalVisibleRect(register));
        // A visible height equal to the view's full height means the view is not clipped, not
        // merely partly on screen.
        assertEquals(registration.findViewById(R.id.et_pwd).getHeight(), pwd.height());
        assertEquals(registration.findViewById(R.id.btn_register).getHeight(), register.height());
        // Checks top-to-bottom order: code, password, agreement, then the Register button, each
        // ending at or above where the next starts.
        assertTrue(code.bottom <= pwd.top && pwd.bottom <= agreement.top && agreement.bottom <= register.top);
        AppDriver.tap(registration, "Get code");
        AppDriver.tap(registration, "Send");
        assertTrue(AppDriver.waitFor(() -> cloud.lastCode(account) != null, 30000));
        AppDriver.type(registration, R.id.et_code, cloud.lastCode(account));
        AppDriver.type(registration, R.id.et_pwd, "abc123");
        // Ticks the agreement; Register is tapped by each test after fill returns.
        AppDriver.tap(registration, "I have read and agree to the");
    }

    private static String page(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void registerWithAMobileNumberLogsIn() {
        Cloud cloud = AppDriver.cloud();
        Activity registration = registration();
        fill(cloud, registration, "13910000201");
        AppDriver.tap(registration, "Register");

        assertTrue(AppDriver.next(30000) instanceof ScrollingActivity);
        assertEquals("13910000201", SpCache.getString("uname", null));
        // Logging in again with the account and password proves the registration kept both.
        AppDriver.login("13910000201", "abc123");
    }

    @Test
    public void registerWithAnEmailTellsWhereTheCodeWent() {
        Cloud cloud = AppDriver.cloud();
        Activity registration = registration();
        fill(cloud, registration, "reg.mail@mail.example");
        // The tip about the mailed code
        AppDriver.tap(registration, "Got it");
        AppDriver.tap(registration, "Register");

        assertTrue(AppDriver.next(30000) instanceof ScrollingActivity);
        assertEquals("reg.mail@mail.example", SpCache.getString("uname", null));
    }

    @Test
    public void termsOpenTheirPages() {
        Activity registration = registration();
        AppDriver.tap(registration, "User agreement");
        // Each agreement opens a web screen whose last loaded URL carries the en-US language.
        assertEquals("http://app.vendor.example/FAQ/user_protocol.html?lang=en-US", page(AppDriver.next(1000)));
        AppDriver.tap(registration, "Partner agreement");
        assertEquals("http://app.vendor.example/FAQ/partner-protocol.html?lang=en-US", page(AppDriver.next(1000)));
    }
}
