// Part of the local server, the stand-in for the app's backend (see LocalServer and the README).
package cn.gartatia.video.live.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The local server's commands for sign-in and account: sms codes, login, IM login, profile, recommended publishers, logout, update check. */
public final class LoginApis {

    /** This server's sign-in state: the sms codes it sent, the platform identities it knows, its newest app version. */
    public static final class State {
        /** smssid -> {phone, code}, until the code is used. */
        final Map<String, String[]> sms = new ConcurrentHashMap<String, String[]>();
        /** phone -> the last code sent to it (what the user reads in the SMS). */
        public final Map<String, String> lastCode = new ConcurrentHashMap<String, String>();
        /** "type:open_key" -> uid. */
        public final Map<String, String> identities = new ConcurrentHashMap<String, String>();
        /** The newest version of the app this server offers; its package is served at packageUrl. */
        public String newestVersion = "1.0";
        public String packagePath = "";
    }

    private static final Map<LocalServer, State> STATES = new ConcurrentHashMap<LocalServer, State>();
    private static final Random RANDOM = new Random();

    public static State state(LocalServer server) {
        State s = STATES.get(server);
        if (s == null) {
            s = new State();
            STATES.put(server, s);
        }
        return s;
    }

    /** Uses up the code sent to phone under smssid; false when it doesn't match. Phone binding checks codes this way too. */
    static boolean useSmsCode(LocalServer server, String phone, String smssid, String code) {
        String[] sent = state(server).sms.get(smssid);
        if (sent == null || !sent[0].equals(phone) || !sent[1].equals(code)) {
            return false;
        }
        state(server).sms.remove(smssid);
        return true;
    }

    /** Makes the newest version's package (a small file) and serves it. */
    public static void publishVersion(LocalServer server, String version) {
        State s = state(server);
        s.newestVersion = version;
        s.packagePath = "/live/download/gartatia-" + version + ".apk";
        server.served.put(s.packagePath, ("package " + version).getBytes());
    }

    static void install(final LocalServer server) {
        // the avatars of the sign-in platforms' stand-in users, at the URLs their SDK stand-ins hand out
        server.served.put("/live/face/qq-standin-user.png", RoomApis.png(0x3070E0));
        server.served.put("/live/face/weibo-5000000001.png", RoomApis.png(0xE04050));
        server.apis.put("validate_getsms", req -> {
            String phone = req.param("phone");
            if (!phone.matches("\\d{11}")) {
                throw new LocalServer.ApiError("1", "手机号码格式不正确");
            }
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            String smssid = UUID.randomUUID().toString().replace("-", "");
            state(server).sms.put(smssid, new String[]{phone, code});
            state(server).lastCode.put(phone, code);
            JsonObject result = new JsonObject();
            result.addProperty("smssid", smssid);
            return result;
        });
        server.apis.put("register_login", req -> login(server, req));
        server.apis.put("register_txlogin", req -> {
            JsonObject result = new JsonObject();
            result.addProperty("txdata", txdata(req.user()).toString());
            return result;
        });
        server.apis.put("register_face", req -> {
            LocalServer.User u = req.user();
            byte[] face = req.files.get("user_face");
            if (face == null || face.length == 0) {
                throw new LocalServer.ApiError("1", "请选择头像");
            }
            String path = "/live/face/" + u.uid + ".jpg";
            server.served.put(path, face);
            u.face = "http://" + LocalServer.HOST + path;
            return u.json();
        });
        server.apis.put("register_update", req -> {
            LocalServer.User u = req.user();
            if (req.params.containsKey("nickname")) {
                String nickname = req.param("nickname").trim();
                if (nickname.isEmpty() || nickname.length() > 18) {
                    throw new LocalServer.ApiError("1", "昵称长度不正确");
                }
                u.nickname = nickname;
            }
            if (req.params.containsKey("signature")) {
                u.signature = req.param("signature");
            }
            if (req.params.containsKey("gender")) {
                u.gender = Integer.parseInt(req.param("gender"));
            }
            JsonObject result = u.json();
            result.addProperty("sig", u.sig);
            return result;
        });
        server.apis.put("recommend_get_reco_user", req -> {
            LocalServer.User me = req.user();
            JsonArray users = new JsonArray();
            for (LocalServer.User u : server.users.values()) {
                if (!u.uid.equals(me.uid) && !me.follows.contains(u.uid) && !u.nickname.isEmpty()) {
                    users.add(u.json());
                }
            }
            JsonObject result = new JsonObject();
            result.add("users", users);
            result.addProperty("total", users.size());
            return result;
        });
        server.apis.put("friend_addfollows", req -> {
            LocalServer.User me = req.user();
            for (String uid : value(req, "uidlist").split(",")) {
                if (!uid.isEmpty() && !uid.equals(me.uid)) {
                    me.follows.add(server.user(uid).uid);
                }
            }
            JsonObject result = new JsonObject();
            result.add("users", new JsonArray());
            return result;
        });
        server.apis.put("register_logout", req -> {
            LocalServer.User u = req.user();
            u.sig = UUID.randomUUID().toString().replace("-", "");
            return new JsonObject();
        });
        server.apis.put("version_check_new", req -> {
            State s = state(server);
            JsonObject result = new JsonObject();
            result.addProperty("new_ver", compare(s.newestVersion, req.param("ver")) > 0 && !s.packagePath.isEmpty() ? 1 : 0);
            result.addProperty("ver", s.newestVersion);
            result.addProperty("link", s.packagePath.isEmpty() ? "" : "http://" + LocalServer.HOST + s.packagePath);
            return result;
        });
    }

