// Part of the local server, the stand-in for the app's backend (see LocalServer and the README).
package cn.gartatia.video.live.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** The local server's commands for wallet, recharge orders (never paid here), exchange, withdraw info, task rewards. */
public final class MoneyApis {

    /** Score needed for one coin in an exchange. */
    static final int EXCHANGE_RATE = 10;
    /** Recharge options: id, price in yuan, coins. */
    private static final int[][] PRICES = {{1, 6, 60}, {2, 30, 300}, {3, 98, 980}, {4, 298, 2980}};
    /** Exchange options: score paid for each. */
    private static final int[] EXCHANGES = {100, 500, 1000, 5000};
    /** Tasks: type, name, desc, target, coupon, experience, weekly. */
    private static final Object[][] TASKS = {
            {"sign", "每日签到", "打开任务页即签到", 1, 10, 5, false},
            {"live", "每日开播", "今天开播一次", 1, 20, 10, false},
            {"week_sign", "每周签到", "本周签到5天", 5, 50, 30, true},
            {"week_live", "每周开播", "本周开播3次", 3, 100, 50, true}};
    private static final String WXGZH = "gartatia_live";

    /** A recharge order; its status stays 1 (unpaid): nothing here takes a payment. */
    public static final class Order {
        public String uid, outTradeNo, platform;
        int fee, coins, status = 1;
        long time = System.currentTimeMillis();
    }

    /** One server's money state. */
    public static final class State {
        public final List<Order> orders = new ArrayList<Order>();
        final Map<String, List<JsonObject>> exchanges = new HashMap<String, List<JsonObject>>();
        final Map<String, Integer> coupons = new HashMap<String, Integer>();
        final Map<String, Integer> experience = new HashMap<String, Integer>();
        final Map<String, Set<String>> signDays = new HashMap<String, Set<String>>();
        final Set<String> claimed = new HashSet<String>();
        int nextOrder = 1;
    }

    private static final Map<LocalServer, State> STATES = new WeakHashMap<LocalServer, State>();

    public static synchronized State state(LocalServer server) {
        State s = STATES.get(server);
        if (s == null) {
            STATES.put(server, s = new State());
        }
        return s;
    }

