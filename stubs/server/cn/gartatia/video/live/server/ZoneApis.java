// Part of the local server, the stand-in for the app's backend (see LocalServer and the README).
package cn.gartatia.video.live.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The local server's commands for a user's space: profiles, photos, follows and fans, blacklist, gifts lists, settings, phone binding, verification. */
public final class ZoneApis {

    /** One server's space state beyond LocalServer.User. */
    public static final class State {
        /** uid -> its photos ({imageid, image_s, image_b}), oldest first. */
        public final Map<String, List<JsonObject>> photos = new LinkedHashMap<String, List<JsonObject>>();
        /** uid -> push notification switch (1 on, 0 off); on until set. */
        public final Map<String, Integer> notified = new LinkedHashMap<String, Integer>();
        /** uid -> verification request: {name, phone, idnum, status} (status 1 pending, 2 passed, 3 failed). */
        public final Map<String, JsonObject> auth = new LinkedHashMap<String, JsonObject>();
        /** Gifts as given, newest last: {id, name, image, count, timestamp, timestr, giver, touid}. */
        public final List<JsonObject> gifts = new ArrayList<JsonObject>();
        /** roomid -> times its show was shared. */
        public final Map<String, Integer> shares = new LinkedHashMap<String, Integer>();
        /** "reporter>reported@room" for each report. */
        public final List<String> reports = new ArrayList<String>();
        int nextImage = 1;
    }

    private static final Map<LocalServer, State> STATES = new WeakHashMap<LocalServer, State>();

    public static synchronized State state(LocalServer server) {
        State s = STATES.get(server);
        if (s == null) {
            STATES.put(server, s = new State());
        }
        return s;
    }

