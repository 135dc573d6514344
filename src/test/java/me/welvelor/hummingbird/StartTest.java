/*
 * Checks the app's start against the Cloud run by AppDriver. Launching shows MainActivity, and
 * within 30 s it gives way to ScrollingActivity. By then the looked-up domain and dc are stored in
 * SpCache, and the UAA base URL is built from the domain. A second case stops the Cloud's domain
 * service and seeds a cached domain. It still expects the home screen, with the user base URL
 * built from the cached domain.
 */
package me.welvelor.hummingbird;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloud.Cloud;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.activity.MainActivity;
import me.welvelor.hummingbird.activity.ScrollingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLooksUpTheDomainAndOpensTheHomeScreen() {
        AppDriver.cloud();
        assertTrue(AppDriver.launch() instanceof MainActivity);
        Activity home = AppDriver.next(30000);
        assertTrue(home instanceof ScrollingActivity);
        assertEquals(Cloud.DOMAIN, SpCache.getString("domain", null));
        assertEquals(Cloud.DC, SpCache.getString("dc", null));
        assertEquals("https://uaa-openapi." + Cloud.DOMAIN + "/", ConstantsUtil.UrlUtil.BASE_UAA_URL);
    }

    @Test
    public void startWithTheDomainServiceDownUsesTheCachedDomain() throws Exception {
        Cloud cloud = AppDriver.cloud();
        cloud.domainService.stop();
        try {
            // Seeded before launch so the start has a cached domain to use when the lookup gets no
            // answer.
            SpCache.putString("domain", "hekrus.me");
            AppDriver.launch();
            assertTrue(AppDriver.next(30000) instanceof ScrollingActivity);
            assertEquals("https://user-openapi.hekrus.me/", ConstantsUtil.UrlUtil.BASE_USER_URL);
        } finally {
            // Restarts the domain service even if an assertion fails, so later tests in the run
            // find it up.
            cloud.domainService.start();
        }
    }
}
