/*
 * Robolectric tests of the log viewer, reached from a start screen's Debug button. They cover
 * following new log lines and copying one by long press, pattern search, debug settings that apply
 * from the next start, the stored preferences, the user's cloud files page by page, and export to
 * a share chooser. openLog keeps the viewer in a field so the After hook closes it even when an
 * assertion fails. rows reads the text of each laid-out list row.
 */
package me.welvelor.hummingbird.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloud.Cloud;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.FileBean;
import me.welvelor.hekrsdk.bean.LogBean;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.sdk.HekrSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    /**
     * Holds the viewer the current test opened; null means there is nothing to close.
     */
    private Activity log;

    @After
    public void close() {
        if (log != null) {
            AppDriver.close(log);
        }
    }

    /** The log viewer, opened as a user does: from the start, through the debug button. */
    private Activity openLog(Activity screen) {
        AppDriver.tap(screen, "Debug");
        log = AppDriver.next(30000);
        // The describe text becomes the failure message, showing which screen opened instead.
        assertTrue(AppDriver.describe(log), log instanceof LogActivity);
        return log;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only child views are read, so the result holds the rows now laid out, not every adapter
        // item.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void newLogLinesAppearAndALineCopies() {
        // The phone turns while the log shows.
        Activity log = this.log = AppDriver.recreate(openLog(AppDriver.startLoggedOut()));
        AppDriver.tap(log, "Follow");
        Log.i("LogActivityTest", "a new line");
        String row = "I/LogActivityTest: a new line";
        ListView rows = log.findViewById(R.id.lv_log);
        // Following keeps the newest line last. Rows carry a prefix before tag and message, hence
        // endsWith.
        assertTrue(AppDriver.waitFor(() -> rows(rows).get(rows.getChildCount() - 1).endsWith(row), 30000));
        // A long press on that row copies its text to the clipboard.
        rows.getChildAt(rows.getChildCount() - 1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) log.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(row));
    }

    @Test
    public void searchFindsLinesByAPatternAndAnEmptyBoxLeavesTheResults() {
        Activity log = openLog(AppDriver.startLoggedOut());
        Log.i("SearchTest", "Lookme first");
        AppDriver.tap(log, "Search");
        Log.i("SearchTest", "other line");
        // lo+kme must match both "Lookme" and "LOOOKME", so the search ignores case. "other line"
        // must not match, and a line logged after the search still joins the results.
        AppDriver.type(log, R.id.key_point_text, "lo+kme");
        log.findViewById(R.id.search_btn).performClick();
        Log.i("SearchTest", "LOOOKME second");
        ListView results = log.findViewById(R.id.lv_log_search);
        assertTrue(AppDriver.waitFor(() -> rows(results).size() == 2, 30000));
        List<String> found = rows(results);
        assertTrue(found.get(0).endsWith("I/SearchTest: Lookme first"));
        assertTrue(found.get(1).endsWith("I/SearchTest: LOOOKME second"));

        AppDriver.type(log, R.id.key_point_text, "");
        log.findViewById(R.id.search_btn).performClick();
        // An empty box must leave the results alone, so polling for any change over one second has
        // to come back false.
        assertFalse(AppDriver.waitFor(() -> !found.equals(rows(results)), 1000));

        // No pattern: the text itself is looked for.
        Log.i("SearchTest", "a call f(x");
        // f(x has an unclosed group and is no valid pattern, so the text is looked for as it
        // stands and only the line containing it matches.
        AppDriver.type(log, R.id.key_point_text, "f(x");
        log.findViewById(R.id.search_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> rows(results).size() == 1 && rows(results).get(0).endsWith("I/SearchTest: a call f(x"), 30000));
    }

    @Test
    public void theTestSiteAndPushTakeEffectFromTheNextStart() {
        Activity log = openLog(AppDriver.startLoggedOut());
        AppDriver.tap(log, "Settings");
        AppDriver.tap(log, "Test site");
        AppDriver.tap(log, "Push");
        AppDriver.close(log);
        // Cleared after closing so that the After hook does not close the viewer a second time.
        this.log = null;
        try {
            AppDriver.restart();
            assertEquals("http://test-uaa-openapi.vendor.example/", ConstantsUtil.UrlUtil.BASE_UAA_URL);
            List<LogBean> logs = Log.getLogs();
            // The scan goes from the newest line back and has no end condition. It relies on a
            // push message having been logged; without one, the index falls below 0 and get
            // throws.
            for (int i = logs.size() - 1; ; i--) {
                String msg = logs.get(i).getLogMsg();
                if (msg.equals("Enable push") || msg.equals("Disable push")) {
                    assertEquals("Disable push", msg);
                    break;
                }
            }
        } finally {
            // The site choice is static state, so the default cloud domain is restored for later
            // tests whether or not the asserts pass.
            ConstantsUtil.setDomain(false, Cloud.DOMAIN);
            HekrSDK.setOnlineSite(Cloud.DOMAIN);
        }
    }

    @Test
    public void theStoredPreferencesAndTheUsersFilesPageByPage() throws Exception {
        AppDriver.login("files.log@mail.example");
        int[] uploaded = new int[1];
        // 21 files are uploaded, one more than the first page of 20, so the list must load a
        // second page. Each upload is awaited before the next starts.
        for (int i = 1; i <= 21; i++) {
            int count = i;
            // %02d zero-pads the number, giving file01.txt through file21.txt.
            File file = new File(AppDriver.app().getCacheDir(), String.format("file%02d.txt", i));
            try (FileWriter writer = new FileWriter(file)) {
                writer.write("file " + i);
            }
            HekrUserAction.getInstance(AppDriver.app()).uploadFile(AppDriver.app(), "LogActivityTest", file, new HekrUser.UploadFileListener() {
                @Override
                public void uploadFileSuccess(FileBean bean) {
                    uploaded[0]++;
                }

                @Override
                public void uploadFileFail(int errorCode) {
                    throw new AssertionError("Upload fails: " + errorCode);
                }

                @Override
                public void uploadProgress(int progress) {
                }
            });
            assertTrue(AppDriver.waitFor(() -> uploaded[0] == count, 30000));
        }
        AppDriver.launch();
        Activity log = openLog(AppDriver.next(30000));

        AppDriver.tap(log, "Preferences");
        // The preferences view shows type, key and value as separate texts, and indexOfSubList
        // requires the three to be adjacent and in that order.
        assertTrue(Collections.indexOfSubList(AppDriver.texts(log), List.of("String", "domain", Cloud.DOMAIN)) >= 0);

        AppDriver.tap(log, "Files");
        RecyclerView grid = log.findViewById(R.id.recyclerView);
        // The first page holds 20 files. Scrolling to the last of them must load the 21st.
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 20, 30000));
        assertTrue(AppDriver.texts(log).contains("file01.txt"));
        grid.smoothScrollToPosition(19);
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 21, 30000));
        grid.smoothScrollToPosition(20);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(log).contains("file21.txt"), 30000));
    }

    @Test
    public void theExportedLogGoesToAShareChooser() throws Exception {
        Activity log = openLog(AppDriver.startLoggedOut());
        Log.i("ExportTest", "a line to export");
        // Permissions are granted before the click because the export is read back from external
        // storage below.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        log.findViewById(R.id.fab).performClick();
        Intent[] chooser = new Intent[1];
        // The assignment inside the lambda keeps the started intent for the checks that follow.
        assertTrue(AppDriver.waitFor(() -> (chooser[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null, 30000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("me.welvelor.hummingbird.fileprovider", uri.getAuthority());
        // The shared file is read from the external storage directory under the uri's last path
        // segment. It must hold the app information header and the logged line.
        String text = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment()).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("_______ APP_INFO _______"));
        assertTrue(text.contains("I/ExportTest: a line to export"));
    }
}
