/*
 * Drives the web screens under Robolectric, whose shadow WebView records the last loaded URL, the
 * WebViewClient and the last JavaScript callback, so the tests call the client's methods and
 * answer the script themselves. The tests cover three cases: a guide entry opening WebActivity
 * with a language and theme query, links staying in one view with the page's title on the screen,
 * and CustomWebActivity's optional native title and its closing without a URL.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    @Test
    public void voiceAssistantGuideOpensItsPage() {
        // With skin 2 set, the page's URL below carries theme=3.
        SkinHelper.setSkin(2);
        Activity guide = AppDriver.open(new Intent(AppDriver.app(), ThirdAccessActivity.class));
        AppDriver.tap(guide, "Amazon Echo");
        Activity page = AppDriver.next(1000);

        assertTrue(page instanceof WebActivity);
        Uri url = Uri.parse(web(page).getLastLoadedUrl());
        // Clearing the query compares only the page address; lang and theme are checked one by
        // one, so their order in the URL doesn't matter.
        assertEquals("https://alexa.vendor.example/use-echo/index.html", url.buildUpon().clearQuery().toString());
        assertEquals("en-US", url.getQueryParameter("lang"));
        assertEquals("3", url.getQueryParameter("theme"));
        assertTrue(AppDriver.texts(page).contains("Amazon Echo"));
    }

    @Test
    public void linksLoadInTheSameViewAndThePageNamesTheScreen() {
        Activity page = AppDriver.open(new Intent(AppDriver.app(), WebActivity.class)
                .putExtra("EXTRA_WEB_URL", "https://news.vendor.example/1.html"));
        WebView view = page.findViewById(R.id.web_view);

        // True means the client handled the link itself and loaded it in the same view, as the
        // last loaded URL then shows.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "https://news.vendor.example/2.html"));
        assertEquals("https://news.vendor.example/2.html", web(page).getLastLoadedUrl());

        web(page).getWebViewClient().onPageFinished(view, "https://news.vendor.example/2.html");
        // Once the page finishes, the activity asks the page for a value by JavaScript; answering
        // that callback with a JSON string, as WebView returns it, should title the screen without
        // the quotes.
        web(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Second news\"");
        assertTrue(AppDriver.texts(page).contains("Second news"));
    }

    @Test
    public void customPageShowsTheNativeTitleOnlyWhenAskedAndClosesWithoutUrl() {
        Intent intent = new Intent(AppDriver.app(), CustomWebActivity.class)
                .putExtra("EXTRA_WEB_URL", "http://www.pumpmaker.example/?theme=1")
                .putExtra("EXTRA_WEB_TITLE", "Website");
        Activity page = AppDriver.open(intent);
        assertEquals("http://www.pumpmaker.example/?theme=1", web(page).getLastLoadedUrl());
        assertFalse(AppDriver.texts(page).contains("Website"));

        // The given title shows only with showNativeTitle set, and an intent with no URL finishes
        // the screen at once.
        assertTrue(AppDriver.texts(AppDriver.open(intent.putExtra("showNativeTitle", true))).contains("Website"));
        assertTrue(AppDriver.open(new Intent(AppDriver.app(), CustomWebActivity.class)).isFinishing());
    }
}
