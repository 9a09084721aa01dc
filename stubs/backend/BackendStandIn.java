// Stand-in for the app's PHP backend (setPosition.php, endTravel.php, setToken.php, sendPush.php):
// a JDK HttpServer on localhost at the port of BuildConfig.BASE_URL. It takes the four form posts
// of RestClient, does their work (rider points go into the Firebase Realtime Database stand-in
// under rutas/<ruta>/<imei>), and records every post so a run can read what the app sent.
package backend;

import colm.localhost.redqtime.BuildConfig;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendStandIn {

    /** One form post as received: its path (e.g. "/setToken.php") and its decoded fields. */
    public static class Post {
        public final String path;
        public final Map<String, String> fields;

        Post(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
        }

        @Override
        public String toString() {
            return path + " " + fields;
        }
    }

    private static HttpServer server;
    private static final List<Post> posts = new ArrayList<>();
    private static final Map<String, String> tokens = new LinkedHashMap<>();
    private static final Map<String, List<String>> pushes = new LinkedHashMap<>();
    private static int failuresLeft;

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        URI base = URI.create(BuildConfig.BASE_URL);
        int port = base.getPort() != -1 ? base.getPort() : ("https".equals(base.getScheme()) ? 443 : 80);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.setExecutor(executor);
            startDaemon(s);
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("Backend stand-in cannot listen on localhost:" + port, e);
        }
    }

    /** Starts the server from a daemon thread, so its dispatcher thread (which inherits that) never keeps the JVM alive. */
    private static void startDaemon(final HttpServer s) {
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                s.start();
            }
        }, "backend-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Every post received since the last clear(), in order (a copy). */
    public static synchronized List<Post> posts() {
        return new ArrayList<>(posts);
    }

    /** Forgets the recorded posts, tokens, pushes and pending failures (the database is kept). */
    public static synchronized void clear() {
        posts.clear();
        tokens.clear();
        pushes.clear();
        failuresLeft = 0;
    }

    /** imei -> last token posted to /setToken.php (a copy). */
    public static synchronized Map<String, String> tokens() {
        return new LinkedHashMap<>(tokens);
    }

    /** ruta -> messages posted to /sendPush.php, in order (a copy). */
    public static synchronized Map<String, List<String>> pushes() {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : pushes.entrySet()) {
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return copy;
    }

    /** The next n posts answer HTTP 500 without doing their work (they are still recorded). */
    public static synchronized void failNext(int n) {
        failuresLeft = Math.max(0, n);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            path = path == null ? "/" : path.replaceFirst("^/+", "/");
            Map<String, String> fields = parseForm(readAll(exchange.getRequestBody()));
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                status = 405;
                body = "only POST";
            } else {
                boolean fail;
                synchronized (BackendStandIn.class) {
                    posts.add(new Post(path, fields));
                    fail = failuresLeft > 0;
                    if (fail) {
                        failuresLeft--;
                    }
                }
                if (fail) {
                    status = 500;
                    body = "error";
                } else {
                    String missing = handle(path, fields);
                    if (missing == null) {
                        status = 200;
                        body = "ok";
                    } else if (missing.isEmpty()) {
                        status = 404;
                        body = "not found";
                    } else {
                        status = 400;
                        body = "missing " + missing;
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = "error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Does the work of one post; returns null when done, "" for an unknown path, else a missing field. */
    private static String handle(String path, Map<String, String> f) {
        String missing;
        switch (path) {
            case "/setPosition.php": {
                missing = firstMissing(f, "latitud", "longitud", "ruta", "imei", "time");
                if (missing != null) {
                    return missing;
                }
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("latitud", f.get("latitud"));
                point.put("longitud", f.get("longitud"));
                point.put("fecha", f.get("time"));
                FirebaseDatabase.getInstance().getReference("rutas").child(f.get("ruta"))
                        .child(f.get("imei")).setValue(point);
                return null;
            }
            case "/endTravel.php":
                missing = firstMissing(f, "ruta", "imei");
                if (missing != null) {
                    return missing;
                }
                FirebaseDatabase.getInstance().getReference("rutas").child(f.get("ruta"))
                        .child(f.get("imei")).removeValue();
                return null;
            case "/setToken.php":
                missing = firstMissing(f, "token", "imei");
                if (missing != null) {
                    return missing;
                }
                synchronized (BackendStandIn.class) {
                    tokens.put(f.get("imei"), f.get("token"));
                }
                return null;
            case "/sendPush.php":
                missing = firstMissing(f, "ruta", "mensaje");
                if (missing != null) {
                    return missing;
                }
                synchronized (BackendStandIn.class) {
                    List<String> list = pushes.get(f.get("ruta"));
                    if (list == null) {
                        list = new ArrayList<>();
                        pushes.put(f.get("ruta"), list);
                    }
                    list.add(f.get("mensaje"));
                }
                return null;
            default:
                return "";
        }
    }

    private static String firstMissing(Map<String, String> f, String... names) {
        for (String name : names) {
            if (f.get(name) == null || f.get(name).isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }
}
