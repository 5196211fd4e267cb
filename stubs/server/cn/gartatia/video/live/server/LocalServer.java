package cn.gartatia.video.live.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (not available): one in-process HTTP server on loopback that answers the
 * app's API commands ("<php>_<cmd>", e.g. server_getconfig) from its own in-memory state, in the envelope the app
 * reads ({"error":"0","errmsg":"","result":...}), plus the private-message socket whose address getmsgsvr gives.
 * start() also sets the JVM's http.proxyHost/http.proxyPort, so every http:// URL of the app reaches it.
 */
public class LocalServer {

    /** One API command: computes the result from the request, or throws ApiError. */
    public interface Api {
        Object call(Req req) throws ApiError;
    }

    public static class ApiError extends Exception {
        final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class User {
        public String uid, sig, nickname = "", phone = "", face = "", signature = "";
        public int gender, level = 1, coins, score;
        public final Set<String> follows = new LinkedHashSet<String>();
        public final Set<String> blacklist = new LinkedHashSet<String>();

        /** The user as the app's model reads it (model.User field names). */
        public JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("nickname", nickname);
            o.addProperty("face_s", face);
            o.addProperty("face_b", face);
            o.addProperty("signature", signature);
            o.addProperty("gender", gender);
            o.addProperty("level", level);
            o.addProperty("balance", coins);
            o.addProperty("user_balance", String.valueOf(coins));
            o.addProperty("user_score", String.valueOf(score));
            o.addProperty("follow", follows.size());
            return o;
        }
    }

    /** A live show: live while its publisher is on air, then a replay. */
    public static class Room {
        public String room, showid, title = "", cover = "", location = "";
        public User publisher;
        public long starttm = System.currentTimeMillis() / 1000;
        public boolean live = true;
        public int likecnt, viewcnt;
        public final Set<String> viewers = new LinkedHashSet<String>();
    }

    /** A request: query and form parameters, the multipart file parts, and its host. */
    public class Req {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The signed-in user named by uid and sig; ApiError when they don't match. */
        public User user() throws ApiError {
            User u = users.get(param("uid"));
            if (u == null || !u.sig.equals(param("sig"))) {
                throw new ApiError("1", "请先登录");
            }
            return u;
        }
    }

    public final Map<String, Api> apis = new LinkedHashMap<String, Api>();
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    public final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
    public final RoomSocket roomSocket;
    public final Gson gson = new Gson();
    private final HttpServer http;
    private final ServerSocket messageSocket;
    private int nextUid = 10001;

    public LocalServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        messageSocket = new ServerSocket(0, 50, loopback);
        apis.put("server_getconfig", this::getConfig);
        apis.put("server_getmsgsvr", this::getMessageServer);
        roomSocket = new RoomSocket(this);
        LoginApis.install(this);
        FeedApis.install(this);
        ZoneApis.install(this);
        MoneyApis.install(this);
        FamilyApis.install(this);
        RoomApis.install(this);
        PublishApis.install(this);
    }

    /** Starts the server on a free loopback port and points the JVM's http proxy at it. */
    public static LocalServer start() throws IOException {
        LocalServer server = new LocalServer();
        server.http.start();
        Thread accept = new Thread(server::acceptMessages, "message-socket");
        accept.setDaemon(true);
        accept.start();
        server.roomSocket.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public void stop() {
        http.stop(0);
        try {
            roomSocket.stop();
            messageSocket.close();
        } catch (IOException ignored) {
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The user named by uid, or ApiError. */
    public User user(String uid) throws ApiError {
        User u = users.get(uid);
        if (u == null) {
            throw new ApiError("2", "用户不存在");
        }
        return u;
    }

    public synchronized User createUser(String nickname) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.sig = UUID.randomUUID().toString().replace("-", "");
        u.nickname = nickname;
        users.put(u.uid, u);
        return u;
    }

    // ---- commands ----

    private Object getConfig(Req req) {
        JsonObject global = new JsonObject();
        global.addProperty("frontpage_refresh_interval", 10);
        global.addProperty("disable_advertisement", 0);
        global.addProperty("share_url", "http://127.0.0.1:" + port() + "/live/web/share.php");
        JsonObject queryurl = new JsonObject();
        for (String key : apis.keySet()) {
            String group = key.substring(0, key.indexOf('_')), cmd = key.substring(key.indexOf('_') + 1);
            if (!queryurl.has(group)) {
                queryurl.add(group, new JsonObject());
            }
            queryurl.getAsJsonObject(group).addProperty(cmd,
                    "http://127.0.0.1:" + port() + "/live/service/" + group + ".php?cmd=" + cmd);
        }
        JsonObject result = new JsonObject();
        result.add("global", global);
        result.add("queryurl", queryurl);
        return result;
    }

    private Object getMessageServer(Req req) throws ApiError {
        User u = req.user();
        JsonObject result = new JsonObject();
        result.addProperty("sig", u.sig);
        result.addProperty("server_host", "127.0.0.1");
        result.addProperty("server_port", messageSocket.getLocalPort());
        return result;
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        Req req = new Req();
        String path = ex.getRequestURI().getPath();
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            parseQuery(new String(body, "UTF-8"), req.params);
        }
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "") + "_" + req.param("cmd");
        JsonObject reply = new JsonObject();
        Api api = apis.get(name);
        int status = 200;
        if (api == null) {
            status = 404;
            reply.addProperty("error", "404");
            reply.addProperty("errmsg", "unknown command " + name);
        } else {
            try {
                Object result = api.call(req);
                reply.addProperty("error", "0");
                reply.addProperty("errmsg", "");
                reply.add("result", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
            } catch (ApiError e) {
                reply.addProperty("error", e.code);
                reply.addProperty("errmsg", e.getMessage());
            }
        }
        byte[] out = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] data = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
            if (part.substring(0, head).contains("filename=")) {
                req.files.put(field, data);
            } else {
                req.params.put(field, new String(data, "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The private-message socket: one line of text per message each way. */
    private void acceptMessages() {
        while (!messageSocket.isClosed()) {
            try {
                final Socket client = messageSocket.accept();
                Thread t = new Thread(() -> {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                        while (reader.readLine() != null) {
                            // the message protocol is served by later commands
                        }
                    } catch (IOException ignored) {
                    }
                }, "message-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }
}
