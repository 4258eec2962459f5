// Stand-in for the app's PHP backend and for Google's geocoding web service: a small HTTP(S)
// server on this machine with in-memory state. It meets shared/backend-api.md: every call is
// routed by the PHP file name whatever the host or path prefix, every answer is computed from
// what the app sent before, and reference data comes from stub-data.tsv. Verification codes are
// printed to the log instead of being e-mailed.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final long WEEK = 7L * 24 * 3600 * 1000;

    static final class User {
        String id, firstName, lastName, email, phone, password, suburb, lat, longee;
        String homeAddress, homeLat, homeLong, image = "", crime = "a", distnc = "10km";
        int notifications, thanksReceived;
    }

    static final class Marker {
        String owner, lat, longee, key, type, notes, dat, img;
        long created;
        final List<String> thankedBy = new ArrayList<>();
    }

    static final class Thanks {
        String sender, receiver, date;
        Marker marker;
    }

    static final class Place {
        final String state, name;
        final double lat, lng;

        Place(String state, String name, double lat, double lng) {
            this.state = state;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }
    }

    // state
    static final Map<String, User> users = new LinkedHashMap<>();
    static final List<Marker> markers = new ArrayList<>();
    static final List<Thanks> thanks = new ArrayList<>();
    static final List<String[]> tokens = new ArrayList<>();
    static final List<String[]> pushes = new ArrayList<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, byte[]> images = new HashMap<>();
    // reference data
    static final List<Place> places = new ArrayList<>();
    static final List<String[]> safetyHouses = new ArrayList<>();
    static final List<String[]> adminAlerts = new ArrayList<>();

    static long clockOffset;
    static int nextId = 1;
    static final Random random = new Random();
    private static boolean started;

    private StubServer() {
    }

    /** Starts the server once per JVM on 127.0.0.1:80 (HTTP) and :443 (HTTPS). */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data", "stubs/backend/stub-data.tsv")))) {
            String[] f = line.split("\t");
            if (f[0].equals("suburb")) {
                places.add(new Place(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
            } else if (f[0].equals("safety")) {
                safetyHouses.add(new String[]{f[1], f[2]});
            } else if (f[0].equals("admin")) {
                adminAlerts.add(new String[]{f[1], f[2], f[3]});
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.jks"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        started = true;
    }

    /** Moves the server's clock, so that markers can reach their expiry. */
    public static synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** The verification code last issued for an e-mail address (what the log shows). */
    public static synchronized String codeFor(String email) {
        return codes.get(email);
    }

    /** Each push request: the marker type and the user ids it was sent to. */
    public static synchronized List<String[]> pushes() {
        return new ArrayList<>(pushes);
    }

    /** The device tokens held for a user. */
    public static synchronized List<String> tokensOf(String userId) {
        List<String> out = new ArrayList<>();
        for (String[] t : tokens) {
            if (t[0].equals(userId)) {
                out.add(t[1]);
            }
        }
        return out;
    }

    static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body;
            String type = "application/json";
            if (exchange.getRequestMethod().equals("GET") && images.containsKey(name)) {
                body = images.get(name);
                type = "image/png";
            } else {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Any path ending in /geocode/json, on either port, is answered as Google's
                // geocoding service. Its query string is merged over the form body, whereas
                // Google's service takes these parameters from the query string of a GET request.
                if (path.endsWith("/geocode/json")) {
                    form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
                }
                JsonObject answer;
                synchronized (StubServer.class) {
                    answer = path.endsWith("/geocode/json") ? Geocoder.answer(form) : Endpoints.answer(name, form);
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A JSON object of string values from key, value pairs. */
    static JsonObject json(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return o;
    }

    static JsonObject list(String key, JsonArray rows) {
        JsonObject o = json("success", "1");
        o.add(key, rows);
        return o;
    }

    /** Stores base64 image data and returns the file name it is served under. */
    static String storeImage(String prefix, String base64) {
        String file = prefix + (images.size() + 1) + ".png";
        images.put(file, Base64.getMimeDecoder().decode(base64));
        return file;
    }
}
