/*
 * Robolectric tests that drive the app's live-room screens against the local server that
 * TestSupport provides. Helpers build a publisher screen from the main tab host, search view trees
 * for text, and open plain sockets that play a viewer or another host on the room socket by
 * writing newline-ended, &-joined commands. Each test runs between TestSupport.restart and
 * TestSupport.quiet. The static hosts map is state shared across tests: liveShow fills it with a
 * host connection and replay later writes through it. Main-looper time is moved on with idle,
 * while effects from sockets and server threads are awaited with waitUntil.
 */
package cn.gartatia.video.live;

import static cn.gartatia.video.live.TestSupport.server;
import static cn.gartatia.video.live.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.gartatia.video.live.app.VideoApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import java.time.Duration;

import cn.gartatia.video.live.db.AccountDatabase;
import cn.gartatia.video.live.lrc.LrcLine;
import cn.gartatia.video.live.lrc.LrcParser;
import cn.gartatia.video.live.lrc.LrcWord;
import cn.gartatia.video.live.lrc.LyricLoader;
import cn.gartatia.video.live.lrc.LyricProgress;
import cn.gartatia.video.live.lrc.LyricResult;
import cn.gartatia.video.live.main.MainTabHostActivity;
import cn.gartatia.video.live.main.SimpleWebView;
import cn.gartatia.video.live.model.Music;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.BaseLiveActivity;
import cn.gartatia.video.live.room.ExoTestActivity;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.HistoryRoomReActivity;
import cn.gartatia.video.live.room.PlaybackPlayer;
import cn.gartatia.video.live.room.LiveRoomActivity;
import cn.gartatia.video.live.room.NewHistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomPublisherActivity;
import cn.gartatia.video.live.server.LocalServer;

