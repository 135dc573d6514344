/*
 * Tests the account-binding screens against the Cloud through AppDriver: binding and unbinding a
 * provider on BindManageActivity, giving a third-party-only user an email and password through
 * OAuthBindActivity, tying a third-party login to an existing account through its password login,
 * and changing the mobile number from UserSecurityActivity. The helpers open a screen by intent,
 * read a provider's state from the screen's texts, and sign a new third-party user in from the
 * landing screen. Each test checks its outcome with a fresh screen, a new login or the Cloud's own
 * records.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cloud.Cloud;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    private static Activity open(Class<? extends Activity> screen) {
        return AppDriver.open(new Intent(AppDriver.app(), screen));
    }

    /** The state that the bindings screen shows beside the provider's name. */
    private static String state(Activity bindings, String provider) {
        List<String> texts = AppDriver.texts(bindings);
        // Takes the text right after the provider's name in AppDriver.texts order; if the name is
        // missing, indexOf gives -1 and this returns the screen's first text.
        return texts.get(texts.indexOf(provider) + 1);
    }

    /** Signs in from the start with a provider's account that no user has: a new user. */
    private static void newThirdPartyUser(String provider, String account) {
        Activity landing = AppDriver.startLoggedOut();
        assertTrue(OAuthLoginTest.signIn(landing, provider, account) instanceof ScrollingActivity);
        AppDriver.profile();
    }

    @Test
    public void bindingsListBindAndUnbindAProvider() {
        AppDriver.cloud().createAccount("13910000401", "abc123");
        AppDriver.login("13910000401", "abc123");
        Activity bindings = open(BindManageActivity.class);
        // The providers load asynchronously, so the row must appear before its state is read.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(bindings).contains("Twitter"), 30000));
        assertEquals("Not bound", state(bindings, "Twitter"));

        AppDriver.tap(bindings, "Twitter");
        // Tapping an unbound provider opens its authorize page, whose edit field takes the account
        // to bind.
        Activity page = AppDriver.next(1000);
        AppDriver.type(page, android.R.id.edit, "tw.binder");
        AppDriver.tap(page, "Authorize");
        // Hands the authorize page's result back to the bindings screen, which then marks Twitter
        // as bound.
        AppDriver.result(bindings, page);
        assertTrue(AppDriver.waitFor(() -> "Bound".equals(state(bindings, "Twitter")), 30000));

        // A new bindings screen proves the binding was stored in the Cloud, not only redrawn on
        // the first screen.
        Activity again = open(BindManageActivity.class);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(again).contains("Twitter") && "Bound".equals(state(again, "Twitter")), 30000));
        AppDriver.tap(again, "Twitter");
        // Tapping a bound provider asks for confirmation, and OK unbinds it.
        AppDriver.tap(again, "OK");
        assertTrue(AppDriver.waitFor(() -> "Not bound".equals(state(again, "Twitter")), 30000));
        // The profile fetched after the unbind lists no third-party account.
        assertTrue(AppDriver.profile().getThirdAccount().isEmpty());
    }

    @Test
    public void aThirdPartyOnlyAccountGetsAnEmailAndPassword() {
        Cloud cloud = AppDriver.cloud();
        newThirdPartyUser("facebook", "fb.attach");
        // The new user's id, kept to show that the email login later reaches the same user.
        String uid = Hekr.getHekrUser().getUserId();
        Activity attach = open(OAuthBindActivity.class);
        AppDriver.type(attach, R.id.et_user_name, "fb.attach@mail.example");
        AppDriver.tap(attach, "Get code");
        // The code is read from the Cloud once it records one for this address.
        assertTrue(AppDriver.waitFor(() -> cloud.lastCode("fb.attach@mail.example") != null, 30000));
        AppDriver.type(attach, R.id.et_code, cloud.lastCode("fb.attach@mail.example"));
        AppDriver.type(attach, R.id.et_pwd, "abc123");
        AppDriver.tap(attach, "Confirm");

        assertTrue(AppDriver.waitFor(attach::isFinishing, 30000));
        HekrUserAction.getInstance(attach).logout();
        assertEquals("fb.attach@mail.example", AppDriver.login("fb.attach@mail.example", "abc123").getEmail());
        // The same uid after logging in with the email and password shows that they were added to
        // the facebook user and no new account was made.
        assertEquals(uid, Hekr.getHekrUser().getUserId());
    }

    @Test
    public void aThirdPartyLoginIsBoundToAnExistingAccountAfterItsPasswordLogin() {
        Cloud cloud = AppDriver.cloud();
        cloud.createAccount("13910000402", "abc123");
        newThirdPartyUser("weibo", "wb.mover");
        Activity attach = open(OAuthBindActivity.class);
        AppDriver.type(attach, R.id.et_user_name, "13910000402");
        AppDriver.tap(attach, "Get code");
        // The number already has an account, so OK on the dialog that follows logs out and opens
        // the login screen with the number filled in.
        AppDriver.tap(attach, "OK");

        Activity login = AppDriver.next(30000);
        assertTrue(login instanceof LoginNewActivity);
        // The logout closed the home screen, which opened the landing under the login.
        assertTrue(AppDriver.next(30000) instanceof RegisterLoginActivity);
        assertEquals("13910000402", ((TextView) login.findViewById(R.id.et_user_name)).getText().toString());
        AppDriver.type(login, R.id.et_pwd, "abc123");
        AppDriver.tap(login, "Log in");
        assertTrue(AppDriver.next(30000) instanceof ScrollingActivity);
        // After the password login, no temporary bind token is left in SpCache.
        assertEquals("", SpCache.getString("temp_bind_token", ""));

        HekrUserAction.getInstance(login).logout();
        Activity landing = open(RegisterLoginActivity.class);
        assertTrue(OAuthLoginTest.signIn(landing, "weibo", "wb.mover") instanceof ScrollingActivity);
        // A later weibo sign-in now reaches the existing account's uid, so the provider was bound
        // to that account.
        assertEquals(cloud.uid("13910000402"), Hekr.getHekrUser().getUserId());
    }

    @Test
    public void theSecurityMenuChangesTheAccountsMobileNumber() {
        Cloud cloud = AppDriver.cloud();
        cloud.createAccount("13910000403", "abc123");
        AppDriver.login("13910000403", "abc123");
        Activity security = open(UserSecurityActivity.class);
        AppDriver.tap(security, "Mobile number or email");
        Activity change = AppDriver.next(1000);
        assertTrue(AppDriver.texts(change).contains("Current account: 13910000403"));
        AppDriver.type(change, R.id.et_user_name, "13910000404");
        AppDriver.tap(change, "Get code");
        // Send follows Get code before the Cloud records a code for the new number.
        AppDriver.tap(change, "Send");
        assertTrue(AppDriver.waitFor(() -> cloud.lastCode("13910000404") != null, 30000));
        AppDriver.type(change, R.id.et_code, cloud.lastCode("13910000404"));
        AppDriver.tap(change, "Confirm");

        assertTrue(AppDriver.waitFor(change::isFinishing, 30000));
        // Logging in with the new number and the old password gives the uid that the Cloud now
        // holds for that number.
        assertEquals(cloud.uid("13910000404"), AppDriver.login("13910000404", "abc123").getUid());
    }
}
