/*
 * Controls devices on the local network through one UDP socket, open while LAN control, broadcast
 * or multicast listening is on. A daemon thread parses each datagram as JSON, records a
 * discoverResp as a device at the sender's address, then dispatches the message through
 * HekrClient's dispatcher, so receivers see LAN and cloud messages alike. While control is on, a
 * task on HekrClient's worker sends discover every 3 seconds and marks silent devices offline.
 * Listeners are told of changes on the main thread.
 */
package me.welvelor.sdk.client;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.sdk.CloudChannelStatus;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.IHekrDeviceClient;
import me.welvelor.sdk.IHekrLANControl;
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.inter.HekrLANStatusListener;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.LogUtil;

/**
 * LAN control: a UDP socket on the app's LAN port takes the devices' datagrams (JSON, one message
 * each, given the sender's "ip") and hands them to the device client's receivers. With LAN control
 * on, a "discover" goes to every device every few seconds; each device that answers
 * ("discoverResp") gets a client of its own, online until it stops answering.
 */
public class HekrLANControl implements IHekrLANControl {

    private static final String TAG = "HekrLANControl";
    private static final String ENABLED = "HEKR_LAN_CONTROL";
    private static final long DISCOVER_PERIOD_MS = 3000;

    private final MessageDispatcher dispatcher;
    private final ScheduledExecutorService worker;
    /**
     * Holds only devices that answered discover while control was on. A silent device stays here,
     * offline, until control is turned off.
     */
    private final Map<String, DeviceClient> devices = new ConcurrentHashMap<>();
    private final List<HekrLANStatusListener> listeners = new CopyOnWriteArrayList<>();
    private boolean broadcast;
    private boolean multicast;
    private DatagramSocket socket;
    private ScheduledFuture<?> discovery;

    public HekrLANControl(HekrClient client) {
        // Shared with the cloud client: LAN messages reach the same receivers, and discovery and
        // LAN sends queue behind cloud opens on the one worker thread.
        dispatcher = client.dispatcher;
        worker = client.worker;
        // Applies the stored switch at once, so control left on opens the socket and starts
        // discovery as soon as this object is made.
        update();
    }

