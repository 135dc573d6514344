package me.welvelor.hummingbird.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import cloud.Cloud;
import me.welvelor.hekrsdk.bean.Global;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.sdk.web.HekrWebClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device's control page, opened from its detail screen: what the page is given, the detail
 * screen that the page opens (a rename or a delete there goes back through the page), a scan that
 * the page asks for, and a device alarm that comes by push while the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossWalkViewActivityTest {

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) ((android.view.ViewGroup) page.findViewById(R.id.webView_layout)).getChildAt(0));
    }

    private static HekrWebClient.Bridge bridge(Activity page) {
        return (HekrWebClient.Bridge) web(page).getJavascriptInterface("hekr");
    }

    /** Taps the detail screen's control button; returns the page. */
    private static Activity control(Activity detail) {
        AppDriver.tap(detail, "Control");
        Activity page = AppDriver.next(1000);
        assertTrue(page instanceof CrossWalkViewActivity);
        return page;
    }

    /** The page asks for the device's detail screen. */
    private static Activity detailOf(Activity page, String devTid) {
        bridge(page).openPage("device", "{\"devTid\":\"" + devTid + "\"}");
        Activity detail = AppDriver.next(1000);
        assertTrue(detail instanceof DeviceDetailActivity);
        assertFalse(AppDriver.texts(detail).contains("Control"));
        return detail;
    }

    @Test
    public void thePageGetsTheDeviceAndPassesOnARenameAndADelete() {
        DeviceDetailActivityTest.own("page@example.com", "ESP_2M_5CCF7F0A0001", "CW_POOL");
        Activity detail = DeviceDetailActivityTest.listAndDetail("Pool pump")[1];
        Activity page = control(detail);
        Uri url = Uri.parse(web(page).getLastLoadedUrl());
        assertEquals("https://h5.vendor.example/pool-pump/index.html", url.buildUpon().clearQuery().toString());
        assertEquals("CW_POOL", url.getQueryParameter("devTid"));
        assertEquals("hub.welvelor.me", url.getQueryParameter("host"));
        assertEquals("cloud", url.getQueryParameter("controlType"));

        // Renamed on the detail screen that the page opened: the page, then the first detail
        // screen, get the new name.
        Activity inner = detailOf(page, "CW_POOL");
        AppDriver.tap(inner, "Name");
        AppDriver.type(inner, R.id.et_dialog_input, "Deck pump");
        AppDriver.tap(inner, "OK");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(inner).contains("Deck pump"), 30000));
        // Once the renamed device is fetched again.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing), 30000));
        inner.onBackPressed();
        AppDriver.leaveAndReturn(page, inner);
        assertTrue(bridge(page).getDeviceInfo().contains("\"name\":\"Deck pump\""));
        // The page was loaded anew with the result; a later return refreshes it.
        int reloads = web(page).getReloadInvocations();
        AppDriver.leaveAndReturn(page, null);
        assertEquals(reloads + 1, web(page).getReloadInvocations());
        bridge(page).close();
        assertTrue(AppDriver.waitFor(page::isFinishing, 30000));
        AppDriver.result(detail, page);
        assertTrue(AppDriver.texts(detail).contains("Deck pump"));

        // Deleted there: the page and the first detail screen close.
        Activity again = control(detail);
        Activity deleting = detailOf(again, "CW_POOL");
        AppDriver.tap(deleting, "Delete device");
        AppDriver.tap(deleting, "OK");
        assertTrue(AppDriver.waitFor(deleting::isFinishing, 30000));
        AppDriver.result(again, deleting);
        assertTrue(again.isFinishing());
        AppDriver.result(detail, again);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aScanThatThePageAsksForGivesItsTextToThePage() {
        DeviceDetailActivityTest.own("page-scan@example.com", "ESP_2M_5CCF7F0A0001", "CW_SCAN");
        Activity page = control(DeviceDetailActivityTest.listAndDetail("Pool pump")[1]);
        bridge(page).openScan(7);
        assertTrue(AppDriver.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null, 30000));
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(7, scan.requestCode);

        // The scan screen's result, as it gives it for a code it read.
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(HekrWebClient.SCAN_RESULT, "PUMP-42"));
        assertEquals("window.hekrOnScan && window.hekrOnScan(7,\"PUMP-42\")", web(page).getLastEvaluatedJavascript());
    }

    @Test
    public void aDeviceAlarmThatComesByPushGoesToTheDevicesPage() {
        Cloud cloud = AppDriver.cloud();
        DeviceDetailActivityTest.own("page-alarm@example.com", "ESP_2M_5CCF7F0A0001", "CW_ALARM");
        assertTrue(AppDriver.waitFor(() -> PushAgent.getToken(AppDriver.app()).equals(Global.clientId), 30000));
        PushAgent.pushTagToServer(AppDriver.app(), "test");
        assertTrue(AppDriver.waitFor(PushAgent::isPushTag, 30000));
        Activity page = control(DeviceDetailActivityTest.listAndDetail("Pool pump")[1]);

        assertEquals(1, cloud.deviceAlarm("CW_ALARM", "Low water", "The pump runs dry"));
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(R.id.tv_dialog_msg) != null
                && "The pump runs dry".equals(((android.widget.TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString())), 30000));
        AppDriver.tap(page, "View");
        assertTrue(bridge(page).getPushMessage().contains("\"content\":\"The pump runs dry\""));
    }
}
