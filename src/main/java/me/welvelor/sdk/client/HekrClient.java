/*
 * Sends device messages through cloud hubs and passes every received line to a MessageDispatcher.
 * Each hub address gets one Channel in a map. Opening, login and writing all run on the single
 * worker thread, so messages leave in call order, while each open socket has its own daemon reader
 * thread. A channel counts as open only for the token it logged in with, so a logout or a new
 * login makes the next use reconnect.
 */
package me.welvelor.sdk.client;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import me.welvelor.sdk.CloudChannelStatus;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.IHekrDeviceClient;
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.AppIdUtil;
import me.welvelor.sdk.utils.LogUtil;

/**
 * The app's device client through the cloud: one channel per hub host, a TCP connection of JSON
 * lines that logs in with the user's token ("appLogin") and then carries the messages to devices
 * and the devices' messages (devLogin, devLogout, devSend, ...) back. A channel opens when a message
 * goes through it; the default hub's channel stays open while anything receives messages.
 */
public class HekrClient implements IHekrDeviceClient {

    private static final String TAG = "HekrClient";
    /** onError's code when the host's channel can't be opened (no user logged in, or no answer). */
    public static final int ERROR_NO_CHANNEL = -1;

    /**
     * Shared with HekrLANControl, so message ids and receivers are common to cloud and LAN
     * traffic.
     */
    final MessageDispatcher dispatcher = new MessageDispatcher();
    /**
     * Keys are host strings as given, or the default hub. Entries are never removed, so a channel
     * to a former site stays listed.
     */
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    /**
     * One thread runs every open and send in submission order. It is a daemon, so it never keeps
     * the process alive.
     */
    final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(daemon("hekr-client"));

