package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cloud.Cloud;
import cloud.Json;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Cloud cloud;

    @Before
    public void setUp() {
        cloud = AppDriver.cloud();
        ConstantsUtil.setDomain(false, Cloud.DOMAIN);
    }

    private void login(String account) {
        cloud.createAccount(account, "secret1");
        final boolean[] done = {false};
        HekrUserAction.getInstance(AppDriver.app()).login(account, "secret1", new HekrUser.LoginListener() {
            @Override
            public void loginSuccess(String json) {
                done[0] = true;
            }

            @Override
            public void loginFail(int errorCode) {
            }
        });
        assertTrue(AppDriver.waitFor(() -> done[0], 10000));
    }

    private List<Json> feedbackOf(String account) {
        List<Json> mine = new java.util.ArrayList<>();
        for (Json f : cloud.feedback()) {
            if (cloud.uid(account).equals(f.str("uid"))) {
                mine.add(f);
            }
        }
        return mine;
    }

    @Test
    public void feedbackIsSentAndAnEmptyTextIsRefused() {
        login("13800000701");
        Activity feedback = AppDriver.open(new Intent(AppDriver.app(), FeedbackActivity.class));

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("  ");
        AppDriver.tap(feedback, "Send");
        assertEquals("Please write your feedback first", ShadowToast.getTextOfLatestToast());
        AppDriver.waitFor(() -> false, 300);
        assertTrue(feedbackOf("13800000701").isEmpty());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The pump page loads slowly");
        AppDriver.tap(feedback, "Send");
        assertTrue(AppDriver.waitFor(feedback::isFinishing, 10000));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals("The pump page loads slowly", feedbackOf("13800000701").get(0).str("content"));
    }

    @Test
    public void feedbackOpensTheFaqAndThePhoneAndNetworkChecks() {
        Activity feedback = AppDriver.open(new Intent(AppDriver.app(), FeedbackActivity.class));
        AppDriver.tap(feedback, "FAQ");
        assertTrue(AppDriver.next(1000) instanceof QuestionsActivity);
        AppDriver.tap(feedback, "Phone information");
        assertTrue(AppDriver.next(1000) instanceof PhoneInformationActivity);
        AppDriver.tap(feedback, "Network check");
        assertTrue(AppDriver.next(1000) instanceof NetWorkCheckActivity);
    }

    @Test
    public void messageHistoryListsLoadsMoreAndExpandsAMessage() {
        login("13800000702");
        for (int i = 1; i <= 12; i++) {
            cloud.addMessage("13800000702", "Alarm " + i, "The pump stopped " + i + " times");
        }
        Activity history = AppDriver.open(new Intent(AppDriver.app(), MessageRecordActivity.class));
        RecyclerView list = history.findViewById(R.id.message_record_rv);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 10, 10000));
        assertTrue(AppDriver.texts(history).contains("Alarm 12"));

        list.smoothScrollToPosition(9);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 12, 10000));
        list.scrollToPosition(11);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(history).contains("Alarm 1"), 2000));

        list.scrollToPosition(0);
        AppDriver.waitFor(() -> AppDriver.texts(history).contains("Alarm 12"), 2000);
        TextView content = list.getChildAt(0).findViewById(R.id.content);
        assertEquals(1, content.getMaxLines());
        AppDriver.tap(history, "Show more");
        AppDriver.waitFor(() -> false, 100);
        content = list.getChildAt(0).findViewById(R.id.content);
        assertEquals(999, content.getMaxLines());
        AppDriver.tap(history, "Show less");
        AppDriver.waitFor(() -> false, 100);
        assertEquals(1, ((TextView) list.getChildAt(0).findViewById(R.id.content)).getMaxLines());
    }
}
