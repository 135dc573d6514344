/*
 * Stand-in for the GeTui push SDK (a push service is not rebuilt here). It gives this install a
 * client id that it keeps, registers it with the push service (the stand-in cloud answers at
 * push.getui.example, port 5224: one JSON line each way), and hands the service's messages, the
 * client id and the online state to the app's GTIntentService, on the main thread.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONArray;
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
import java.util.UUID;

public class PushManager {

    static final String HOST = "push.getui.example";
    static final int PORT = 5224;

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private Writer out;
    private Thread connection;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        clientId = sp.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", clientId).apply();
        }
        this.context = context.getApplicationContext();
        if (write(json("action", "register", "cid", clientId, "package", context.getPackageName()))) {
            deliver(null, null);
        }
        if (connection == null) {
            connection = new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, "getui-standin");
            connection.setDaemon(true);
            connection.start();
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.serviceClass = serviceClass;
        service = null;
    }

    /**
     * This is known as soon as initialize has run, even with no connection, while the SDK's id can
     * be null until it has registered.
     */
    public String getClientid(Context context) {
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return write(json("action", "feedback", "taskId", taskId, "messageId", messageId, "actionId", actionId));
    }

    /** 0 when the tags are set; 20004 before the service is initialised; 20006 for no tag. */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (clientId == null) {
            return 20004;
        }
        if (tags == null || tags.length == 0) {
            return 20006;
        }
        JSONArray names = new JSONArray();
        for (Tag tag : tags) {
            names.put(tag.getName());
        }
        // The write's outcome is dropped, so 0 comes back even when not connected, and sn is
        // ignored; no result ever reaches onReceiveCommandResult, which the SDK uses to report tag
        // results.
        write(json("action", "setTag", "tags", names));
        return 0;
    }

    public boolean bindAlias(Context context, String alias) {
        return clientId != null && write(json("action", "bindAlias", "alias", alias));
    }

    /** Stays connected to the push service, registering this client id, and takes its messages. */
    private void connect() {
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(HOST, PORT), 5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                synchronized (this) {
                    out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                }
                write(json("action", "register", "cid", clientId, "package", context.getPackageName()));
                deliver(null, null);
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject message = new JSONObject(line);
                    deliver(new GTTransmitMessage(message.optString("taskId"), message.optString("messageId"),
                            message.optString("payload").getBytes(StandardCharsets.UTF_8)), null);
                }
            } catch (IOException | JSONException e) {
                // the service is away: try again in a while
            }
            synchronized (this) {
                out = null;
            }
            deliver(null, false);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A message, or (message null) the client id and online state, to the app's service. */
    private void deliver(final GTTransmitMessage message, final Boolean online) {
        // onReceiveServicePid is never called here, unlike the SDK, which reports its service's
        // process id.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService target = service();
                if (target == null) {
                    return;
                }
                if (message != null) {
                    target.onReceiveMessageData(context, message);
                } else if (online == null) {
                    target.onReceiveClientId(context, clientId);
                    target.onReceiveOnlineState(context, true);
                } else {
                    target.onReceiveOnlineState(context, online);
                }
            }
        });
    }

    private synchronized GTIntentService service() {
        if (service == null && serviceClass != null) {
            try {
                service = serviceClass.newInstance();
                service.attach(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The push intent service can't be made", e);
            }
        }
        return service;
    }

    private synchronized boolean write(JSONObject message) {
        if (out == null) {
            return false;
        }
        try {
            out.write(message + "\n");
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