    /** Keeps a gift for the receiver's recent and own gift lists (called where a gift is given). */
    public static void recordGift(LocalServer server, LocalServer.User giver, LocalServer.User receiver, String id, String name, int count) {
        JsonObject g = new JsonObject();
        long now = System.currentTimeMillis();
        g.addProperty("id", id);
        g.addProperty("name", name);
        g.addProperty("image", "http://" + LocalServer.HOST + "/live/gift/" + id + ".png");
        g.addProperty("count", String.valueOf(count));
        g.addProperty("timestamp", String.valueOf(now));
        g.addProperty("timestr", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(now)));
        g.add("giver", giver.json());
        g.addProperty("touid", receiver.uid);
        State st = state(server);
        synchronized (st) {
            st.gifts.add(g);
        }
    }

    static void install(final LocalServer server) {
        final State st = state(server);

        // ---- user.php ----
        server.apis.put("user_getuinfo", req -> profile(server, viewer(server, req), server.user(req.param("fuid"))));
        server.apis.put("user_levelinfo", req -> {
            LocalServer.User u = req.user();
            JsonObject r = new JsonObject();
            r.addProperty("level", u.level);
            r.addProperty("experience", u.score + u.given);
            return r;
        });
        server.apis.put("user_getimg", req -> {
            server.user(req.param("fuid"));
            JsonArray images = new JsonArray();
            synchronized (st) {
                List<JsonObject> all = photos(st, req.param("fuid"));
                int rn = Math.max(1, number(req.param("rn"), 60)), from = number(req.param("pn"), 0) * rn;
                for (int i = from; i < all.size() && i < from + rn; i++) {
                    images.add(all.get(i));
                }
            }
            JsonObject r = new JsonObject();
            r.add("image", images);
            return r;
        });
        server.apis.put("user_addimg", req -> {
            LocalServer.User u = req.user();
            byte[] data = req.files.get("image");
            if (data == null || data.length == 0) {
                throw new LocalServer.ApiError("1", "请选择照片");
            }
            JsonObject image = new JsonObject();
            synchronized (st) {
                if (photos(st, u.uid).size() >= 60) {
                    throw new LocalServer.ApiError("2", "照片不得超过60张");
                }
                String id = String.valueOf(st.nextImage++);
                String path = "/live/photo/" + u.uid + "/" + id + ".jpg";
                server.served.put(path, data);
                image.addProperty("imageid", id);
                image.addProperty("image_s", "http://" + LocalServer.HOST + path);
                image.addProperty("image_b", "http://" + LocalServer.HOST + path);
                photos(st, u.uid).add(image);
            }
            return image;
        });
        server.apis.put("user_delimg", req -> {
            LocalServer.User u = req.user();
            synchronized (st) {
                for (JsonObject image : photos(st, u.uid)) {
                    if (image.get("imageid").getAsString().equals(req.param("imageid"))) {
                        photos(st, u.uid).remove(image);
                        return new JsonObject();
                    }
                }
            }
            throw new LocalServer.ApiError("2", "照片不存在");
        });
        server.apis.put("user_setnotify", req -> {
            LocalServer.User u = req.user();
            if (!req.param("status").matches("[01]")) {
                throw new LocalServer.ApiError("2", "参数错误");
            }
            synchronized (st) {
                st.notified.put(u.uid, Integer.parseInt(req.param("status")));
            }
            return new JsonObject();
        });

        // ---- friend.php ----
        server.apis.put("friend_getfans", req -> {
            LocalServer.User me = viewer(server, req), of = server.user(req.param("fromuid"));
            List<LocalServer.User> fans = new ArrayList<LocalServer.User>();
            for (LocalServer.User u : server.users.values()) {
                if (u.follows.contains(of.uid)) {
                    fans.add(u);
                }
            }
            return page(server, me, fans, req);
        });
        server.apis.put("friend_getfollow", req -> {
            LocalServer.User of = server.user(req.param("fromuid"));
            return page(server, viewer(server, req), users(server, of.follows), req);
        });
        server.apis.put("friend_gethate", req -> {
            LocalServer.User me = req.user();
            return page(server, me, users(server, me.blacklist), req);
        });
        server.apis.putIfAbsent("friend_addfollow", req -> {
            LocalServer.User me = req.user(), other = server.user(req.param("followuid"));
            if (other == me) {
                throw new LocalServer.ApiError("5", "不能关注自己");
            }
            me.follows.add(other.uid);
            return new JsonObject();
        });
        server.apis.putIfAbsent("friend_delfollow", req -> {
            req.user().follows.remove(server.user(req.param("followuid")).uid);
            return new JsonObject();
        });
        server.apis.put("friend_addhate", req -> {
            LocalServer.User me = req.user(), other = server.user(req.param("touid"));
            if (other == me) {
                throw new LocalServer.ApiError("5", "不能拉黑自己");
            }
            me.blacklist.add(other.uid);
            return new JsonObject();
        });
        server.apis.put("friend_delhate", req -> {
            req.user().blacklist.remove(server.user(req.param("touid")).uid);
            return new JsonObject();
        });

        // ---- liveshow.php ----
        server.apis.put("liveshow_getusershow", req -> {
            LocalServer.User of = server.user(req.param("fuid"));
            List<LocalServer.Room> shows = new ArrayList<LocalServer.Room>();
            for (LocalServer.Room r : server.rooms.values()) {
                if (r.publisher == of) {
                    shows.add(r);
                }
            }
            shows.sort((a, b) -> Long.compare(number(b.showid), number(a.showid)));
            long before = number(req.param("before"));
            JsonArray items = new JsonArray();
            for (LocalServer.Room r : shows) {
                if ((before <= 0 || number(r.showid) < before) && items.size() < number(req.param("count"), 20)) {
                    JsonObject o = FeedApis.roomJson(r);
                    synchronized (st) {
                        o.addProperty("sharecnt", st.shares.containsKey(r.room) ? st.shares.get(r.room) : 0);
                    }
                    items.add(o);
                }
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            return r;
        });
        server.apis.put("liveshow_report", req -> {
            LocalServer.User u = req.user(), f = server.user(req.param("roomuid"));
            if (f == u) {
                throw new LocalServer.ApiError("5", "不能举报自己");
            }
            synchronized (st) {
                st.reports.add(u.uid + ">" + f.uid + "@" + req.param("roomid"));
            }
            return new JsonObject();
        });
        server.apis.put("liveshow_share", req -> {
            req.user();
            LocalServer.Room room = server.rooms.get(req.param("roomid"));
            if (room == null || !room.publisher.uid.equals(req.param("ownerid"))) {
                throw new LocalServer.ApiError("2", "直播不存在");
            }
            synchronized (st) {
                st.shares.put(room.room, (st.shares.containsKey(room.room) ? st.shares.get(room.room) : 0) + 1);
            }
            return new JsonObject();
        });
        server.apis.put("liveshow_delshow", req -> {
            LocalServer.User u = req.user();
            for (String rid : req.param("rids").split(",")) {
                LocalServer.Room room = server.rooms.get(rid);
                if (room == null || room.publisher != u) {
                    throw new LocalServer.ApiError("2", "直播不存在");
                }
            }
            for (String rid : req.param("rids").split(",")) {
                server.rooms.remove(rid);
            }
            return new JsonObject();
        });

        // ---- gift.php: what the signed-in user received ----
        server.apis.put("gift_recent_gift", req -> {
            LocalServer.User me = req.user();
            long mint = number(req.param("mint")), maxt = number(req.param("maxt"));
            JsonArray gifts = new JsonArray();
            synchronized (st) {
                for (int i = st.gifts.size() - 1; i >= 0 && gifts.size() < number(req.param("count"), 20); i--) {
                    JsonObject g = st.gifts.get(i);
                    long t = number(g.get("timestamp").getAsString());
                    if (g.get("touid").getAsString().equals(me.uid) && (mint <= 0 || t > mint) && (maxt <= 0 || t < maxt)) {
                        gifts.add(g);
                    }
                }
            }
            JsonObject r = new JsonObject();
            r.add("gift", gifts);
            return r;
        });
        server.apis.put("gift_my_gift", req -> {
            LocalServer.User me = req.user();
            Map<String, JsonObject> byId = new LinkedHashMap<String, JsonObject>();
            synchronized (st) {
                for (JsonObject g : st.gifts) {
                    if (g.get("touid").getAsString().equals(me.uid)) {
                        JsonObject sum = byId.get(g.get("id").getAsString());
                        if (sum == null) {
                            byId.put(g.get("id").getAsString(), sum = g.deepCopy());
                            sum.remove("giver");
                            sum.addProperty("count", "0");
                        }
                        sum.addProperty("count", String.valueOf(number(sum.get("count").getAsString()) + number(g.get("count").getAsString())));
                    }
                }
            }
            JsonArray gifts = new JsonArray();
            for (JsonObject g : byId.values()) {
                gifts.add(g);
            }
            JsonObject r = new JsonObject();
            r.add("gift", gifts);
            return r;
        });

        // ---- register.php: profile (if sign-in has not), phone, verification ----
        server.apis.putIfAbsent("register_checkname", req -> {
            String nickname = req.param("nickname").trim();
            if (nickname.isEmpty() || nickname.length() > 18) {
                throw new LocalServer.ApiError("1", "昵称长度不正确");
            }
            for (LocalServer.User u : server.users.values()) {
                if (u.nickname.equals(nickname)) {
                    throw new LocalServer.ApiError("2", "昵称已被使用");
                }
            }
            return new JsonObject();
        });
        server.apis.put("register_get_bind_phone", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("phone", req.user().phone);
            return r;
        });
        server.apis.put("register_bind_phone", req -> {
            LocalServer.User u = req.user();
            String phone = req.param("phone");
            for (LocalServer.User other : server.users.values()) {
                if (other != u && other.phone.equals(phone)) {
                    throw new LocalServer.ApiError("3", "该手机号已绑定其他帐号");
                }
            }
            if (!LoginApis.useSmsCode(server, phone, req.param("smssid"), req.param("smscode"))) {
                throw new LocalServer.ApiError("2", "验证码错误");
            }
            u.phone = phone;
            JsonObject r = new JsonObject();
            r.addProperty("phone", phone);
            return r;
        });
        server.apis.put("register_unbind_phone", req -> {
            LocalServer.User u = req.user();
            if (u.phone.isEmpty()) {
                throw new LocalServer.ApiError("2", "还没有绑定手机号");
            }
            u.phone = "";
            JsonObject r = new JsonObject();
            r.addProperty("phone", "");
            return r;
        });
        server.apis.put("register_do_authentication", req -> {
            LocalServer.User u = req.user();
            if (req.param("name").trim().isEmpty() || !req.param("idnum").matches("\\d{15}[\\dXx]{1,3}")) {
                throw new LocalServer.ApiError("3", "请填写真实姓名和身份证号");
            }
            if (req.files.get("face_image") == null || req.files.get("id_image") == null) {
                throw new LocalServer.ApiError("4", "请按照要求正确添加图片");
            }
            if (!LoginApis.useSmsCode(server, req.param("phone"), req.param("smsid"), req.param("smscode"))) {
                throw new LocalServer.ApiError("2", "验证码错误");
            }
            JsonObject a = new JsonObject();
            a.addProperty("name", req.param("name"));
            a.addProperty("phone", req.param("phone"));
            a.addProperty("idnum", req.param("idnum"));
            a.addProperty("status", 1);
            synchronized (st) {
                st.auth.put(u.uid, a);
            }
            return new JsonObject();
        });
        server.apis.put("register_get_auth_info", req -> {
            LocalServer.User u = req.user();
            JsonObject r = new JsonObject();
            synchronized (st) {
                r.addProperty("idnum_auth_status", st.auth.containsKey(u.uid) ? st.auth.get(u.uid).get("status").getAsInt() : 0);
            }
            r.addProperty("phone_bind_status", u.phone.isEmpty() ? 0 : 1);
            return r;
        });
    }

    /** A user's profile as seen by viewer (null when signed out): counts, relations, notify switch, top contributors. */
    static JsonObject profile(LocalServer server, LocalServer.User viewer, LocalServer.User f) {
        JsonObject r = f.json();
        State st = state(server);
        r.addProperty("fans", FeedApis.fans(server, f));
        r.addProperty("isfollowed", viewer != null && viewer.follows.contains(f.uid));
        r.addProperty("isfans", viewer != null && f.follows.contains(viewer.uid));
        r.addProperty("ishate", viewer != null && viewer.blacklist.contains(f.uid));
        r.addProperty("gift_recv", String.valueOf(f.score));
        r.addProperty("gift_send", String.valueOf(f.given));
        synchronized (st) {
            r.addProperty("notified", st.notified.containsKey(f.uid) ? st.notified.get(f.uid) : 1);
            r.addProperty("image", photos(st, f.uid).size());
        }
        JsonArray top = new JsonArray();
        Map<String, Integer> given = new LinkedHashMap<String, Integer>();
        synchronized (st) {
            for (JsonObject g : st.gifts) {
                if (g.get("touid").getAsString().equals(f.uid)) {
                    String uid = g.getAsJsonObject("giver").get("uid").getAsString();
                    given.put(uid, (given.containsKey(uid) ? given.get(uid) : 0) + (int) number(g.get("count").getAsString()));
                }
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(given.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        for (int i = 0; i < ranked.size() && i < 3; i++) {
            LocalServer.User u = server.users.get(ranked.get(i).getKey());
            JsonObject c = new JsonObject();
            c.addProperty("uid", u.uid);
            c.addProperty("nickname", u.nickname);
            c.addProperty("face_s", u.face);
            top.add(c);
        }
        r.add("contributor", top);
        return r;
    }

    /** The signed-in user when uid and sig match, else null (pages that signed-out users may see). */
    private static LocalServer.User viewer(LocalServer server, LocalServer.Req req) {
        LocalServer.User u = server.users.get(req.param("uid"));
        return u != null && u.sig.equals(req.param("sig")) ? u : null;
    }

    private static List<JsonObject> photos(State st, String uid) {
        List<JsonObject> list = st.photos.get(uid);
        if (list == null) {
            st.photos.put(uid, list = new ArrayList<JsonObject>());
        }
        return list;
    }

    private static List<LocalServer.User> users(LocalServer server, Iterable<String> uids) {
        List<LocalServer.User> list = new ArrayList<LocalServer.User>();
        for (String uid : uids) {
            if (server.users.containsKey(uid)) {
                list.add(server.users.get(uid));
            }
        }
        return list;
    }

    /** A UserList page (pn, rn) of users as viewer sees them. */
    private static JsonObject page(LocalServer server, LocalServer.User viewer, List<LocalServer.User> all, LocalServer.Req req) {
        int rn = Math.max(1, number(req.param("rn"), 20)), from = number(req.param("pn"), 0) * rn;
        JsonArray users = new JsonArray();
        for (int i = from; i < all.size() && i < from + rn; i++) {
            users.add(profile(server, viewer, all.get(i)));
        }
        JsonObject r = new JsonObject();
        r.add("users", users);
        r.addProperty("total", all.size());
        r.addProperty("rn", rn);
        return r;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int number(String value, int fallback) {
        long n = number(value);
        return value.trim().matches("\\d+") ? (int) n : fallback;
    }
}
