/*
 * Feeds pushes into the app and checks where they end up. A cloud device alarm reaches the
 * logged-in home, a clicked Xiaomi notification opens the home with the alarm, and app messages
 * either post a PushEvent or open the message record. An EventBus subscriber, registered before
 * each test and unregistered after it, collects DeviceAlertEvent and PushEvent objects. Started
 * activities are read from Robolectric's shadow application.
 */
package me.welvelor.hummingbird.util;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cloud.Cloud;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.Global;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.activity.CrossWalkViewActivity;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.broadcast.MiPushReceiver;
import me.welvelor.hummingbird.event.DeviceAlertEvent;
import me.welvelor.hummingbird.event.PushEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes, from the cloud through the GeTui stand-in or as a clicked Xiaomi notification, into what
 * the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String POOL = "ESP_2M_5CCF7F0A0001";

    /**
     * The copy-on-write list lets events posted from other threads be added while the test reads
     * it.
     */
    public static class Events {
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(DeviceAlertEvent event) {
            got.add(event);
        }

        @Subscribe
        public void onEvent(PushEvent event) {
            got.add(event);
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() {
        // Registering per test and unregistering in tearDown keeps one test's events out of the
        // next one's list.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /**
     * The alarm's dialog shows on the home; its View opens the device, as the cloud knows it, on
     * its control page with the push.
     */
    private static void alarmOpensThePage(Activity home, String devTid) {
        // Waits for the alarm's content, then checks its title on the same dialog.
        assertTrue(AppDriver.waitFor(() -> AppDriver.shows(home, "The pump runs dry"), 30000));
        assertTrue(AppDriver.shows(home, "Low water"));
        AppDriver.tap(home, "View");
        // View starts the device page through the application, so the shadow app holds its intent;
        // the device comes from the cloud's list, hence the name Pool pump even for a copied
        // device.
        Intent page = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(CrossWalkViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Pool pump", ((DeviceBean) page.getSerializableExtra("EXTRA_DEVICE")).getName());
        // The push's JSON travels as a string extra, so the device id is matched as a quoted JSON
        // pair inside it.
        assertTrue(page.getStringExtra("pushJsonMessage").contains("\"devTid\":\"" + devTid + "\""));
    }

    @Test
    public void aDevicesAlarmShowsOnTheHomeOfItsUser() {
        Cloud cloud = AppDriver.cloud();
        AppDriver.login("push@example.com");
        cloud.bindDevice("push@example.com", POOL);
        // MyApplication started the push; its client id comes once the push service answers.
        assertTrue(AppDriver.waitFor(() -> PushAgent.getToken(AppDriver.app()).equals(Global.clientId), 30000));
        AppDriver.launch();
        Activity home = AppDriver.next(30000);
        assertTrue(home instanceof ScrollingActivity);
        // The home told the cloud this install's push client id.
        assertTrue(AppDriver.waitFor(PushAgent::isPushTag, 30000));

        assertEquals(1, cloud.deviceAlarm(POOL, "Low water", "The pump runs dry"));
        alarmOpensThePage(home, POOL);
    }

    @Test
    public void aClickedAlarmShowsOnTheHomeThatItOpens() {
        Cloud cloud = AppDriver.cloud();
        AppDriver.login("clicked@example.com");
        // A copy of the pool pump under its own id keeps this test's alarm apart from the other
        // test's device.
        cloud.copyDevice(POOL, "PUSH_CLICKED");
        cloud.bindDevice("clicked@example.com", "PUSH_CLICKED");
        Map<String, String> alarm = new HashMap<>();
        alarm.put("devTid", "PUSH_CLICKED");
        alarm.put("title", "Low water");
        alarm.put("content", "The pump runs dry");
        MiPushMessage message = new MiPushMessage();
        // The alarm's fields travel as the message's extras, where the receiver reads them.
        message.setExtra(alarm);
        new MiPushReceiver().onNotificationMessageClicked(AppDriver.app(), message);

        Activity home = AppDriver.next(1000);
        assertTrue(home instanceof ScrollingActivity);
        alarmOpensThePage(home, "PUSH_CLICKED");
    }

    @Test
    public void anAppMessageBecomesAPushEventOrClickedOpensTheMessageRecord() {
        // A click with channelType 0 and a data JSON holding id 7 posts a PushEvent with that id.
        MHPushMessage.onMessageClick(AppDriver.app(), new Intent().putExtra("data", "{\"id\":7,\"title\":\"News\"}")
                .putExtra("channelType", 0));
        assertEquals(7, ((PushEvent) events.got.get(0)).getId());

        MiPushMessage message = new MiPushMessage();
        message.setExtra(Collections.singletonMap("title", "News"));
        // Unlike the alarm, this message carries only a title; its click starts two activities and
        // posts no event.
        new MiPushReceiver().onNotificationMessageClicked(AppDriver.app(), message);
        // The home screen, and over it the settings that open the message record.
        Intent record = null;
        List<String> opened = new ArrayList<>();
        // Drains every activity started through the application and keeps the one marked
        // messageRecordPush; getNextStartedActivity returns null once none are left.
        for (Intent started; (started = shadowOf(AppDriver.app()).getNextStartedActivity()) != null; ) {
            opened.add(started.getComponent().getShortClassName());
            record = started.getBooleanExtra("messageRecordPush", false) ? started : record;
        }
        assertEquals(2, opened.size());
        assertTrue(opened.contains(".activity.ScrollingActivity"));
        assertEquals("me.welvelor.hummingbird.activity.SettingActivity", record.getComponent().getClassName());
        // Still one event: the Xiaomi click added none to the PushEvent from the first step.
        assertEquals(1, events.got.size());
    }
}
