/*
 * Part of the stand-in vendor cloud (see README): the HTTP APIs behind the app's HekrUserAction.
 * The uaa-, user- and console-openapi hosts all come here, over HTTPS on 127.0.0.1:443 (the test
 * site's http:// hosts on port 80). Calls are routed by method and path; Accounts and Devices
 * answer them from their state. A failure is an HTTP status with {"code": <error code>, "desc"}.
 */
package cloud;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Api {

    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;

    /** The error codes that the cloud answers with (the app's HekrCommandUtil names them). */
    public static final int BAD_REQUEST = 3400001;
    public static final int WRONG_CODE = 3400002;
    public static final int WRONG_REGISTER_TOKEN = 3400003;
    public static final int NO_ACCOUNT = 3400005;
    public static final int WRONG_PASSWORD = 3400007;
    public static final int REGISTERED = 3400008;
    public static final int EMAIL_NOT_VERIFIED = 3400009;
    public static final int WRONG_THIRD_TOKEN = 3400010;
    public static final int THIRD_BOUND = 3400011;
    public static final int NO_DEVICE = 5200001;
    public static final int DEVICE_BOUND = 5200003;
    public static final int NOT_OWNER = 5200004;
    public static final int NO_SHARE = 5200006;

    private final Cloud cloud;
    private final List<HttpServer> servers = new ArrayList<>();

    Api(Cloud cloud) {
        this.cloud = cloud;
    }

    synchronized void start() throws IOException {
        if (!servers.isEmpty()) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        servers.add(https);
        servers.add(HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50));
        for (HttpServer server : servers) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "cloud-api");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(Cloud.dir().resolve("cloud.p12"))) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("The cloud's certificate doesn't load", e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        String type = "application/json;charset=UTF-8";
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            Req req = new Req(exchange);
            synchronized (cloud) {
                answer = cloud.accounts.answer(req);
                if (answer == null) {
                    answer = cloud.devices.answer(req);
                }
                if (answer == null) {
                    answer = cloud.push.answer(req);
                }
            }
            if (answer == null) {
                throw new Fail(404, 0, "no such call");
            }
        } catch (Fail f) {
            status = f.status;
            answer = f.code == 0 ? Json.obj("desc", f.getMessage()) : Json.obj("code", f.code, "desc", f.getMessage());
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = Json.obj("code", BAD_REQUEST, "desc", String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            answer = Json.obj("desc", String.valueOf(e));
        }
        Cloud.log(call + " -> " + status + (status == 200 ? "" : " " + answer));
        byte[] out;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = "application/octet-stream";
        } else {
            out = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** One page (from 0) of a list, with "last" telling whether more follow. */
    static Json page(List<?> items, Req req) {
        int size = (int) Math.max(1, req.num("size", 20));
        int from = (int) Math.min(items.size(), Math.max(0, req.num("page", 0)) * size);
        int to = Math.min(items.size(), from + size);
        return Json.obj("content", Json.arr(items.subList(from, to)), "last", to == items.size(), "totalElements", items.size());
    }

    /** A call that fails with an HTTP status and an error code (0 for none). */
    public static final class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String desc) {
            super(desc);
            this.status = status;
            this.code = code;
        }

        /** A refused call (HTTP 400). */
        static Fail of(int code, String desc) {
            return new Fail(400, code, desc);
        }
    }

    /** One request: method, path without its leading '/', query, body and headers. */
    public static final class Req {
        public final String method;
        public final String path;
        /** The scheme and host that the request came to, e.g. "https://user-openapi.welvelor.me/". */
        public final String base;
        public final Headers headers;
        public final byte[] body;
        private final Map<String, String> query = new HashMap<>();

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            headers = exchange.getRequestHeaders();
            base = (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                    + headers.getFirst("Host") + "/";
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            body = out.toByteArray();
        }

        public String route() {
            return method + " " + path;
        }

        /** A query parameter, or "". */
        public String q(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        public long num(String name, long def) {
            return q(name).isEmpty() ? def : Long.parseLong(q(name));
        }

        /** The body as JSON; an empty body is an empty object. */
        public Json json() {
            return body.length == 0 ? Json.obj() : Json.parse(new String(body, StandardCharsets.UTF_8));
        }

        /** The token of the "Authorization: Bearer" header, or "". */
        public String token() {
            String auth = headers.getFirst("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        }
    }
}
