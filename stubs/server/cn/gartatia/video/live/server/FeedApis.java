// Part of the local server, the stand-in for the app's backend (see LocalServer and the README).
package cn.gartatia.video.live.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * The local server's commands for the main tabs: live and replay feeds, banners, boards, user search, notices,
 * event pages. Shows are the server's rooms; banners, events and the notice are what the operators put up
 * (public, so a test puts them up as an operator would).
 */
public final class FeedApis {

    /** A banner of the home carousel: its picture and the page it opens. */
    public static class Banner {
        public String aid, title = "", image = "", link = "", shareEnable = "0";
    }

    /** An event (activity): a topic shows are made under (Room.actid). */
    public static class Event {
        public String actid, title = "", intro = "", image = "";
        public LocalServer.User publisher;
        public boolean active = true;
        public long starttm = System.currentTimeMillis() / 1000;
    }

    /** What the operators put up on one server. */
    public static class Board {
        public final List<Banner> banners = new CopyOnWriteArrayList<Banner>();
        public final Map<String, Event> events = new ConcurrentHashMap<String, Event>();
        /** The notice picture shown once to each user, or null. */
        public volatile String noticeImage;
        final Set<String> noticeSeen = ConcurrentHashMap.newKeySet();
    }

    private static final Map<LocalServer, Board> BOARDS = new ConcurrentHashMap<LocalServer, Board>();

    public static Board board(LocalServer server) {
        return BOARDS.computeIfAbsent(server, s -> new Board());
    }

