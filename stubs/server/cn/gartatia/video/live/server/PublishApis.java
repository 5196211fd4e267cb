// Part of the local server, the stand-in for the app's backend (see LocalServer and the README).
package cn.gartatia.video.live.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The local server's commands for going live and karaoke: the room socket's boot / updateinfo / interrupt_show /
 * recover_show / closeroom, the cover and snapshot uploads, songs with the audio and lyric files it holds, and
 * replays (each closed show keeps a small video file and its chat with times). Files are served by a small HTTP
 * server of their own on loopback.
 */
final class PublishApis {

    /** What this module keeps for one server: its files (served by the server), songs, and each show's chat lines. */
    static final class State {
        Map<String, byte[]> served;
        final List<JsonObject> songs = new ArrayList<JsonObject>();
        final Map<String, List<String>> chat = new ConcurrentHashMap<String, List<String>>();
        final AtomicInteger nextRoom = new AtomicInteger(60001);

        void file(String name, byte[] data) {
            served.put("/files/" + name, data);
        }

        byte[] file(String name) {
            return served.get("/files/" + name);
        }

        String url(String name) {
            return "http://" + LocalServer.HOST + "/files/" + name;
        }
    }

    static final Map<LocalServer, State> STATES = new ConcurrentHashMap<LocalServer, State>();

    static State state(LocalServer server) {
        return STATES.get(server);
    }

    static void install(final LocalServer server) {
        final State state = new State();
        STATES.put(server, state);
        state.served = server.served;
        addSong(state, 1, "小星星", "儿歌", new String[]{"一闪一闪亮晶晶", "满天都是小星星", "挂在天上放光明"});
        addSong(state, 2, "茉莉花", "民歌", new String[]{"好一朵美丽的茉莉花", "芬芳美丽满枝桠"});
        addSong(state, 3, "送别", "李叔同", new String[]{"长亭外古道边", "芳草碧连天"});

        server.apis.put("liveroom_upload_cover", req -> {
            LocalServer.User u = req.user();
            byte[] image = req.files.get("cover");
            if (image == null || image.length == 0) {
                throw new LocalServer.ApiError("3", "请选择封面图片");
            }
            String name = "cover-" + u.uid + "-" + System.nanoTime() + ".jpg";
            state.file(name, image);
            LocalServer.Room room = server.rooms.get(req.param("room"));
            if (room != null && room.publisher == u) {
                room.cover = state.url(name);
            }
            JsonObject result = new JsonObject();
            result.addProperty("cover_s", state.url(name));
            result.addProperty("cover_b", state.url(name));
            return result;
        });
        server.apis.put("liveshow_updateimg", req -> {
            LocalServer.User u = req.user();
            LocalServer.Room room = server.rooms.get(req.param("roomid"));
            byte[] image = req.files.get("screenshot");
            if (room == null || room.publisher != u || image == null) {
                throw new LocalServer.ApiError("3", "房间不存在");
            }
            String name = "screenshot-" + room.room + ".jpg";
            state.file(name, image);
            room.screenshot = state.url(name);
            return new JsonObject();
        });
        server.apis.put("song_hot_song", req -> {
            req.user();
            return songPage(state, state.songs, 0, state.songs.size());
        });
        server.apis.put("song_search", req -> {
            req.user();
            String keyword = req.param("keyword").trim();
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject song : state.songs) {
                if (song.get("name").getAsString().contains(keyword) || song.get("singer").getAsString().contains(keyword)) {
                    found.add(song);
                }
            }
            int rn = req.param("rn").isEmpty() ? 20 : Integer.parseInt(req.param("rn"));
            int pn = req.param("pn").isEmpty() ? 0 : Integer.parseInt(req.param("pn"));
            return songPage(state, found, pn, rn);
        });
        server.apis.put("liveshow_replayfile", req -> {
            LocalServer.Room room = server.rooms.get(req.param("roomid"));
            if (room == null || room.live) {
                throw new LocalServer.ApiError("3", "回放不存在");
            }
            JsonObject file = new JsonObject();
            file.addProperty("url", state.url("replay-" + room.room + ".mp4"));
            file.addProperty("width", 320);
            file.addProperty("height", 480);
            file.addProperty("rotation", 0);
            file.addProperty("duration", room.duration);
            file.addProperty("birtate", 256000);
            JsonArray fileset = new JsonArray();
            fileset.add(file);
            JsonObject result = new JsonObject();
            result.add("fileset", fileset);
            return result;
        });
        server.apis.put("liveshow_incview", req -> {
            LocalServer.Room room = server.rooms.get(req.param("rid"));
            if (room == null) {
                throw new LocalServer.ApiError("3", "房间不存在");
            }
            JsonObject result = new JsonObject();
            synchronized (room) {
                result.addProperty("viewcnt", ++room.viewcnt);
            }
            return result;
        });
        server.apis.putIfAbsent("liveshow_getshowinfo", req -> {
            LocalServer.Room room = server.rooms.get(req.param("rid"));
            if (room == null) {
                throw new LocalServer.ApiError("3", "房间不存在");
            }
            JsonObject result = new JsonObject();
            result.add("showinfo", FeedApis.roomJson(room));
            return result;
        });
        server.apis.putIfAbsent("server_getsvrinfo", req -> {
            LocalServer.User u = req.user();
            JsonObject result = new JsonObject();
            result.addProperty("server_host", "127.0.0.1");
            result.addProperty("server_port", server.roomSocket.port());
            result.addProperty("sig", u.sig);
            return result;
        });

