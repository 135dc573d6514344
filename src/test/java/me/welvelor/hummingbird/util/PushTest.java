package me.welvelor.hummingbird.util;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cloud.Cloud;
import me.welvelor.hekrsdk.bean.Global;
import me.welvelor.hummingbird.AppDriver;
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
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void aDevicesAlarmReachesItsUserAsADeviceAlertEvent() {
        Cloud cloud = AppDriver.cloud();
        AppDriver.login("push@example.com");
        cloud.bindDevice("push@example.com", POOL);
        // MyApplication started the push; its client id comes once the push service answers.
        assertTrue(AppDriver.waitFor(() -> PushAgent.getToken(AppDriver.app()).equals(Global.clientId), 30000));
        PushAgent.pushTagToServer(AppDriver.app(), "test");
        assertTrue(AppDriver.waitFor(PushAgent::isPushTag, 30000));

        assertEquals(1, cloud.deviceAlarm(POOL, "Low water", "The pump runs dry"));
        assertTrue(AppDriver.waitFor(() -> !events.got.isEmpty(), 30000));
        DeviceAlertEvent alert = (DeviceAlertEvent) events.got.get(0);
        assertEquals("Low water", alert.getTitle());
        assertEquals("The pump runs dry", alert.getMessage());
        assertEquals(POOL, alert.getDeviceBean().getDevTid());
        assertTrue(alert.isPushFlag());
        assertTrue(alert.getPushJsonMessage().contains("\"devTid\":\"" + POOL + "\""));
    }

    @Test
    public void anAppMessageBecomesAPushEventOrClickedOpensTheMessageRecord() {
        MHPushMessage.onMessageClick(AppDriver.app(), new Intent().putExtra("data", "{\"id\":7,\"title\":\"News\"}")
                .putExtra("channelType", 0));
        assertEquals(7, ((PushEvent) events.got.get(0)).getId());

        MiPushMessage message = new MiPushMessage();
        message.setExtra(Collections.singletonMap("title", "News"));
        new MiPushReceiver().onNotificationMessageClicked(AppDriver.app(), message);
        // The home screen, and over it the settings that open the message record.
        Intent record = null;
        List<String> opened = new ArrayList<>();
        for (Intent started; (started = shadowOf(AppDriver.app()).getNextStartedActivity()) != null; ) {
            opened.add(started.getComponent().getShortClassName());
            record = started.getBooleanExtra("messageRecordPush", false) ? started : record;
        }
        assertEquals(2, opened.size());
        assertTrue(opened.contains(".activity.ScrollingActivity"));
        assertEquals("me.welvelor.hummingbird.activity.SettingActivity", record.getComponent().getClassName());
        assertEquals(1, events.got.size());
    }
}