    @Override
    public synchronized void enableLANControl(final boolean enable) {
        SpCache.putBoolean(ENABLED, enable);
        update();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (HekrLANStatusListener listener : listeners) {
                    listener.onStatusChanged(enable);
                }
            }
        });
    }

    @Override
    public boolean isLANControlEnabled() {
        return SpCache.getBoolean(ENABLED, false);
    }

    @Override
    public synchronized void enableLANBroadcast(boolean enable) {
        broadcast = enable;
        update();
    }

    @Override
    public synchronized void enableLANMulticast(boolean enable) {
        multicast = enable;
        update();
    }

    @Override
    public IHekrDeviceClient getDeviceClient(String devTid) {
        // Guards the map, which takes no null key. A known but silent device still comes back,
        // with isOnline false.
        return devTid == null ? null : devices.get(devTid);
    }

    @Override
    public void addLANStatusChangeListener(HekrLANStatusListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLANStatusChangeListener(HekrLANStatusListener listener) {
        listeners.remove(listener);
    }

    /** Keeps the socket open while anything listens, and discovers devices while LAN control is on. */
    private synchronized void update() {
        boolean control = isLANControlEnabled();
        // Opens when anything needs the socket and closes only when all three are off. A failed
        // bind leaves socket null, so the next update() tries again.
        if ((control || broadcast || multicast) && socket == null) {
            try {
                // Made unbound so that address reuse can be set before bind, as it must be.
                // Broadcast allows the sends to 255.255.255.255.
                final DatagramSocket s = new DatagramSocket(null);
                s.setReuseAddress(true);
                s.setBroadcast(true);
                s.bind(new InetSocketAddress(Constants.LAN_APP_PORT));
                socket = s;
                HekrClient.daemon("hekr-lan").newThread(new Runnable() {
                    @Override
                    public void run() {
                        read(s);
                    }
                }).start();
            } catch (IOException e) {
                LogUtil.e(TAG, "No LAN socket: " + e);
            }
        } else if (!control && !broadcast && !multicast && socket != null) {
            socket.close();
            socket = null;
        }
        if (control && discovery == null) {
            discovery = worker.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    discover();
                }
            }, 0, DISCOVER_PERIOD_MS, TimeUnit.MILLISECONDS);
        } else if (!control && discovery != null) {
            // The false lets a discover already running finish. Every known device goes offline,
            // with a notification, before the map is emptied.
            discovery.cancel(false);
            discovery = null;
            for (DeviceClient device : devices.values()) {
                device.setOnline(false);
            }
            devices.clear();
        }
    }

    private void discover() {
        try {
            send(new JSONObject().put("action", "discover").toString(), InetAddress.getByName(Constants.LAN_HOST));
        } catch (JSONException | IOException e) {
            LogUtil.e(TAG, "Discover: " + e);
        }
        long now = System.currentTimeMillis();
        for (DeviceClient device : devices.values()) {
            // The limit is 3000 * 5 / 2 = 7500 ms. A device last seen at 0 ms is still online at
            // the 6000 ms round and goes offline at 9000 ms, after missing two answers.
            if (now - device.lastSeen > DISCOVER_PERIOD_MS * 5 / 2) {
                device.setOnline(false);
            }
        }
    }

    private void send(String msg, InetAddress address) throws IOException {
        DatagramSocket s;
        // Only the reference is read under the lock, so a slow send doesn't block update(). A
        // socket closed meanwhile fails in send with an IOException that the callers handle.
        synchronized (this) {
            s = socket;
        }
        if (s == null) {
            throw new IOException("LAN control is off");
        }
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(data, data.length, address, Constants.LAN_DEVICE_PORT));
    }

    private void read(DatagramSocket s) {
        byte[] buffer = new byte[8192];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
                JSONObject json = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                // A device's own ip field is kept; only a message without one gets the sender's
                // address.
                if (!json.has("ip")) {
                    json.put("ip", packet.getAddress().getHostAddress());
                }
                // Device status is updated before receivers see the message, so a receiver
                // handling a discoverResp already finds the device's client.
                received(json, packet.getAddress());
                dispatcher.dispatch(json.toString());
            } catch (JSONException e) {
                LogUtil.d(TAG, "Not a message: " + e);
            } catch (IOException e) {
                if (!s.isClosed()) {
                    LogUtil.e(TAG, "LAN socket: " + e);
                }
            }
        }
    }

    /** A device's answer: it is on the local network at that address, or it refuses the app. */
    private void received(JSONObject json, InetAddress address) {
        final JSONObject params = json.optJSONObject("params");
        final String devTid = params == null ? null : params.optString("devTid", null);
        if (devTid == null) {
            return;
        }
        // A missing code counts as 200. Any other code is reported as an error for that device,
        // whatever the action.
        final int code = json.optInt("code", 200);
        if (code != 200) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (HekrLANStatusListener listener : listeners) {
                        listener.onDeviceStatusError(devTid, code, params.optString("desc"));
                    }
                }
            });
        } else if ("discoverResp".equals(json.optString("action")) && isLANControlEnabled()) {
            DeviceClient device = devices.get(devTid);
            if (device == null) {
                devices.put(devTid, device = new DeviceClient(devTid));
            }
            // Refreshed on every answer, so a device that moves to a new address is reached there
            // from then on.
            device.address = address;
            device.lastSeen = System.currentTimeMillis();
            device.setOnline(true);
        }
    }

    /** One device on the local network. */
    private class DeviceClient implements IHekrDeviceClient {

        private final String devTid;
        volatile InetAddress address;
        volatile long lastSeen;
        private volatile boolean online;

        DeviceClient(String devTid) {
            this.devTid = devTid;
        }

        void setOnline(boolean now) {
            // Listeners are told only of a real change. They get the devTid and read isOnline
            // themselves.
            if (online != now) {
                online = now;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (HekrLANStatusListener listener : listeners) {
                            listener.onDeviceStatusChanged(devTid);
                        }
                    }
                });
            }
        }

        /** Sends the message to the device's own address; the host is not used. */
        @Override
        public void sendMessage(JSONObject message, HekrMsgCallback callback, String host) {
            final int msgId = dispatcher.await(callback);
            final String line = message.toString();
            // The address is read when the task runs, so a send queued before the device moved
            // goes to its newest address.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The msgId goes on a copy, leaving the caller's object unchanged. A
                        // failure to reach the device comes back with HekrClient's
                        // ERROR_NO_CHANNEL.
                        send(new JSONObject(line).put("msgId", msgId).toString(), address);
                    } catch (JSONException | IOException e) {
                        dispatcher.fail(msgId, HekrClient.ERROR_NO_CHANNEL, "Can't reach " + devTid + ": " + e);
                    }
                }
            });
        }

        @Override
        public void receiveMessage(IMessageFilter filter, HekrMsgCallback callback) {
            // Registers on the shared dispatcher, so the callback also gets cloud messages unless
            // the filter rules them out. Unlike the cloud client, it keeps no channel open.
            dispatcher.receive(filter, callback);
        }

        @Override
        public void deceiveMessage(IMessageFilter filter) {
            dispatcher.deceive(filter);
        }

        @Override
        public Collection<CloudChannelStatus> getHostsStatus() {
            return Collections.singletonList(new CloudChannelStatus(address.getHostAddress() + ":" + Constants.LAN_DEVICE_PORT,
                    online ? CloudChannelStatus.Type.CONNECTED : CloudChannelStatus.Type.DISCONNECTED));
        }

        @Override
        public boolean isOnline() {
            return online;
        }
    }
}
