/*
 * Checks the settings screen and the screens it opens: clearing the cache, the web pages and their
 * URL parameters, external links, the LAN control switch, feedback, and the paged message history.
 * Taps that hand a URL to another screen are checked by reading the next started intent from the
 * application shadow, which consumes it. The LAN test keeps an ActivityController so that a pause
 * and resume make the settings screen refresh its label. Cloud-backed checks poll with
 * AppDriver.waitFor.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cloud.Cloud;
import cloud.Json;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.event.LanEvent;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.sdk.Hekr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static Activity settings() {
        return AppDriver.open(new Intent(AppDriver.app(), SettingActivity.class));
    }

    private static Intent started() {
        // Each call takes the next queued intent off the queue, so each tap is matched to exactly
        // one call.
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    @Test
    public void eachSettingsRowDoesWhatItNames() throws Exception {
        AppDriver.login("13800000700");
        File cached = new File(AppDriver.app().getCacheDir(), "page.bin");
        // A 4096-byte file in the cache directory gives the cache row a known size to show and
        // then clear.
        Files.write(cached.toPath(), new byte[4096]);
        Activity settings = settings();
        TextView cache = settings.findViewById(R.id.tv_catch);
        assertEquals(Formatter.formatFileSize(settings, 4096), cache.getText().toString());

        AppDriver.tap(settings, "Clear cache");
        assertTrue(AppDriver.waitFor(() -> "Cache cleared".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertFalse(cached.exists());
        // After clearing, the row must show zero, formatted the same way as the size was.
        assertEquals(Formatter.formatFileSize(settings, 0), cache.getText().toString());

        AppDriver.tap(settings, "Common questions");
        Intent faq = started();
        assertEquals("Common questions", faq.getStringExtra("EXTRA_WEB_TITLE"));
        Uri url = Uri.parse(faq.getStringExtra("EXTRA_WEB_URL"));
        // Query parameters are stripped before comparing the base URL, so their order does not
        // matter; each is then checked on its own.
        assertEquals("http://app.faq-host.example/FAQ/answer.html", url.buildUpon().clearQuery().toString());
        assertEquals("ANDROID", url.getQueryParameter("clientType"));
        assertEquals("en-US", url.getQueryParameter("lang"));
        assertEquals("1", url.getQueryParameter("theme"));
        assertEquals("Hummingbird", url.getQueryParameter("app"));
        assertEquals("1.0", url.getQueryParameter("version"));

        SkinHelper.setSkin(1);
        AppDriver.tap(settings, "User agreement");
        Intent protocol = started();
        assertEquals("User agreement", protocol.getStringExtra("EXTRA_WEB_TITLE"));
        url = Uri.parse(protocol.getStringExtra("EXTRA_WEB_URL"));
        assertEquals("http://app.faq-host.example/FAQ/user_protocol.html", url.buildUpon().clearQuery().toString());
        // With skin 1 set, the theme parameter reads "2", where it read "1" before.
        assertEquals("2", url.getQueryParameter("theme"));

        AppDriver.tap(settings, "Official website");
        Intent website = started();
        assertEquals(CustomWebActivity.class.getName(), website.getComponent().getClassName());
        assertFalse(website.hasExtra("showNativeTitle"));
        url = Uri.parse(website.getStringExtra("EXTRA_WEB_URL"));
        assertEquals(ConstantsUtil.UrlUtil.APP_OFFICIAL_WEBSITE, url.buildUpon().clearQuery().toString());
        // The website URL carries the logged-in user's token.
        assertEquals(Hekr.getHekrUser().getToken(), url.getQueryParameter("token"));

        AppDriver.tap(settings, "Data downloads");
        // These two rows hand their URL over as the intent's data instead of as an extra.
        assertEquals(ConstantsUtil.UrlUtil.APP_DATA_DOWNLOAD, started().getDataString());
        AppDriver.tap(settings, "Product videos");
        assertEquals(ConstantsUtil.UrlUtil.APP_PRODUCT_VIDEO, started().getDataString());

        AppDriver.tap(settings, "Account security");
        assertTrue(AppDriver.next(1000) instanceof UserSecurityActivity);
        AppDriver.tap(settings, "About");
        assertTrue(AppDriver.texts(AppDriver.next(1000)).containsAll(List.of("Hummingbird", "Version 1.0")));
    }

    @Test
    public void lanControlIsSwitchedOnAndOff() {
        // Built directly instead of through AppDriver.open, so the controller can pause and resume
        // the screen later.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        TextView label = settings.get().findViewById(R.id.tv_udp);
        assertEquals("Off", label.getText().toString());
        AppDriver.tap(settings.get(), "LAN control");
        Activity lan = AppDriver.next(1000);
        SwitchCompat toggle = lan.findViewById(R.id.open_udp);
        assertFalse(toggle.isChecked());

        AppDriver.tap(lan, "Control devices over the local network");
        assertTrue(toggle.isChecked());
        assertTrue(Hekr.getHekrLANControl().isLANControlEnabled());
        assertTrue(EventBus.getDefault().getStickyEvent(LanEvent.class).isEnabled());
        // The label only changes after a pause and resume.
        settings.pause().resume();
        assertEquals("On", label.getText().toString());

        AppDriver.tap(lan, "Control devices over the local network");
        assertFalse(toggle.isChecked());
        assertFalse(Hekr.getHekrLANControl().isLANControlEnabled());
        // removeStickyEvent also returns the event it removes, so the check clears the sticky
        // event for later tests.
        assertFalse(EventBus.getDefault().removeStickyEvent(LanEvent.class).isEnabled());
        settings.pause().resume();
        assertEquals("Off", label.getText().toString());
    }

    @Test
    public void feedbackIsSentAndAnEmptyTextIsRefused() {
        String uid = AppDriver.login("13800000701");
        AppDriver.tap(settings(), "Feedback");
        Activity feedback = AppDriver.next(1000);
        // The count taken before sending lets only this test's new feedback be looked at below.
        int before = AppDriver.cloud().feedback().size();

        AppDriver.type(feedback, R.id.et_feedback, "  ");
        AppDriver.tap(feedback, "Send");
        assertEquals("Please write your feedback first", ShadowToast.getTextOfLatestToast());

        AppDriver.type(feedback, R.id.et_feedback, "The pump page loads slowly");
        AppDriver.tap(feedback, "Send");
        assertTrue(AppDriver.waitFor(feedback::isFinishing, 30000));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The refused text was never sent: the one that was is the user's only new feedback.
        List<Json> all = AppDriver.cloud().feedback();
        List<Json> sent = new ArrayList<>();
        // Keeps only entries added after the count that belong to this user, so feedback from
        // other tests is ignored.
        for (Json each : all.subList(before, all.size())) {
            if (uid.equals(each.str("uid"))) {
                sent.add(each);
            }
        }
        assertEquals(1, sent.size());
        assertEquals("The pump page loads slowly", sent.get(0).str("content"));
    }

    @Test
    public void feedbackOpensTheFaqAndThePhoneAndNetworkChecks() {
        AppDriver.tap(settings(), "Feedback");
        Activity feedback = AppDriver.next(1000);
        AppDriver.tap(feedback, "FAQ");
        assertTrue(AppDriver.next(1000) instanceof QuestionsActivity);
        AppDriver.tap(feedback, "Phone information");
        assertTrue(AppDriver.next(1000) instanceof PhoneInformationActivity);
        AppDriver.network(-1);
        AppDriver.tap(feedback, "Network check");
        assertTrue(AppDriver.next(1000) instanceof NetWorkCheckActivity);
    }

    @Test
    public void messageHistoryListsLoadsMoreAndExpandsAMessage() {
        AppDriver.login("13800000702");
        // Twelve messages are two more than the first page holds, so loading more must add exactly
        // two.
        for (int i = 1; i <= 12; i++) {
            AppDriver.cloud().addMessage("13800000702", "Alarm " + i, "The pump stopped " + i + " times");
        }
        AppDriver.tap(settings(), "Message history");
        Activity history = AppDriver.next(1000);
        RecyclerView list = history.findViewById(R.id.message_record_rv);
        // The first page holds ten items and includes "Alarm 12", the last one added.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 10, 30000));
        assertTrue(AppDriver.texts(history).contains("Alarm 12"));

        // Scrolling to the last loaded item (index 9) must fetch the remaining two.
        list.smoothScrollToPosition(9);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 12, 30000));
        list.scrollToPosition(11);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(history).contains("Alarm 1"), 30000));

        list.scrollToPosition(0);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(history).contains("Alarm 12"), 30000));
        // A collapsed message shows one line; "Show more" raises the limit to 999, and "Show less"
        // sets it back to one.
        assertEquals(1, maxLines(list));
        AppDriver.tap(history, "Show more");
        assertTrue(AppDriver.waitFor(() -> maxLines(list) == 999, 30000));
        AppDriver.tap(history, "Show less");
        assertTrue(AppDriver.waitFor(() -> maxLines(list) == 1, 30000));
    }

    /** The lines that the first message of the list shows at most. */
    private static int maxLines(RecyclerView list) {
        // Reads the first attached child, so the list must be scrolled to the top before the call.
        return ((TextView) list.getChildAt(0).findViewById(R.id.content)).getMaxLines();
    }
}
