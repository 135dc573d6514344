/*
 * Part of the stand-in vendor cloud (see README): the push service that the app's GeTui stand-in
 * keeps a connection to (push.getui.example, TCP port 5224, JSON lines: "register" with its client
 * id first; then it gets the pushes {taskId, messageId, payload} and sends feedback, tags and
 * aliases, which are only logged), and the cloud's side of it: "user/pushTagBind" tells the cloud
 * a user's push client id, and a device's alarm is pushed to each client id of the device's users.
 */
package cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Push {

    public static final int PORT = 5224;

    private final Cloud cloud;
    /** The connected push clients, by client id. */
    private final Map<String, Writer> clients = new ConcurrentHashMap<>();
    /** Each user's push client ids. */
    private final Map<String, Set<String>> clientIds = new HashMap<>();
    private int messages;

    Push(Cloud cloud) {
        this.cloud = cloud;
    }

    void start() throws IOException {
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        Hub.daemon(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Hub.daemon(() -> serve(socket));
                } catch (IOException e) {
                    Cloud.log("push: " + e);
                }
            }
        });
    }

    private void serve(Socket socket) {
        String cid = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                Json msg = Json.parse(line);
                if ("register".equals(msg.str("action"))) {
                    cid = msg.str("cid");
                    clients.put(cid, out);
                }
                Cloud.log("push client " + cid + ": " + line);
            }
        } catch (IOException | RuntimeException e) {
            Cloud.log("push client closed: " + e);
        } finally {
            if (cid != null) {
                clients.remove(cid);
            }
        }
    }

    Object answer(Api.Req req) {
        if (!req.route().equals("POST user/pushTagBind")) {
            return null;
        }
        Accounts.Account me = cloud.accounts.me(req);
        String clientId = req.json().str("clientId");
        if (clientId == null || clientId.isEmpty()) {
            throw Api.Fail.of(Api.BAD_REQUEST, "no clientId");
        }
        for (Set<String> ids : clientIds.values()) {
            ids.remove(clientId);
        }
        clientIds.computeIfAbsent(me.uid, k -> new LinkedHashSet<>()).add(clientId);
        return Json.obj();
    }

    /** Pushes the payload to the users' connected push clients; returns how many got it. */
    int push(Set<String> uids, Json payload) {
        int sent = 0;
        for (String uid : uids) {
            for (String cid : clientIds.getOrDefault(uid, new LinkedHashSet<>())) {
                Writer out = clients.get(cid);
                if (out == null) {
                    continue;
                }
                messages++;
                Json message = Json.obj("taskId", "task-" + messages, "messageId", "msg-" + messages, "payload", payload.toString());
                synchronized (out) {
                    try {
                        out.write(message + "\n");
                        out.flush();
                        sent++;
                    } catch (IOException e) {
                        Cloud.log("push: " + e);
                    }
                }
            }
        }
        return sent;
    }
}
