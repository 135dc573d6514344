/*
 * Part of the stand-in vendor cloud (see README): a known device in configuration mode, waiting
 * for a Wi-Fi's name and password. As its own access point it listens on TCP port 7001
 * ("ssid=..&password=..&pinCode=..&end", answered with its devConfig line); for smart config it
 * reads the lengths of the UDP packets that come to port 7001 (the app's HekrAirKissEncoder:
 * guide 1, 2, 3, 4; magic: data length and CRC-8; then per 4 bytes a CRC-8, the index and the
 * bytes; the data is ssid, 0, password, 0, pin code). With the right password for a network of
 * data.json's "wifi" it joins the cloud under the pin code (whose new-device list then holds it),
 * goes online and leaves configuration mode; it tells the app on the local network (UDP to port
 * 10001) each step: devConfig STEP 1 (got the network), 2 (joined it), 3 (joined the cloud).
 */
package cloud;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigMode {

    public static final int PORT = 7001;
    public static final int APP_LAN_PORT = 10001;

    private final Cloud cloud;
    /** The device in configuration mode, or null. */
    private volatile String devTid;
    /** The packet lengths seen since the last guide. */
    private final List<Integer> lengths = new ArrayList<>();

    ConfigMode(Cloud cloud, String devTid) {
        this.cloud = cloud;
        this.devTid = devTid;
    }

    void enter(String devTid) {
        this.devTid = devTid;
    }

    void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket ap = new ServerSocket(PORT, 50, loopback);
        DatagramSocket smart = new DatagramSocket(new InetSocketAddress(loopback, PORT));
        Hub.daemon(() -> {
            while (true) {
                try (Socket socket = ap.accept()) {
                    softAp(socket);
                } catch (IOException | RuntimeException e) {
                    Cloud.log("config AP: " + e);
                }
            }
        });
        Hub.daemon(() -> {
            byte[] buffer = new byte[0x200];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    smart.receive(packet);
                    String[] found = heard(packet.getLength());
                    if (found != null) {
                        join(found[0], found[1], found[2]);
                    }
                } catch (IOException | RuntimeException e) {
                    Cloud.log("smart config: " + e);
                }
            }
        });
    }

    private void softAp(Socket socket) throws IOException {
        StringBuilder text = new StringBuilder();
        InputStream in = socket.getInputStream();
        int c;
        while (!text.toString().endsWith("&end") && text.length() < 1024 && (c = in.read()) >= 0) {
            text.append((char) c);
        }
        String id = devTid;
        if (id == null) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(text.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        OutputStream out = socket.getOutputStream();
        out.write((devConfig(id, 1, fields.get("pinCode")) + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        join(fields.get("ssid"), fields.get("password"), fields.get("pinCode"));
    }

    /** Takes one packet's length; returns ssid, password and pin code once a whole series checks out. */
    private synchronized String[] heard(int length) {
        lengths.add(length);
        int n = lengths.size();
        if (n >= 4 && lengths.subList(n - 4, n).equals(Arrays.asList(1, 2, 3, 4))) {
            lengths.subList(0, n - 4).clear();
            return null;
        }
        if (n < 8 || lengths.get(0) != 1 || lengths.get(3) != 4) {
            return null;
        }
        int size = (lengths.get(4) & 0xF) << 4 | lengths.get(5) & 0xF;
        int crc = (lengths.get(6) & 0xF) << 4 | lengths.get(7) & 0xF;
        byte[] data = new byte[size];
        int at = 8;
        for (int index = 0; index * 4 < size; index++) {
            int count = Math.min(4, size - index * 4);
            if (n < at + 2 + count) {
                return null;
            }
            for (int i = 0; i < count; i++) {
                data[index * 4 + i] = (byte) lengths.get(at + 2 + i).intValue();
            }
            if (lengths.get(at + 1) != (0x80 | index)
                    || lengths.get(at) != (0x80 | crc8(data, index * 4, count, crc8(new byte[]{(byte) index}, 0, 1, 0)) & 0x7F)) {
                lengths.clear();
                return null;
            }
            at += 2 + count;
        }
        lengths.clear();
        String[] fields = new String(data, StandardCharsets.UTF_8).split("\0", -1);
        return crc8(data, 0, size, 0) == crc && fields.length == 3 ? fields : null;
    }

    private static int crc8(byte[] data, int offset, int count, int crc) {
        for (int i = offset; i < offset + count; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? crc >>> 1 ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }

    /** The device got a network's name and password: it joins the network, then the cloud. */
    private void join(String ssid, String password, String pinCode) {
        String id = devTid;
        if (id == null) {
            return;
        }
        tellApp(devConfig(id, 1, pinCode));
        synchronized (cloud) {
            if (password == null || !password.equals(cloud.devices.wifi.str(ssid))) {
                Cloud.log(id + " can't join the network " + ssid);
                return;
            }
            devTid = null;
            tellApp(devConfig(id, 2, pinCode));
            try {
                cloud.configured(pinCode, id);
            } catch (IllegalArgumentException e) {
                Cloud.log(id + " joined the network but not the cloud: " + e.getMessage());
                return;
            }
            Json device = cloud.devices.device(id);
            device.put("ssid", ssid);
            cloud.hub.setOnline(device, true);
        }
        tellApp(devConfig(id, 3, pinCode));
    }

    private static Json devConfig(String devTid, int step, String pinCode) {
        return Json.obj("action", "devConfig", "params", Json.obj("devTid", devTid, "STEP", step, "code", 200, "PIN", pinCode, "bind", 1));
    }

    /** A datagram to the app on the local network (its broadcast is this machine here). */
    private static void tellApp(Json msg) {
        byte[] data = msg.toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), APP_LAN_PORT));
        } catch (IOException e) {
            Cloud.log("config: " + e);
        }
    }
}
