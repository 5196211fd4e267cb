// Part of the local server, the stand-in for the app's backend (see LocalServer and the README).
package cn.gartatia.video.live.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/** The local server's commands for watching a live room: room socket address, gifts, barrage, contributors, viewers, reports; and the room socket commands of viewers. */
final class RoomApis {

    /** Coins one barrage line costs. */
    static final int BARRAGE_COST = 10;
    /** The gift catalogue: id, name, price in coins, effect. */
    private static final String[][] GIFTS = {
            {"1", "玫瑰", "1", ""}, {"2", "么么哒", "10", ""}, {"3", "钻戒", "520", "ring"}, {"4", "跑车", "1000", "car"}};

    /** One server's room state beyond LocalServer.Room. */
    static final class State {
        /** Per room: coins given by each giver during the show. */
        final Map<String, Map<String, Integer>> roomGifts = new HashMap<String, Map<String, Integer>>();
        /** Per publisher: coins given by each giver over all shows. */
        final Map<String, Map<String, Integer>> allGifts = new HashMap<String, Map<String, Integer>>();
        /** Per room: followers the publisher won during the show. */
        final Map<String, Integer> newFans = new HashMap<String, Integer>();
        final List<String> reports = new ArrayList<String>();
        /** Per room: the mic (open, queue in apply order, users on it) and the game running. */
        final Map<String, Mic> mics = new HashMap<String, Mic>();
        final Map<String, Game> games = new HashMap<String, Game>();
        /** Rooms whose publisher refuses couple invites; pending invites by invited room; couples. */
        final java.util.Set<String> masked = new java.util.HashSet<String>();
        final Map<String, String> invites = new HashMap<String, String>();
        final Map<String, String> couples = new HashMap<String, String>();
        int round;

        synchronized Mic mic(String room) {
            Mic m = mics.get(room);
            if (m == null) {
                mics.put(room, m = new Mic());
            }
            return m;
        }
    }

    static final class Mic {
        boolean open = true;
        final List<String> queue = new ArrayList<String>();
        final List<String> on = new ArrayList<String>();
        String chosen;
    }

    /** A game in a room: "dice", "truth" or "gamble", with its stakes by player. */
    static final class Game {
        final String kind;
        final int round, chip;
        final Map<String, int[]> plays = new LinkedHashMap<String, int[]>();

        Game(String kind, int round, int chip) {
            this.kind = kind;
            this.round = round;
            this.chip = chip;
        }
    }

    private static final java.util.Random RANDOM = new java.util.Random();
    private static final String[] QUESTIONS = {"最喜欢的歌是哪首?", "最难忘的一次旅行在哪里?", "第一次上台是什么时候?"};
    /** Gamble options: even, odd, one, six; what each pays per coin staked. */
    private static final int[] GAMBLE_PAYS = {2, 2, 6, 6};

    private static final Map<LocalServer, State> STATES = new WeakHashMap<LocalServer, State>();

    static synchronized State state(LocalServer server) {
        State s = STATES.get(server);
        if (s == null) {
            STATES.put(server, s = new State());
        }
        return s;
    }

