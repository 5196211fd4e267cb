// Part of the local server, the stand-in for the app's backend (see LocalServer and the README).
package cn.gartatia.video.live.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** The local server's commands for families: create, info, members, roles, join applications, notice, ranking, search. */
final class FamilyApis {

    /** The level a user needs to create a family (the create screen reads it as min_create_level). */
    static final int MIN_CREATE_LEVEL = 1;
    /** Name length, counting a wide (CJK) character as 2, as the app's input filter does. */
    static final int MAX_NAME_LENGTH = 20;

    static final class Fam {
        String id, name, intro = "", notice = "", logo;
        LocalServer.User master;
        final Set<String> managers = new LinkedHashSet<String>();
        final Set<String> members = new LinkedHashSet<String>();
        long ctime = System.currentTimeMillis() / 1000;

        List<String> everyone() {
            List<String> all = new ArrayList<String>();
            all.add(master.uid);
            all.addAll(members);
            return all;
        }
    }

    static final class Application {
        String aid, fid, message;
        LocalServer.User user;
    }

    static final class State {
        final Map<String, Fam> families = new LinkedHashMap<String, Fam>();
        final Map<String, Application> applications = new LinkedHashMap<String, Application>();
        int nextFid = 1, nextAid = 1;
    }

    private static final Map<LocalServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<LocalServer, State>());

    static State state(LocalServer server) {
        synchronized (STATES) {
            State s = STATES.get(server);
            if (s == null) {
                s = new State();
                STATES.put(server, s);
            }
            return s;
        }
    }

    /** The uids of a family's master and members, or null for no such family (the message socket's family letters). */
    static List<String> memberUids(LocalServer server, String fid) {
        State s = state(server);
        synchronized (s) {
            Fam f = s.families.get(fid);
            return f == null ? null : f.everyone();
        }
    }

    /** The family a letter names: id, name, logo; null when there is none. */
    static JsonObject brief(LocalServer server, String fid) {
        State s = state(server);
        synchronized (s) {
            Fam f = s.families.get(fid);
            if (f == null) {
                return null;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("name", f.name);
            o.addProperty("logo", f.logo);
            return o;
        }
    }

    static void install(final LocalServer server) {
        final State s = state(server);
        server.apis.put("family_get_reco_family", req -> {
            req.user();
            synchronized (s) {
                List<Fam> all = new ArrayList<Fam>(s.families.values());
                Collections.sort(all, new Comparator<Fam>() {
                    @Override
                    public int compare(Fam a, Fam b) {
                        return b.everyone().size() - a.everyone().size();
                    }
                });
                JsonObject result = new JsonObject();
                result.addProperty("banner_title", "家族说明");
                result.addProperty("banner_link", "http://" + LocalServer.HOST + "/live/web/family.php");
                result.addProperty("banner_image", "");
                result.addProperty("min_create_level", MIN_CREATE_LEVEL);
                result.add("family", list(server, s, all.subList(0, Math.min(12, all.size())), null));
                return result;
            }
        });
        server.apis.put("family_search_family", req -> {
            LocalServer.User me = req.user();
            String key = req.param("key").trim().toLowerCase();
            synchronized (s) {
                List<Fam> found = new ArrayList<Fam>();
                for (Fam f : s.families.values()) {
                    if (key.length() > 0 && (f.id.equals(key) || f.name.toLowerCase().contains(key))) {
                        found.add(f);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("family", list(server, s, found, me));
                return result;
            }
        });
        server.apis.put("family_get_ordered_family", req -> {
            LocalServer.User me = req.user();
            int pn = Integer.parseInt(req.param("pn").isEmpty() ? "0" : req.param("pn"));
            int rn = Integer.parseInt(req.param("rn").isEmpty() ? "30" : req.param("rn"));
            synchronized (s) {
                List<Fam> ordered = ordered(server, s);
                int from = Math.min(pn * rn, ordered.size());
                JsonObject result = new JsonObject();
                result.add("family", list(server, s, ordered.subList(from, Math.min(from + rn, ordered.size())), me));
                return result;
            }
        });
        server.apis.put("family_create_new_family", req -> {
            LocalServer.User me = req.user();
            String name = req.param("name").trim();
            synchronized (s) {
                if (me.level < MIN_CREATE_LEVEL) {
                    throw new LocalServer.ApiError("1", "等级达到" + MIN_CREATE_LEVEL + "级才可以创建家族");
                }
                if (familyOf(s, me.uid) != null) {
                    throw new LocalServer.ApiError("1", "您已经在一个家族中了");
                }
                if (name.isEmpty()) {
                    throw new LocalServer.ApiError("1", "请输入家族名称!");
                }
                if (weighted(name) > MAX_NAME_LENGTH) {
                    throw new LocalServer.ApiError("1", "家族名称太长");
                }
                if (!req.files.containsKey("logo")) {
                    throw new LocalServer.ApiError("1", "家族logo不能为空!");
                }
                for (Fam f : s.families.values()) {
                    if (f.name.equals(name)) {
                        throw new LocalServer.ApiError("1", "家族名称已存在");
                    }
                }
                Fam f = new Fam();
                f.id = String.valueOf(s.nextFid++);
                f.name = name;
                f.intro = req.param("intro").trim();
                f.logo = "http://" + LocalServer.HOST + "/live/upload/family_" + f.id + ".jpg";
                server.served.put("/live/upload/family_" + f.id + ".jpg", req.files.get("logo"));
                f.master = me;
                s.families.put(f.id, f);
                dropApplications(s, me.uid);
                sync(server, s, f);
                JsonObject result = new JsonObject();
                result.addProperty("family_id", f.id);
                return result;
            }
        });
        server.apis.put("family_get_family_info", req -> {
            LocalServer.User me = req.user();
            synchronized (s) {
                return json(server, s, family(s, req.param("fid")), me);
            }
        });
        server.apis.put("family_get_family_members", req -> {
            req.user();
            synchronized (s) {
                Fam f = family(s, req.param("fid"));
                JsonObject result = new JsonObject();
                result.add("master", member(server, f, f.master));
                JsonArray members = new JsonArray();
                for (String uid : f.members) {
                    members.add(member(server, f, server.users.get(uid)));
                }
                result.add("member", members);
                return result;
            }
        });
        server.apis.put("family_set_member_role", req -> {
            LocalServer.User me = req.user();
            synchronized (s) {
                Fam f = family(s, req.param("fid"));
                masterOnly(f, me);
                String muid = req.param("muid"), role = req.param("role");
                if (!f.members.contains(muid)) {
                    throw new LocalServer.ApiError("1", "该用户不是家族成员");
                }
                if ("manager".equals(role)) {
                    f.managers.add(muid);
                } else if ("member".equals(role)) {
                    f.managers.remove(muid);
                } else {
                    throw new LocalServer.ApiError("1", "角色不正确");
                }
                return new JsonObject();
            }
        });
        server.apis.put("family_kick_family_member", req -> {
            LocalServer.User me = req.user();
            synchronized (s) {
                Fam f = family(s, req.param("fid"));
                String kick = req.param("kick_uid");
                if (!f.members.contains(kick)) {
                    throw new LocalServer.ApiError("1", "该用户不是家族成员");
                }
                boolean master = f.master == me;
                if (!master && !(f.managers.contains(me.uid) && !f.managers.contains(kick))) {
                    throw new LocalServer.ApiError("1", "没有权限");
                }
                leave(server, s, f, kick);
                return new JsonObject();
            }
        });
        server.apis.put("family_apply_join_family", req -> {
            LocalServer.User me = req.user();
            synchronized (s) {
                Fam f = family(s, req.param("fid"));
                if (familyOf(s, me.uid) != null) {
                    throw new LocalServer.ApiError("1", "您已经在一个家族中了");
                }
                if (applied(s, f, me.uid)) {
                    throw new LocalServer.ApiError("1", "您已经申请过了");
                }
                Application a = new Application();
                a.aid = String.valueOf(s.nextAid++);
                a.fid = f.id;
                a.user = me;
                a.message = req.param("message");
                s.applications.put(a.aid, a);
                return new JsonObject();
            }
        });
        server.apis.put("family_get_join_application", req -> {
            LocalServer.User me = req.user();
            int pn = Integer.parseInt(req.param("pn").isEmpty() ? "0" : req.param("pn"));
            int rn = Integer.parseInt(req.param("rn").isEmpty() ? "30" : req.param("rn"));
            synchronized (s) {
                Fam f = family(s, req.param("fid"));
                managerOrMaster(f, me);
                List<Application> list = new ArrayList<Application>();
                for (Application a : s.applications.values()) {
                    if (a.fid.equals(f.id)) {
                        list.add(a);
                    }
                }
                JsonArray out = new JsonArray();
                for (Application a : list.subList(Math.min(pn * rn, list.size()), Math.min(pn * rn + rn, list.size()))) {
                    JsonObject u = a.user.json();
                    u.addProperty("aid", a.aid);
                    u.addProperty("message", a.message);
                    out.add(u);
                }
                JsonObject result = new JsonObject();
                result.add("application", out);
                return result;
            }
        });
        server.apis.put("family_accept_join_application", req -> {
            LocalServer.User me = req.user();
            synchronized (s) {
                Application a = application(s, req.param("aid"));
                Fam f = family(s, a.fid);
                managerOrMaster(f, me);
                s.applications.remove(a.aid);
                if (familyOf(s, a.user.uid) != null) {
                    throw new LocalServer.ApiError("1", "该用户已经加入了其他家族");
                }
                f.members.add(a.user.uid);
                dropApplications(s, a.user.uid);
                sync(server, s, f);
                return new JsonObject();
            }
        });
        server.apis.put("family_deny_join_application", req -> {
            LocalServer.User me = req.user();
            synchronized (s) {
                Application a = application(s, req.param("aid"));
                managerOrMaster(family(s, a.fid), me);
                s.applications.remove(a.aid);
                return new JsonObject();
            }
        });
        server.apis.put("family_user_leave_family", req -> {
            LocalServer.User me = req.user();
            synchronized (s) {
                Fam f = family(s, req.param("fid"));
                if (f.master == me) {
                    throw new LocalServer.ApiError("1", "族长不能退出家族,请解散家族");
                }
                if (!f.members.contains(me.uid)) {
                    throw new LocalServer.ApiError("1", "您不是该家族成员");
                }
                leave(server, s, f, me.uid);
                return new JsonObject();
            }
        });
        server.apis.put("family_dismiss_family", req -> {
            LocalServer.User me = req.user();
            synchronized (s) {
                Fam f = family(s, req.param("fid"));
                masterOnly(f, me);
                for (String uid : f.everyone()) {
                    server.users.get(uid).family = null;
                }
                s.families.remove(f.id);
                s.applications.values().removeIf(a -> a.fid.equals(f.id));
                return new JsonObject();
            }
        });
        server.apis.put("family_update_family_info", req -> {
            LocalServer.User me = req.user();
            synchronized (s) {
                Fam f = family(s, req.param("fid"));
                masterOnly(f, me);
                String name = req.param("name").trim();
                if (!name.isEmpty()) {
                    if (weighted(name) > MAX_NAME_LENGTH) {
                        throw new LocalServer.ApiError("1", "家族名称太长");
                    }
                    f.name = name;
                }
                if (req.files.containsKey("logo")) {
                    server.served.put("/live/upload/family_" + f.id + ".jpg", req.files.get("logo"));
                }
                if (!req.param("intro").isEmpty()) {
                    f.intro = req.param("intro");
                }
                if (!req.param("notice").isEmpty()) {
                    f.notice = req.param("notice");
                    f.ctime = System.currentTimeMillis() / 1000;
                }
                sync(server, s, f);
                return new JsonObject();
            }
        });
        server.apis.put("utility_upload_letter_image", req -> {
            LocalServer.User me = req.user();
            byte[] image = req.files.get("image");
            if (image == null || image.length == 0) {
                throw new LocalServer.ApiError("1", "图片不能为空");
            }
            String path = "/live/upload/letter_" + me.uid + "_" + System.nanoTime() + ".jpg";
            server.served.put(path, image);
            JsonObject result = new JsonObject();
            result.addProperty("image_link", "http://" + LocalServer.HOST + path);
            return result;
        });
    }

    // ---- rules ----

    static int weighted(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            n += text.charAt(i) < 0x2E80 ? 1 : 2;
        }
        return n;
    }

    private static Fam family(State s, String fid) throws LocalServer.ApiError {
        Fam f = s.families.get(fid);
        if (f == null) {
            throw new LocalServer.ApiError("1", "家族不存在");
        }
        return f;
    }

    private static Application application(State s, String aid) throws LocalServer.ApiError {
        Application a = s.applications.get(aid);
        if (a == null) {
            throw new LocalServer.ApiError("1", "申请不存在");
        }
        return a;
    }

    private static void masterOnly(Fam f, LocalServer.User me) throws LocalServer.ApiError {
        if (f.master != me) {
            throw new LocalServer.ApiError("1", "只有族长才能操作");
        }
    }

    private static void managerOrMaster(Fam f, LocalServer.User me) throws LocalServer.ApiError {
        if (f.master != me && !f.managers.contains(me.uid)) {
            throw new LocalServer.ApiError("1", "没有权限");
        }
    }

    static Fam familyOf(State s, String uid) {
        for (Fam f : s.families.values()) {
            if (f.master.uid.equals(uid) || f.members.contains(uid)) {
                return f;
            }
        }
        return null;
    }

    private static boolean applied(State s, Fam f, String uid) {
        for (Application a : s.applications.values()) {
            if (a.fid.equals(f.id) && a.user.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static void dropApplications(State s, String uid) {
        s.applications.values().removeIf(a -> a.user.uid.equals(uid));
    }

    private static void leave(LocalServer server, State s, Fam f, String uid) {
        f.members.remove(uid);
        f.managers.remove(uid);
        server.users.get(uid).family = null;
        sync(server, s, f);
    }

    /** Each member's user info carries its family (id, name, logo, size), as the app's User.family reads it. */
    private static void sync(LocalServer server, State s, Fam f) {
        for (String uid : f.everyone()) {
            JsonObject o = brief(server, f.id);
            o.addProperty("size", f.everyone().size());
            server.users.get(uid).family = o;
        }
    }

    private static int score(LocalServer server, Fam f) {
        int score = 0;
        for (String uid : f.everyone()) {
            score += server.users.get(uid).score;
        }
        return score;
    }

    private static List<Fam> ordered(final LocalServer server, State s) {
        List<Fam> all = new ArrayList<Fam>(s.families.values());
        Collections.sort(all, new Comparator<Fam>() {
            @Override
            public int compare(Fam a, Fam b) {
                int d = score(server, b) - score(server, a);
                return d != 0 ? d : Integer.parseInt(a.id) - Integer.parseInt(b.id);
            }
        });
        return all;
    }

    private static JsonObject member(LocalServer server, Fam f, LocalServer.User u) {
        JsonObject o = u.json();
        o.addProperty("role", f.master == u ? "master" : f.managers.contains(u.uid) ? "manager" : "member");
        o.addProperty("score", String.valueOf(u.score));
        return o;
    }

    private static JsonArray list(LocalServer server, State s, List<Fam> families, LocalServer.User me) {
        JsonArray out = new JsonArray();
        for (Fam f : families) {
            out.add(json(server, s, f, me));
        }
        return out;
    }

    /** A family as model.Family reads it, seen by me (null: no viewer). */
    private static JsonObject json(LocalServer server, State s, Fam f, LocalServer.User me) {
        JsonObject o = brief(server, f.id);
        o.addProperty("intro", f.intro);
        o.addProperty("notice", f.notice);
        o.addProperty("size", f.everyone().size());
        o.addProperty("score", score(server, f));
        o.addProperty("ctime", String.valueOf(f.ctime));
        o.addProperty("rank", ordered(server, s).indexOf(f) + 1);
        JsonObject master = new JsonObject();
        master.addProperty("uid", f.master.uid);
        master.addProperty("nickname", f.master.nickname);
        master.addProperty("face_s", f.master.face);
        o.add("master", master);
        JsonArray members = new JsonArray();
        for (String uid : f.everyone()) {
            members.add(member(server, f, server.users.get(uid)));
        }
        o.add("member", members);
        o.add("show_list", new JsonArray());
        if (me != null) {
            boolean in = f.everyone().contains(me.uid);
            o.addProperty("in_family", in);
            o.addProperty("user_role", f.master == me ? "master" : f.managers.contains(me.uid) ? "manager" : in ? "member" : "");
            o.addProperty("is_applied", applied(s, f, me.uid));
            o.addProperty("can_apply", familyOf(s, me.uid) == null && !applied(s, f, me.uid));
            int pending = 0;
            for (Application a : s.applications.values()) {
                if (a.fid.equals(f.id)) {
                    pending++;
                }
            }
            o.addProperty("application", f.master == me || f.managers.contains(me.uid) ? pending : 0);
        }
        return o;
    }
}