        Map<String, RoomSocket.Command> commands = server.roomSocket.commands;
        commands.put("boot", (client, p) -> {
            LocalServer.User u = signedIn(server, client, p);
            if (u == null) {
                client.send(error("boot", 1, "请先登录"));
                return;
            }
            LocalServer.Room room = new LocalServer.Room();
            room.room = String.valueOf(state.nextRoom.getAndIncrement());
            room.showid = room.room;
            room.publisher = u;
            room.title = p.containsKey("title") ? p.get("title") : "";
            room.location = p.containsKey("location") ? p.get("location") : "";
            room.actid = p.containsKey("activityid") ? p.get("activityid") : "";
            room.cover = u.face;
            room.playsid = "ps" + room.room;
            room.subtitle = state.url("subtitle-" + room.room + ".txt");
            state.chat.put(room.room, new CopyOnWriteArrayList<String>());
            server.rooms.put(room.room, room);
            client.room = room.room;
            JsonObject txargs = new JsonObject();
            txargs.addProperty("room_id", Integer.parseInt(room.room));
            txargs.addProperty("role_type", "LiveMaster");
            txargs.addProperty("user_identifier", "tx" + u.uid);
            txargs.addProperty("user_sig", u.sig);
            txargs.addProperty("account_type", "0");
            txargs.addProperty("appid_at3rd", "0");
            txargs.addProperty("sdk_appid", "0");
            txargs.addProperty("replay_file", "replay-" + room.room);
            JsonObject reply = ack("boot", room.room);
            reply.addProperty("hbtime", 5);
            reply.addProperty("imguptime", 15);
            reply.addProperty("tag", p.containsKey("tag") ? p.get("tag") : "0");
            reply.addProperty("playsid", room.playsid);
            reply.add("txargs", txargs);
            client.send(reply);
        });
        commands.put("updateinfo", (client, p) -> {
            LocalServer.Room room = ownRoom(server, client, p);
            if (room == null) {
                client.send(error("updateinfo", 3, "房间不存在"));
                return;
            }
            room.title = p.containsKey("title") ? p.get("title") : room.title;
            room.location = p.containsKey("location") ? p.get("location") : room.location;
            room.locationShort = p.containsKey("location_short") ? p.get("location_short") : room.locationShort;
            room.actid = p.containsKey("activityid") ? p.get("activityid") : room.actid;
            JsonObject update = ack("updateinfo", room.room);
            update.addProperty("flag", "broadcast");
            update.addProperty("title", room.title);
            update.addProperty("location", room.location);
            update.addProperty("location_short", room.locationShort);
            server.roomSocket.broadcast(room.room, update);
        });
        commands.put("interrupt_show", (client, p) -> pause(server, client, p, true));
        commands.put("recover_show", (client, p) -> pause(server, client, p, false));
        commands.put("closeroom", (client, p) -> {
            LocalServer.Room room = ownRoom(server, client, p);
            if (room == null) {
                client.send(error("closeroom", 3, "房间不存在"));
                return;
            }
            close(server, state, room);
            JsonObject closed = ack("roomclosed", room.room);
            closed.addProperty("flag", "broadcast");
            closed.addProperty("reason", "播主已结束直播");
            server.roomSocket.broadcast(room.room, closed);
            client.room = null;
            // last: the publisher's app may have closed its socket already
            client.send(ack("closeroom", room.room));
        });