    @Override
    public void sendMessage(JSONObject message, HekrMsgCallback callback, final String host) {
        final int msgId = dispatcher.await(callback);
        final String line;
        try {
            // Works on a copy parsed from the message's text, so the caller's object never gains
            // the msgId field.
            line = new JSONObject(message.toString()).put("msgId", msgId).toString();
        } catch (JSONException e) {
            dispatcher.fail(msgId, ERROR_NO_CHANNEL, e.getMessage());
            return;
        }
        // Opening a channel means connecting and waiting for the login answer, which blocks, so it
        // stays off the caller's thread.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Channel channel = channel(host);
                if (!channel.send(line)) {
                    dispatcher.fail(msgId, ERROR_NO_CHANNEL, "No channel to " + channel.url());
                }
            }
        });
    }

    @Override
    public void receiveMessage(IMessageFilter filter, HekrMsgCallback callback) {
        dispatcher.receive(filter, callback);
        // Reads CONNECT_HOST at this moment, so receivers added after a site change keep the new
        // site's hub open. Other hubs deliver messages only while some send has opened them.
        keepOpen(channel(Constants.UrlUtil.CONNECT_HOST));
    }

    @Override
    public void deceiveMessage(IMessageFilter filter) {
        dispatcher.deceive(filter);
    }

    @Override
    public synchronized Collection<CloudChannelStatus> getHostsStatus() {
        List<CloudChannelStatus> list = new ArrayList<>();
        for (Channel channel : channels.values()) {
            list.add(new CloudChannelStatus(channel.url(),
                    channel.isOpen() ? CloudChannelStatus.Type.CONNECTED : CloudChannelStatus.Type.DISCONNECTED));
        }
        return list;
    }

    @Override
    public synchronized boolean isOnline() {
        // True when any channel is open for the current token; a socket left from another user
        // doesn't count.
        for (Channel channel : channels.values()) {
            if (channel.isOpen()) {
                return true;
            }
        }
        return false;
    }

    private synchronized Channel channel(String host) {
        // A null or empty host means the default hub. "hub.example" and "hub.example:86" reach the
        // same address but become two channels.
        String key = TextUtils.isEmpty(host) ? Constants.UrlUtil.CONNECT_HOST : host;
        Channel channel = channels.get(key);
        if (channel == null) {
            channels.put(key, channel = new Channel(key));
        }
        return channel;
    }

    /** Opens the channel, and again a few seconds after it fails or drops, while anything receives. */
    private void keepOpen(final Channel channel) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Retries every 3 seconds, even while nobody is logged in, until the channel opens
                // (its reader then handles drops) or no receiver remains.
                if (!channel.open() && dispatcher.hasReceivers()) {
                    worker.schedule(this, 3, TimeUnit.SECONDS);
                }
            }
        });
    }

    static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /** The channel to one hub ("host" or "host:port"). */
    private class Channel {

        private final String host;
        private final int port;
        private Socket socket;
        private Writer out;
        private String token;

        Channel(String address) {
            // Splits at the last colon: "hub.example:87" gives port 87, and "hub.example" gets the
            // app channel port 86. A colon at index 0 is not taken as a port separator.
            int colon = address.lastIndexOf(':');
            host = colon > 0 ? address.substring(0, colon) : address;
            port = colon > 0 ? Integer.parseInt(address.substring(colon + 1)) : Constants.APP_CHANNEL_PORT;
        }

        String url() {
            return host + ":" + port;
        }

        /** Whether it is open for the logged-in user. */
        synchronized boolean isOpen() {
            // Compares with the token read now. After clear() sets it to "", an open socket
            // reports closed and the next open() replaces it.
            return socket != null && !socket.isClosed() && Hekr.getHekrUser().getToken().equals(token);
        }

        /** Opens and logs in, unless open for the logged-in user; false when it can't. */
        synchronized boolean open() {
            String current = Hekr.getHekrUser().getToken();
            if (isOpen()) {
                return true;
            }
            close();
            if (TextUtils.isEmpty(current)) {
                return false;
            }
            Socket s = new Socket();
            try {
                // Both the connect and the wait for the login answer give up after 5 seconds.
                s.connect(new InetSocketAddress(host, port), 5000);
                s.setSoTimeout(5000);
                final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                JSONObject params = new JSONObject().put("token", current)
                        .put("appTid", HekrSDK.getContext() == null ? "" : AppIdUtil.getAppId(HekrSDK.getContext()));
                w.write(new JSONObject().put("action", "appLogin").put("params", params) + "\n");
                w.flush();
                String answer = in.readLine();
                // Only an answer line with code 200 counts as a login. A closed stream or another
                // code fails, and a non-JSON line fails through JSONException.
                if (answer == null || new JSONObject(answer).optInt("code") != 200) {
                    LogUtil.e(TAG, url() + " refused the login: " + answer);
                    s.close();
                    return false;
                }
                s.setSoTimeout(0);
                socket = s;
                out = w;
                token = current;
                // The reader gets this socket and stream rather than the fields, so it can tell
                // later whether it still owns the channel.
                daemon("hekr-channel").newThread(new Runnable() {
                    @Override
                    public void run() {
                        read(s, in);
                    }
                }).start();
                LogUtil.d(TAG, "Channel open: " + url());
                return true;
            } catch (IOException | JSONException e) {
                LogUtil.e(TAG, "No channel to " + url() + ": " + e);
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing a socket that didn't open
                }
                return false;
            }
        }

        synchronized boolean send(String line) {
            if (!open()) {
                return false;
            }
            try {
                out.write(line + "\n");
                out.flush();
                return true;
            } catch (IOException e) {
                // Dropping the socket makes the next send reconnect; this socket's reader then
                // sees it replaced and leaves the channel alone.
                close();
                return false;
            }
        }

        private synchronized void close() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
            socket = null;
            out = null;
        }

        private void read(Socket s, BufferedReader in) {
            try {
                String line;
                // Another user's login ends the former user's channel.
                while ((line = in.readLine()) != null && isOpen()) {
                    dispatcher.dispatch(line);
                }
            } catch (IOException e) {
                LogUtil.d(TAG, "Channel " + url() + " dropped: " + e);
            }
            synchronized (this) {
                // If open() or send() has since replaced or closed the socket, this reader must
                // not close the newer connection or schedule a reopen.
                if (socket != s) {
                    return;
                }
                close();
            }
            // Only the current socket's reader reopens, after a drop or a token change, and only
            // while something receives.
            if (dispatcher.hasReceivers()) {
                keepOpen(this);
            }
        }
    }
}