/** Going live as a publisher, karaoke, replays and the older combined live room, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Before
    public void restart() {
        TestSupport.restart();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task and delayed message that
     * falls due, with no real waiting. Work on socket or server threads is not driven by this, so
     * it is awaited with waitUntil instead.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** From the main tabs' publish tab: the publisher screen, with the room booted on the server. */
    static ActivityController<LiveRoomPublisherActivity> goLive(String name) {
        // Steps run in a fixed order: log in, grant camera and audio permissions to the shadow
        // application, then build the tab host.
        final LocalServer.User me = TestSupport.login(name);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Activity main = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveRoomPublisherActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed into a real controller, so any extras the tab host put
        // in reach the publisher screen.
        ActivityController<LiveRoomPublisherActivity> controller = Robolectric.buildActivity(LiveRoomPublisherActivity.class, next).setup();
        final LiveRoomPublisherActivity live = controller.get();
        // Waits for the boot round-trip: the server must hold a live room for this user whose id
        // matches the room the screen holds. roomOf is called twice because the first call may
        // still return null.
        waitUntil(() -> roomOf(me.uid) != null && roomOf(me.uid).room.equals(live.getRoom().room));
        return controller;
    }

    /**
     * Linear scan of the server's rooms. It returns the first live room published by uid in map
     * iteration order, or null. A room that has closed no longer counts, so tests use this to find
     * a show only while it is live.
     */
    static LocalServer.Room roomOf(String uid) {
        for (LocalServer.Room r : server().rooms.values()) {
            if (r.publisher.uid.equals(uid) && r.live) {
                return r;
            }
        }
        return null;
    }

    /** Clicks the view showing text in the latest dialog. */
    static void clickInDialog(String text) {
        // Uses the latest dialog of any kind, not only alert dialogs. The assertion message is the
        // text searched for, so a failure names the missing label.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View found = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        found.performClick();
    }

    /**
     * Depth-first concatenation of the text of every TextView under v, each followed by "|".
     * Hidden views are included, unlike in find. For example, a layout whose two children show "a"
     * and "b" yields "a|b|".
     */
    static String texts(View v) {
        StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Pre-order depth-first search that returns the first TextView whose whole text equals text
     * and which is shown. Partial matches and hidden views are skipped.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A second app on the room socket, as a viewer would be: the lines it gets. */
    static List<String> viewer(String room, String say) throws Exception {
        // A fresh server user connects straight to the room socket. A background thread appends
        // each line it reads to a CopyOnWriteArrayList, so the test thread can read the list while
        // lines still arrive.
        LocalServer.User u = server().createUser("viewer");
        Socket socket = new Socket("127.0.0.1", server().roomSocket.port());
        final List<String> lines = new CopyOnWriteArrayList<String>();
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        new Thread(() -> {
            try {
                // The loop ends at end of stream; any read error, such as the socket closing,
                // quietly ends the thread.
                for (String l; (l = in.readLine()) != null; ) {
                    lines.add(l);
                }
            } catch (Exception ignored) {
            }
        }).start();
        OutputStream out = socket.getOutputStream();
        // Login and join go out in one write. The content is put in raw without encoding, so say
        // must not contain & or a newline.
        out.write(("cmd=login&uid=" + u.uid + "&sig=" + u.sig + "&room=" + room + "\ncmd=join&uid=" + u.uid + "&sig=" + u.sig
                + "&room=" + room + "\n").getBytes("UTF-8"));
        out.flush();
        // The talk is held back until a line containing "join" in quotes has arrived, so the
        // message is sent only after the server has joined this viewer.
        waitUntil(() -> lines.toString().contains("\"join\""));
        out.write(("cmd=talk&uid=" + u.uid + "&sig=" + u.sig + "&room=" + room + "&ispub=1&content=" + say + "\n").getBytes("UTF-8"));
        out.flush();
        // Returns the live list, which keeps growing after return; callers poll it for later
        // events.
        return lines;
    }

    @Test
    public void setupAndStartMakeTheRoomLiveAndStopClosesIt() throws Exception {
        ActivityController<LiveRoomPublisherActivity> controller = goLive("pam");
        LiveRoomPublisherActivity live = controller.get();
        final LocalServer.Room room = roomOf(live.getRoom().publisher.uid);
        // Gives the setup page 100 ms of looper time before its location label is checked.
        idle(100);
        assertEquals("北京市东城区东长安街", ((TextView) live.findViewById(R.id.tv_live_location)).getText().toString());
        // the cover: pick from the gallery, crop, upload
        live.findViewById(R.id.iv_setting_cover).performClick();
        // Item 0 of the cover chooser leads to a gallery pick. The pick result is a content Uri,
        // after which the screen starts a crop request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(live).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(live).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // No crop app runs here, so the test writes a 60×60 JPEG at quality 90 to the crop
        // request's EXTRA_OUTPUT path itself. It then returns RESULT_OK with null data, which
        // means the screen has to read the cropped image from that file.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output file's folder may not exist yet, and FileOutputStream would fail without it.
        cropped.getParentFile().mkdirs();
        FileOutputStream jpeg = new FileOutputStream(cropped);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        jpeg.close();
        shadowOf(live).receiveResult(crop, Activity.RESULT_OK, null);
        waitUntil(() -> "封面更换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(room.cover.contains("/files/cover-"));
        // the title, then start: the room is live with them
        ((EditText) live.findViewById(R.id.room_publish_title)).setText("晚安");
        live.findViewById(R.id.room_start_live).performClick();
        // The start button sends the title to the server. The location chosen on the setup page
        // has to travel with it.
        waitUntil(() -> "晚安".equals(room.title));
        assertEquals("北京市东城区东长安街", room.location);
        assertTrue(room.live);
        List<String> viewer = viewer(room.room, "hi");
        final View messages = live.findViewById(R.id.live_message_listView);
        // texts covers the whole list subtree, so the viewer's "hi" is found whichever row it
        // lands in.
        waitUntil(() -> texts(messages).contains("hi"));
        // pause and resume
        controller.pause();
        waitUntil(() -> room.interrupted);
        controller.resume();
        waitUntil(() -> !room.interrupted);
        // stop: the confirm dialog's button ends the show; viewers are told, the room is a replay
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(room.live);
        clickInDialog("确定");
        waitUntil(() -> !room.live);
        waitUntil(() -> viewer.toString().contains("roomclosed"));
        StartTest.show(live, "publisher-finished");
        controller.pause().stop().destroy();
    }

    @Test
    public void karaokeListsDownloadsAndPlaysTheServersSongsWithLyrics() throws Exception {
        ActivityController<LiveRoomPublisherActivity> controller = goLive("kay");
        LiveRoomPublisherActivity live = controller.get();
        live.findViewById(R.id.iv_live_music).performClick();
        // The music picker is a dialog holding a pager; page 1 holds the list read from the
        // private field hotList.
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ViewPager pager = (ViewPager) dialog.findViewById(R.id.music_pager);
        pager.setCurrentItem(1);
        final ListView hot = ReflectionHelpers.getField(dialog, "hotList");
        waitUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 3);
        // getView with a null convertView inflates a fresh, detached row. Its download button
        // still acts on item 0.
        View row = hot.getAdapter().getView(0, null, hot);
        assertEquals("小星星", ((TextView) row.findViewById(R.id.music_name)).getText().toString());
        row.findViewById(R.id.btn_download).performClick();
        waitUntil(() -> AccountDatabase.getInstance(live).getDownloadedMusic().size() == 1);
        Music saved = AccountDatabase.getInstance(live).getDownloadedMusic().get(0);
        assertEquals("儿歌", saved.getSinger());
        assertTrue(saved.getLrcpath(), new String(Files.readAllBytes(new File(saved.getLrcpath()).toPath()), "UTF-8")
                .contains("[00:04.25]满天都是小星星"));
        // Download is checked on three points: the database holds the song, the saved lyric file
        // holds its timed line, and the audio file is longer than 44 bytes.
        assertTrue(new File(saved.getFilepath()).length() > 44);
        // search by keyword
        dialog.findViewById(R.id.text_search).performClick();
        EditText search = (EditText) dialog.findViewById(R.id.text_search_vice);
        search.setText("茉莉");
        // onEditorAction with IME_ACTION_SEARCH fires the field's editor listener as the
        // keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView found = (ListView) dialog.findViewById(R.id.list_search_result);
        waitUntil(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        // a second word shows its own songs
        search.setText("送别");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The adapter already exists from the first search, so the wait is on its first item
        // becoming the new song.
        waitUntil(() -> "送别".equals(((Music) found.getAdapter().getItem(0)).getName()));
        // the downloaded tab: select it, the lyrics show and follow the clock
        dialog.findViewById(R.id.btn_cancel).performClick();
        pager.setCurrentItem(0);
        ListView mine = ReflectionHelpers.getField(dialog, "downloadList");
        // Picking the downloaded song on page 0 closes the dialog, shows the karaoke view and
        // loads three lyric lines into the LyricLoader singleton.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.btn_select).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertTrue(live.findViewById(R.id.kalaok_view).isShown());
        assertEquals(3, LyricLoader.getInstance().getLyricResult().getLines().size());
        // 100 ms plus 5000 ms of looper time puts the clock past the line timed [00:04.25], that
        // is 4250 ms, so that line is the current one.
        idle(5000);
        LyricProgress sung = ReflectionHelpers.getField(live.findViewById(R.id.kalaok_view), "lyricData");
        assertEquals("满天都是小星星", sung.getCurrentLine().getText());
        // music settings: a reverb preset
        live.findViewById(R.id.iv_btn_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.ct_hall).performClick();
        assertTrue(((CheckedTextView) settings.findViewById(R.id.ct_hall)).isChecked());
        settings.dismiss();
        // a switch to another song keeps the speaker's effect attached
        Object karaoke = ReflectionHelpers.getField(live, "couplePresenter");
        live.findViewById(R.id.iv_live_music).performClick();
        ListView again = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "downloadList");
        again.getAdapter().getView(0, null, again).findViewById(R.id.btn_select).performClick();
        idle(100);
        // Choosing a song while one is already playing raises a confirm dialog, which the test
        // accepts.
        clickInDialog("确定");
        assertTrue((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(karaoke, "speakerEffect"), "attached"));
        // closing the player stops the accompaniment sent to the room
        Map<?, ?> streams = ReflectionHelpers.getField(VideoApplication.getInstance().getQcSession().getAVContext().getAudioCtrl(), "callbacks");
        waitUntil(() -> streams.containsKey(1));
        live.findViewById(R.id.iv_btn_close).performClick();
        assertFalse(streams.containsKey(1));
        controller.pause().stop().destroy();
    }

    @Test
    public void lyricParserReadsTimesAndWordsAndRejectsTextWithoutTimes() throws Exception {
        File lrc = File.createTempFile("song", ".lrc");
        Files.write(lrc.toPath(), "[ti:Test]\n[ar:Me]\n[00:01.00]ab cd\n[00:03.5]你好\n[01:00]end\n".getBytes("UTF-8"));
        LyricResult result = new LrcParser().parseFile(lrc);
        List<LrcLine> lines = new ArrayList<LrcLine>(result.getLines());
        assertEquals(3, lines.size());
        assertEquals(1000, lines.get(0).getTime());
        assertEquals(2500, lines.get(0).getDuration());
        assertEquals(3500, lines.get(1).getTime());
        assertEquals(60000, lines.get(2).getTime());
        assertEquals(64000, result.getDuration());
        List<LrcWord> words = new ArrayList<LrcWord>(lines.get(0).getWords());
        // Latin text is split at spaces, and each word keeps its trailing space.
        assertEquals("ab ", words.get(0).getText());
        assertEquals("cd", words.get(1).getText());
        assertEquals(2, lines.get(1).getWords().size());
        // "你好" gives one word per character. 28250 is half of the line's 56500 ms span (60000 −
        // 3500), so the second character starts halfway through, measured from the line's own
        // start.
        assertEquals(28250, new ArrayList<LrcWord>(lines.get(1).getWords()).get(1).getStartTime());

        Files.write(lrc.toPath(), "no times here\n[ti:only a title]\n".getBytes("UTF-8"));
        // A file with no timed line parses to null, and loading a path that does not exist returns
        // false.
        assertNull(new LrcParser().parseFile(lrc));
        assertFalse(LyricLoader.getInstance().load(new File(lrc.getParent(), "missing.lrc")));
    }

    /** A show published by another app on the room socket: a fan's gift and its chat come 3 s in, then it closes. */
    static Room replay(String name, String chat) throws Exception {
        Room room = liveShow(name);
        final LocalServer.Room shown = server().rooms.get(room.room);
        // Moving the start time back by 3 puts the gift and chat sent right after this 3 s into
        // the recorded show.
        shown.starttm -= 3;
        LocalServer.User fan = server().createUser(name + "fan");
        // One coin pays for exactly one gift with gid 1.
        fan.coins = 1;
        LiveRoomTest.call("gift_give_gift", fan, "touid", shown.publisher.uid, "gid", "1", "roomid", shown.room);
        String me = "uid=" + shown.publisher.uid + "&sig=" + shown.publisher.sig + "&room=" + shown.room;
        // The host's talk and closeroom go through the connection liveShow kept in hosts, so they
        // arrive in that order on the same session.
        hosts.get(shown.room).write(("cmd=talk&" + me + "&ispub=1&content=" + chat + "\ncmd=closeroom&" + me + "\n")
                .getBytes("UTF-8"));
        waitUntil(() -> !shown.live);
        // The feed entry is finished from the closed server room: its subtitle is copied over and
        // its type is set to "replay".
        room.subtitle = shown.subtitle;
        room.type = "replay";
        return room;
    }

    static List<CharSequence> chatOf(BaseLiveActivity screen) {
        // Reads the chat fragment's private lines list, so text can be checked without laying out
        // the chat views.
        return ReflectionHelpers.getField(screen.mFragmentAdapter.chatFragment, "lines");
    }

    /** Plays on; the chat line must not show before its time and must show after it. */
    static void chatShowsAtItsTime(final BaseLiveActivity screen, final String chat) throws Exception {
        // Both 1.5 s of looper time and 1.2 s of wall time stay below the chat's 3 s offset, so
        // the line must still be missing. Another 3 s of looper time carries playback past it.
        idle(1500);
        Thread.sleep(1200);
        idle(10);
        assertFalse(chatOf(screen).toString().contains(chat));
        idle(3000);
        waitUntil(() -> chatOf(screen).toString().contains(chat));
    }

    @Test
    public void aReplayPlaysInTheNewPlayerWithItsChatAtItsTime() throws Exception {
        TestSupport.login("rita");
        Room room = replay("ron", "hello");
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // HistoryRoomActivity.launch is expected to route to NewHistoryRoomActivity, which the
        // intent check confirms.
        HistoryRoomActivity.launch(feed, room);
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(NewHistoryRoomActivity.class.getName(), next.getComponent().getClassName());
        NewHistoryRoomActivity screen = Robolectric.buildActivity(NewHistoryRoomActivity.class, next).setup().get();
        chatShowsAtItsTime(screen, "ron: hello");
        assertTrue(chatOf(screen).toString().contains("ronfan 送给 ron 1个"));
        // Opening the replay counts one view on the server room.
        assertEquals(1, server().rooms.get(room.room).viewcnt);
    }

    @Test
    public void aReplayPlaysInTheOldPlayerWithItsChatAtItsTime() throws Exception {
        TestSupport.login("otto");
        Room room = replay("olga", "hi");
        chatShowsAtItsTime(oldPlayer(room, 10000).get(), "olga: hi");
    }

    /** Opens the old replay player on a video of that length; the host makes its video surface. */
    static ActivityController<HistoryRoomActivity> oldPlayer(Room room, int millis) {
        // The media length is registered for exactly the URL the old player is expected to load,
        // with a preparation delay of 0. Frame delay is set to zero so the choreographer does not
        // hold up playback.
        String video = "http://" + LocalServer.HOST + "/files/replay-" + room.room + ".mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ActivityController<HistoryRoomActivity> controller = Robolectric.buildActivity(HistoryRoomActivity.class,
                new Intent().putExtra("room", room)).setup();
        idle(20);
        // The player's SurfaceView is the first child of the surface layout. Its fake holder does
        // not create a surface by itself, so once the screen has added its callbacks the test
        // calls surfaceCreated on each one.
        final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ((ViewGroup) controller.get().findViewById(
                R.id.live_surfaceview_layout)).getChildAt(0)).getFakeSurfaceHolder();
        waitUntil(() -> !holder.getCallbacks().isEmpty());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    /**
     * Each host's socket output stream, keyed by room id. Keeping the stream here lets later
     * helpers send as that host. Nothing here removes entries, so they persist between tests in
     * one run.
     */
    static final Map<String, OutputStream> hosts = new HashMap<String, OutputStream>();

    /** A live show published by another app on the room socket; returns it as a feed lists it. */
    static Room liveShow(String name) throws Exception {
        final LocalServer.User host = server().createUser(name);
        OutputStream out = new Socket("127.0.0.1", server().roomSocket.port()).getOutputStream();
        String me = "uid=" + host.uid + "&sig=" + host.sig;
        // Login and boot are sent as one write, and the boot carries the title. The room id comes
        // from the server once roomOf finds the live room.
        out.write(("cmd=login&" + me + "\ncmd=boot&" + me + "&title=" + name + "\n").getBytes("UTF-8"));
        waitUntil(() -> roomOf(host.uid) != null);
        // A client-side Room is built with only the fields a feed row would hold, so screens
        // opened with it have to fetch the rest themselves.
        Room room = new Room();
        room.room = roomOf(host.uid).room;
        room.title = name;
        room.publisher.uid = host.uid;
        room.publisher.nickname = host.nickname;
        hosts.put(room.room, out);
        return room;
    }

    @Test
    public void theOldRoomFromAHistoryListJoinsChatsAndLeaves() throws Exception {
        final LocalServer.User me = TestSupport.login("walt");
        Room room = liveShow("lulu");
        final LocalServer.Room shown = server().rooms.get(room.room);
        // a web page's action opens it in the old room too
        SimpleWebView page = Robolectric.buildActivity(SimpleWebView.class, new Intent().putExtra("url", "about:blank")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The web client is handed a join_show action URL directly. The page must then start the
        // old live room with a Room extra naming the host.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://" + LocalServer.HOST + "/a?action=join_show&room=" + room.room);
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("lulu", ((Room) opened.getSerializableExtra("room")).publisher.nickname);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        LiveRoomActivity.launch(list, room);
        Intent next = shadowOf(list).getNextStartedActivity();
        final LiveRoomActivity screen = Robolectric.buildActivity(LiveRoomActivity.class, next).setup().get();
        // Opening the room joins this user to the server room's viewer set.
        waitUntil(() -> shown.viewers.contains(me.uid));
        EditText input = (EditText) screen.findViewById(R.id.live_chat_input);
        input.setText("你好");
        // IME_ACTION_SEND sends the typed chat. It returns through the server and appears with the
        // sender's name.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitUntil(() -> chatOf(screen).toString().contains("walt: 你好"));
        // the mic panel's button switches the viewer into the queue and out again
        screen.findViewById(R.id.live_chat_upmic_btn).performClick();
        final ListView micers = (ListView) screen.findViewById(R.id.live_chat_micer_list);
        screen.findViewById(R.id.leave_mic_list_btn).performClick();
        waitUntil(() -> micers.getAdapter().getCount() == 1 && me.uid.equals(((User) micers.getAdapter().getItem(0)).uid));
        assertEquals(screen.getString(R.string.process_ok), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.leave_mic_list_btn).performClick();
        waitUntil(() -> micers.getAdapter().getCount() == 0);
        // Back then 确定 leaves the room: the server drops the viewer and the activity finishes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(10);
        clickInDialog("确定");
        waitUntil(() -> !shown.viewers.contains(me.uid));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOldRoomAsHostFromAnEventBootsUpdatesAndCloses() throws Exception {
        final LocalServer.User me = TestSupport.login("hank");
        // An event Room with an activity id and tag but no room id. Opening the old room with it
        // makes this user the host, and the server boots a room for them.
        Room event = new Room();
        event.actid = "act7";
        event.acttag = "#活动#";
        final LiveRoomActivity screen = Robolectric.buildActivity(LiveRoomActivity.class,
                new Intent().putExtra("room", event)).setup().get();
        waitUntil(() -> roomOf(me.uid) != null);
        final LocalServer.Room shown = roomOf(me.uid);
        // The screen learns its room id from the server asynchronously, so the test waits for
        // mRoom to match.
        waitUntil(() -> shown.room.equals(screen.mRoom.room));
        // its camera preview comes up on the setup page
        waitUntil(() -> screen.cameraController != null);
        // starting sends the title as the room's update
        ((EditText) screen.findViewById(R.id.room_publish_title)).setText("夜谈");
        screen.findViewById(R.id.room_start_live).performClick();
        // endsWith lets the stored title carry a prefix ahead of the typed text, while actid must
        // reach the server unchanged.
        waitUntil(() -> shown.title.endsWith("夜谈"));
        assertEquals("act7", shown.actid);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(10);
        clickInDialog("确定");
        waitUntil(() -> !shown.live);
    }

    @Test
    public void theOtherPlayerScreensOpenOnTheirStandIns() {
        // Each screen is built with a bare intent and must set up without finishing itself.
        for (Class<? extends Activity> screen : Arrays.asList(ExoTestActivity.class, HistoryRoomReActivity.class,
                PlaybackPlayer.class)) {
            assertFalse(screen.getName(), Robolectric.buildActivity(screen).setup().get().isFinishing());
        }
    }
}