    static void install(final LocalServer server) {
        final State st = state(server);
        server.apis.put("money_get_user_fortune", req -> {
            LocalServer.User u = req.user();
            JsonObject r = new JsonObject();
            r.addProperty("coin", u.coins);
            r.addProperty("score", u.score);
            synchronized (st) {
                r.addProperty("coupon", count(st.coupons, u.uid));
            }
            r.addProperty("promotion", "");
            return r;
        });
        server.apis.put("money_get_exchange_info", req -> {
            LocalServer.User u = req.user();
            JsonObject r = new JsonObject();
            r.addProperty("coin", String.valueOf(u.coins));
            r.addProperty("score", String.valueOf(u.score));
            r.addProperty("cash", String.valueOf(u.score / 100));
            r.addProperty("wxgzh", WXGZH);
            return r;
        });
        server.apis.put("money_coin_exchange_info", req -> {
            LocalServer.User u = req.user();
            JsonArray list = new JsonArray();
            for (int i = 0; i < EXCHANGES.length; i++) {
                list.add(exchangeOption(i));
            }
            JsonObject r = new JsonObject();
            r.addProperty("score", String.valueOf(u.score));
            r.add("exchange", list);
            return r;
        });
        server.apis.put("money_score_exchange_coin", req -> {
            LocalServer.User u = req.user();
            int index = parse(req.param("exchange_id")) - 1;
            if (index < 0 || index >= EXCHANGES.length) {
                throw new LocalServer.ApiError("1", "兑换项不存在");
            }
            int score = EXCHANGES[index], coin = score / EXCHANGE_RATE;
            synchronized (u) {
                if (score <= 0 || score > u.score) {
                    throw new LocalServer.ApiError("32", "鱼丸不足，无法兑换");
                }
                u.score -= score;
                u.coins += coin;
            }
            JsonObject record = new JsonObject();
            record.addProperty("coin", String.valueOf(coin));
            record.addProperty("score", String.valueOf(score));
            record.addProperty("time", now());
            synchronized (st) {
                list(st.exchanges, u.uid).add(0, record);
            }
            JsonObject r = exchangeOption(index);
            r.addProperty("balance", u.coins);
            return r;
        });
        server.apis.put("money_coin_exchange_record", req -> {
            LocalServer.User u = req.user();
            int pn = parse(req.param("pn")), rn = Math.max(1, parse(req.param("rn")));
            JsonArray page = new JsonArray();
            synchronized (st) {
                List<JsonObject> all = list(st.exchanges, u.uid);
                for (int i = pn * rn; i < all.size() && i < (pn + 1) * rn; i++) {
                    page.add(all.get(i));
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("pn", String.valueOf(pn));
            r.addProperty("rn", String.valueOf(rn));
            r.add("record", page);
            return r;
        });
        server.apis.put("user_mytreasure", req -> {
            LocalServer.User u = req.user();
            JsonArray list = new JsonArray();
            for (int[] p : PRICES) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(p[0]));
                o.addProperty("money", String.valueOf(p[1]));
                o.addProperty("title", p[2] + "快币");
                o.addProperty("total_fee", String.valueOf(p[1]));
                o.addProperty("promotion", "");
                list.add(o);
            }
            JsonObject r = new JsonObject();
            r.addProperty("treasure", u.coins);
            r.addProperty("promotion", "");
            r.add("exchange", list);
            return r;
        });
        server.apis.put("trade_pay", req -> {
            LocalServer.User u = req.user();
            int[] price = null;
            for (int[] p : PRICES) {
                if (String.valueOf(p[0]).equals(req.param("subjectid"))) {
                    price = p;
                }
            }
            if (price == null) {
                throw new LocalServer.ApiError("1", "充值项不存在");
            }
            boolean wechat = "wechat".equals(req.param("type"));
            Order o = new Order();
            o.uid = u.uid;
            o.platform = wechat ? "weixin" : "zhifubao";
            o.fee = price[1];
            o.coins = price[2];
            synchronized (st) {
                o.outTradeNo = "L" + o.time + "-" + st.nextOrder++;
                st.orders.add(o);
            }
            JsonObject r = new JsonObject();
            r.addProperty("out_trade_no", o.outTradeNo);
            if (wechat) {
                r.addProperty("prepayid", "prepay-" + o.outTradeNo);
                r.addProperty("packageValue", "Sign=WXPay");
                r.addProperty("noncestr", Long.toHexString(o.time));
                r.addProperty("timestamp", String.valueOf(o.time / 1000));
            } else {
                r.addProperty("info", "out_trade_no=\"" + o.outTradeNo + "\"&subject=\"" + o.coins + "快币\"&total_fee=\"" + o.fee + "\"");
            }
            return r;
        });
        server.apis.put("trade_refresh_order_list", req -> {
            LocalServer.User u = req.user();
            JsonObject r = new JsonObject();
            Order order = null;
            synchronized (st) {
                for (Order o : st.orders) {
                    if (o.uid.equals(u.uid) && o.outTradeNo.equals(req.param("order_id"))) {
                        order = o;
                    }
                }
            }
            r.addProperty("status", order == null ? 3 : order.status);
            r.addProperty("balance", u.coins);
            r.addProperty("promotion", 0);
            return r;
        });
        server.apis.put("trade_get_order_list", req -> {
            LocalServer.User u = req.user();
            int pn = parse(req.param("pn")), rn = Math.max(1, parse(req.param("rn")));
            List<Order> mine = new ArrayList<Order>();
            synchronized (st) {
                for (Order o : st.orders) {
                    if (o.uid.equals(u.uid)) {
                        mine.add(0, o);
                    }
                }
            }
            JsonArray page = new JsonArray();
            for (int i = pn * rn; i < mine.size() && i < (pn + 1) * rn; i++) {
                Order o = mine.get(i);
                JsonObject j = new JsonObject();
                j.addProperty("out_trade_no", o.outTradeNo);
                j.addProperty("total_fee", String.valueOf(o.fee));
                j.addProperty("title", o.coins + "快币");
                j.addProperty("time", o.time / 1000);
                j.addProperty("timestr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.time)));
                j.addProperty("pay_patform", o.platform);
                j.addProperty("payStatus", o.status);
                page.add(j);
            }
            JsonObject r = new JsonObject();
            r.addProperty("treasure", u.coins);
            r.add("orders", page);
            return r;
        });
        server.apis.put("prize_get_prize_status", req -> {
            LocalServer.User u = req.user();
            JsonObject r = new JsonObject();
            JsonArray daily = new JsonArray(), weekly = new JsonArray();
            synchronized (st) {
                set(st.signDays, u.uid).add(day(Calendar.getInstance()));
                for (Object[] t : TASKS) {
                    JsonObject item = new JsonObject();
                    int progress = progress(server, st, u, t);
                    item.addProperty("type", (String) t[0]);
                    item.addProperty("icon", "");
                    item.addProperty("color", "ff8800");
                    item.addProperty("name", (String) t[1]);
                    item.addProperty("desc", (String) t[2]);
                    item.addProperty("process", Math.min(progress, (Integer) t[3]) + "/" + t[3]);
                    JsonObject award = new JsonObject();
                    award.addProperty("coupon", String.valueOf(t[4]));
                    award.addProperty("money", "0");
                    award.addProperty("experience", String.valueOf(t[5]));
                    item.add("award", award);
                    item.addProperty("status", st.claimed.contains(claimKey(u, t)) ? 2 : progress >= (Integer) t[3] ? 1 : 0);
                    ((Boolean) t[6] ? weekly : daily).add(item);
                }
            }
            r.add("daily_prize", daily);
            r.add("weekly_prize", weekly);
            return r;
        });
        server.apis.put("prize_draw_task_prize", req -> {
            LocalServer.User u = req.user();
            synchronized (st) {
                for (Object[] t : TASKS) {
                    if (t[0].equals(req.param("type"))) {
                        if (st.claimed.contains(claimKey(u, t))) {
                            throw new LocalServer.ApiError("1", "奖励已领取");
                        }
                        if (progress(server, st, u, t) < (Integer) t[3]) {
                            throw new LocalServer.ApiError("1", "任务未完成");
                        }
                        st.claimed.add(claimKey(u, t));
                        st.coupons.put(u.uid, count(st.coupons, u.uid) + (Integer) t[4]);
                        st.experience.put(u.uid, count(st.experience, u.uid) + (Integer) t[5]);
                        return new JsonObject();
                    }
                }
            }
            throw new LocalServer.ApiError("1", "任务不存在");
        });
    }

    private static JsonObject exchangeOption(int index) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(index + 1));
        o.addProperty("score", String.valueOf(EXCHANGES[index]));
        o.addProperty("coin", String.valueOf(EXCHANGES[index] / EXCHANGE_RATE));
        return o;
    }

    /** A task's progress: sign-in days (opening the task page signs in) or shows started, today or this week. */
    private static int progress(LocalServer server, State st, LocalServer.User u, Object[] task) {
        boolean weekly = (Boolean) task[6];
        String period = weekly ? week(Calendar.getInstance()) : day(Calendar.getInstance());
        int n = 0;
        if (((String) task[0]).endsWith("sign")) {
            for (String d : set(st.signDays, u.uid)) {
                Calendar c = Calendar.getInstance();
                c.setTime(parseDay(d));
                n += period.equals(weekly ? week(c) : day(c)) ? 1 : 0;
            }
        } else {
            for (LocalServer.Room room : server.rooms.values()) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(room.starttm * 1000);
                n += room.publisher != null && u.uid.equals(room.publisher.uid)
                        && period.equals(weekly ? week(c) : day(c)) ? 1 : 0;
            }
        }
        return n;
    }

    private static String claimKey(LocalServer.User u, Object[] task) {
        Calendar now = Calendar.getInstance();
        return u.uid + "|" + task[0] + "|" + ((Boolean) task[6] ? week(now) : day(now));
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String week(Calendar c) {
        return c.getWeekYear() + "-W" + c.get(Calendar.WEEK_OF_YEAR);
    }

    private static Date parseDay(String d) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(d);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int count(Map<String, Integer> map, String uid) {
        Integer n = map.get(uid);
        return n == null ? 0 : n;
    }

    private static <T> List<T> list(Map<String, List<T>> map, String uid) {
        List<T> l = map.get(uid);
        if (l == null) {
            map.put(uid, l = new ArrayList<T>());
        }
        return l;
    }

    private static Set<String> set(Map<String, Set<String>> map, String uid) {
        Set<String> s = map.get(uid);
        if (s == null) {
            map.put(uid, s = new HashSet<String>());
        }
        return s;
    }
}
