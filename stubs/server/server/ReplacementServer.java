// The replacement of the app's outside servers: its REST API under all its host names (stubs/hosts points
// them at this machine), doing the real work for each endpoint the app calls, with its state in memory
// while it runs, but for the accounts, kept in target/services for later starts. Accounts also get their
// XMPP account on the local Prosody (stubs/services.sh), and the calls their XMPP side there (Xmpp).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {

    /** A handler gets the request's form or query fields and answers a status and a JSON body. */
    interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    static class Request {
        final String method;
        final String path;
        final Map<String, String> params;
        final Map<String, List<String>> headers;
        final byte[] body;

        Request(String method, String path, Map<String, String> params, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        String param(String name) {
            return params.get(name);
        }
    }

    static class Reply {
        final int status;
        final Object json;
        final Map<String, String> headers = new HashMap<>();
        byte[] raw;
        String contentType = "application/json; charset=utf-8";

        Reply(int status, Object json) {
            this.status = status;
            this.json = json;
        }

        static Reply bytes(int status, byte[] raw, String contentType) {
            Reply reply = new Reply(status, null);
            reply.raw = raw;
            reply.contentType = contentType;
            return reply;
        }

        static Reply ok(Object json) {
            return new Reply(200, json);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static ReplacementServer running;

    private final HttpsServer https;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Hosts whose every path one handler serves (S3, Cognito, Giphy, maps, link pages). */
    private final Map<String, Endpoint> hosts = new HashMap<>();
    final Accounts accounts;
    final Users users;
    final Pings pings;
    final Events events;

    private ReplacementServer(int port, File services) throws Exception {
        Prosody prosody = new Prosody(services);
        accounts = new Accounts(prosody, new File(services, "accounts"));
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(services, "server.p12"))));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", this::dispatch);
        accounts.register(endpoints);
        users = new Users(accounts);
        users.register(endpoints);
        new Media(new File(services, "s3")).register(hosts);
        new Sns().register(hosts);
        Xmpp xmpp = new Xmpp(prosody, users);
        pings = new Pings(accounts, users, xmpp);
        pings.register(endpoints);
        events = new Events(accounts, users, pings, xmpp);
        events.register(endpoints);
        new Polls(events).register(endpoints);
        new LivePhotos(events).register(endpoints);
        new Pictures(accounts).register(endpoints, hosts);
        new Giphy(new File(stubs(services), "server/gifs")).register(hosts);
        new Maps().register(hosts);
        new Pages(events).register(hosts);
    }

    /** The stubs/ folder of the checkout whose target/services the server runs with. */
    static File stubs(File services) {
        return new File(services.getAbsoluteFile().getParentFile().getParentFile(), "stubs");
    }

    /** Starts the server once per process, on the port of -Dreplacement.port (443 by default). */
    public static synchronized ReplacementServer start(File services) throws Exception {
        if (running == null) {
            try {
                running = new ReplacementServer(Integer.getInteger("replacement.port", 443), services);
            } catch (java.net.BindException shared) {
                return null; // another start's server is up on this machine: both users share it
            }
            running.https.start();
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "target/services"));
        System.out.println("replacement server up");
    }

    private static SSLContext sslContext(File p12) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String path = exchange.getRequestURI().getPath();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String name = path.replaceFirst("^/public/api/", "").replaceFirst("^/", "");
            Endpoint endpoint = hosts.containsKey(host) ? hosts.get(host) : endpoints.get(name);
            if (endpoint == null && name.indexOf('/') > 0) {
                endpoint = endpoints.get(name.substring(0, name.lastIndexOf('/') + 1)); // a folder of files
            }
            reply = endpoint == null ? new Reply(404, error("no such endpoint: " + path))
                    : endpoint.handle(new Request(exchange.getRequestMethod(), path, params, exchange.getRequestHeaders(), body));
        } catch (Exception e) {
            reply = new Reply(500, error(String.valueOf(e)));
        }
        byte[] out = reply.raw != null ? reply.raw : Json.write(reply.json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head ? -1 : out.length);
        if (head) {
            exchange.close();
            return;
        }
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("message", message);
        return m;
    }

    /** A refusal with the error code the app reads (error.code). */
    static Map<String, Object> failure(int code, String message) {
        Map<String, Object> m = error(message);
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        m.put("error", error);
        return m;
    }

    static Map<String, Object> success(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("data", data);
        return m;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
