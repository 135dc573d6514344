/*
 * Part of the stand-in vendor cloud (see README): the hub, where the app's device client meets
 * the devices, and the known devices themselves, played in memory. The app channel is TCP on port
 * 86, JSON lines: "appLogin" with the user's token first, then messages for the user's devices,
 * each answered by the device as its "...Resp" (same msgId, code 200 or why not); the devices'
 * own messages (devLogin, devLogout, devSend) go to every channel of their users. On the local
 * network (UDP port 10000) the devices answer "discover" and the same messages, with the ctrlKey
 * for a login.
 */
package cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Hub {

    public static final int APP_PORT = 86;
    public static final int LAN_PORT = 10000;
    /** Codes of the devices' answers besides 200 (and Api's NO_DEVICE, NOT_OWNER). */
    public static final int NOT_LOGGED_IN = 1200001;
    public static final int NO_ACTION = 1400001;
    public static final int DEVICE_OFFLINE = 1400018;
    public static final int CHANGING_WIFI = 1400042;
    public static final int NO_SUCH_WIFI = 4;
    public static final int WRONG_WIFI_PASSWORD = 5;

    private final Cloud cloud;
    /** The open app channels: the user's uid and the channel. */
    private final List<Map.Entry<String, Writer>> channels = new CopyOnWriteArrayList<>();
    /** What each device was told to be (appSend's data). */
    private final Map<String, Map<String, Object>> states = new HashMap<>();
    /** The state that a device's next upgrade ends in, when a test set one. */
    final Map<String, Integer> upgradeFaults = new HashMap<>();
    private final Set<String> changingWifi = new HashSet<>();
    private DatagramSocket lan;

    Hub(Cloud cloud) {
        this.cloud = cloud;
    }

    void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket server = new ServerSocket(APP_PORT, 50, loopback);
        lan = new DatagramSocket(new InetSocketAddress(loopback, LAN_PORT));
        daemon(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    Cloud.log("hub: " + e);
                }
            }
        });
        daemon(this::serveLan);
    }

    static void daemon(Runnable run) {
        Thread thread = new Thread(run, "cloud-hub");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        Map.Entry<String, Writer> channel = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            Json login = Json.parse(in.readLine());
            Accounts.Account user;
            synchronized (cloud) {
                user = cloud.accounts.byToken(login.at("params").str("token"));
            }
            Json answer = Json.obj("action", "appLoginResp", "code", user == null ? NOT_LOGGED_IN : 200);
            send(out, answer);
            if (user == null) {
                return;
            }
            channel = new AbstractMap.SimpleEntry<>(user.uid, out);
            channels.add(channel);
            String line;
            while ((line = in.readLine()) != null) {
                Json msg = Json.parse(line);
                answer = answer(msg, user.uid, reply -> send(out, reply));
                if (answer != null) {
                    send(out, answer);
                }
            }
        } catch (IOException | RuntimeException e) {
            Cloud.log("hub channel closed: " + e);
        } finally {
            channels.remove(channel);
        }
    }

    private void serveLan() {
        byte[] buffer = new byte[8192];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                lan.receive(packet);
                SocketAddress from = packet.getSocketAddress();
                Json msg = Json.parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if ("discover".equals(msg.str("action"))) {
                    synchronized (cloud) {
                        for (Json device : cloud.devices.all()) {
                            if (Boolean.TRUE.equals(device.get("online"))) {
                                sendLan(Json.obj("action", "discoverResp", "code", 200, "params", Json.obj("devTid", device.str("devTid"))), from);
                            }
                        }
                    }
                } else {
                    Json answer = answer(msg, null, reply -> sendLan(reply, from));
                    if (answer != null) {
                        sendLan(answer, from);
                    }
                }
            } catch (IOException | RuntimeException e) {
                Cloud.log("hub LAN: " + e);
            }
        }
    }

    /**
     * The device's answer to a message from the app: now, or (null) later through reply. The uid is
     * the app channel's user; null on the local network, where the ctrlKey is enough.
     */
    private Json answer(Json msg, String uid, Consumer<Json> reply) {
        String action = msg.str("action");
        Json params = msg.at("params");
        Json answer = Json.obj("msgId", msg.get("msgId"), "action", action + "Resp", "params", params);
        synchronized (cloud) {
            Json device = null;
            for (Json d : cloud.devices.all()) {
                if (d.str("ctrlKey").equals(params.str("ctrlKey"))
                        && (params.str("devTid") == null || d.str("devTid").equals(params.str("devTid")))) {
                    device = d;
                }
            }
            int code = device == null ? Api.NO_DEVICE
                    : uid != null && !users(device).contains(uid) ? Api.NOT_OWNER
                    : uid != null && !uid.equals(device.str("ownerUid")) && !"appSend".equals(action) ? Api.NOT_OWNER
                    : changingWifi.contains(device.str("devTid")) ? CHANGING_WIFI
                    : !Boolean.TRUE.equals(device.get("online")) ? DEVICE_OFFLINE : 200;
            if (code != 200) {
                return answer.put("code", code);
            }
            String devTid = device.str("devTid");
            switch (action) {
                case "appSend":
                    Map<String, Object> state = states.computeIfAbsent(devTid, k -> new LinkedHashMap<>());
                    state.putAll(params.at("data").map());
                    return answer.put("code", 200).put("params", Json.obj("devTid", devTid, "ctrlKey", device.str("ctrlKey"),
                            "data", new LinkedHashMap<>(state)));
                case "devUpgrade":
                    upgrade(device, params);
                    return answer.put("code", 200);
                case "devDelete":
                    return answer.put("code", device.at("subDevices").list()
                            .removeIf(sub -> new Json(sub).str("devTid").equals(params.str("subDevTid"))) ? 200 : Api.NO_DEVICE);
                case "changeWifi":
                    return changeWifi(device, params, answer, reply);
                default:
                    return answer.put("code", NO_ACTION);
            }
        }
    }

    /** Reports the upgrade's progress, then its end: 0 done (the new version kept), 2 the file's check failed. */
    private void upgrade(Json device, Json params) {
        String devTid = device.str("devTid");
        Integer fault = upgradeFaults.remove(devTid);
        boolean genuine = params.str("md5") != null && params.str("md5").equals(cloud.devices.firmware(device.str("productPublicKey")).str("md5"));
        daemon(() -> {
            for (int progress = 20; progress <= 100; progress += 20) {
                pause(150);
                synchronized (cloud) {
                    if (!Boolean.TRUE.equals(device.get("online"))) {
                        return;
                    }
                }
                toUsers(device, devSend(devTid, Json.obj("upgradeState", 1, "upgradeProgress", progress)));
            }
            int state = fault != null ? fault : genuine ? 0 : 2;
            if (state == 0) {
                synchronized (cloud) {
                    device.put("binType", params.str("binType")).put("binVersion", params.str("binVer"));
                }
            }
            toUsers(device, devSend(devTid, Json.obj("upgradeState", state)));
        });
    }

    /** The device leaves for the network, if it is there and takes the password, and comes back. */
    private Json changeWifi(Json device, Json params, Json answer, Consumer<Json> reply) {
        String devTid = device.str("devTid");
        String ssid = params.str("ssid");
        if (cloud.devices.wifi.str(ssid) == null) {
            return answer.put("code", NO_SUCH_WIFI);
        }
        if (!cloud.devices.wifi.str(ssid).equals(params.str("password"))) {
            return answer.put("code", WRONG_WIFI_PASSWORD);
        }
        changingWifi.add(devTid);
        setOnline(device, false);
        daemon(() -> {
            pause(500);
            synchronized (cloud) {
                device.put("ssid", ssid);
                changingWifi.remove(devTid);
                setOnline(device, true);
            }
            reply.accept(answer.put("code", 200));
        });
        return null;
    }

    /** Puts the device on or off line, telling its users' app channels. */
    void setOnline(Json device, boolean online) {
        if (Boolean.valueOf(online).equals(device.get("online"))) {
            return;
        }
        device.put("online", online);
        toUsers(device, Json.obj("action", online ? "devLogin" : "devLogout", "params", Json.obj("devTid", device.str("devTid"))));
    }

    private static Json devSend(String devTid, Json data) {
        return Json.obj("action", "devSend", "params", Json.obj("devTid", devTid, "data", data));
    }

    /** The device's owner and those it is shared with. */
    Set<String> users(Json device) {
        Set<String> users = new HashSet<>();
        users.add(device.str("ownerUid"));
        for (Json share : cloud.devices.shares) {
            if (share.str("devTid").equals(device.str("devTid"))) {
                users.add(share.str("grantee"));
            }
        }
        return users;
    }

    private void toUsers(Json device, Json msg) {
        Set<String> users;
        synchronized (cloud) {
            users = users(device);
        }
        for (Map.Entry<String, Writer> channel : channels) {
            if (users.contains(channel.getKey())) {
                send(channel.getValue(), msg);
            }
        }
    }

    private static void send(Writer out, Json msg) {
        synchronized (out) {
            try {
                out.write(msg + "\n");
                out.flush();
            } catch (IOException e) {
                Cloud.log("hub: " + e);
            }
        }
    }

    private void sendLan(Json msg, SocketAddress to) {
        byte[] data = msg.toString().getBytes(StandardCharsets.UTF_8);
        try {
            lan.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            Cloud.log("hub LAN: " + e);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