    static void install(final LocalServer server) {
        final State st = state(server);
        final RoomSocket socket = server.roomSocket;
        // plain placeholder art for the images the commands below name: each gift a colour of its own
        for (String[] g : GIFTS) {
            server.served.put("/live/gift/" + g[0] + ".png", png(Color.HSBtoRGB(Integer.parseInt(g[0]) / 5f, 0.6f, 0.9f)));
        }
        server.served.put("/live/banner.png", png(0xE08040));

        // ---- HTTP ----
        server.apis.put("server_getsvrinfo", req -> {
            LocalServer.User u = req.user();
            JsonObject r = new JsonObject();
            r.addProperty("server_host", "127.0.0.1");
            r.addProperty("server_port", socket.port());
            r.addProperty("sig", u.sig);
            return r;
        });
        server.apis.put("gift_gift_list", req -> {
            JsonArray gifts = new JsonArray();
            for (String[] g : GIFTS) {
                gifts.add(gift(server, g));
            }
            JsonObject r = new JsonObject();
            r.add("gift", gifts);
            r.add("user", new JsonArray());
            return r;
        });
        server.apis.put("gift_give_gift", req -> {
            LocalServer.User u = req.user();
            LocalServer.User to = server.user(req.param("touid"));
            String[] g = findGift(req.param("gid"));
            if (g == null) {
                throw new LocalServer.ApiError("2", "礼物不存在");
            }
            int count = Math.max(1, parseInt(req.param("count")));
            int cost = Integer.parseInt(g[2]) * count;
            synchronized (server) {
                if (u.coins < cost) {
                    throw new LocalServer.ApiError("32", "余额不足");
                }
                u.coins -= cost;
                u.given += cost;
                to.score += cost;
            }
            LocalServer.Room room = server.rooms.get(req.param("roomid"));
            if (room != null) {
                synchronized (st) {
                    add(st.roomGifts, room.room, u.uid, cost);
                    add(st.allGifts, to.uid, u.uid, cost);
                }
                ZoneApis.recordGift(server, u, to, g[0], g[1], count);
                JsonObject m = message("givegift", "broadcast");
                m.addProperty("room", room.room);
                m.add("from", u.json());
                m.add("to", to.json());
                m.addProperty("gift_id", g[0]);
                m.addProperty("gift_count", count);
                m.addProperty("gift_type", "public");
                socket.broadcast(room.room, m);
                if (room.publisher == to) {
                    JsonObject charm = message("charm_update", "broadcast");
                    charm.addProperty("amount", String.valueOf(to.score));
                    socket.broadcast(room.room, charm);
                }
            }
            JsonObject r = u.json();
            r.addProperty("coupon", 0);
            return r;
        });
        server.apis.put("liveroom_barrage_tips", req -> {
            req.user();
            JsonObject r = new JsonObject();
            r.addProperty("tips", "已开启弹幕," + BARRAGE_COST + "快币/条");
            return r;
        });
        server.apis.put("liveroom_barrage", req -> {
            LocalServer.User u = req.user();
            LocalServer.Room room = server.rooms.get(req.param("room"));
            if (room == null || !room.live) {
                throw new LocalServer.ApiError("3", "直播已结束");
            }
            synchronized (server) {
                if (u.coins < BARRAGE_COST) {
                    throw new LocalServer.ApiError("32", "余额不足");
                }
                u.coins -= BARRAGE_COST;
                room.publisher.score += BARRAGE_COST;
            }
            JsonObject m = message("barrage", "broadcast");
            m.add("from", u.json());
            m.addProperty("content", req.param("content"));
            socket.broadcast(room.room, m);
            JsonObject r = new JsonObject();
            r.addProperty("tips", "");
            return r;
        });
        server.apis.put("liveroom_contributors", req -> {
            req.user();
            synchronized (st) {
                return board(server, st.roomGifts.get(req.param("room")));
            }
        });
        // the viewers in the room, a page (pn, rn) as the room's info page reads it
        server.apis.put("liveshow_getclients", req -> {
            req.user();
            LocalServer.Room room = server.rooms.get(req.param("room"));
            if (room == null) {
                throw new LocalServer.ApiError("3", "房间不存在");
            }
            List<String> viewers;
            synchronized (room) {
                viewers = new ArrayList<String>(room.viewers);
            }
            JsonArray users = new JsonArray();
            int rn = Math.max(1, parseInt(req.param("rn"))), from = parseInt(req.param("pn")) * rn;
            for (int i = from; i < viewers.size() && i < from + rn; i++) {
                users.add(server.users.get(viewers.get(i)).json());
            }
            JsonObject r = new JsonObject();
            r.add("users", users);
            r.addProperty("total", viewers.size());
            return r;
        });
        server.apis.put("user_contributors", req -> {
            req.user();
            JsonObject r;
            synchronized (st) {
                r = board(server, st.allGifts.get(req.param("fuid")));
            }
            JsonArray all = r.getAsJsonArray("user"), page = new JsonArray();
            int rn = Math.max(1, parseInt(req.param("rn"))), from = parseInt(req.param("pn")) * rn;
            for (int i = from; i < all.size() && i < from + rn; i++) {
                page.add(all.get(i));
            }
            r.add("user", page);
            return r;
        });
        server.apis.put("liveroom_live_meta", req -> {
            req.user();
            LocalServer.User anchor = server.user(req.param("anchor"));
            JsonObject banner = new JsonObject();
            banner.addProperty("on", true);
            banner.addProperty("image", "http://" + LocalServer.HOST + "/live/banner.png");
            banner.addProperty("link", "http://" + LocalServer.HOST + "/live/web/banner.php?anchor=" + anchor.uid);
            banner.addProperty("title", anchor.nickname + "的直播间");
            JsonObject r = new JsonObject();
            r.addProperty("anchor_charm", String.valueOf(anchor.score));
            r.add("live_banner", banner);
            return r;
        });
        LocalServer.Api userInfo = req -> {
            LocalServer.User u = req.user();
            LocalServer.User f = server.user(req.param("fuid"));
            return profile(server, st, u, f);
        };
        server.apis.putIfAbsent("user_getuinfo", userInfo);
        server.apis.putIfAbsent("user_getubaseinfo", userInfo);
        server.apis.putIfAbsent("friend_addfollow", req -> {
            req.user().follows.add(server.user(req.param("followuid")).uid);
            return new JsonObject();
        });
        // a follow of a publisher on air is also news for the room
        final LocalServer.Api follow = server.apis.get("friend_addfollow");
        server.apis.put("friend_addfollow", req -> {
            LocalServer.User u = req.user();
            boolean had = u.follows.contains(req.param("followuid"));
            Object r = follow.call(req);
            for (LocalServer.Room room : server.rooms.values()) {
                if (!had && room.live && room.publisher.uid.equals(req.param("followuid")) && u.follows.contains(room.publisher.uid)) {
                    synchronized (st) {
                        st.newFans.put(room.room, count(st.newFans, room.room) + 1);
                    }
                    JsonObject m = message("newfans", "broadcast");
                    m.add("user", u.json());
                    socket.broadcast(room.room, m);
                    socket.broadcast(room.room, roomstat(st, room, room.likecnt));
                }
            }
            return r;
        });
        server.apis.putIfAbsent("friend_delfollow", req -> {
            req.user().follows.remove(server.user(req.param("followuid")).uid);
            return new JsonObject();
        });
        server.apis.putIfAbsent("friend_addhate", req -> {
            req.user().blacklist.add(server.user(req.param("touid")).uid);
            return new JsonObject();
        });
        server.apis.putIfAbsent("friend_delhate", req -> {
            req.user().blacklist.remove(server.user(req.param("touid")).uid);
            return new JsonObject();
        });
        server.apis.putIfAbsent("liveshow_report", req -> {
            LocalServer.User u = req.user();
            LocalServer.User f = server.user(req.param("roomuid"));
            synchronized (st) {
                st.reports.add(u.uid + ">" + f.uid + "@" + req.param("roomid"));
            }
            return new JsonObject();
        });

        // ---- room socket ----
        socket.commands.put("login", (client, p) -> {
            LocalServer.User u = server.users.get(String.valueOf(p.get("uid")));
            if (u == null || !u.sig.equals(p.get("sig"))) {
                client.send(error("login", 504));
                return;
            }
            client.user = u;
            client.send(message("login", "ack"));
        });
        socket.commands.put("join", (client, p) -> {
            LocalServer.Room room = server.rooms.get(String.valueOf(p.get("room")));
            if (client.user == null) {
                client.send(error("join", 504));
            } else if (room == null || !room.live) {
                client.send(error("join", 505));
            } else if (room.publisher.blacklist.contains(client.user.uid)) {
                client.send(error("join", 557));
            } else {
                JsonObject in = message("userin", "broadcast");
                in.addProperty("room", room.room);
                in.add("user", client.user.json());
                in.addProperty("effect", client.user.level >= 10 ? 1 : 0);
                socket.broadcast(room.room, in);
                synchronized (room) {
                    room.viewers.add(client.user.uid);
                    room.viewcnt++;
                }
                client.room = room.room;
                JsonObject ack = message("join", "ack");
                ack.addProperty("tag", String.valueOf(p.get("tag")));
                ack.add("liveroom", liveroom(server, st, room, client.user));
                client.send(ack);
                socket.broadcast(room.room, roomstat(st, room, room.likecnt));
            }
        });
        socket.commands.put("leave", (client, p) -> leave(server, st, client));
        socket.commands.put("talk", (client, p) -> {
            if (client.user == null || client.room == null) {
                client.send(error("talk", 506));
                return;
            }
            JsonObject m = message("talk", "broadcast");
            m.addProperty("room", client.room);
            m.add("from", client.user.json());
            m.addProperty("content", String.valueOf(p.get("content")));
            m.addProperty("ispub", String.valueOf(p.get("ispub")));
            socket.broadcast(client.room, m);
        });
        socket.commands.put("feedback", (client, p) -> {
            LocalServer.Room room = client.room == null ? null : server.rooms.get(client.room);
            if (room == null) {
                client.send(error("feedback", 506));
                return;
            }
            int prev;
            synchronized (room) {
                prev = room.likecnt;
                room.likecnt += Math.max(0, parseInt(String.valueOf(p.get("like"))));
            }
            socket.broadcast(room.room, roomstat(st, room, prev));
        });
        socket.commands.put("heartbeat", (client, p) -> client.send(message("heartbeat", "ack")));
        socket.commands.putIfAbsent("closeroom", (client, p) -> {
            LocalServer.Room room = server.rooms.get(String.valueOf(p.get("room")));
            if (room == null || client.user != room.publisher) {
                client.send(error("closeroom", 504));
                return;
            }
            room.live = false;
            JsonObject m = message("roomclosed", "broadcast");
            m.addProperty("room", room.room);
            m.addProperty("reason", "播主已结束直播");
            socket.broadcast(room.room, m);
        });
        installShow(server, st);
    }

