/*
 * Part of the stand-in vendor cloud (see README): the domain service that tells the app which data
 * center to use. It reads one JSON line per request and answers with one JSON line.
 */
package cloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DomainService {

    public static final int PORT = 91;

    private final String domain;
    private final String dc;
    private ServerSocket server;

    public DomainService(String domain, String dc) {
        this.domain = domain;
        this.dc = dc;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        final ServerSocket listening = server;
        Thread thread = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    new Thread(() -> answer(socket), "domain-client").start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "domain-service");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                Json request = Json.parse(line);
                if ("getAppDomain".equals(request.str("action"))) {
                    out.println(Json.obj("code", 200, "action", "getAppDomainResp", "msgId", request.get("msgId"),
                            "dcInfo", Json.obj("domain", domain, "dc", dc)));
                    Cloud.log("domain service: gave " + domain);
                } else {
                    out.println(Json.obj("code", 400, "action", request.str("action") + "Resp", "desc", "unknown action"));
                }
            }
        } catch (IOException | RuntimeException e) {
            Cloud.log("domain service: " + e);
        }
    }
}