    static void install(final LocalServer server) {
        server.apis.put("liveshow_getshow", req -> feed(server, req, r -> true, true));
        server.apis.put("liveshow_getfshow", req -> {
            LocalServer.User me = req.user();
            return feed(server, req, r -> me.follows.contains(r.publisher.uid), false);
        });
        server.apis.put("liveshow_getlive", req -> feed(server, req, r -> true, false));
        server.apis.put("liveshow_gethistory", req -> {
            String actid = req.param("actid");
            return history(server, req, r -> actid.isEmpty() || actid.equals(r.actid));
        });
        server.apis.put("liveshow_getfhistory", req -> {
            LocalServer.User me = req.user();
            return history(server, req, r -> me.follows.contains(r.publisher.uid));
        });
        server.apis.put("liveroom_getnewshow", req -> {
            long before = number(req.param("before"));
            List<LocalServer.Room> rooms = new ArrayList<LocalServer.Room>();
            for (LocalServer.Room r : server.rooms.values()) {
                if (before <= 0 || r.starttm < before) {
                    rooms.add(r);
                }
            }
            rooms.sort(Comparator.comparingLong((LocalServer.Room r) -> r.starttm).reversed());
            return list(server, head(rooms, count(req.param("count"), 40)), null);
        });
        server.apis.put("liveshow_getactivity", req -> {
            Event event = board(server).events.get(req.param("actid"));
            if (event == null) {
                throw new LocalServer.ApiError("3", "活动不存在");
            }
            return feed(server, req, r -> event.actid.equals(r.actid), false, event);
        });
        server.apis.put("banner_get_banner", req -> {
            JsonArray pages = new JsonArray();
            for (Banner b : board(server).banners) {
                JsonObject o = new JsonObject();
                o.addProperty("aid", b.aid);
                o.addProperty("title", b.title);
                o.addProperty("image", b.image);
                o.addProperty("link", b.link);
                o.addProperty("type", "web");
                o.addProperty("need_auth", "0");
                o.addProperty("share_enable", b.shareEnable);
                o.addProperty("share_title", b.title);
                o.addProperty("share_link", b.link);
                pages.add(o);
            }
            JsonObject result = new JsonObject();
            result.add("page_list", pages);
            result.addProperty("page_duration", 4);
            return result;
        });
        server.apis.put("user_check_notice", req -> {
            LocalServer.User me = req.user();
            Board board = board(server);
            String image = board.noticeImage;
            JsonObject result = new JsonObject();
            boolean show = image != null && board.noticeSeen.add(me.uid);
            result.addProperty("has_notice", show ? 1 : 0);
            result.addProperty("notice_type", "display");
            result.addProperty("notice_image", show ? image : "");
            return result;
        });
        server.apis.put("billboard_tophot", req -> billboard(server, req, u -> fans(server, u), "粉丝 "));
        server.apis.put("billboard_toprich", req -> billboard(server, req, u -> u.given, "贡献 "));
        server.apis.put("billboard_topcharm", req -> billboard(server, req, u -> u.score, "魅力 "));
        server.apis.put("billboard_toplevel", req -> billboard(server, req, u -> u.level, "Lv."));
        server.apis.put("user_search", req -> {
            LocalServer.User me = req.user();
            String key = req.param("key").trim();
            if (key.isEmpty()) {
                throw new LocalServer.ApiError("4", "请输入搜索关键字");
            }
            List<LocalServer.User> found = new ArrayList<LocalServer.User>();
            for (LocalServer.User u : sortedUsers(server)) {
                if (u.uid.equals(key) || u.nickname.toLowerCase().contains(key.toLowerCase())) {
                    found.add(u);
                }
            }
            int rn = count(req.param("rn"), 20), from = Math.max(0, (int) number(req.param("pn"))) * rn;
            return users(server, me, found.subList(Math.min(from, found.size()), Math.min(from + rn, found.size())), found.size());
        });
        server.apis.put("user_getreco", req -> {
            LocalServer.User me = req.user();
            List<LocalServer.User> reco = new ArrayList<LocalServer.User>();
            for (LocalServer.User u : sortedUsers(server)) {
                if (u != me && !me.follows.contains(u.uid)) {
                    reco.add(u);
                }
            }
            reco.sort(Comparator.comparingInt((LocalServer.User u) -> fans(server, u)).reversed());
            return users(server, me, head(reco, 20), reco.size());
        });
        server.apis.putIfAbsent("friend_addfollow", req -> {
            LocalServer.User me = req.user();
            LocalServer.User other = server.user(req.param("followuid"));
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
    }

    // ---- feeds ----

    private static Object feed(LocalServer server, LocalServer.Req req, Predicate<LocalServer.Room> which, boolean events) {
        return feed(server, req, which, events, null);
    }

    /** Live shows (most viewers first), then the newest hiscnt replays; with events, the active events on top. */
    private static Object feed(LocalServer server, LocalServer.Req req, Predicate<LocalServer.Room> which, boolean events,
                               Event event) {
        List<LocalServer.Room> live = new ArrayList<LocalServer.Room>(), replays = new ArrayList<LocalServer.Room>();
        for (LocalServer.Room r : server.rooms.values()) {
            if (which.test(r)) {
                (r.live ? live : replays).add(r);
            }
        }
        live.sort(Comparator.comparingInt((LocalServer.Room r) -> r.viewers.size()).reversed()
                .thenComparing(Comparator.comparingLong((LocalServer.Room r) -> r.starttm).reversed()));
        replays.sort(Comparator.comparingLong((LocalServer.Room r) -> number(r.showid)).reversed());
        live.addAll(head(replays, count(req.param("hiscnt"), 20)));
        JsonObject result = list(server, live, event);
        if (events) {
            JsonArray items = new JsonArray();
            for (Event e : board(server).events.values()) {
                if (e.active) {
                    items.add(eventItem(server, e));
                }
            }
            items.addAll(result.getAsJsonArray("items"));
            result.add("items", items);
        }
        return result;
    }

    /** Replays older than the cursor (showid "before", 0 = from the newest), count of them. */
    private static Object history(LocalServer server, LocalServer.Req req, Predicate<LocalServer.Room> which) {
        long before = number(req.param("before"));
        List<LocalServer.Room> rooms = new ArrayList<LocalServer.Room>();
        for (LocalServer.Room r : server.rooms.values()) {
            if (!r.live && which.test(r) && (before <= 0 || number(r.showid) < before)) {
                rooms.add(r);
            }
        }
        rooms.sort(Comparator.comparingLong((LocalServer.Room r) -> number(r.showid)).reversed());
        return list(server, head(rooms, count(req.param("count"), 40)), null);
    }

    /** The BaseList the feeds read: the event's header fields (when one is given) and the rooms as model.Room. */
    private static JsonObject list(LocalServer server, List<LocalServer.Room> rooms, Event event) {
        JsonObject result = new JsonObject();
        if (event != null) {
            result.addProperty("actid", event.actid);
            result.addProperty("title", event.title);
            result.addProperty("intro", event.intro);
            result.addProperty("image", event.image);
            result.add("publisher", event.publisher.json());
            result.addProperty("showcnt", String.valueOf(showCount(server, event)));
            result.addProperty("active", event.active);
        }
        JsonArray items = new JsonArray();
        for (LocalServer.Room r : rooms) {
            items.add(roomJson(r));
        }
        result.add("items", items);
        return result;
    }

    /** A room as model.Room reads it. */
    static JsonObject roomJson(LocalServer.Room r) {
        JsonObject o = new JsonObject();
        o.addProperty("room", r.room);
        o.addProperty("showid", r.showid);
        o.addProperty("starttm", String.valueOf(r.starttm));
        o.addProperty("title", r.title);
        o.addProperty("screenshot", r.screenshot.isEmpty() ? r.cover : r.screenshot);
        o.addProperty("type", r.live ? "live" : "replay");
        o.addProperty("usercnt", String.valueOf(r.viewers.size()));
        o.addProperty("viewcnt", r.viewcnt);
        o.addProperty("likecnt", r.likecnt);
        o.addProperty("islike", false);
        o.addProperty("location", r.location);
        o.addProperty("location_short", r.locationShort);
        o.addProperty("subtitle", r.subtitle);
        o.addProperty("playsid", r.playsid);
        o.addProperty("duration", r.duration);
        o.addProperty("actid", r.actid);
        o.add("publisher", r.publisher.json());
        return o;
    }

    private static JsonObject eventItem(LocalServer server, Event e) {
        JsonObject o = new JsonObject();
        o.addProperty("room", "act" + e.actid);
        o.addProperty("showid", "0");
        o.addProperty("starttm", String.valueOf(e.starttm));
        o.addProperty("type", "activity");
        o.addProperty("actid", e.actid);
        o.addProperty("acttag", e.title);
        o.addProperty("title", e.title);
        o.addProperty("intro", e.intro);
        o.addProperty("screenshot", e.image);
        o.addProperty("showcnt", showCount(server, e));
        o.add("publisher", e.publisher.json());
        return o;
    }

    private static int showCount(LocalServer server, Event e) {
        int n = 0;
        for (LocalServer.Room r : server.rooms.values()) {
            n += e.actid.equals(r.actid) ? 1 : 0;
        }
        return n;
    }

    // ---- users ----

    /** Users in the board's order (highest value first; for hot, rich and charm only those above 0). */
    private static Object billboard(LocalServer server, LocalServer.Req req, ToIntFunction<LocalServer.User> value, String label) {
        List<LocalServer.User> ranked = new ArrayList<LocalServer.User>();
        for (LocalServer.User u : sortedUsers(server)) {
            if (value.applyAsInt(u) > 0) {
                ranked.add(u);
            }
        }
        ranked.sort(Comparator.comparingInt(value).reversed());
        ranked = head(ranked, 50);
        JsonObject result = users(server, server.users.get(req.param("uid")), ranked, ranked.size());
        for (int i = 0; i < ranked.size(); i++) {
            result.getAsJsonArray("users").get(i).getAsJsonObject()
                    .addProperty("subtitle", label + value.applyAsInt(ranked.get(i)));
        }
        return result;
    }

    /** A UserList: the users with whether the asking user follows / blocks them. */
    private static JsonObject users(LocalServer server, LocalServer.User me, List<LocalServer.User> list, int total) {
        JsonArray users = new JsonArray();
        for (LocalServer.User u : list) {
            JsonObject o = u.json();
            o.addProperty("isfollowed", me != null && me.follows.contains(u.uid));
            o.addProperty("ishate", me != null && me.blacklist.contains(u.uid));
            o.addProperty("fans", fans(server, u));
            o.addProperty("rankup", 0);
            users.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("users", users);
        result.addProperty("total", total);
        result.addProperty("rn", list.size());
        return result;
    }

    static int fans(LocalServer server, LocalServer.User u) {
        int n = 0;
        for (LocalServer.User other : server.users.values()) {
            n += other.follows.contains(u.uid) ? 1 : 0;
        }
        return n;
    }

    private static List<LocalServer.User> sortedUsers(LocalServer server) {
        List<LocalServer.User> all = new ArrayList<LocalServer.User>(server.users.values());
        all.sort(Comparator.comparingLong((LocalServer.User u) -> number(u.uid)));
        return all;
    }

    // ---- parameters ----

    private static <T> List<T> head(List<T> list, int n) {
        return new ArrayList<T>(list.subList(0, Math.min(Math.max(n, 0), list.size())));
    }

    private static int count(String value, int fallback) {
        long n = number(value);
        return n > 0 ? (int) n : fallback;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