    /** The mic queue, the games and the couple shows on the room socket; the share. */
    static void installShow(final LocalServer server, final State st) {
        final RoomSocket socket = server.roomSocket;
        // ---- mic queue ----
        socket.commands.put("getmq", (client, p) -> {
            JsonObject m = message("getmq", "ack");
            m.addProperty("tag", String.valueOf(p.get("tag")));
            JsonArray users = new JsonArray();
            Mic mic = st.mic(String.valueOf(p.get("room")));
            synchronized (st) {
                for (String uid : mic.on) {
                    JsonObject on = server.users.get(uid).json();
                    on.addProperty("status", "onmic");
                    users.add(on);
                }
                for (String uid : mic.queue) {
                    users.add(server.users.get(uid).json());
                }
            }
            m.add("users", users);
            client.send(m);
        });
        socket.commands.put("applymic", (client, p) -> {
            Mic mic = st.mic(String.valueOf(client.room));
            synchronized (st) {
                if (!mic.open) {
                    client.send(error("applymic", 517));
                    return;
                }
                if (!mic.queue.contains(client.user.uid)) {
                    mic.queue.add(client.user.uid);
                }
            }
            socket.broadcast(client.room, roomMessage("miclistchg", client.room));
        });
        socket.commands.put("cancelmic", (client, p) -> {
            Mic mic = st.mic(String.valueOf(client.room));
            boolean wasOn;
            synchronized (st) {
                mic.queue.remove(client.user.uid);
                wasOn = mic.on.remove(client.user.uid) | client.user.uid.equals(mic.chosen);
                if (client.user.uid.equals(mic.chosen)) {
                    mic.chosen = null;
                }
            }
            if (wasOn) {
                micdown(socket, client.room, client.user);
            }
            socket.broadcast(client.room, roomMessage("miclistchg", client.room));
        });
        // The old room's one mic button: off the mic (action 1) or out of the queue (8) as cancelmic, else into
        // the queue as applymic; then acked.
        socket.commands.put("switchmic", (client, p) -> {
            Mic mic = st.mic(String.valueOf(client.room));
            int action;
            synchronized (st) {
                action = mic.on.contains(client.user.uid) || client.user.uid.equals(mic.chosen) ? 1
                        : mic.queue.contains(client.user.uid) ? 8 : 0;
            }
            if (action == 0 && !mic.open) {
                client.send(error("switchmic", 517));
                return;
            }
            socket.commands.get(action == 0 ? "applymic" : "cancelmic").run(client, p);
            JsonObject ack = roomMessage("switchmic", client.room);
            ack.addProperty("flag", "ack");
            ack.addProperty("action", action);
            client.send(ack);
        });
        for (final String cmd : new String[]{"enablemic", "disablemic"}) {
            socket.commands.put(cmd, (client, p) -> {
                LocalServer.Room room = publishedBy(server, client, cmd, p);
                if (room != null) {
                    st.mic(room.room).open = cmd.equals("enablemic");
                    socket.broadcast(room.room, roomMessage(cmd.equals("enablemic") ? "micon" : "micoff", room.room));
                }
            });
        }
        socket.commands.put("startmic", (client, p) -> {
            LocalServer.Room room = publishedBy(server, client, "startmic", p);
            if (room == null) {
                return;
            }
            Mic mic = st.mic(room.room);
            String touid = String.valueOf(p.get("touid"));
            synchronized (st) {
                if (!mic.queue.remove(touid)) {
                    client.send(error("startmic", 511));
                    return;
                }
                mic.chosen = touid;
            }
            JsonObject get = roomMessage("getmic", room.room);
            get.addProperty("hbtime", "5");
            get.addProperty("video_width", "360");
            get.addProperty("video_height", "480");
            sendTo(socket, room.room, touid, get);
            JsonObject will = roomMessage("micwillup", room.room);
            will.add("publisher", withTx(server.users.get(touid)));
            socket.broadcast(room.room, will);
            socket.broadcast(room.room, roomMessage("miclistchg", room.room));
        });
        socket.commands.put("upmic", (client, p) -> {
            Mic mic = st.mic(String.valueOf(client.room));
            synchronized (st) {
                if (!client.user.uid.equals(mic.chosen)) {
                    client.send(error("upmic", 515));
                    return;
                }
                mic.chosen = null;
                mic.on.add(client.user.uid);
            }
            JsonObject up = roomMessage("micup", client.room);
            up.add("publisher", withTx(client.user));
            socket.broadcast(client.room, up);
        });
        socket.commands.put("failmic", (client, p) -> {
            Mic mic = st.mic(String.valueOf(client.room));
            synchronized (st) {
                if (!client.user.uid.equals(mic.chosen)) {
                    return;
                }
                mic.chosen = null;
            }
            micdown(socket, client.room, client.user);
        });
        socket.commands.put("stopmic", (client, p) -> {
            LocalServer.Room room = publishedBy(server, client, "stopmic", p);
            if (room == null) {
                return;
            }
            String touid = String.valueOf(p.get("touid"));
            Mic mic = st.mic(room.room);
            synchronized (st) {
                if (!mic.on.remove(touid) && !touid.equals(mic.chosen)) {
                    client.send(error("stopmic", 513));
                    return;
                }
                if (touid.equals(mic.chosen)) {
                    mic.chosen = null;
                }
            }
            sendTo(socket, room.room, touid, roomMessage("stopmic", room.room));
            micdown(socket, room.room, server.users.get(touid));
        });

        // ---- games ----
        for (final String kind : new String[]{"dice", "truth", "gamble"}) {
            socket.commands.put("start_" + kind, (client, p) -> {
                LocalServer.Room room = publishedBy(server, client, "start_" + kind, p);
                if (room == null) {
                    return;
                }
                Game g;
                synchronized (st) {
                    if (st.games.containsKey(room.room)) {
                        client.send(error("start_" + kind, 562));
                        return;
                    }
                    g = new Game(kind, ++st.round, Math.max(1, parseInt(String.valueOf(p.get("chip")))));
                    st.games.put(room.room, g);
                }
                socket.broadcast(room.room, gameStart(server, room, g));
            });
        }
        server.apis.put("game_play_dice", req -> play(server, st, req, "dice", 0, 0));
        server.apis.put("game_play_gamble", req -> play(server, st, req, "gamble", parseInt(req.param("option")), parseInt(req.param("stake"))));
        socket.commands.put("play_truth", (client, p) -> {
            LocalServer.Room room = publishedBy(server, client, "play_truth", p);
            Game g = room == null ? null : game(st, room.room, "truth");
            if (g == null) {
                client.send(error("play_truth", 563));
                return;
            }
            List<String> viewers;
            synchronized (room) {
                viewers = new ArrayList<String>(room.viewers);
            }
            viewers.remove(room.publisher.uid);
            JsonObject m = roomMessage("truth_status", room.room);
            m.add("runloop", runloop(server, viewers));
            if (!viewers.isEmpty()) {
                m.add("player", server.users.get(viewers.get(RANDOM.nextInt(viewers.size()))).json());
            }
            m.addProperty("question", QUESTIONS[RANDOM.nextInt(QUESTIONS.length)]);
            socket.broadcast(room.room, m);
        });
        socket.commands.put("open_gamble", (client, p) -> {
            LocalServer.Room room = publishedBy(server, client, "open_gamble", p);
            Game g = room == null ? null : game(st, room.room, "gamble");
            if (g == null) {
                client.send(error("open_gamble", 563));
                return;
            }
            int score = 1 + RANDOM.nextInt(6);
            List<String> wins = new ArrayList<String>();
            wins.add(score % 2 == 0 ? "0" : "1");
            if (score == 1 || score == 6) {
                wins.add(score == 1 ? "2" : "3");
            }
            Map<String, Integer> awards = new HashMap<String, Integer>();
            synchronized (server) {
                for (Map.Entry<String, int[]> e : g.plays.entrySet()) {
                    int option = e.getValue()[0], award = wins.contains(String.valueOf(option)) ? e.getValue()[1] * GAMBLE_PAYS[option] : 0;
                    server.users.get(e.getKey()).coins += award;
                    awards.put(e.getKey(), award);
                }
            }
            JsonArray win = new JsonArray();
            for (String w : wins) {
                win.add(w);
            }
            for (RoomSocket.Client c : socket.clients) {
                if (room.room.equals(c.room)) {
                    JsonObject m = roomMessage("gamble_result", room.room);
                    m.addProperty("score", String.valueOf(score));
                    m.add("win_option", win);
                    Integer award = c.user == null ? null : awards.get(c.user.uid);
                    m.addProperty("award", award == null ? 0 : award);
                    m.addProperty("message", award == null ? "" : award > 0 ? "恭喜你赢了" + award + "快币" : "很遗憾没有猜中");
                    c.send(m);
                }
            }
        });
        for (final String stop : new String[]{"stop_dice", "stop_truth", "stop_gamble"}) {
            final String kind = stop.substring(5);
            socket.commands.put(stop, (client, p) -> {
                LocalServer.Room room = publishedBy(server, client, stop, p);
                Game g = room == null ? null : game(st, room.room, kind);
                if (g == null) {
                    client.send(error(stop, 563));
                    return;
                }
                if (kind.equals("dice")) {
                    JsonObject status = diceStatus(server, room, g);
                    synchronized (server) {
                        for (com.google.gson.JsonElement w : status.getAsJsonArray("winner")) {
                            server.users.get(w.getAsJsonObject().get("uid").getAsString()).coins += w.getAsJsonObject().get("award").getAsInt();
                        }
                        room.publisher.score += status.get("anchor_award").getAsInt();
                    }
                    socket.broadcast(room.room, status);
                }
                synchronized (st) {
                    st.games.remove(room.room);
                }
                socket.broadcast(room.room, roomMessage(kind + "_stop", room.room));
                if ("1".equals(p.get("startnew"))) {
                    Game next;
                    synchronized (st) {
                        st.games.put(room.room, next = new Game(kind, ++st.round, g.chip));
                    }
                    socket.broadcast(room.room, gameStart(server, room, next));
                }
            });
        }

        // ---- couple shows ----
        socket.commands.put("get_single_room", (client, p) -> {
            JsonArray rooms = new JsonArray();
            for (LocalServer.Room r : server.rooms.values()) {
                boolean free;
                synchronized (st) {
                    free = !st.couples.containsKey(r.room);
                }
                if (r.live && free && r.publisher != client.user) {
                    JsonObject o = new JsonObject();
                    o.addProperty("room", Long.parseLong(r.room));
                    JsonObject pub = r.publisher.json();
                    pub.addProperty("uid", Integer.parseInt(r.publisher.uid));
                    pub.addProperty("txuid", r.publisher.uid);
                    o.add("publisher", pub);
                    o.addProperty("screenshot", r.screenshot);
                    o.addProperty("title", r.title);
                    o.addProperty("location", r.location);
                    o.addProperty("location_short", r.locationShort);
                    rooms.add(o);
                }
            }
            JsonObject m = message("get_single_room", "ack");
            m.add("rooms", rooms);
            client.send(m);
        });
        socket.commands.put("invite_couple", (client, p) -> {
            LocalServer.Room from = ownRoom(server, client), to = server.rooms.get(String.valueOf(p.get("cproom")));
            if (from == null || to == null || !to.live) {
                client.send(error("invite_couple", 568));
                return;
            }
            synchronized (st) {
                if (st.masked.contains(to.room)) {
                    client.send(error("invite_couple", 570));
                    return;
                }
                if (st.couples.containsKey(to.room)) {
                    client.send(error("invite_couple", 572));
                    return;
                }
                st.invites.put(to.room, from.room);
            }
            JsonObject ack = message("invite_couple", "ack");
            ack.addProperty("timeout", 30);
            client.send(ack);
            JsonObject f = new JsonObject();
            f.addProperty("room", from.room);
            f.add("publisher", withTx(from.publisher));
            f.addProperty("screenshot", from.screenshot);
            f.addProperty("title", from.title);
            JsonObject invite = message("couple_invite", "broadcast");
            invite.add("from", f);
            sendTo(socket, to.room, to.publisher.uid, invite);
        });
        socket.commands.put("mask_couple", (client, p) -> {
            LocalServer.Room own = ownRoom(server, client);
            if (own != null) {
                synchronized (st) {
                    if ("0".equals(p.get("accept"))) {
                        st.masked.add(own.room);
                    } else {
                        st.masked.remove(own.room);
                    }
                }
            }
            client.send(message("mask_couple", "ack"));
        });
        for (final String answer : new String[]{"accept_couple", "deny_couple"}) {
            socket.commands.put(answer, (client, p) -> {
                LocalServer.Room own = ownRoom(server, client), from = server.rooms.get(String.valueOf(p.get("from_room")));
                synchronized (st) {
                    if (own == null || from == null || !from.room.equals(st.invites.remove(own.room))) {
                        client.send(error(answer, 569));
                        return;
                    }
                    if (answer.equals("accept_couple")) {
                        st.couples.put(own.room, from.room);
                        st.couples.put(from.room, own.room);
                    }
                }
                if (answer.equals("deny_couple")) {
                    JsonObject m = message("couple_denied", "broadcast");
                    m.addProperty("by_uid", own.publisher.uid);
                    m.addProperty("by_room", own.room);
                    sendTo(socket, from.room, from.publisher.uid, m);
                    return;
                }
                for (LocalServer.Room[] pair : new LocalServer.Room[][]{{from, own}, {own, from}}) {
                    JsonObject m = coupleVideo("start_couple", parseInt(from.room));
                    m.addProperty("video_frame_rate", 15.0);
                    JsonArray show = new JsonArray();
                    for (LocalServer.Room r : pair) {
                        JsonObject info = new JsonObject();
                        info.addProperty("room", Long.parseLong(r.room));
                        info.add("anchor", withTx(r.publisher));
                        show.add(info);
                    }
                    m.add("show_info", show);
                    socket.broadcast(pair[0].room, m);
                }
            });
        }
        socket.commands.put("quit_couple", (client, p) -> {
            LocalServer.Room own = ownRoom(server, client);
            String other;
            synchronized (st) {
                other = own == null ? null : st.couples.remove(own.room);
                if (other != null) {
                    st.couples.remove(other);
                }
            }
            if (other == null) {
                client.send(error("quit_couple", 513));
                return;
            }
            for (LocalServer.Room r : new LocalServer.Room[]{own, server.rooms.get(other)}) {
                JsonObject m = coupleVideo("stop_couple", parseInt(r.room));
                m.add("anchor", withTx(r.publisher));
                socket.broadcast(r.room, m);
            }
        });

        // ---- share ----
        final LocalServer.Api countShare = server.apis.get("liveshow_share");
        server.apis.put("liveshow_share", req -> {
            LocalServer.User u = req.user();
            LocalServer.Room room = server.rooms.get(req.param("roomid"));
            if (room == null) {
                throw new LocalServer.ApiError("3", "房间不存在");
            }
            JsonObject m = message("usershare", "broadcast");
            m.add("user", u.json());
            socket.broadcast(room.room, m);
            return countShare == null ? new JsonObject() : countShare.call(req);
        });
    }

