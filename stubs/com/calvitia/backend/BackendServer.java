// Stands in for the maker's backend (positioning data and file server, calibration, analytics, CMS,
// map overlays, login and licence), which cannot be had here.
package com.calvitia.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The server replacement: one JDK HTTP server on 127.0.0.1:8757 that answers every endpoint the app
 * calls from the sample campus in {@code campus/} beside this class (see {@link Campus}). The base
 * URLs of the app's settings (strings_positioning.xml) all point here: {@code /positioning/},
 * {@code /analytics/}, {@code /calibration/}, {@code /files/}, {@code /auth/}, {@code /cms/api/v1}
 * and {@code /overlays/api/v2}.
 * <p>
 * Login and licence requests are always refused. Uploads (analytics, data capture, calibration,
 * live positions, push tokens) are accepted and kept in memory, so tests can ask what came in:
 * {@link #received(String)}, {@link #receivedCount(String)}, {@link #requests()},
 * {@link #requestCount(String)}.
 */
public final class BackendServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8757;
    /** The base every setting of the app points at. */
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;

    private static final String CMS = "/cms/api/v1";
    private static final Pattern CMS_SYNC = Pattern.compile(CMS + "/cms/property/(\\d{1,9})/sync");
    private static final Pattern CMS_PROPERTY = Pattern.compile(CMS + "/cms/property/(\\d{1,9})");
    private static final Pattern CMS_BUILDING = Pattern.compile(CMS + "/cms/property/(\\d{1,9})/building/(\\d{1,9})");
    private static final Pattern MAP_PACKAGE = Pattern.compile("/mappackages/map-packages/([^/]+)");
    private static final Pattern WIFI_THROTTLE_HELP = Pattern.compile("/wifi-throttle-setting/make/([^/]+)");
    private static final Pattern CMS_INSTRUCTIONS = Pattern.compile(CMS + "/instructions/(\\d{1,9})");

    private static BackendServer instance;

    private final Campus campus;
    private final HttpServer server;
    private final ExecutorService executor;
    /** "METHOD /path[?query]" of every request, in arrival order. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The (decoded) bodies of the POSTs, by path. */
    private final Map<String, List<String>> received = new LinkedHashMap<>();

    private BackendServer(Campus campus) throws IOException {
        this.campus = campus;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "BackendServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts the server, or returns the one already running.
     *
     * @throws UncheckedIOException when the port cannot be bound (another process holds it)
     */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                BackendServer backend = new BackendServer(Campus.load());
                backend.server.start();
                instance = backend;
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot start the server replacement on " + BASE_URL, e);
            }
        }
        return instance;
    }

    /** Stops the running server, if any; what it received is dropped with it. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    /** The sample campus this server answers from. */
    public Campus campus() {
        return campus;
    }

    // ---------------------------------------------------------------------------------------------
    // What came in (for tests)

    /** Every request so far, as "METHOD /path" or "METHOD /path?query", in arrival order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** How many requests (any method) reached this path, e.g. "/auth/Licence/Validate". */
    public int requestCount(String path) {
        String wanted = normalize(path);
        int count = 0;
        for (String request : requests()) {
            String requestPath = request.substring(request.indexOf(' ') + 1);
            int query = requestPath.indexOf('?');
            if ((query < 0 ? requestPath : requestPath.substring(0, query)).equals(wanted)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The bodies of the POSTs to a path that the server accepted (answered 2xx), gunzipped when
     * sent gzip-compressed, as UTF-8 text, oldest first, e.g.
     * {@code received("/analytics/Analytics/PostAnalyticsPackage")}. Refused requests only show in
     * {@link #requests()}.
     */
    public List<String> received(String path) {
        synchronized (received) {
            List<String> bodies = received.get(normalize(path));
            return bodies == null ? new ArrayList<>() : new ArrayList<>(bodies);
        }
    }

    public int receivedCount(String path) {
        return received(path).size();
    }

    /** Forgets the requests and bodies received so far. */
    public void reset() {
        requests.clear();
        synchronized (received) {
            received.clear();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = normalize(exchange.getRequestURI().getRawPath());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            requests.add(method + " " + path + (rawQuery != null ? "?" + rawQuery : ""));
            Request request = new Request(method, path, parseQuery(rawQuery), readBody(exchange));
            reply = dispatch(request);
            if ("POST".equals(method)) {
                synchronized (received) {
                    received.computeIfAbsent(path, key -> new ArrayList<>()).add(request.text());
                }
            }
        } catch (HttpError e) {
            reply = Reply.text(e.status, e.getMessage());
        } catch (RuntimeException e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(Request request) {
        String path = request.path;
        switch (path) {
            // Map data (Params.posDataUrl, Params.fileDataUrl)
            case "/positioning/MapData/PropertyList":
                return Reply.json(campus.propertyList(request.post().json()));
            case "/positioning/MapData/PropertyFiles":
                return Reply.json(campus.propertyFiles(request.post().json()));
            case "/positioning/MapData/BuildingListFiles":
                return Reply.json(campus.buildingListFiles(request.post().json()));
            case "/files/storage/fileset":
                return Reply.bytes("application/zip", campus.fileSet(request.get().param("id")));
            case "/files/storage": // images the CMS names (Params.IMAGE_BASE_URL)
                return Reply.bytes("image/png", campus.image(request.get().param("id")));

            // Calibration (Params.calibrationUrl)
            case "/calibration/Calibration/GetCalibrationHexGrid":
                return Reply.bytes("application/gzip",
                        campus.calibrationHexGrid(request.get().intParam("buildingId")));

            // Packages that SyncManager posts (UnsentDataTable's URLs): gzip bodies, kept
            case "/analytics/Analytics/PostAnalyticsPackage":
            case "/analytics/Analytics/PostCppInternalStatePackage":
            case "/analytics/MobileAnalytics/PostMobileAnalyticsPackage":
            case "/analytics/Analytics/PostAnalyticsSessionPackage":
            case "/calibration/DataCapture/PostPackage":
            case "/calibration/Calibration/PostByPathPackage":
                if (!request.post().gzipped) {
                    throw new HttpError(400, "A gzip-compressed package is expected");
                }
                return Reply.empty(200);

            // Live position (PostUserPosition) and push token (PostFirebaseToken)
            case "/analytics/analytics/PostUserLivePosition": {
                JsonObject body = request.post().json();
                if (isBlank(body.get("UserUID")) || !(body.get("Position") instanceof JsonObject)) {
                    throw new HttpError(400, "UserUID and Position are expected");
                }
                return Reply.empty(200);
            }
            case "/analytics/firebase/PostUserFirebaseToken": {
                JsonObject body = request.post().json();
                if (isBlank(body.get("UserUID")) || isBlank(body.get("FirebaseToken"))) {
                    throw new HttpError(400, "UserUID and FirebaseToken are expected");
                }
                return Reply.empty(200);
            }

            // Login and licence (AuthLogin): always refused
            case "/auth/Login":
            case "/auth/Licence/Validate":
                request.post();
                throw new HttpError(403, "Refused: the server replacement grants no login and no licence");

            // Map overlays (MapOverlayRemoteApi)
            case "/overlays/api/v2/mapOverlays":
                return Reply.json(campus.mapOverlays(request.get().intParam("property"),
                        request.optionalIntParam("building"), request.optionalIntParam("floor")));

            // Content (MetadataRemoteApi; Params.cmsUrl)
            case CMS + "/cms/properties":
                request.post();
                return Reply.json(campus.cms().properties(request.intListParam("properties")));
            case CMS + "/cms/categories":
                request.post();
                return Reply.json(campus.cms().categories(request.intListParam("properties")));
            case CMS + "/cms/search":
                request.post();
                return Reply.json(campus.cms().search(request.intListParam("properties"),
                        request.params.getOrDefault("lookup", ""), request.listParam("categories"),
                        request.doubleParam("lat"), request.doubleParam("long"), request.doubleParam("radius")));
            case CMS + "/search/keywords":
                return Reply.json(campus.cms().keywords(request.get().intParam("property"),
                        request.params.getOrDefault("text", ""), request.listParam("categories"),
                        request.doubleParam("lat"), request.doubleParam("long"), request.doubleParam("radius")));

            default:
                String campaigns = CampaignEndpoints.answer(request.method, path, request.params, campus);
                if (campaigns != null) {
                    return Reply.json(campaigns);
                }
                String alerts = AlertsEndpoints.answer(request.method, path, request.params, campus);
                if (alerts != null) {
                    return Reply.json(alerts);
                }
                return dispatchByPattern(request);
        }
    }

    /** The CMS endpoints with ids in their paths. */
    private Reply dispatchByPattern(Request request) {
        Matcher matcher;
        if ((matcher = CMS_SYNC.matcher(request.path)).matches()) {
            request.post();
            return Reply.json(campus.cms().sync(Integer.parseInt(matcher.group(1))));
        }
        if ((matcher = CMS_PROPERTY.matcher(request.path)).matches()) {
            request.post();
            return Reply.json(campus.cms().property(Integer.parseInt(matcher.group(1))));
        }
        if ((matcher = CMS_BUILDING.matcher(request.path)).matches()) {
            request.post();
            return Reply.json(campus.cms().building(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))));
        }
        if ((matcher = CMS_INSTRUCTIONS.matcher(request.path)).matches()) {
            request.get();
            return Reply.json(campus.cms().instructions(Integer.parseInt(matcher.group(1))));
        }
        if ((matcher = MAP_PACKAGE.matcher(request.path)).matches()) { // S3Util's bucket (MapPackageDownloader)
            request.get();
            return Reply.bytes("application/octet-stream", campus.mapPackage(matcher.group(1)));
        }
        if ((matcher = WIFI_THROTTLE_HELP.matcher(request.path)).matches()) { // WifiThrottleDisableWebFragment
            byte[] page = campus.wifiThrottleHelp(matcher.group(1));
            if ("HEAD".equals(request.method)) {
                return Reply.empty(200);
            }
            request.get();
            return Reply.bytes("text/html; charset=utf-8", page);
        }
        byte[] page = campus.page(request.path); // the pages of the link settings (About, settings screens)
        if (page != null) {
            request.get();
            return Reply.bytes("text/html; charset=utf-8", page);
        }
        throw new HttpError(404, "No such endpoint: " + request.path);
    }

    private static boolean isBlank(JsonElement value) {
        return value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty();
    }

    /** Collapses repeated slashes and drops a trailing one ("/files//storage/fileset/" -> "/files/storage/fileset"). */
    static String normalize(String path) {
        String normalized = ("/" + path).replaceAll("/{2,}", "/");
        return normalized.length() > 1 && normalized.endsWith("/")
                ? normalized.substring(0, normalized.length() - 1) : normalized;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The request body, gunzipped when it is gzip (by header or by its magic bytes). */
    private static Body readBody(HttpExchange exchange) throws IOException {
        byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        boolean gzipped = raw.length >= 2 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b;
        if (!gzipped) {
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")) && raw.length > 0) {
                throw new HttpError(400, "The body is marked gzip but is not");
            }
            return new Body(raw, false);
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            return new Body(in.readAllBytes(), true);
        } catch (IOException e) {
            throw new HttpError(400, "Broken gzip body: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static final class Body {
        final byte[] bytes;
        final boolean gzipped;

        Body(byte[] bytes, boolean gzipped) {
            this.bytes = bytes;
            this.gzipped = gzipped;
        }

        /** The body as a JSON object (400 when it is not one). */
        JsonObject json() {
            try {
                JsonElement json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    return json.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new HttpError(400, "A JSON object is expected");
        }
    }

    /** One request: method, normalised path, decoded query parameters and body. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params;
        final Body body;

        Request(String method, String path, Map<String, String> params, Body body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        Body post() {
            return expect("POST").body;
        }

        Request get() {
            return expect("GET");
        }

        private Request expect(String wanted) {
            if (!wanted.equals(method)) {
                throw new HttpError(405, method + " is not allowed here; use " + wanted);
            }
            return this;
        }

        String text() {
            return new String(body.bytes, StandardCharsets.UTF_8);
        }

        String param(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new HttpError(400, "Missing parameter " + name);
            }
            return value;
        }

        int intParam(String name) {
            String value = param(name);
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Parameter " + name + " is not a number: " + value);
            }
        }

        /** The parameter's value, or -1 when it is absent. */
        int optionalIntParam(String name) {
            return params.containsKey(name) ? intParam(name) : -1;
        }

        /** The parameter's value, or 0 when it is absent. */
        double doubleParam(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                return 0;
            }
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Parameter " + name + " is not a number: " + value);
            }
        }

        /** A comma-separated parameter ("a,b"); empty when absent. */
        List<String> listParam(String name) {
            List<String> values = new ArrayList<>();
            for (String value : params.getOrDefault(name, "").split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
            return values;
        }

        /** A comma-separated list of ids ("1,2"); empty when absent. */
        List<Integer> intListParam(String name) {
            List<Integer> ids = new ArrayList<>();
            for (String value : listParam(name)) {
                try {
                    ids.add(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    throw new HttpError(400, "Parameter " + name + " holds no list of ids: " + params.get(name));
                }
            }
            return ids;
        }
    }

    /** A status and a body to send back. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        }

        static Reply empty(int status) {
            return new Reply(status, "text/plain; charset=utf-8", new byte[0]);
        }
    }

    /** Ends a request with an HTTP error status. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