    /** register.php?cmd=login: a phone number with its sms code, or a platform's identity; finds or makes the user. */
    private static Object login(LocalServer server, LocalServer.Req req) throws LocalServer.ApiError {
        String type = req.param("type"), openKey = value(req, "open_key");
        if (!type.matches("phone|weixin|qq_login|sina") || openKey.isEmpty() || value(req, "token").isEmpty()) {
            throw new LocalServer.ApiError("1", "登录参数错误");
        }
        if (type.equals("phone") && !useSmsCode(server, openKey, req.param("smssid"), req.param("smscode"))) {
            throw new LocalServer.ApiError("2", "验证码错误");
        }
        State s = state(server);
        String key = type + ":" + openKey;
        LocalServer.User user;
        boolean isNew;
        synchronized (s) {
            String uid = s.identities.get(key);
            isNew = uid == null || !server.users.containsKey(uid);
            if (isNew) {
                user = server.createUser(value(req, "nickname"));
                user.face = value(req, "face");
                user.gender = value(req, "gender").matches("\\d") ? Integer.parseInt(req.param("gender")) : 0;
                if (type.equals("phone")) {
                    user.phone = openKey;
                }
                s.identities.put(key, user.uid);
            } else {
                user = server.users.get(uid);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("sig", user.sig);
        result.addProperty("txdata", txdata(user).toString());
        result.add("user", user.json());
        result.addProperty("isnew", isNew ? 1 : 0);
        result.addProperty("need_profile", user.nickname.isEmpty() ? 1 : 0);
        result.addProperty("need_rebind", 0);
        return result;
    }

    /** The IM sign-in data (TXArgs) for a user. */
    private static JsonObject txdata(LocalServer.User user) {
        JsonObject tx = new JsonObject();
        tx.addProperty("user_identifier", user.uid);
        tx.addProperty("user_sig", user.sig);
        tx.addProperty("account_type", "1");
        tx.addProperty("appid_at3rd", "1400000001");
        tx.addProperty("sdk_appid", "1400000001");
        tx.addProperty("role_type", "user");
        return tx;
    }

    /** A parameter, with the app's "null" for a missing value read as empty. */
    private static String value(LocalServer.Req req, String name) {
        String v = req.param(name).trim();
        return v.equals("null") ? "" : v;
    }

    /** Compares dotted version numbers; anything unreadable counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }
}