    /** A viewer plays a round of the room's dice or gamble game: the chip or stake is paid now. */
    static Object play(LocalServer server, State st, LocalServer.Req req, String kind, int option, int stake) throws LocalServer.ApiError {
        LocalServer.User u = req.user();
        LocalServer.Room room = server.rooms.get(req.param("room"));
        Game g = room == null ? null : game(st, room.room, kind);
        if (g == null) {
            throw new LocalServer.ApiError("34", "该游戏已经结束");
        }
        int pay = kind.equals("dice") ? g.chip : stake;
        if (kind.equals("gamble") && (option < 0 || option > 3 || stake <= 0)) {
            throw new LocalServer.ApiError("2", "投注不正确");
        }
        synchronized (server) {
            if (g.plays.containsKey(u.uid)) {
                throw new LocalServer.ApiError("35", "用户已参与过该游戏");
            }
            if (u.coins < pay) {
                throw new LocalServer.ApiError("32", "余额不足");
            }
            u.coins -= pay;
            g.plays.put(u.uid, kind.equals("dice") ? new int[]{1 + RANDOM.nextInt(6), 1 + RANDOM.nextInt(6), pay} : new int[]{option, pay});
        }
        // Counted and sent under the round's lock, so the room gets the statuses in the order of the plays.
        synchronized (g) {
            if (kind.equals("dice")) {
                server.roomSocket.broadcast(room.room, diceStatus(server, room, g));
            } else {
                JsonObject m = roomMessage("gamble_status", room.room);
                JsonArray options = new JsonArray();
                String[] names = {"双", "单", "幺", "六"};
                for (int i = 0; i < 4; i++) {
                    int players = 0, staked = 0;
                    synchronized (server) {
                        for (int[] play : g.plays.values()) {
                            if (play[0] == i) {
                                players++;
                                staked += play[1];
                            }
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("name", names[i]);
                    o.addProperty("player", String.valueOf(players));
                    o.addProperty("stake", String.valueOf(staked));
                    options.add(o);
                }
                m.add("options", options);
                server.roomSocket.broadcast(room.room, m);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("balance", u.coins);
        r.addProperty("payed", pay);
        return r;
    }

    /** The dice round so far: the pot, the anchor's tenth, and the highest throws sharing the rest. */
    static JsonObject diceStatus(LocalServer server, LocalServer.Room room, Game g) {
        JsonObject m = roomMessage("dice_status", room.room);
        int total = 0, best = 0;
        List<String> winners = new ArrayList<String>();
        synchronized (server) {
            for (Map.Entry<String, int[]> e : g.plays.entrySet()) {
                int sum = e.getValue()[0] + e.getValue()[1];
                total += e.getValue()[2];
                if (sum > best) {
                    winners.clear();
                    best = sum;
                }
                if (sum == best) {
                    winners.add(e.getKey());
                }
            }
        }
        int anchor = total / 10;
        JsonArray winner = new JsonArray();
        for (String uid : winners) {
            JsonObject w = server.users.get(uid).json();
            w.addProperty("award", (total - anchor) / winners.size());
            w.addProperty("score_1", String.valueOf(g.plays.get(uid)[0]));
            w.addProperty("score_2", String.valueOf(g.plays.get(uid)[1]));
            winner.add(w);
        }
        m.add("winner", winner);
        m.addProperty("payed_player", String.valueOf(g.plays.size()));
        m.addProperty("total_player", String.valueOf(room.viewers.size()));
        m.addProperty("round_chip", String.valueOf(g.chip));
        m.addProperty("anchor_award", String.valueOf(anchor));
        m.addProperty("total_chip", String.valueOf(total));
        return m;
    }

    static JsonObject gameStart(LocalServer server, LocalServer.Room room, Game g) {
        JsonObject m = roomMessage(g.kind + "_start", room.room);
        if (g.kind.equals("truth")) {
            List<String> viewers;
            synchronized (room) {
                viewers = new ArrayList<String>(room.viewers);
            }
            viewers.remove(room.publisher.uid);
            m.add("runloop", runloop(server, viewers));
            return m;
        }
        m.addProperty("round", String.valueOf(g.round));
        m.addProperty("played", 0);
        if (g.kind.equals("dice")) {
            m.addProperty("chip", String.valueOf(g.chip));
            m.addProperty("score1", "0");
            m.addProperty("score2", "0");
        } else {
            m.addProperty("option", "");
            m.addProperty("stake", "0");
        }
        return m;
    }

    static JsonArray runloop(LocalServer server, List<String> uids) {
        JsonArray a = new JsonArray();
        for (String uid : uids) {
            a.add(server.users.get(uid).nickname);
        }
        return a;
    }

    static Game game(State st, String room, String kind) {
        synchronized (st) {
            Game g = st.games.get(room);
            return g != null && g.kind.equals(kind) ? g : null;
        }
    }

    static JsonObject coupleVideo(String type, int tencentRoom) {
        JsonObject m = message(type, "broadcast");
        m.addProperty("audience_role_type", "audience");
        m.addProperty("anchor_role_type", "anchor");
        m.addProperty("tencent_room_id", tencentRoom);
        m.addProperty("video_width", 360);
        m.addProperty("video_height", 480);
        return m;
    }

    /** The room the client's user publishes, or null. */
    static LocalServer.Room ownRoom(LocalServer server, RoomSocket.Client client) {
        for (LocalServer.Room r : server.rooms.values()) {
            if (r.live && r.publisher == client.user && client.user != null) {
                return r;
            }
        }
        return null;
    }

    /** The room named in the request when the client's user publishes it; else the client is told 504. */
    static LocalServer.Room publishedBy(LocalServer server, RoomSocket.Client client, String cmd, Map<String, String> p) throws IOException {
        LocalServer.Room room = server.rooms.get(String.valueOf(p.get("room")));
        if (room == null || client.user == null || room.publisher != client.user) {
            client.send(error(cmd, 504));
            return null;
        }
        return room;
    }

    static void micdown(RoomSocket socket, String room, LocalServer.User user) {
        JsonObject m = roomMessage("micdown", room);
        m.add("user", withTx(user));
        socket.broadcast(room, m);
    }

    static void sendTo(RoomSocket socket, String room, String uid, JsonObject m) throws IOException {
        for (RoomSocket.Client c : socket.clients) {
            if (room.equals(c.room) && c.user != null && uid.equals(c.user.uid)) {
                c.send(m);
            }
        }
    }

    static JsonObject withTx(LocalServer.User u) {
        JsonObject o = u.json();
        o.addProperty("txuid", u.uid);
        return o;
    }

    static JsonObject roomMessage(String type, String room) {
        JsonObject m = message(type, "broadcast");
        m.addProperty("room", room);
        return m;
    }

    /** A viewer leaves its room: the others are told, with the new counts. */
    static void leave(LocalServer server, State st, RoomSocket.Client client) throws IOException {
        LocalServer.Room room = client.room == null ? null : server.rooms.get(client.room);
        client.room = null;
        if (room == null || client.user == null) {
            return;
        }
        synchronized (room) {
            room.viewers.remove(client.user.uid);
        }
        JsonObject out = message("userout", "broadcast");
        out.addProperty("uid", client.user.uid);
        server.roomSocket.broadcast(room.room, out);
        server.roomSocket.broadcast(room.room, roomstat(st, room, room.likecnt));
    }

    /** The room as the viewer's join reply carries it (model.Room field names). */
    static JsonObject liveroom(LocalServer server, State st, LocalServer.Room room, LocalServer.User viewer) {
        JsonObject publisher = room.publisher.json();
        publisher.addProperty("isfollowed", viewer.follows.contains(room.publisher.uid));
        publisher.addProperty("txuid", room.publisher.uid);
        JsonArray viewClients = new JsonArray();
        synchronized (room) {
            for (String uid : room.viewers) {
                LocalServer.User v = server.users.get(uid);
                if (v != null && v != viewer) {
                    viewClients.add(v.json());
                }
            }
        }
        JsonObject txargs = new JsonObject();
        txargs.addProperty("account_type", "0");
        txargs.addProperty("user_identifier", viewer.uid);
        txargs.addProperty("user_sig", viewer.sig);
        txargs.addProperty("appid_at3rd", "0");
        txargs.addProperty("sdk_appid", "0");
        txargs.addProperty("room_id", parseInt(room.room));
        txargs.addProperty("role_type", viewer == room.publisher ? "anchor" : "audience");
        txargs.addProperty("replay_file", "");
        JsonObject r = new JsonObject();
        r.addProperty("room", room.room);
        String partner;
        synchronized (st) {
            partner = st.couples.get(room.room);
        }
        r.addProperty("mode", partner == null ? "single" : "couple");
        if (partner != null && server.rooms.get(partner) != null) {
            r.add("couple_anchor", withTx(server.rooms.get(partner).publisher));
        }
        r.add("publisher", publisher);
        JsonArray onmic = new JsonArray();
        Mic mic = st.mic(room.room);
        synchronized (st) {
            for (String uid : mic.on) {
                onmic.add(withTx(server.users.get(uid)));
            }
        }
        r.add("onmic_clients", onmic);
        r.add("view_clients", viewClients);
        r.addProperty("usercnt", String.valueOf(room.viewers.size()));
        r.addProperty("likecnt", room.likecnt);
        r.addProperty("viewcnt", room.viewcnt);
        synchronized (st) {
            r.addProperty("owner_newfans", count(st.newFans, room.room));
        }
        r.addProperty("micison", mic.open ? 1 : 0);
        r.addProperty("can_get_mic", "1");
        r.addProperty("hbtime", 5);
        r.addProperty("imguptime", 15);
        r.addProperty("playsid", room.playsid);
        r.addProperty("screenshot", room.screenshot);
        r.addProperty("title", room.title);
        r.addProperty("location", room.location);
        r.addProperty("location_short", room.locationShort);
        r.add("txargs", txargs);
        return r;
    }

    static JsonObject roomstat(State st, LocalServer.Room room, int likePrev) {
        JsonObject m = message("roomstat", "broadcast");
        synchronized (room) {
            m.addProperty("viewcnt", room.viewcnt);
            m.addProperty("likecnt", room.likecnt);
            m.addProperty("usercnt", room.viewers.size());
        }
        m.addProperty("likecnt_prev", likePrev);
        synchronized (st) {
            m.addProperty("owner_newfans", count(st.newFans, room.room));
        }
        return m;
    }

    /** A user's card as the viewer sees it: counts, and whether the viewer follows or blocks them. */
    static JsonObject profile(LocalServer server, State st, LocalServer.User viewer, LocalServer.User f) {
        JsonObject r = f.json();
        int fans = 0;
        for (LocalServer.User other : server.users.values()) {
            if (other.follows.contains(f.uid)) {
                fans++;
            }
        }
        r.addProperty("fans", fans);
        r.addProperty("isfollowed", viewer.follows.contains(f.uid));
        r.addProperty("ishate", viewer.blacklist.contains(f.uid));
        r.addProperty("gift_recv", String.valueOf(f.score));
        r.addProperty("gift_send", String.valueOf(f.given));
        r.addProperty("contribution", String.valueOf(f.score));
        return r;
    }

    /** A contributors list: givers by coins given, highest first. */
    static JsonObject board(LocalServer server, Map<String, Integer> gifts) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(
                gifts == null ? Collections.<String, Integer>emptyMap().entrySet() : new LinkedHashMap<String, Integer>(gifts).entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray users = new JsonArray();
        int total = 0;
        for (Map.Entry<String, Integer> e : entries) {
            LocalServer.User u = server.users.get(e.getKey());
            if (u != null) {
                JsonObject o = u.json();
                o.addProperty("contribution", String.valueOf(e.getValue()));
                users.add(o);
                total += e.getValue();
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("send", String.valueOf(total));
        r.addProperty("receive", String.valueOf(total));
        r.add("user", users);
        return r;
    }

    static JsonObject gift(LocalServer server, String[] g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g[0]);
        o.addProperty("name", g[1]);
        o.addProperty("price", g[2]);
        o.addProperty("abbr", g[2] + "快币");
        o.addProperty("effects", g[3]);
        o.addProperty("image", "http://" + LocalServer.HOST + "/live/gift/" + g[0] + ".png");
        o.addProperty("ontime", 0);
        return o;
    }

    /** A 40x40 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 40 * 40; i++) {
            image.setRGB(i % 40, i / 40, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String[] findGift(String id) {
        for (String[] g : GIFTS) {
            if (g[0].equals(id)) {
                return g;
            }
        }
        return null;
    }

    static JsonObject message(String type, String flag) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("flag", flag);
        return m;
    }

    static JsonObject error(String type, int code) {
        JsonObject m = message(type, "ack");
        m.addProperty("error", code);
        m.addProperty("errmsg", "");
        return m;
    }

    static void add(Map<String, Map<String, Integer>> into, String key, String uid, int amount) {
        Map<String, Integer> m = into.get(key);
        if (m == null) {
            into.put(key, m = new HashMap<String, Integer>());
        }
        m.put(uid, count(m, uid) + amount);
    }

    static int count(Map<String, Integer> m, String key) {
        Integer v = m.get(key);
        return v == null ? 0 : v;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
