/*
 * Checks the three ways a password changes: a phone reset with a code, an email reset finished
 * through the mail, and a change from the security menu. Each test creates its account in the
 * cloud that AppDriver provides, walks the screens by tapping labels and typing into fields, and
 * ends by logging in with the new password. In the reset tests, the login screen stays open under
 * the forgot-password screen and is used again once that screen finishes.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloud.Cloud;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** From the start to the login screen, and from there to the forgotten password. */
    private static Activity[] loginAndForgot() {
        // The login screen is returned first because the reset tests log in on it after the forgot
        // screen closes.
        Activity landing = AppDriver.startLoggedOut();
        AppDriver.tap(landing, "Log in");
        Activity login = AppDriver.next(1000);
        AppDriver.tap(login, "Forgot password?");
        return new Activity[]{login, AppDriver.next(1000)};
    }

    /**
     * Checks that the name field already holds the account instead of typing it, so a caller whose
     * flow leaves the field empty must type the account first.
     */
    private static void logsIn(Activity login, String account, String password) {
        assertEquals(account, ((TextView) login.findViewById(R.id.et_user_name)).getText().toString());
        AppDriver.type(login, R.id.et_pwd, password);
        AppDriver.tap(login, "Log in");
        assertTrue(AppDriver.next(30000) instanceof ScrollingActivity);
    }

    @Test
    public void aForgottenPasswordIsResetByPhoneWithItsCode() {
        Cloud cloud = AppDriver.cloud();
        cloud.createAccount("13910000301", "abc123");
        Activity[] screens = loginAndForgot();
        Activity forgot = screens[1];
        AppDriver.type(forgot, R.id.et_user_name, "13910000301");
        AppDriver.tap(forgot, "Get code");
        AppDriver.tap(forgot, "Send");
        // The code can only be read once the cloud has recorded it, so this wait comes before any
        // read.
        assertTrue(AppDriver.waitFor(() -> cloud.lastCode("13910000301") != null, 30000));
        // Types a code sure to differ from the real one, so the next tap must be refused: 999999
        // if the real code is 000000, and 000000 otherwise.
        AppDriver.type(forgot, R.id.et_code, "000000".equals(cloud.lastCode("13910000301")) ? "999999" : "000000");
        AppDriver.tap(forgot, "Next");
        // The expected toast comes from the app's own mapping of this error code, not from fixed
        // text.
        String wrong = HekrCommandUtil.errorCode2Msg(3400002);
        assertTrue(AppDriver.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), 30000));
        AppDriver.type(forgot, R.id.et_code, cloud.lastCode("13910000301"));
        AppDriver.tap(forgot, "Next");
        // The new-password fields appear only after the right code is accepted, so their presence
        // marks that step.
        assertTrue(AppDriver.waitFor(() -> forgot.findViewById(R.id.et_pwd_1) != null, 30000));
        AppDriver.type(forgot, R.id.et_pwd_1, "new456");
        AppDriver.type(forgot, R.id.et_pwd_2, "new456");
        AppDriver.tap(forgot, "Confirm");

        // Nothing types the account on the login screen after this reset, so the flow itself must
        // leave it in the name field for logsIn to pass.
        assertTrue(AppDriver.waitFor(forgot::isFinishing, 30000));
        logsIn(screens[0], "13910000301", "new456");
    }

    @Test
    public void aForgottenPasswordIsResetByEmailThroughTheMail() {
        Cloud cloud = AppDriver.cloud();
        cloud.createAccount("reset.mail@mail.example", "abc123");
        Activity[] screens = loginAndForgot();
        Activity forgot = screens[1];
        AppDriver.type(forgot, R.id.et_user_name, "reset.mail@mail.example");
        AppDriver.tap(forgot, "Next");
        AppDriver.tap(forgot, "Send");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(forgot).contains("reset.mail@mail.example")
                && forgot.findViewById(R.id.btn_reload) != null, 30000));
        // The cloud acts for the user in the mail and sets the new password itself.
        cloud.followResetMail("reset.mail@mail.example", "new456");
        AppDriver.tap(forgot, "Back to login");

        assertTrue(forgot.isFinishing());
        AppDriver.type(screens[0], R.id.et_user_name, "reset.mail@mail.example");
        logsIn(screens[0], "reset.mail@mail.example", "new456");
    }

    @Test
    public void theSecurityMenuChangesThePasswordThenItLogsIn() {
        AppDriver.cloud().createAccount("13910000303", "abc123");
        AppDriver.login("13910000303", "abc123");
        Activity security = AppDriver.open(new Intent(AppDriver.app(), UserSecurityActivity.class));
        AppDriver.tap(security, "Change password");
        Activity change = AppDriver.next(1000);
        AppDriver.type(change, R.id.et_old_name, "abc123");
        AppDriver.type(change, R.id.et_new_name, "new789");
        AppDriver.type(change, R.id.et_new_name_2, "new789");
        AppDriver.tap(change, "Confirm");
        AppDriver.tap(change, "OK");

        assertTrue(change.isFinishing());
        // An empty token shows that the change ended the session, so a fresh landing screen is
        // started to log in again.
        assertEquals("", Hekr.getHekrUser().getToken());
        Activity landing = AppDriver.startLoggedOut();
        AppDriver.tap(landing, "Log in");
        Activity login = AppDriver.next(1000);
        AppDriver.type(login, R.id.et_user_name, "13910000303");
        logsIn(login, "13910000303", "new789");
    }
}
