/*
 * Drives the viewer's side of a live room end to end in Robolectric against a local server. Before
 * each test a viewer is logged into the app, and an anchor and a room keyed by the anchor's uid
 * are registered on the server. Each test then opens the room screen and checks both what the
 * screen shows and what the server records. Extra users join as Peer objects that speak the room
 * socket's line protocol directly, so what they send reaches the viewer through the server, and
 * their reader threads keep every message the server sends them. Replies arrive on other threads,
 * so most checks poll with waitUntil or waitTimed, and idle moves the main looper's clock forward
 * so delayed UI work runs.
 */
package cn.gartatia.video.live;

import static cn.gartatia.video.live.TestSupport.server;
import static cn.gartatia.video.live.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.greenrobot.eventbus.EventBus;

import cn.gartatia.video.live.socket.response.mic.SocketMicListResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.main.SimpleWebView;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.widget.HorizontalListView;
import cn.gartatia.video.live.widget.MyNetworkImageView;
import cn.gartatia.video.live.zone.ChargeCrashActivity;
import cn.gartatia.video.live.room.LiveRoomActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.server.LocalServer;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.sixin.MessageCenter;
import cn.gartatia.video.live.sixin.db.DBHelper;

/** Watching a live room: the viewer in the app and a second user on a plain room socket. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /** A second user in the room, on its own connection to the room socket. */
    static class Peer {
        /**
         * Opened to the room socket's port on the loopback address and shared by the reader
         * thread, which reads from it, and by send, which writes to it.
         */
        final Socket socket;
        /**
         * Every JSON message the server has sent this peer, in arrival order. It is a
         * copy-on-write list because the reader thread appends to it while the test thread reads
         * its size and scans it.
         */
        final List<JSONObject> got = new CopyOnWriteArrayList<JSONObject>();

        /**
         * Connects, starts reading, and logs in with the user's uid and sig. When room is not null
         * it also joins that room and blocks until the join's answer arrives, so the peer is
         * already in the room when the constructor returns. A null room leaves the peer logged in
         * only.
         */
        Peer(LocalServer.User user, String room) throws Exception {
            socket = new Socket("127.0.0.1", server().roomSocket.port());
            // Reads one JSON object per line until the stream ends. Any exception, such as a line
            // that isn't JSON or a socket closed underneath it, ends the loop silently, and the
            // peer simply receives nothing more.
            Thread t = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) {
                        got.add(new JSONObject(line));
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so a reader still blocked on an open socket does not keep the test
            // JVM running after the tests finish.
            t.setDaemon(true);
            t.start();
            send("login", "uid", user.uid, "sig", user.sig);
            if (room != null) {
                send("join", "uid", user.uid, "room", room, "tag", "1");
                // Each peer has its own got list, so a join answer sent to another peer cannot end
                // this wait.
                waitUntil(() -> last("join") != null);
            }
        }

        /**
         * Writes one request line in form encoding. kv holds key, value pairs, so its length must
         * be even or the loop reads past its end. For example, send("talk", "room", "7",
         * "content", "hi all") writes cmd=talk&room=7&content=hi+all followed by a newline. Only
         * the values are URL-encoded; cmd and the keys are written exactly as given.
         */
        void send(String cmd, String... kv) throws Exception {
            StringBuilder b = new StringBuilder("cmd=" + cmd);
            for (int i = 0; i < kv.length; i += 2) {
                b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            OutputStream out = socket.getOutputStream();
            // The newline ends the request, and the flush hands the line to the server without
            // waiting for more output.
            out.write((b + "\n").getBytes("UTF-8"));
            out.flush();
        }

        /**
         * Returns the newest message whose type field equals type, scanning from the end, or null
         * if no such message has arrived yet. A message without a type gives an empty string from
         * optString, so it never matches a non-empty type.
         */
        JSONObject last(String type) {
            for (int i = got.size() - 1; i >= 0; i--) {
                if (type.equals(got.get(i).optString("type"))) {
                    return got.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Reset by restart before each test. viewer is the user logged into the app, anchor owns the
     * room, and room is the server's own record, which tests read and change directly.
     */
    LocalServer.User viewer, anchor;
    LocalServer.Room room;

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Before
    public void restart() {
        TestSupport.restart();
        viewer = TestSupport.login("viewer");
        anchor = server().createUser("anchor");
        // The room's key is the anchor's uid, the same value enterRefused passes to Room. It is
        // put into the server's map so that the app's join finds it.
        room = new LocalServer.Room();
        room.room = anchor.uid;
        room.publisher = anchor;
        room.title = "anchor's show";
        server().rooms.put(room.room, room);
    }

    /** Opens the room as a feed item does, without waiting for the join. */
    LiveRoomUserActivity enterRefused() {
        // Camera and audio permissions are granted on the application before the screen is built,
        // so any permission check made during setup passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A bare host activity receives launch's startActivity. Robolectric records the intent
        // instead of starting it, and getNextStartedActivity hands it back so the real screen can
        // be built with the same extras.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Room r = new Room(room.room);
        r.publisher.uid = anchor.uid;
        r.publisher.nickname = anchor.nickname;
        LiveRoomUserActivity.launch(host, r);
        Intent next = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(LiveRoomUserActivity.class, next).setup().get();
    }

    /**
     * Opens the room and waits until the join has been answered, which shows as txargs becoming
     * non-null on the screen's room. It then runs 300 ms of main-looper time so that work posted
     * after the answer has been applied.
     */
    LiveRoomUserActivity enter() {
        LiveRoomUserActivity a = enterRefused();
        waitUntil(() -> a.getRoom().txargs != null);
        idle(300);
        return a;
    }

    /** Waits letting the clock run too, for screens that apply events after a delay. */
    static void waitTimed(Callable<Boolean> condition) {
        // Each poll first advances the main looper by 100 ms, so postDelayed work comes due while
        // the test waits, however long the condition takes.
        waitUntil(() -> {
            idle(100);
            return condition.call();
        });
    }

    /**
     * Moves the main looper forward by ms of simulated time and runs every task that falls due
     * within it.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls until find returns non-null, then calls find once more to get the value. find must
     * therefore have no side effects and return the same result on both calls.
     */
    static <T> T waitFor(Callable<T> find) throws Exception {
        waitUntil(() -> find.call() != null);
        return find.call();
    }

    /**
     * Collects the text of v and of every TextView beneath it, depth first, with a parent's text
     * before its children's. A view that is neither a TextView nor a ViewGroup gives an empty
     * list.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Lays a window out as the screen would, so its lists bind their rows. */
    static void layout(View root) {
        // Measures and lays out at exactly 480 by 800 pixels. Without this, a dialog's GridView
        // has no size and creates no child views, so getChildAt and the item images used by the
        // gift tests would be missing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows of the room's chat list. */
    static List<String> chat(Activity a) {
        // Reads the chat list as a LinearLayout of rows, each holding a tv_name_and_des view. Rows
        // are returned in child order and trimmed, giving strings such as peer : hi viewer.
        List<String> rows = new ArrayList<String>();
        LinearLayout list = (LinearLayout) a.findViewById(R.id.live_message_listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name_and_des)).getText().toString().trim());
        }
        return rows;
    }

    /**
     * Types the words into the chat input and presses send, the same path a user takes; callers
     * check the result on the server or on a peer.
     */
    void say(Activity a, String words) {
        ((EditText) a.findViewById(R.id.live_chat_input)).setText(words);
        a.findViewById(R.id.live_chat_send_btn).performClick();
    }

    @Test
    public void enterSeesTheRoomAndBackLeavesIt() throws Exception {
        // The peer joins before the viewer, so the people count in the header covers both of them
        // and reads 2.
        Peer peer = new Peer(server().createUser("peer"), room.room);
        LiveRoomUserActivity a = enter();
        assertEquals("anchor", text(a, R.id.tv_publisher_name));
        assertEquals("2人", text(a, R.id.tv_live_room_chat_people_num));
        assertEquals("anchor's show", a.getRoom().title);
        assertEquals("audience", a.getRoom().txargs.getRole_type());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_video_cover).getVisibility());

        // Back is delivered through onKeyDown, so the screen's own back handling has to send the
        // leave and finish the activity. The peer then sees a userout carrying the viewer's uid.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> peer.last("userout") != null);
        assertEquals(viewer.uid, peer.last("userout").getString("uid"));
        assertFalse(room.viewers.contains(viewer.uid));
        assertTrue(a.isFinishing());
    }

    @Test
    public void chatGoesToTheRoomAndEmptyIsNotSent() throws Exception {
        LocalServer.User p = server().createUser("peer");
        Peer peer = new Peer(p, room.room);
        LiveRoomUserActivity a = enter();
        // The leading and trailing spaces are stripped before sending, so the peer receives hello
        // all.
        say(a, "  hello all ");
        waitUntil(() -> peer.last("talk") != null);
        assertEquals("hello all", peer.last("talk").getString("content"));
        assertEquals("viewer", peer.last("talk").getJSONObject("from").getString("nickname"));
        // ispub 1 sends the peer's talk to the whole room. The viewer's chat shows it as the
        // nickname, space, colon, space, and the content.
        peer.send("talk", "room", room.room, "ispub", "1", "content", "hi viewer");
        waitUntil(() -> chat(a).contains("peer : hi viewer"));

        // Snapshot of how many messages the peer has received. An all-space message only raises
        // the empty-message toast, so this count must not change.
        int talks = peer.got.size();
        say(a, "   ");
        assertEquals(a.getString(R.string.empty_sms), ShadowToast.getTextOfLatestToast());
        // Both the looper clock and real time run here, so a send queued on either side would have
        // reached the peer before the count is compared.
        idle(500);
        Thread.sleep(300);
        assertEquals(talks, peer.got.size());
    }

    @Test
    public void likesCountOnTheServerAndComeBackAsHearts() throws Exception {
        Peer peer = new Peer(server().createUser("peer"), room.room);
        LiveRoomUserActivity a = enter();
        // One tap on the animation layer sends one like, which makes the server's likecnt 1.
        a.findViewById(R.id.live_anim_layout).performClick();
        waitUntil(() -> room.likecnt == 1);
        peer.send("feedback", "room", room.room, "like", "5");
        // The peer's feedback adds 5 likes, and the server's total of 1 + 5 = 6 is pushed back
        // into the screen's room.
        waitUntil(() -> a.getRoom().likecnt == 6);
    }

    @Test
    public void barrageCostsCoinsAndReachesTheRoom() throws Exception {
        // 15 coins pay for one 10-coin barrage and leave 5, which is too few for a second one.
        viewer.coins = 15;
        Peer peer = new Peer(server().createUser("peer"), room.room);
        LiveRoomUserActivity a = enter();
        // The first click turns barrage mode on; the change is confirmed by the input's hint text.
        a.findViewById(R.id.iv_live_chat_barrage).performClick();
        EditText input = (EditText) a.findViewById(R.id.live_chat_input);
        waitUntil(() -> "已开启弹幕,10快币/条".equals(String.valueOf(input.getHint())));
        say(a, "fly");
        waitUntil(() -> peer.last("barrage") != null);
        assertEquals("fly", peer.last("barrage").getString("content"));
        assertEquals(5, viewer.coins);
        say(a, "again");
        waitUntil(() -> "余额不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The second barrage is refused for lack of balance, and the server leaves the coins at 5.
        assertEquals(5, viewer.coins);

        // A second click turns barrage mode off again, so the next message goes out as an ordinary
        // talk instead of a barrage.
        a.findViewById(R.id.iv_live_chat_barrage).performClick();
        say(a, "plain");
        waitUntil(() -> "plain".equals(peer.last("talk") == null ? null : peer.last("talk").optString("content")));
    }

    @Test
    public void viewerStripAndUserCard() throws Exception {
        LocalServer.User p = server().createUser("peer");
        Peer peer = new Peer(p, room.room);
        LiveRoomUserActivity a = enter();
        HorizontalListView strip = (HorizontalListView) a.findViewById(R.id.lv_live_user_list_hoizontal_listview);
        // With the peer and the viewer in the room, the strip holds one entry.
        assertEquals(1, strip.getAdapter().getCount());
        Peer third = new Peer(server().createUser("third"), room.room);
        // A third user raises the strip to two entries and the people count to 3; the strip and
        // the text are checked together because both update from server messages.
        waitUntil(() -> strip.getAdapter().getCount() == 2 && "3人".equals(text(a, R.id.tv_live_room_chat_people_num)));
        third.send("leave", "room", room.room);
        // The third user's leave brings the people count back to 2.
        waitUntil(() -> "2人".equals(text(a, R.id.tv_live_room_chat_people_num)));

        // Clicking entry 0 opens the user card as a popup window. Its fields fill in only after
        // the server answers, so the wait checks the id line and the gift count together.
        strip.performItemClick(null, 0, 0);
        View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitUntil(() -> ("ID: " + p.uid).equals(((TextView) card.findViewById(R.id.tv_id)).getText().toString())
                && "0".equals(((TextView) card.findViewById(R.id.tv_gift_number_shou)).getText().toString()));
        // The follow button's text changes only after the server has recorded the follow, and
        // viewer.follows then holds the peer.
        card.findViewById(R.id.tv_attention).performClick();
        waitUntil(() -> "取消关注".equals(((TextView) card.findViewById(R.id.tv_attention)).getText().toString()));
        assertTrue(viewer.follows.contains(p.uid));
        // The blacklist and report buttons each open a confirmation alert. The positive button
        // sends the request, and the server then shows the effect: the peer in viewer.blacklist,
        // or the report's toast.
        card.findViewById(R.id.tv_lahei).performClick();
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> viewer.blacklist.contains(p.uid));
        card.findViewById(R.id.tv_jubao).performClick();
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "举报成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        card.findViewById(R.id.tv_send_gift).performClick();
        // The gift button on the card opens the gift dialog addressed to the peer. Spaces are
        // removed before the comparison so that the layout's spacing does not matter.
        assertEquals("送给:peer", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_gave_to_username)).getText().toString().replace(" ", ""));
        ShadowDialog.getLatestDialog().dismiss();
        strip.performItemClick(null, 0, 0);
        // After the card is reopened, the message button puts an @ mention into the chat input, so
        // the next chat goes out as @peer look.
        card.findViewById(R.id.tv_message).performClick();
        say(a, "look");
        waitUntil(() -> peer.last("talk") != null);
        assertEquals("@peer look", peer.last("talk").getString("content"));
    }

    @Test
    public void theOldRoomsInfoPageListsTheViewersInTheRoom() throws Exception {
        LocalServer.User p = server().createUser("peer");
        new Peer(p, room.room);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Room r = new Room(room.room);
        r.publisher.uid = anchor.uid;
        LiveRoomActivity.launch(host, r);
        LiveRoomActivity a = Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // This older screen is waited on through the server's viewer set, since the test reads no
        // join answer from it.
        waitUntil(() -> room.viewers.contains(viewer.uid));
        ((ViewPager) a.findViewById(R.id.live_pager)).setCurrentItem(0);
        final ListView list = (ListView) a.findViewById(R.id.live_user_info_listview);
        // The list has header views, so the count comes from the wrapped adapter. It reaches 2
        // with the peer and the viewer, and the peer, who joined first, is item 0.
        waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        assertEquals(p.uid, ((User) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0)).uid);
    }

    @Test
    public void giftTakesCoinsGivesScoreAndShowsInTheRoom() throws Exception {
        // With 25 coins, the gift at grid position 1 costs 10: the first send leaves 15, the
        // second leaves 5, and a third is refused.
        viewer.coins = 25;
        Peer peer = new Peer(server().createUser("peer"), room.room);
        LiveRoomUserActivity a = enter();
        a.findViewById(R.id.iv_live_gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView coins = (TextView) dialog.findViewById(R.id.tv_kuaibi_number);
        waitUntil(() -> "快币: 25".equals(coins.getText().toString()));
        // The grid exists only after the dialog has loaded its gifts, so it is found by polling.
        GridView grid = waitFor(() -> (GridView) dialog.findViewById(R.id.page_grid));
        layout(dialog.getWindow().getDecorView());
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.gift_user_send_btn).performClick();
        waitUntil(() -> "快币: 15".equals(coins.getText().toString()));
        dialog.findViewById(R.id.gift_user_send_btn).performClick();
        waitUntil(() -> "快币: 5".equals(coins.getText().toString()));
        // Two sends of the 10-coin gift give the anchor a score of 20. The peer sees the same 20
        // in charm_update, and the room's top-contributors number shows it too.
        assertEquals(20, anchor.score);
        waitUntil(() -> peer.last("givegift") != null && "20".equals(peer.last("charm_update").optString("amount")));
        // Position 1 in the grid is sent as gift_id 2.
        assertEquals("2", peer.last("givegift").getString("gift_id"));
        waitUntil(() -> "20".equals(text(a, R.id.tv_live_top_contributors_number)));
        assertTrue(chat(a).contains("viewer 送了"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_anim_give_gift_public_parent_list).getVisibility());

        // With 5 coins left, the third send opens an alert instead of spending. Its positive
        // button starts ChargeCrashActivity from the room screen.
        dialog.findViewById(R.id.gift_user_send_btn).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(5, viewer.coins);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(ChargeCrashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        dialog.dismiss();
        // The contributors board opens as a popup and lists the viewer first, with the 20 given.
        a.findViewById(R.id.ll_live_top_contributors_parent).performClick();
        View board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitUntil(() -> "viewer".equals(((TextView) board.findViewById(R.id.tv_contributors_user_name_one)).getText().toString()));
        assertEquals("贡献:20", ((TextView) board.findViewById(R.id.tv_contributors_number_one)).getText().toString());
    }

    @Test
    public void effectGiftsPlayOneAfterAnother() throws Exception {
        // Enough coins for both effect gifts sent below, at grid positions 2 and 3.
        viewer.coins = 1520;
        LiveRoomUserActivity a = enter();
        a.findViewById(R.id.iv_live_gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = waitFor(() -> (GridView) dialog.findViewById(R.id.page_grid));
        layout(dialog.getWindow().getDecorView());
        ViewGroup ring = (ViewGroup) a.findViewById(R.id.rl_gave_gift_big_ring_parent), car = (ViewGroup) a.findViewById(R.id.rl_gave_gift_big_car_parent);
        List<View> cars = new ArrayList<View>();
        // Records every view added to the car's container, so the car's view can still be read
        // after the container has been hidden again.
        car.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                cars.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        grid.performItemClick(null, 2, 2);
        dialog.findViewById(R.id.gift_user_send_btn).performClick();
        // The ring's container has two child views once its effect has started.
        waitUntil(() -> ring.getChildCount() == 2);
        grid.performItemClick(null, 3, 3);
        dialog.findViewById(R.id.gift_user_send_btn).performClick();
        // One chat row per gift shows that both sends were accepted, while the car's container
        // stays GONE because the ring is still playing.
        waitUntil(() -> chat(a).size() == 2);
        assertEquals(View.GONE, car.getVisibility());
        // the ring scales in for 3 s and stays 5 s; then the car waiting in the queue plays
        idle(9000);
        assertEquals(View.GONE, ring.getVisibility());
        assertEquals(View.GONE, car.getVisibility());
        // cars.get(1) is the second view added to the car's container, and the caption expected
        // for the car is among its texts.
        assertTrue(texts(cars.get(1)).contains("我送了跑车给"));
    }

    @Test
    public void bannerAndGiftIconsShowTheServersImages() throws Exception {
        LiveRoomUserActivity a = enter();
        ImageView banner = (ImageView) a.findViewById(R.id.iv_live_banner);
        // The banner's drawable holds a decoded bitmap once the image from the server has loaded.
        waitUntil(() -> ((BitmapDrawable) banner.getDrawable()).getBitmap() != null);
        a.findViewById(R.id.iv_live_gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = waitFor(() -> (GridView) dialog.findViewById(R.id.page_grid));
        layout(dialog.getWindow().getDecorView());
        // Child 2 of the laid-out grid is the third gift's cell; it exists only because of the
        // layout call above.
        ImageView ring = (ImageView) grid.getChildAt(2).findViewById(R.id.gift_item_image);
        waitUntil(() -> ((BitmapDrawable) ring.getDrawable()).getBitmap() != null);
    }

    @Test
    public void followThePublisherBannerAndTheFinishView() throws Exception {
        Peer host = new Peer(anchor, room.room);
        LiveRoomUserActivity a = enter();
        MyNetworkImageView banner = (MyNetworkImageView) a.findViewById(R.id.iv_live_banner);
        // The banner's tag is set once its data has arrived, and a click after that opens
        // SimpleWebView.
        waitUntil(() -> banner.getTag() != null);
        banner.performClick();
        assertEquals(SimpleWebView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The follow area follows the publisher. The server adds the anchor to the viewer's
        // follows and sends newfans to the anchor's socket.
        a.findViewById(R.id.rl_live_room_chat_top_and_lift).performClick();
        waitUntil(() -> viewer.follows.contains(anchor.uid));
        waitUntil(() -> host.last("newfans") != null);

        View finish = a.findViewById(R.id.finish_contianer);
        assertEquals(View.GONE, finish.getVisibility());
        // Closing the room from the host's socket shows the finish view in place, with the one new
        // fan counted, while the screen itself stays open.
        host.send("closeroom", "room", room.room);
        waitUntil(() -> finish.getVisibility() == View.VISIBLE);
        assertEquals("新增了1个粉丝", text(a, R.id.live_finish_add_fans_num));
        assertFalse(a.isFinishing());
    }

    @Test
    public void joinIsRefusedForAClosedRoomAndABlockedViewer() throws Exception {
        // A room that is not live refuses the join. The finish view shows and the viewer is never
        // added to the room's viewers.
        room.live = false;
        LiveRoomUserActivity a = enterRefused();
        waitUntil(() -> a.findViewById(R.id.finish_contianer).getVisibility() == View.VISIBLE);
        assertFalse(room.viewers.contains(viewer.uid));

        room.live = true;
        // A viewer on the anchor's blacklist is refused with a dialog instead. enterRefused is
        // used in both cases because txargs would never arrive for enter to wait on.
        anchor.blacklist.add(viewer.uid);
        enterRefused();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("播主已屏蔽您，您无法进入此直播"));
        assertFalse(room.viewers.contains(viewer.uid));
    }

    // ---- mic queue, games, couple shows, share ----

    @Test
    public void micQueueInApplyOrderThenTheMicAndBack() throws Exception {
        // Registers two cameras, facing 0 and 1, which are CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT, so the camera switch has a camera on each side to choose from.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Peer host = new Peer(anchor, room.room);
        LocalServer.User p = server().createUser("peer");
        Peer peer = new Peer(p, room.room);
        LiveRoomUserActivity a = enter();
        a.findViewById(R.id.live_chat_upmic_btn).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        idle(600);
        // After 600 ms of clock have let the list load, this button puts the viewer in the mic
        // queue, and the anchor is told with miclistchg.
        list.findViewById(R.id.leave_mic_list_btn).performClick();
        waitUntil(() -> host.last("miclistchg") != null);
        // The peer applies second, which makes the dialog's count 2.
        peer.send("applymic", "room", room.room);
        waitUntil(() -> "2".equals(((TextView) list.findViewById(R.id.tv_user_number)).getText().toString()));
        // a list message without users empties the dialog's queue
        EventBus.getDefault().post(new SocketMicListResponse());
        assertEquals("0", ((TextView) list.findViewById(R.id.tv_user_number)).getText().toString());
        // The locally posted event changed only the dialog, not the server: getmq still lists the
        // viewer first and the peer second, in the order they applied.
        host.send("getmq", "room", room.room);
        waitUntil(() -> host.last("getmq") != null);
        assertEquals(viewer.uid, host.last("getmq").getJSONArray("users").getJSONObject(0).getString("uid"));
        assertEquals(p.uid, host.last("getmq").getJSONArray("users").getJSONObject(1).getString("uid"));

        // The anchor puts the viewer on the mic. Everyone in the room gets micup with the viewer
        // as publisher, and the screen becomes live.
        host.send("startmic", "room", room.room, "touid", viewer.uid);
        waitUntil(() -> peer.last("micup") != null);
        assertEquals(viewer.uid, peer.last("micup").getJSONObject("publisher").getString("uid"));
        waitUntil(() -> a.isLiveActive());
        // with a front and a back camera, the switch shows and turns the camera
        waitUntil(() -> a.findViewById(R.id.live_camera_switch).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.live_camera_switch).performClick();
        // Reads the recorder's camera through the screen's private playerPresenter, liveRecorder
        // and camera fields. After one switch it faces back.
        Object camera = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(a, "playerPresenter"), "liveRecorder"), "camera");
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, (int) ReflectionHelpers.getField(camera, "facing"));
        // stopmic takes the viewer off the mic. The screen stops being live, and the peer gets
        // micdown naming the viewer.
        host.send("stopmic", "room", room.room, "touid", viewer.uid);
        waitUntil(() -> !a.isLiveActive());
        assertEquals(viewer.uid, peer.last("micdown").getJSONObject("user").getString("uid"));
    }

    /** A request to the local server's HTTP command, as another user's app sends it. */
    static Object call(String api, LocalServer.User u, String... kv) throws Exception {
        // Calls a server API in-process, the way another user's app would. It builds a request
        // from u's uid and sig plus the key, value pairs in kv, whose length must be even, and
        // returns the handler's result. A refusal surfaces as LocalServer.ApiError, which
        // aStakePastTheBalanceIsRefused catches.
        LocalServer.Req req = server().new Req();
        req.params.put("uid", u.uid);
        req.params.put("sig", u.sig);
        for (int i = 0; i < kv.length; i += 2) {
            req.params.put(kv[i], kv[i + 1]);
        }
        return server().apis.get(api).call(req);
    }

    @Test
    public void diceRoundPaysTheHighestThrowAndTheAnchor() throws Exception {
        // Each player holds exactly one 10-coin chip or more: the viewer's 15 drop to 5, and the
        // peer's 10 drop to 0.
        viewer.coins = 15;
        Peer host = new Peer(anchor, room.room);
        LocalServer.User p = server().createUser("peer");
        p.coins = 10;
        new Peer(p, room.room);
        LiveRoomUserActivity a = enter();
        host.send("start_dice", "room", room.room, "chip", "10");
        TextView start = (TextView) a.findViewById(R.id.tv_game_dice_start);
        // The start button gets its listener only after the round's start has been applied with a
        // delay, hence waitTimed.
        waitTimed(() -> start.hasOnClickListeners());
        start.performClick();
        waitTimed(() -> viewer.coins == 5);
        // The peer plays through the API, so two players make the pot 20 and the player count 2.
        call("game_play_dice", p, "room", room.room);
        waitTimed(() -> "20".equals(text(a, R.id.tv_game_money_dice)));
        assertEquals("2", text(a, R.id.tv_game_user_number_dice));

        // startnew 0 ends the game without opening another round. Of the 20-coin pot the anchor
        // gets 2 and the highest throw gets 18, so whoever wins, the players' coins total 5 + 0 +
        // 18 = 23.
        host.send("stop_dice", "room", room.room, "startnew", "0");
        waitUntil(() -> host.last("dice_stop") != null);
        assertEquals(2, anchor.score);
        assertEquals(5 + 0 + 18, viewer.coins + p.coins);
    }

    @Test
    public void aStakePastTheBalanceIsRefused() throws Exception {
        viewer.coins = 5;
        Peer host = new Peer(anchor, room.room);
        LiveRoomUserActivity a = enter();
        host.send("start_dice", "room", room.room, "chip", "10");
        waitTimed(() -> a.findViewById(R.id.tv_game_dice_start).hasOnClickListeners());
        a.findViewById(R.id.tv_game_dice_start).performClick();
        // A 10-coin chip against a balance of 5 is refused in the app with a toast, and the
        // balance is untouched.
        waitTimed(() -> "余额不足,不能参与该游戏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(5, viewer.coins);
        // The dice round is stopped before the gamble starts. The API then refuses a stake of 10
        // against 5 coins with an ApiError whose message is the balance text.
        host.send("stop_dice", "room", room.room, "startnew", "0");
        host.send("start_gamble", "room", room.room);
        waitUntil(() -> host.last("gamble_start") != null);
        try {
            call("game_play_gamble", viewer, "room", room.room, "option", "0", "stake", "10");
            // Reached only if the stake was accepted.
            fail();
        } catch (LocalServer.ApiError e) {
            assertEquals("余额不足", e.getMessage());
        }
    }

    @Test
    public void coupleShowJoinsTwoRoomsForTheirViewersAndEnds() throws Exception {
        LocalServer.User other = server().createUser("other");
        // A second room, keyed by the other user's uid just like the first.
        LocalServer.Room second = new LocalServer.Room();
        second.room = other.uid;
        second.publisher = other;
        server().rooms.put(second.room, second);
        Peer host = new Peer(anchor, room.room), guest = new Peer(other, second.room);
        LiveRoomUserActivity a = enter();
        host.send("get_single_room");
        waitUntil(() -> host.last("get_single_room") != null);
        // The single-room list contains the other room's publisher, matched by the JSON text of
        // its uid field.
        assertTrue(host.last("get_single_room").getJSONArray("rooms").toString().contains("\"uid\":" + other.uid + ","));
        host.send("invite_couple", "cpuid", other.uid, "cproom", second.room);
        waitUntil(() -> guest.last("couple_invite") != null);
        assertEquals(anchor.uid, guest.last("couple_invite").getJSONObject("from").getJSONObject("publisher").getString("uid"));
        // Accepting switches the viewer's screen to couple mode with the other anchor. The guest's
        // start_couple carries the first room's key as the number tencent_room_id.
        guest.send("accept_couple", "from_uid", anchor.uid, "from_room", room.room);
        waitUntil(() -> "couple".equals(a.getRoom().mode));
        assertEquals(other.uid, a.getRoom().couple_anchor.uid);
        assertEquals(Integer.parseInt(room.room), guest.last("start_couple").getInt("tencent_room_id"));
        // the band shown at the top is as high as the two 360x480 videos side by side
        ViewGroup panel = (ViewGroup) a.findViewById(R.id.row_item_panel);
        // Keeps the last ImageView in the panel that is aligned to the parent's top, which is the
        // band being checked.
        View band = null;
        for (int i = 0; i < panel.getChildCount(); i++) {
            View c = panel.getChildAt(i);
            band = c instanceof ImageView && ((RelativeLayout.LayoutParams) c.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0 ? c : band;
        }
        // For a screen 1080 pixels wide the expected height is 1080 * 480 / 720 = 720. Multiplying
        // before dividing keeps the integer arithmetic exact whenever the product is a multiple of
        // 720.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels * 480 / 720, band.getLayoutParams().height);

        // Quitting returns the viewer's screen to single mode and sends stop_couple to the guest.
        host.send("quit_couple", "cpuid", other.uid, "cproom", second.room);
        waitUntil(() -> "single".equals(a.getRoom().mode));
        waitUntil(() -> guest.last("stop_couple") != null);
    }

    @Test
    public void inviteDeniedAndMaskedPublisherNotInvitable() throws Exception {
        LocalServer.User other = server().createUser("other");
        LocalServer.Room second = new LocalServer.Room();
        second.room = other.uid;
        second.publisher = other;
        server().rooms.put(second.room, second);
        Peer host = new Peer(anchor, room.room), guest = new Peer(other, second.room);
        // No app screen is opened here; both sides of the invite run on raw sockets.
        host.send("invite_couple", "cpuid", other.uid, "cproom", second.room);
        waitUntil(() -> guest.last("couple_invite") != null);
        guest.send("deny_couple", "from_uid", anchor.uid, "from_room", room.room);
        waitUntil(() -> host.last("couple_denied") != null);
        // The denial comes back to the host naming the guest as by_uid.
        assertEquals(other.uid, host.last("couple_denied").getString("by_uid"));

        // With mask_couple and accept 0, the guest refuses invites. The next invite comes back to
        // the host with error 570, and the guest receives nothing new.
        guest.send("mask_couple", "accept", "0");
        waitUntil(() -> guest.last("mask_couple") != null);
        int invites = guest.got.size();
        host.send("invite_couple", "cpuid", other.uid, "cproom", second.room);
        waitUntil(() -> host.last("invite_couple") != null && host.last("invite_couple").has("error"));
        assertEquals(570, host.last("invite_couple").getInt("error"));
        assertEquals(invites, guest.got.size());
    }

    @Test
    public void shareIsToldToTheRoom() throws Exception {
        Peer peer = new Peer(server().createUser("peer"), room.room);
        LiveRoomUserActivity a = enter();
        a.findViewById(R.id.iv_live_chat_share).performClick();
        // The click must have created the share helper on the screen's private viewStatePresenter.
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(a, "viewStatePresenter"), "shareHelper"));
        // as the share platform's success callback does
        a.sendBroadcast(new Intent("action_share_success"));
        waitUntil(() -> peer.last("usershare") != null);
        assertEquals(viewer.uid, peer.last("usershare").getJSONObject("user").getString("uid"));
        // told once, though the room was set up and then resumed
        Thread.sleep(300);
        idle(100);
        // Counts every usershare the peer received; only one is allowed.
        assertEquals(1, peer.got.stream().filter(m -> "usershare".equals(m.optString("type"))).count());
    }

    @Test
    public void truthPicksAViewerAndAQuestionForTheRoom() throws Exception {
        Peer host = new Peer(anchor, room.room);
        LiveRoomUserActivity a = enter();
        host.send("start_truth", "room", room.room);
        waitUntil(() -> host.last("truth_start") != null);
        // The runloop starts with the viewer's nickname.
        assertEquals("viewer", host.last("truth_start").getJSONArray("runloop").getString(0));
        host.send("play_truth", "room", room.room);
        TextView details = (TextView) a.findViewById(R.id.tv_game_truth_details);
        // The details text starts with the nickname viewer, which is 6 characters, and carries the
        // question from index 6 on. A length above 6 means the question has been filled in, and
        // substring(6) must equal the server's question.
        waitTimed(() -> details.getText().toString().startsWith("viewer") && details.getText().length() > 6);
        assertEquals(host.last("truth_status").getString("question"), details.getText().toString().substring(6));
        host.send("stop_truth", "room", room.room);
        waitUntil(() -> host.last("truth_stop") != null);
    }

    @Test
    public void gambleOpensAndPaysTheWinningOptions() throws Exception {
        viewer.coins = 100;
        Peer host = new Peer(anchor, room.room);
        LiveRoomUserActivity a = enter();
        host.send("start_gamble", "room", room.room);
        waitTimed(() -> a.findViewById(R.id.game_gamble_people).getVisibility() == View.VISIBLE);
        // A stake of 10 on option 0 takes the viewer from 100 to 90.
        call("game_play_gamble", viewer, "room", room.room, "option", "0", "stake", "10");
        waitUntil(() -> host.last("gamble_status") != null);
        assertEquals("10", host.last("gamble_status").getJSONArray("options").getJSONObject(0).getString("stake"));
        assertEquals(90, viewer.coins);
        host.send("open_gamble", "room", room.room);
        waitUntil(() -> host.last("gamble_result") != null);
        int score = host.last("gamble_result").getInt("score");
        // An even result score makes option 0 win and pays 20, leaving 110. An odd score leaves
        // 90, and the toast shows the matching outcome.
        assertEquals(score % 2 == 0 ? 110 : 90, viewer.coins);
        waitTimed(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().toString().contains(score % 2 == 0 ? "20" : "遗憾"));
    }

    @Test
    public void privateLetterFromTheUserCard() throws Exception {
        LocalServer.User p = server().createUser("peer");
        new Peer(p, room.room);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The sticky connectivity broadcast is sent before the service starts, so MessageCenter
        // receives a network state as soon as it registers for it.
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        MessageCenter center = Robolectric.buildService(MessageCenter.class).create().get();
        MessageCenter.MessageCenterBinder binder = (MessageCenter.MessageCenterBinder) center.onBind(null);
        // Binding to MessageCenter from the app returns this binder, so the chat popup talks to
        // the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, MessageCenter.class), binder);
        waitTimed(() -> binder.isActive());
        LiveRoomUserActivity a = enter();
        ((HorizontalListView) a.findViewById(R.id.lv_live_user_list_hoizontal_listview)).performItemClick(null, 0, 0);
        // The card's private-message button opens a chat popup. Its input is enabled once it can
        // send, and the letter waits on the server in pendingLetters for the peer.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sixin).performClick();
        View chat = shadowOf(app).getLatestPopupWindow().getContentView();
        waitTimed(() -> chat.findViewById(R.id.ed_chat_input).isEnabled());
        ((EditText) chat.findViewById(R.id.ed_chat_input)).setText("hi peer");
        chat.findViewById(R.id.iv_send_btn).performClick();
        waitUntil(() -> server().pendingLetters.get(p.uid) != null && !server().pendingLetters.get(p.uid).isEmpty());
        assertEquals("hi peer", server().pendingLetters.get(p.uid).values().iterator().next().get("msg_content").getAsString());
    }

    /**
     * Sets the mobile network to state and broadcasts the connectivity change the way the system
     * does, so the screen's receiver reacts to it.
     */
    static void network(Activity a, NetworkInfo.State state) {
        shadowOf((ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, state));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void afterADropAndItsRejoinANetworkChangeJoinsNoMore() throws Exception {
        Peer peer = new Peer(server().createUser("peer"), room.room);
        LiveRoomUserActivity a = enter();
        // the peer's join, the room's, and its one rejoin on the drop
        long joins = 3;
        network(a, NetworkInfo.State.DISCONNECTED);
        // viewcnt in roomstat counts joins, so 3 means the viewer rejoined exactly once after the
        // drop.
        waitUntil(() -> peer.got.stream().anyMatch(m -> "roomstat".equals(m.optString("type")) && m.optInt("viewcnt") == joins));
        // the room then talks on the last socket, after its join's answer
        peer.send("talk", "room", room.room, "ispub", "1", "content", "back");
        waitUntil(() -> chat(a).contains("peer : back"));
        // After CONNECTED, waits up to 1.5 s of real time for any further join. viewcnt must still
        // be 3 when the wait ends.
        network(a, NetworkInfo.State.CONNECTED);
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> room.viewcnt > joins || System.currentTimeMillis() > end);
        assertEquals(joins, room.viewcnt);
    }

    @Test
    public void onAPhoneWithoutMobileDataAWifiDropIsRejoined() throws Exception {
        Peer peer = new Peer(server().createUser("peer"), room.room);
        LiveRoomUserActivity a = enter();
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        // Removes the mobile entry so that only Wi-Fi is known, and the drop has to be detected
        // from the Wi-Fi state alone.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the peer's join, the room's, and its rejoin on the drop
        waitUntil(() -> peer.got.stream().anyMatch(m -> "roomstat".equals(m.optString("type")) && m.optInt("viewcnt") == 3));
    }

    @Test
    public void theMailboxMenuDeletesAConversationAfterTheFamilyMenuWasOpened() throws Exception {
        // Clears DBHelper's static instance before the family setup below opens the database.
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        LocalServer.User p = server().createUser("peer");
        viewer.follows.add(p.uid);
        String fid = FamilyMessageTest.createFamily(viewer, "Fam" + viewer.uid);
        FamilyMessageTest.join(p, fid, viewer);
        // as the login reply gives it
        AccountManager.getAccount().user.family.id = fid;
        MessageCenter.MessageCenterBinder binder = FamilyMessageTest.startMessageCenter(viewer);
        // Stores a private letter p1 from the peer, so the mailbox has a conversation with the
        // peer.
        FamilyMessageTest.letter(binder, p, viewer, "p1", "hi");
        FamilyMessageTest.Peer member = new FamilyMessageTest.Peer(p);
        // A family letter c1 from the peer is stored too, and it must survive the deletion of the
        // private conversation.
        member.send("cmd=ap_family_letter&msg_id=c1&type=text&content=yo&fid=" + fid);
        waitUntil(() -> FamilyMessageTest.stored(binder, "c1") != null);
        member.close();
        LiveRoomUserActivity a = enter();
        a.findViewById(R.id.iv_live_sixin_people).performClick();
        View mailbox = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        idle(100);
        ViewPager pages = (ViewPager) mailbox.findViewById(R.id.live_chat_pager_sixin);
        ListView list = ((PullToRefreshListView) pages.getChildAt(0).findViewById(R.id.public_items_listview)).getRefreshableView();
        // the family row's menu, closed; then the conversation's menu
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_head_parent).performLongClick();
        View menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.popup_sixin_item_user_parent).performClick();
        // Item 2 is the conversation with the peer; its long-click leads to the delete button that
        // is pressed next.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        menu.findViewById(R.id.tv_delete_message).performClick();
        Callable<Boolean> talked = () -> binder.getUserSiXinList().stream().anyMatch(u -> p.uid.equals(u.uid));
        // Waits until either the conversation has gone or c1 has gone. The asserts then require
        // the first and forbid the second, so only the private conversation may be deleted.
        waitUntil(() -> !talked.call() || FamilyMessageTest.stored(binder, "c1") == null);
        assertFalse(talked.call());
        assertNotNull(FamilyMessageTest.stored(binder, "c1"));
    }
}