        // The old room's viewer path, in case the room module does not serve it.
        commands.putIfAbsent("login", (client, p) -> {
            client.user = signedIn(server, client, p);
            client.send(client.user == null ? error("login", 1, "请先登录") : ack("login", p.get("room")));
        });
        commands.putIfAbsent("join", (client, p) -> {
            LocalServer.Room room = server.rooms.get(String.valueOf(p.get("room")));
            if (client.user == null || room == null || !room.live) {
                client.send(error("join", 3, "直播已结束"));
                return;
            }
            client.room = room.room;
            room.viewers.add(client.user.uid);
            JsonObject liveroom = new JsonObject();
            liveroom.addProperty("room", room.room);
            liveroom.addProperty("title", room.title);
            liveroom.addProperty("playsid", room.playsid);
            liveroom.add("publisher", room.publisher.json());
            JsonObject reply = ack("join", room.room);
            reply.add("liveroom", liveroom);
            reply.addProperty("tag", p.containsKey("tag") ? p.get("tag") : "0");
            client.send(reply);
            JsonObject userin = ack("userin", room.room);
            userin.addProperty("flag", "broadcast");
            userin.add("user", client.user.json());
            server.roomSocket.broadcast(room.room, userin);
        });
        commands.putIfAbsent("talk", (client, p) -> {
            if (client.user == null || client.room == null) {
                client.send(error("talk", 3, "不在房间里"));
                return;
            }
            JsonObject talk = ack("talk", client.room);
            talk.addProperty("flag", "broadcast");
            talk.add("from", client.user.json());
            talk.addProperty("content", String.valueOf(p.get("content")));
            talk.addProperty("ispub", 1);
            server.roomSocket.broadcast(client.room, talk);
        });
        commands.putIfAbsent("leave", (client, p) -> {
            String room = client.room;
            if (room != null && client.user != null) {
                LocalServer.Room r = server.rooms.get(room);
                if (r != null) {
                    r.viewers.remove(client.user.uid);
                }
                client.room = null;
                JsonObject out = ack("userout", room);
                out.addProperty("flag", "broadcast");
                out.addProperty("uid", client.user.uid);
                server.roomSocket.broadcast(room, out);
            }
            client.send(ack("leave", room));
        });
        // What a live show broadcasts is kept with its time, for the replay's chat.
        server.roomSocket.recorder = (id, message) -> {
            LocalServer.Room room = server.rooms.get(id);
            List<String> lines = room == null ? null : state.chat.get(id);
            if (lines != null && room.live) {
                lines.add((System.currentTimeMillis() / 1000.0 - room.starttm) + "\t" + message);
            }
        };
    }

    /** Ends a live show: it becomes a replay with its video and its chat file. */
    static void close(LocalServer server, State state, LocalServer.Room room) {
        room.live = false;
        room.duration = (int) Math.max(1, System.currentTimeMillis() / 1000 - room.starttm);
        state.file("replay-" + room.room + ".mp4", video(room.duration));
        List<String> lines = state.chat.get(room.room);
        state.file("subtitle-" + room.room + ".txt",
                String.join("\n", lines == null ? new ArrayList<String>() : lines).getBytes(StandardCharsets.UTF_8));
    }

    private static void pause(LocalServer server, RoomSocket.Client client, Map<String, String> p, boolean interrupted)
            throws IOException {
        LocalServer.Room room = ownRoom(server, client, p);
        if (room == null) {
            return;
        }
        room.interrupted = interrupted;
        JsonObject push = ack(interrupted ? "show_interrupted" : "show_recovered", room.room);
        push.addProperty("flag", "broadcast");
        push.addProperty("anchor", room.publisher.uid);
        server.roomSocket.broadcast(room.room, push);
    }

    private static LocalServer.User signedIn(LocalServer server, RoomSocket.Client client, Map<String, String> p) {
        LocalServer.User u = server.users.get(String.valueOf(p.get("uid")));
        if (u != null && (u.sig.equals(p.get("sig")) || u == client.user)) {
            client.user = u;
            return u;
        }
        return client.user;
    }

    /** The live room this client published, named by the request or the client's own room. */
    private static LocalServer.Room ownRoom(LocalServer server, RoomSocket.Client client, Map<String, String> p) {
        LocalServer.Room room = server.rooms.get(String.valueOf(p.get("room")));
        if (room == null && client.room != null) {
            room = server.rooms.get(client.room);
        }
        if (room == null || !room.live || client.user == null || room.publisher != client.user) {
            return null;
        }
        return room;
    }

    private static JsonObject ack(String type, String room) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("flag", "ack");
        o.addProperty("room", room == null ? "" : room);
        return o;
    }

    private static JsonObject error(String type, int code, String message) {
        JsonObject o = ack(type, null);
        o.addProperty("error", code);
        o.addProperty("errmsg", message);
        return o;
    }

    private static JsonObject songPage(State state, List<JsonObject> songs, int pn, int rn) {
        JsonArray page = new JsonArray();
        for (int i = pn * rn; i < songs.size() && i < (pn + 1) * rn; i++) {
            page.add(songs.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("pn", pn);
        result.addProperty("rn", rn);
        result.addProperty("total", songs.size());
        result.add("songs", page);
        return result;
    }

    private static void addSong(State state, int bzid, String name, String singer, String[] lines) {
        StringBuilder lrc = new StringBuilder("[ti:" + name + "]\n[ar:" + singer + "]\n");
        for (int i = 0; i < lines.length; i++) {
            lrc.append(String.format("[00:%02d.%02d]%s\n", 1 + i * 3, i * 25, lines[i]));
        }
        state.file("song" + bzid + ".lrc", lrc.toString().getBytes(StandardCharsets.UTF_8));
        state.file("song" + bzid + ".wav", wav(lines.length * 3 + 1));
        JsonObject song = new JsonObject();
        song.addProperty("bzid", bzid);
        song.addProperty("name", name);
        song.addProperty("singer", singer);
        song.addProperty("filepath", state.url("song" + bzid + ".wav"));
        song.addProperty("lrcpath", state.url("song" + bzid + ".lrc"));
        state.songs.add(song);
    }

    /** A silent 8 kHz mono 16-bit WAV file of the given length. */
    private static byte[] wav(int seconds) {
        int data = 8000 * 2 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, 36 + data, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 16000, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, data, 4);
        out.write(new byte[data], 0, data);
        return out.toByteArray();
    }

    /** A tiny MP4 file: the ftyp box and an mvhd-only moov box giving the duration. */
    private static byte[] video(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        be(out, 24, 4);
        out.write("ftypisom".getBytes(StandardCharsets.US_ASCII), 0, 8);
        be(out, 512, 4);
        out.write("isommp41".getBytes(StandardCharsets.US_ASCII), 0, 8);
        be(out, 8 + 108, 4);
        out.write("moov".getBytes(StandardCharsets.US_ASCII), 0, 4);
        be(out, 108, 4);
        out.write("mvhd".getBytes(StandardCharsets.US_ASCII), 0, 4);
        be(out, 0, 4);
        be(out, 0, 4);
        be(out, 0, 4);
        be(out, 1000, 4);
        be(out, seconds * 1000, 4);
        be(out, 0x00010000, 4);
        be(out, 0x0100, 2);
        out.write(new byte[10], 0, 10);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            be(out, m, 4);
        }
        out.write(new byte[24], 0, 24);
        be(out, 2, 4);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }

    private static void be(ByteArrayOutputStream out, int v, int n) {
        for (int i = n - 1; i >= 0; i--) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }
}
