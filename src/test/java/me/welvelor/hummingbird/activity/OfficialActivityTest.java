/*
 * Robolectric tests of the company information screen: the website entry opens an in-app web
 * screen with a built query, downloads and videos go out as view intents, and the news list,
 * loaded from the cloud, opens a tapped item's page. started pops one started intent per call, so
 * each tap is followed by exactly one read.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfficialActivityTest {

    private static Intent started() {
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    @Test
    public void companyInformationOpensTheWebsiteAndHandsDownloadsAndVideosToTheBrowser() {
        AppDriver.login("13800000703");
        Activity official = AppDriver.open(new Intent(AppDriver.app(), OfficialActivity.class));

        AppDriver.tap(official, "Official website");
        Intent website = started();
        assertEquals(CustomWebActivity.class.getName(), website.getComponent().getClassName());
        assertTrue(website.getBooleanExtra("showNativeTitle", false));
        assertEquals("Official website", website.getStringExtra("EXTRA_WEB_TITLE"));
        Uri url = Uri.parse(website.getStringExtra("EXTRA_WEB_URL"));
        // The query is cleared to compare the base address. Each parameter is then checked alone:
        // client type, language, the logged-in user's token, theme, title and app name.
        assertEquals(ConstantsUtil.UrlUtil.APP_OFFICIAL_WEBSITE, url.buildUpon().clearQuery().toString());
        assertEquals("ANDROID", url.getQueryParameter("clientType"));
        assertEquals("en-US", url.getQueryParameter("lang"));
        assertEquals(Hekr.getHekrUser().getToken(), url.getQueryParameter("token"));
        assertEquals("1", url.getQueryParameter("theme"));
        assertEquals("Official website", url.getQueryParameter("title"));
        assertEquals("Hummingbird", url.getQueryParameter("app"));

        AppDriver.tap(official, "Data downloads");
        Intent download = started();
        // Downloads and videos open as ACTION_VIEW with the address as data, which hands them to a
        // browser instead of a screen of the app.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ConstantsUtil.UrlUtil.APP_DATA_DOWNLOAD, download.getDataString());
        AppDriver.tap(official, "Product videos");
        assertEquals(ConstantsUtil.UrlUtil.APP_PRODUCT_VIDEO, started().getDataString());
    }

    @Test
    public void newsFromTheCloudOpenItsPageOnATap() {
        AppDriver.login("13800000703");
        Activity official = AppDriver.open(new Intent(AppDriver.app(), OfficialActivity.class));
        AppDriver.tap(official, "News");
        Activity news = AppDriver.next(1000);
        // News titles come from the cloud after the screen opens, hence the polling.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(news).contains("New firmware for pool pumps"), 30000));
        assertTrue(AppDriver.texts(news).contains("Keep your pool pump running in winter"));

        AppDriver.tap(news, "New firmware for pool pumps");
        Activity page = AppDriver.next(1000);
        assertTrue(page instanceof WebActivity);
        // The tapped item's address and title must reach the web screen.
        assertEquals("https://news.vendor.example/firmware.html", page.getIntent().getStringExtra("EXTRA_WEB_URL"));
        assertTrue(AppDriver.texts(page).contains("New firmware for pool pumps"));
    }
}
