/*
 * Drives the SDK's device client the way the device screens do. Messages go to the cloud's hub
 * through Hekr.getHekrClient(), and answers and reports come back to HekrMsgCallback objects
 * picked by message filters. Each test logs in its own account and binds the devices it uses, and
 * setUp puts the pool pump and the gateway online first. Collector records each callback as a
 * string, and await waits for a count and parses that entry as JSON, so a timeout or error entry
 * fails the parse.
 */
package me.welvelor.sdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cloud.Api;
import cloud.Cloud;
import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hummingbird.AppDriver;
import me.welvelor.hummingbird.util.ChangeBindUtil;
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.dispatcher.MessageFilterGroup;
import me.welvelor.sdk.inter.HekrLANStatusListener;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.ProtocolFilterUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The device client and LAN control against the stand-in cloud's hub and devices, called as the
 * device screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceClientTest {

    /**
     * Ids the cloud knows: the pool pump, a gateway with a sub-device, and the hub host that sends
     * target.
     */
    private static final String POOL = "ESP_2M_5CCF7F0A0001";
    private static final String GATEWAY = "GW_5CCF7F0B0001";
    private static final String HUB = "hub.welvelor.me";

    private Cloud cloud;

    @Before
    public void setUp() {
        cloud = AppDriver.cloud();
        // Each test starts with both devices online, whatever an earlier test left.
        cloud.setOnline(POOL, true);
        cloud.setOnline(GATEWAY, true);
    }

    /** Collects what a callback gets: the messages, "timeout", or "error <code>". */
    private static class Collector implements HekrMsgCallback {
        final List<String> got = new ArrayList<>();

        @Override
        public void onReceived(String msg) {
            got.add(msg);
        }

        @Override
        public void onTimeout() {
            got.add("timeout");
        }

        @Override
        public void onError(int errorCode, String message) {
            got.add("error " + errorCode);
        }

        /**
         * Waits for at least count callbacks and parses the count-th, so await(2) reads the
         * second; a "timeout" or "error" entry there fails the JSON parse.
         */
        JSONObject await(int count) throws Exception {
            assertTrue(got.toString(), AppDriver.waitFor(() -> got.size() >= count, 30000));
            return new JSONObject(got.get(count - 1));
        }
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    private static JSONObject send(JSONObject message) throws Exception {
        Collector answer = new Collector();
        // Sends to the hub and returns the first answer; a fresh Collector for each send keeps
        // answers from mixing.
        Hekr.getHekrClient().sendMessage(message, answer, HUB);
        return answer.await(1);
    }

    @Test
    public void devicesGoingOnAndOffLineReachTheFiltersThatTakeThem() throws Exception {
        String account = "client-route@example.com";
        AppDriver.login(account);
        cloud.bindDevice(account, POOL);
        // A group of two rules takes a message either rule matches, so one callback sees both
        // logins and logouts.
        MessageFilterGroup loginOrOut = new MessageFilterGroup();
        loginOrOut.addRule(new MessageFilter(json("{\"action\":\"devLogin\"}")));
        loginOrOut.addRule(new MessageFilter(json("{\"action\":\"devLogout\"}")));
        Collector states = new Collector();
        Collector reports = new Collector();
        Hekr.getHekrClient().receiveMessage(loginOrOut, states);
        Hekr.getHekrClient().receiveMessage(new MessageFilter(json("{\"action\":\"devSend\"}")), reports);
        // Waits for the hub connection before any device changes state.
        assertTrue(AppDriver.waitFor(() -> Hekr.getHekrClient().isOnline(), 30000));

        // The gateway also goes offline, yet the first notice is the pump's logout, the only
        // device bound to this account.
        cloud.setOnline(GATEWAY, false);
        cloud.setOnline(POOL, false);
        JSONObject logout = states.await(1);
        assertEquals("devLogout", logout.getString("action"));
        assertEquals(POOL, logout.getJSONObject("params").getString("devTid"));
        cloud.setOnline(POOL, true);
        assertEquals("devLogin", states.await(2).getString("action"));
        assertEquals(2, states.got.size());
        assertTrue(reports.got.isEmpty());

        // Once a filter that came later has the login, the deceived one would have had it too.
        Hekr.getHekrClient().deceiveMessage(loginOrOut);
        MessageFilter login = new MessageFilter(json("{\"action\":\"devLogin\"}"));
        Collector later = new Collector();
        Hekr.getHekrClient().receiveMessage(login, later);
        cloud.setOnline(POOL, false);
        cloud.setOnline(POOL, true);
        cloud.setOnline(GATEWAY, true);
        later.await(1);
        Hekr.getHekrClient().deceiveMessage(login);
        // Still 2, though a logout and a login followed the removal.
        assertEquals(2, states.got.size());
    }

    @Test
    public void dictMatchHoldsEveryKeyOfThePatternAtItsDepth() throws Exception {
        // The pattern may leave out keys such as data; a differing devTid, a key absent from the
        // message, or a string where the message has an object each gives false.
        JSONObject msg = json("{\"action\":\"devSend\",\"params\":{\"devTid\":\"A\",\"data\":{\"upgradeState\":0}}}");
        assertTrue(ProtocolFilterUtil.dictMatch(json("{\"action\":\"devSend\",\"params\":{\"devTid\":\"A\"}}"), msg));
        assertFalse(ProtocolFilterUtil.dictMatch(json("{\"action\":\"devSend\",\"params\":{\"devTid\":\"B\"}}"), msg));
        assertFalse(ProtocolFilterUtil.dictMatch(json("{\"params\":{\"subDevTid\":\"A\"}}"), msg));
        assertFalse(ProtocolFilterUtil.dictMatch(json("{\"params\":\"A\"}"), msg));
    }

    @Test
    public void anUpgradeReportsItsProgressThenItsEnd() throws Exception {
        String account = "client-upgrade@example.com";
        AppDriver.login(account);
        cloud.bindDevice(account, POOL);
        // As FirmwareUpdateActivity asks, with the firmware that the cloud's check offers.
        JSONObject upgrade = json("{\"action\":\"devUpgrade\",\"params\":{\"devTid\":\"" + POOL + "\",\"ctrlKey\":\"ctrl-5ccf7f0a0001\","
                + "\"binUrl\":\"https://static.vendor.example/fw/pool-pump-1.1.0.bin\",\"md5\":\"3b5d5c3712955042212316173ccf37be\","
                + "\"binType\":\"A\",\"binVer\":\"1.1.0\",\"size\":524288}}");
        JSONObject pattern = json("{\"action\":\"devSend\",\"params\":{\"devTid\":\"" + POOL + "\"}}");
        // Catches the pump's devSend reports; text that isn't JSON just doesn't match instead of
        // throwing out of the filter.
        IMessageFilter filter = msg -> {
            try {
                return ProtocolFilterUtil.dictMatch(pattern, new JSONObject(msg));
            } catch (Exception e) {
                return false;
            }
        };
        Collector reports = new Collector();
        Hekr.getHekrClient().receiveMessage(filter, reports);

        // The send's own answer carries code 200; progress comes afterwards as separate devSend
        // reports.
        assertEquals(200, send(upgrade).getInt("code"));
        // One upgrade yields six reports, the first with upgradeState 1 and the last with 0.
        assertTrue(AppDriver.waitFor(() -> reports.got.size() == 6, 30000));
        assertEquals(1, new JSONObject(reports.got.get(0)).getJSONObject("params").getJSONObject("data").getInt("upgradeState"));
        assertEquals(0, reports.await(6).getJSONObject("params").getJSONObject("data").getInt("upgradeState"));
        final int[] check = {0};
        // After the upgrade, the cloud's check for version 1.1.0 must report that no update is
        // needed; check[0] records which listener method ran as 1, 2 or 3.
        HekrUserAction.getInstance(AppDriver.app()).checkFirmwareUpdate(AppDriver.app(), "test", POOL, "PPK_POOL_PUMP", "A", "1.1.0",
                new HekrUser.CheckFwUpdateListener() {
                    @Override
                    public void checkNotNeedUpdate() {
                        check[0] = 1;
                    }

                    @Override
                    public void checkNeedUpdate(me.welvelor.hekrsdk.bean.FirmwareBean bean) {
                        check[0] = 2;
                    }

                    @Override
                    public void checkFail(int errorCode) {
                        check[0] = 3;
                    }
                });
        assertTrue(AppDriver.waitFor(() -> check[0] == 1, 30000));

        // The next upgrade fails with state 4, which the twelfth report overall carries.
        cloud.failNextUpgrade(POOL, 4);
        assertEquals(200, send(upgrade).getInt("code"));
        assertEquals(4, reports.await(12).getJSONObject("params").getJSONObject("data").getInt("upgradeState"));
        Hekr.getHekrClient().deceiveMessage(filter);
    }

    @Test
    public void onlyTheGatewaysOwnerDeletesItsSubDevice() throws Exception {
        String owner = "client-gw-owner@example.com";
        String grantee = "client-gw-grantee@example.com";
        AppDriver.login(grantee);
        AppDriver.login(owner);
        cloud.bindDevice(owner, GATEWAY);
        cloud.share(GATEWAY, grantee);
        JSONObject delete = json("{\"action\":\"devDelete\",\"params\":{\"devTid\":\"" + GATEWAY
                + "\",\"ctrlKey\":\"ctrl-5ccf7f0b0001\",\"subDevTid\":\"SUB_5CCF7F0B0101\"}}");

        // Logging in switches the client's user: the grantee's delete is refused with NOT_OWNER,
        // while the owner's, with the same message, is answered with devDeleteResp.
        AppDriver.login(grantee);
        assertEquals(Api.NOT_OWNER, send(delete).getInt("code"));
        AppDriver.login(owner);
        JSONObject answer = send(delete);
        assertEquals("devDeleteResp", answer.getString("action"));
        assertEquals(200, answer.getInt("code"));
        assertEquals("SUB_5CCF7F0B0101", answer.getJSONObject("params").getString("subDevTid"));
        final List<DeviceBean> devices = new ArrayList<>();
        // The owner's device list from the cloud confirms the sub-device is gone; a null or an
        // empty list both count.
        HekrUserAction.getInstance(AppDriver.app()).getDevices(AppDriver.app(), "test", GATEWAY, new HekrUser.GetDevicesListener() {
            @Override
            public void getDevicesSuccess(List<DeviceBean> list) {
                devices.addAll(list);
            }

            @Override
            public void getDevicesFail(int errorCode) {
            }
        });
        // Waits for the success callback; a failure leaves the list empty and the wait times out.
        assertTrue(AppDriver.waitFor(() -> !devices.isEmpty(), 30000));
        assertTrue(devices.get(0).getSubDevices() == null || devices.get(0).getSubDevices().isEmpty());
    }

    @Test
    public void aWifiChangeAnswersWithTheDevicesCode() throws Exception {
        String account = "client-wifi@example.com";
        AppDriver.login(account);
        cloud.bindDevice(account, POOL);
        final List<Integer> codes = new ArrayList<>();
        ChangeBindUtil.ChangeWifiCallback callback = new ChangeBindUtil.ChangeWifiCallback() {
            @Override
            public void onSuccess(String msg) {
                codes.add(200);
            }

            @Override
            public void onFail(String msg, int code) {
                codes.add(code);
            }
        };
        ChangeBindUtil util = new ChangeBindUtil(AppDriver.app());
        // Each add sends a Wi-Fi change through the hub; here the answers come back in send order,
        // 4 for the unknown Wi-Fi and 5 for the wrong password.
        util.add("ctrl-5ccf7f0a0001", "no-such-wifi", "x", HUB, callback);
        util.add("ctrl-5ccf7f0a0001", "garage-wifi", "wrong", HUB, callback);
        assertTrue(AppDriver.waitFor(() -> codes.size() == 2, 30000));
        // The same change is sent twice: the first answer carries 1400042 and the second succeeds.
        util.add("ctrl-5ccf7f0a0001", "garage-wifi", "garage-password", HUB, callback);
        util.add("ctrl-5ccf7f0a0001", "garage-wifi", "garage-password", HUB, callback);
        assertTrue(AppDriver.waitFor(() -> codes.size() == 4, 30000));
        assertEquals("[4, 5, 1400042, 200]", codes.toString());
        // The pump's cloud record now names the new Wi-Fi.
        assertEquals("garage-wifi", cloud.devices.device(POOL).str("ssid"));
    }

    @Test
    public void lanControlFindsTheOnlineDevicesAndLosesTheOfflineOnes() throws Exception {
        String account = "client-lan@example.com";
        AppDriver.login(account);
        cloud.bindDevice(account, POOL);
        final List<String> changed = new ArrayList<>();
        // The listener is added before LAN control is enabled, so the first change it sees is "lan
        // true".
        IHekrLANControl lan = Hekr.getHekrLANControl();
        lan.addLANStatusChangeListener(new HekrLANStatusListener() {
            @Override
            public void onStatusChanged(boolean enable) {
                changed.add("lan " + enable);
            }

            @Override
            public void onDeviceStatusChanged(String tid) {
                changed.add(tid);
            }

            @Override
            public void onDeviceStatusError(String devTid, int error, String message) {
            }
        });
        lan.enableLANControl(true);
        assertTrue(lan.isLANControlEnabled());
        // The pump's LAN client appears once the device is found on the network and reports
        // online.
        assertTrue(AppDriver.waitFor(() -> lan.getDeviceClient(POOL) != null && lan.getDeviceClient(POOL).isOnline(), 30000));
        assertEquals("lan true", changed.get(0));
        Collector answer = new Collector();
        // Sent over the LAN with no hub; the answer carries the same data, power 1.
        lan.getDeviceClient(POOL).sendMessage(json("{\"action\":\"appSend\",\"params\":{\"devTid\":\"" + POOL
                + "\",\"ctrlKey\":\"ctrl-5ccf7f0a0001\",\"data\":{\"power\":1}}}"), answer, null);
        assertEquals(1, answer.await(1).getJSONObject("params").getJSONObject("data").getInt("power"));

        // Taking the pump offline drops its LAN client's online state, and the listener gets a
        // second notice with the pump's id.
        cloud.setOnline(POOL, false);
        assertTrue(AppDriver.waitFor(() -> !lan.getDeviceClient(POOL).isOnline(), 30000));
        assertEquals(2, changed.stream().filter(POOL::equals).count());
        cloud.setOnline(POOL, true);
        // The pump goes back online before LAN control is turned off, which then drops the pump's
        // client.
        lan.enableLANControl(false);
        assertFalse(lan.isLANControlEnabled());
        assertEquals(null, lan.getDeviceClient(POOL));
    }
}
