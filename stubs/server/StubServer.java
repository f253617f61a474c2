/*
 * STAND-IN for the app's own server, which can't be had here: a small in-process HTTP server
 * (the JDK's com.sun.net.httpserver) that answers the paths the app posts to, under /y/, with the
 * envelope BaseService reads ({code, message, data}). The older screens post the same paths without
 * /y/ and code sex the other way round ("1" a man, "2" a woman; the newer screens and the store,
 * "1" a woman, "2" a man): such a path is served by its /y/ twin, with sex turned round both ways.
 * The form is the one RequestParams builds (parameters and authInfo as JSON strings, files as
 * multipart parts). Each area of the app has
 * its own Api class that registers its paths and keeps its data in memory; the seed*.json files beside
 * this file hold the seed data.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** A handler gets the request and returns the reply's data (a JSONObject, a list or null). */
    public interface Handler {
        Object handle(Request request);
    }

    /** Thrown by a handler to answer with a code other than 200. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: its parameters, its authInfo and, for uploads, its files. */
    public static class Request {
        public final String path;
        public final JSONObject params;
        public final JSONObject auth;
        public final Map<String, File> files = new HashMap<>();
        /** The reply's message on success; a handler may set its own (e.g. "点赞成功"). */
        public String message = "success";
        final Store store;

        Request(String path, JSONObject params, JSONObject auth, Store store) {
            this.path = path;
            this.params = params;
            this.auth = auth;
            this.store = store;
        }

        public String str(String key) {
            return params.getString(key);
        }

        public int num(String key, int otherwise) {
            Integer v = params.getInteger(key);
            return v == null ? otherwise : v;
        }

        /** The signed-in user: the authInfo's uid whose sessionCode matches, else code 401. */
        public JSONObject user() {
            JSONObject u = optUser();
            if (u == null) throw new ApiError(401, "请先登录");
            return u;
        }

        /** The signed-in user, or null when the request carries no valid authInfo. */
        public JSONObject optUser() {
            if (auth == null) return null;
            JSONObject u = store.users.get(auth.getString("uid"));
            return u != null && u.getString("sessionCode") != null
                    && u.getString("sessionCode").equals(auth.getString("sessionCode")) ? u : null;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    public final Store store;
    private final File uploads;

    private StubServer(int port) throws IOException {
        store = new Store();
        uploads = Files.createTempDirectory("stub-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        CommonApi.register(this);
        PassportApi.register(this);
        UserInfoApi.register(this);
        FeedApi.register(this);
        ContentApi.register(this);
        MallApi.register(this);
        ImApi.register(this);
        EoApi.register(this);
        // The older screens' paths (ui.*Activity and controller.*), each area in its own block.
        CommonApi.registerOlder(this);
        UserInfoApi.registerOlder(this);
        FeedApi.registerOlder(this);
        ContentApi.registerOlder(this);
        ContentApi.registerOlderPlaces(this);
        ActivityApi.registerOlder(this);
        ScoreMallApi.registerOlder(this);
        UserInfoApi.registerOlderFavourites(this);
        ImApi.registerOlder(this);
    }

    /** Starts a server on 127.0.0.1 at the given port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    /** The address the app's Urls.URL_BASE is to point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler of a path (null when none), for a path that builds on another's answer. */
    Handler handler(String path) {
        return routes.get(path);
    }

    /** The URL at which an uploaded file is served again. */
    String keep(File file, String name) throws IOException {
        File to = new File(uploads, System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.copy(file.toPath(), to.toPath());
        return baseUrl() + "/files/" + to.getName();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                // Uploaded files, then the seed's own pictures.
                File f = new File(uploads, path.substring(7));
                InputStream seedFile = StubServer.class.getResourceAsStream("/server" + path);
                byte[] bytes = f.isFile() ? Files.readAllBytes(f.toPath()) : seedFile != null ? readAll(seedFile) : null;
                if (bytes == null) send(ex, 404, new byte[0], "text/plain");
                else send(ex, 200, bytes, "application/octet-stream");
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, File> files = new HashMap<>();
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), form, files, uploads);
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String p = form.get("parameters");
            String a = form.get("authInfo");
            Request req = new Request(path, p == null || p.isEmpty() ? new JSONObject() : JSON.parseObject(p),
                    a == null ? null : JSON.parseObject(a), store);
            req.files.putAll(files);
            JSONObject reply = new JSONObject();
            Handler h = routes.get(path);
            boolean older = h == null && routes.containsKey("/y" + path);
            if (older) {
                h = routes.get("/y" + path);
                if (req.params.containsKey("sex")) req.params.put("sex", otherSex(req.params.get("sex")));
            }
            try {
                if (h == null) throw new ApiError(404, "no such path: " + path);
                Object data;
                synchronized (store) {
                    data = h.handle(req);
                }
                reply.put("code", 200);
                reply.put("message", req.message);
                reply.put("data", data == null ? new JSONObject() : older ? withOtherSex(data) : data);
            } catch (ApiError e) {
                reply.put("code", e.code);
                reply.put("message", e.getMessage());
                reply.put("data", new JSONObject());
            }
            // No "$ref": an object that stands twice in a reply is written out twice, as the app reads it.
            byte[] json = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, json, "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** A copy of the data (the store's own objects stay) with each "sex" in it turned round. */
    private static Object withOtherSex(Object data) {
        Object copy = JSON.parse(JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect), Feature.OrderedField);
        turnSex(copy);
        return copy;
    }

    private static void turnSex(Object o) {
        if (o instanceof JSONArray) {
            for (Object item : (JSONArray) o) turnSex(item);
        } else if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                if (e.getKey().equals("sex")) e.setValue(otherSex(e.getValue()));
                else turnSex(e.getValue());
            }
        }
    }

    /** "1" and "2" (or 1 and 2) swapped; other values as they are. */
    private static Object otherSex(Object sex) {
        String s = String.valueOf(sex);
        String other = s.equals("1") ? "2" : s.equals("2") ? "1" : null;
        if (other == null) return sex;
        return sex instanceof Number ? (Object) Integer.valueOf(other) : other;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Starts the server on the given port (default 8080) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server stand-in at " + s.baseUrl());
    }
}
