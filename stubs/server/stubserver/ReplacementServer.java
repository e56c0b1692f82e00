package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement server: stands in for the app's servers and the live SDK's servers on this machine.
 * HTTPS on port 443 and HTTP on port 80 of the loopback address that the JVM hosts file
 * (stubs/hosts, or -Dstub.hosts) gives the code's host names, and its certificate (target/server.jks, made by scripts/keystore.sh)
 * is the tests' trust store. Requests are dispatched on Host, method and path to the routes each
 * area registers. It keeps what it receives in memory for the life of the JVM.
 */
public class ReplacementServer {

    /** One request as a route sees it. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, List<String>> headers;
        public byte[] body;
        /** The groups of the route's path pattern. */
        public List<String> groups = new ArrayList<>();

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** One answer. */
    public static class Response {
        public int status;
        public String contentType;
        public byte[] body;
        public Map<String, String> headers = new LinkedHashMap<>();
        /** Writes the body at its own pace (a slow or cut-off download); null writes it at once. */
        public BodyWriter writer;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface BodyWriter {
        void write(OutputStream out, byte[] body) throws IOException;
    }

    public interface Route {
        Response handle(Request request) throws IOException;
    }

    private static class Entry {
        final String host;
        final String method;
        final Pattern path;
        final Route route;

        Entry(String host, String method, Pattern path, Route route) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.route = route;
        }
    }

    private static ReplacementServer instance;

    private final List<Entry> routes = new CopyOnWriteArrayList<>();
    /** Every request received, as "METHOD host/path?query", in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server once per JVM and returns it. */
    public static synchronized ReplacementServer start() {
        if (instance == null) {
            try {
                ReplacementServer server = new ReplacementServer();
                server.listen();
                SmallPluginRoutes.register(server);
                DownloadRoutes.register(server);
                ArticleRoutes.register(server);
                UploadRoutes.register(server);
                PlayRoutes.register(server);
                LiveRoutes.register(server);
                instance = server;
            } catch (Exception e) {
                throw new IllegalStateException("replacement server did not start", e);
            }
        }
        return instance;
    }

    /** Registers a route: host, method ("GET", "POST", ...) and a path pattern matched whole. */
    public void route(String host, String method, String pathRegex, Route route) {
        routes.add(new Entry(host, method, Pattern.compile(pathRegex), route));
    }

    private void listen() throws Exception {
        // The loopback address the hosts file gives the code's hosts (-Djdk.net.hosts.file).
        InetAddress address = InetAddress.getByName("api.example");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** The key pair of target/server.jks, the same file the tests trust (javax.net.ssl.trustStore). */
    private static SSLContext serverContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        request.path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        request.headers = exchange.getRequestHeaders();
        request.body = readAll(exchange.getRequestBody());
        log.add(request.method + " " + request.host + request.path + (rawQuery == null ? "" : "?" + rawQuery));

        Response response = null;
        try {
            for (Entry entry : routes) {
                Matcher m = entry.path.matcher(URLDecoder.decode(request.path, "UTF-8"));
                if (entry.host.equals(request.host) && entry.method.equals(request.method) && m.matches()) {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        request.groups.add(m.group(i));
                    }
                    response = entry.route.handle(request);
                    break;
                }
            }
            if (response == null) {
                response = Response.json(404, "{\"error\":\"not found\"}");
            }
        } catch (Exception e) {
            response = Response.json(500, "{\"error\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(request.method);
        exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head && response.writer != null) {
                response.writer.write(out, response.body);
            } else if (!head) {
                out.write(response.body);
            }
        } catch (IOException clientGone) {
            // the client stopped reading (a cancelled download)
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
