/*
 * Robolectric tests of the logged-out start and of password login. They cover the landing's two
 * choices, the field checks, a wrong password, a successful login that closes both login and
 * landing, and an unverified mail account whose verification mail is sent again. Accounts are
 * created in the fake cloud first, and outcomes are read from toasts, the stored token and the
 * saved user name.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloud.Cloud;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static String string(int id) {
        // Expected messages are resolved from the app's own resources, so they follow its current
        // wording.
        return AppDriver.app().getString(id);
    }

    @Test
    public void aLoggedOutStartLandsOnLoginOrRegister() {
        Activity landing = AppDriver.startLoggedOut();

        assertTrue(landing instanceof RegisterLoginActivity);
        assertTrue(AppDriver.texts(landing).contains("Log in"));
        assertTrue(AppDriver.texts(landing).contains("Register"));
    }

    @Test
    public void loginChecksItsFieldsAndThePasswordThenOpensTheHomeScreen() {
        AppDriver.cloud().createAccount("13910000101", "abc123");
        // The phone turns while the landing shows.
        Activity landing = AppDriver.recreate(AppDriver.startLoggedOut());
        AppDriver.tap(landing, "Log in");
        Activity login = AppDriver.next(1000);

        // The field checks run in order before any request: an empty name gives the name prompt,
        // and a name alone gives the password prompt.
        AppDriver.tap(login, "Log in");
        assertEquals(string(R.string.alert_input_username), ShadowToast.getTextOfLatestToast());
        AppDriver.type(login, R.id.et_user_name, "13910000101");
        AppDriver.tap(login, "Log in");
        assertEquals(string(R.string.alert_input_password), ShadowToast.getTextOfLatestToast());
        AppDriver.type(login, R.id.et_pwd, "abc124");
        AppDriver.tap(login, "Log in");
        // The expected toast is the app's own message for the error code the cloud returns for
        // this wrong password.
        String wrong = HekrCommandUtil.errorCode2Msg(3400007);
        assertTrue(AppDriver.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), 30000));
        // A failed login must leave no token stored.
        assertEquals("", Hekr.getHekrUser().getToken());

        AppDriver.type(login, R.id.et_pwd, "abc123");
        AppDriver.tap(login, "Log in");
        assertTrue(AppDriver.next(30000) instanceof ScrollingActivity);
        // On success the user name is saved under uname, and both the login and landing screens
        // finish.
        assertEquals("13910000101", SpCache.getString("uname", null));
        assertTrue(login.isFinishing());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void anUnverifiedEmailCanHaveItsVerificationMailSentAgain() {
        Cloud cloud = AppDriver.cloud();
        // The false argument creates the account with its mail unverified.
        cloud.createAccount("una.verified@mail.example", "abc123", false);
        Activity landing = AppDriver.startLoggedOut();
        AppDriver.tap(landing, "Log in");
        Activity login = AppDriver.next(1000);
        AppDriver.type(login, R.id.et_user_name, "una.verified@mail.example");
        AppDriver.type(login, R.id.et_pwd, "abc123");
        AppDriver.tap(login, "Log in");

        // OK answers the dialog shown for the unverified account. The cloud must then hold a new
        // code, and the registration-mail title must show.
        AppDriver.tap(login, "OK");
        assertTrue(AppDriver.waitFor(() -> cloud.lastCode("una.verified@mail.example") != null, 30000));
        assertTrue(AppDriver.waitFor(() -> AppDriver.shows(login, string(R.string.email_register_title)), 30000));
        assertEquals("", Hekr.getHekrUser().getToken());
    }
}
