/*
 * Robolectric checks of three help screens: the question list opening an answer, the bind-failure
 * explanations built from each device's bind result message, and the phone information screen with
 * its copy button. Each test opens its screen through AppDriver, acts on visible text, and reads
 * back the shown texts, the started intent, the clipboard or the latest toast.
 */
package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hekrsdk.bean.NewDeviceBean;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void faqListOpensEachAnswer() {
        Activity faq = AppDriver.open(new Intent(AppDriver.app(), QuestionsActivity.class));
        AppDriver.tap(faq, "Why is no device found while adding?");
        Activity answer = AppDriver.next(1000);

        // The tapped question sits at position 3 of the list, so the answer screen gets number 3
        // and must show entry 3 of the answers array beside the question.
        assertEquals(3, answer.getIntent().getIntExtra("number", -1));
        List<String> texts = AppDriver.texts(answer);
        assertTrue(texts.contains("Why is no device found while adding?"));
        assertTrue(texts.contains(answer.getResources().getStringArray(R.array.answers)[3]));
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void eachBindFailureCodeShowsItsExplanation() {
        ArrayList<NewDeviceBean> devices = new ArrayList<>();
        // One message per case: E001 with a phone account, with a mail account and with no
        // account, then E002, E003, E004, and E009 as a code with no explanation of its own.
        for (String msg : new String[]{"E001:13812345678", "E001:owner@mail.example", "E001", "E002", "E003", "E004", "E009"}) {
            NewDeviceBean device = new NewDeviceBean();
            device.setBindResultMsg(msg);
            devices.add(device);
        }
        Activity solve = AppDriver.open(new Intent(AppDriver.app(), QuestionSolveActivity.class)
                .putExtra("discover_list", devices));
        // Rows appear asynchronously, so the test polls for at least ten texts. Text 0 is skipped
        // below, and subList(1, 10) takes nine: the title, seven explanations and the help link.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(solve).size() >= 10, 30000));

        String by = "This device is already bound by the account ";
        String bound = ". Ask its owner to unbind it or to share it with you.";
        // The phone account 13812345678 is shown as 138****5678 with its middle four digits
        // starred. The mail account is shown in full, and a bare E001 leaves nothing between the
        // two phrases.
        assertEquals(List.of("Why adding failed", by + "138****5678" + bound, by + "owner@mail.example" + bound,
                by + bound,
                "The device did not answer in time. Check that it is on and near the router, then try again.",
                "This device cannot be bound by this app.",
                "This device is already bound to your account.",
                "The device could not be bound, for an unknown reason.",
                "More help: click here"), AppDriver.texts(solve).subList(1, 10));

        AppDriver.tap(solve, "More help: click here");
        Uri url = Uri.parse(shadowOf(AppDriver.app()).getNextStartedActivity().getStringExtra("EXTRA_WEB_URL"));
        // Clearing the query leaves the page address, so the lang and theme parameters can be
        // checked one by one.
        assertEquals("http://app.vendor.example/FAQ/issue.html", url.buildUpon().clearQuery().toString());
        assertEquals("en-US", url.getQueryParameter("lang"));
        assertEquals("1", url.getQueryParameter("theme"));
    }

    @Test
    public void phoneInformationIsShownAndCopied() {
        Activity info = AppDriver.open(new Intent(AppDriver.app(), PhoneInformationActivity.class));
        // Text 2 is the information block: a heading line, then labelled lines such as MODEL
        // padded to a fixed width before the device's model.
        String shown = AppDriver.texts(info).get(2);
        assertTrue(shown.startsWith("System information\n"));
        assertTrue(shown.contains("MODEL              :" + Build.MODEL + "\n"));

        AppDriver.tap(info, "Copy");
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put exactly the shown text on the clipboard and confirm it with a toast.
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());
    }
}
