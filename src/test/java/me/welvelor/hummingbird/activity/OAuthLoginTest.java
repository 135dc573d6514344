/*
 * Robolectric tests of third-party sign-in. signIn drives one provider's button through that
 * provider's authorization page back into the app. The tests check that each provider first
 * creates an account and then signs back into the same one, and that providers lacking a key or a
 * client app show no button. PROVIDERS and BUTTONS are parallel arrays matched by index.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import me.welvelor.hekrsdk.HekrOAuthLoginActivity;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.wxapi.WXEntryActivity;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAuthLoginTest {

    /** The sign-in buttons by provider, as the stand-ins name the providers. */
    private static final String[] PROVIDERS = {"qq", "wechat", "weibo", "twitter", "facebook", "google"};
    /**
     * Same order as PROVIDERS; signIn uses one index into both arrays.
     */
    private static final int[] BUTTONS = {R.id.img_qq, R.id.img_wechat, R.id.img_weibo, R.id.img_twitter, R.id.img_facebook, R.id.img_google_plus};

    /**
     * Signs in on the screen's third-party row with the provider's account, through the
     * provider's page, and returns the screen that opens then.
     */
    static Activity signIn(Activity screen, String provider, String account) {
        // An unknown provider gives -1, and the array lookup then throws.
        int index = Arrays.asList(PROVIDERS).indexOf(provider);
        screen.findViewById(BUTTONS[index]).performClick();
        // The first three providers open the SDK's login screen first, and it opens the provider
        // page. The others open the page straight from the screen.
        Activity login = index < 3 ? AppDriver.next(1000) : null;
        if (login != null) {
            assertTrue(login instanceof HekrOAuthLoginActivity);
        }
        Activity page = AppDriver.next(1000);
        AppDriver.type(page, android.R.id.edit, account);
        AppDriver.tap(page, "Authorize");
        // For wechat the answer comes back through WXEntryActivity. For the others the page hands
        // its result to whichever screen started it, and the SDK login screen then passes its own
        // result to the screen.
        if (provider.equals("wechat")) {
            assertTrue(AppDriver.next(1000) instanceof WXEntryActivity);
        } else {
            AppDriver.result(login != null ? login : screen, page);
        }
        if (login != null) {
            AppDriver.result(screen, login);
        }
        return AppDriver.next(30000);
    }

    @Test
    public void eachProviderSignsInANewAccountThenLogsItStraightIn() {
        // The client packages are installed so that the buttons which need them are shown.
        AppDriver.install("com.tencent.mobileqq", "com.tencent.mm", "com.google.android.gms");
        Activity landing = AppDriver.startLoggedOut();
        for (String provider : PROVIDERS) {
            assertTrue(provider, signIn(landing, provider, provider + ".user") instanceof ScrollingActivity);
            String uid = Hekr.getHekrUser().getUserId();
            // The first sign-in must create a fresh account linked to exactly one third-party
            // account. The second, from a new landing after logout, must give back the same user
            // id.
            assertEquals(1, AppDriver.profile().getThirdAccount().size());
            HekrUserAction.getInstance(landing).logout();

            landing = AppDriver.open(new Intent(AppDriver.app(), RegisterLoginActivity.class));
            assertTrue(provider, signIn(landing, provider, provider + ".user") instanceof ScrollingActivity);
            assertEquals(provider, uid, Hekr.getHekrUser().getUserId());
            HekrUserAction.getInstance(landing).logout();
            landing = AppDriver.open(new Intent(AppDriver.app(), RegisterLoginActivity.class));
        }
    }

    @Test
    public void aProviderWithoutKeysOrClientHasNoButton() {
        // Removing the app id from the meta-data must hide img_facebook. img_qq and
        // img_google_plus must be hidden too, as their clients are not installed here, while
        // img_twitter and img_weibo stay visible.
        shadowOf(AppDriver.app().getPackageManager()).getInternalMutablePackageInfo(AppDriver.app().getPackageName())
                .applicationInfo.metaData.remove("facebook_app_id");
        Activity landing = AppDriver.open(new Intent(AppDriver.app(), RegisterLoginActivity.class));

        assertEquals(View.GONE, landing.findViewById(R.id.img_facebook).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.img_qq).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.img_google_plus).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.img_twitter).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.img_weibo).getVisibility());
    }
}
