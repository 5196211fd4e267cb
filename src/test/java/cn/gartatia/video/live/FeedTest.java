/*
 * Drives the home tabs' hot, follow and new feeds, the banner gallery and notice popup, the
 * billboard screens, search and the event page through Robolectric against the local server. Each
 * test starts with the server's rooms, banners, events and notice image emptied, seeds shows
 * through show, boots the main tabs through StartTest.boot, and finds fragments by type and list
 * rows by title. Taps are checked through the intents the shadowed activity records. waitUntil and
 * idle let the server's replies and the main looper's delayed work land before each assertion,
 * since the screens load their lists asynchronously.
 */
package cn.gartatia.video.live;

import static cn.gartatia.video.live.TestSupport.server;
import static cn.gartatia.video.live.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.gartatia.video.live.main.BillboardTopCharmActivity;
import cn.gartatia.video.live.main.BillboardTopHotActivity;
import cn.gartatia.video.live.main.BillboardTopRichActivity;
import cn.gartatia.video.live.main.EventActivity;
import cn.gartatia.video.live.main.MainFragment;
import cn.gartatia.video.live.main.SearchActivity;
import cn.gartatia.video.live.main.SimpleWebView;
import cn.gartatia.video.live.main.VideoFollowFragment;
import cn.gartatia.video.live.main.VideoHotFragment;
import cn.gartatia.video.live.main.VideoNewFragment;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.room.LiveRoomPublisherActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.server.FeedApis;
import cn.gartatia.video.live.server.LocalServer;
import cn.gartatia.video.live.sixin.ui.SiXinActivity;
import cn.gartatia.video.live.zone.ZoneActivity;

/** The main tabs' feeds, banners, boards, search and event page, driven from the screens against the local server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Not reset by restart, so show ids and start times keep rising within the class. Each call to
     * show pre-increments it: the first show made gets id "501" and starttm 1000501, and every
     * later show gets larger values.
     */
    private static int nextShow = 500;

    /**
     * JUnit runs this after every test, including one that failed.
     */
    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Before
    public void restart() {
        TestSupport.restart();
        // The rooms and board entries are cleared after TestSupport.restart, so each test sees
        // only the shows, banners and events it seeds itself. The notice image is nulled too, so
        // only the banner test gets a notice popup.
        LocalServer s = server();
        s.rooms.clear();
        FeedApis.board(s).banners.clear();
        FeedApis.board(s).events.clear();
        FeedApis.board(s).noticeImage = null;
        // Camera and audio are granted up front, so the publisher screen opened from the event
        // page finds them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** A show the user made (as the room socket's boot makes it), live or ended. */
    private static LocalServer.Room show(LocalServer.User publisher, String title, boolean live) {
        LocalServer.Room r = new LocalServer.Room();
        // Room id and show id are the same string. starttm rises with the counter, so a show made
        // later always starts later, and the new feed's newest-first order in the tests follows
        // creation order.
        r.room = r.showid = String.valueOf(++nextShow);
        r.starttm = 1000000 + nextShow;
        r.publisher = publisher;
        r.title = title;
        r.live = live;
        // Stored under its room id in the server's room map, which the feeds and the event page
        // read.
        server().rooms.put(r.room, r);
        return r;
    }

    private static FragmentActivity mainTabs() throws Exception {
        // StartTest.boot returns the screens it opened, in order. The last one is taken to be the
        // main tabs activity.
        List<Activity> screens = StartTest.boot("feed");
        return (FragmentActivity) screens.get(screens.size() - 1);
    }

    private static MainFragment home(FragmentActivity tabs) {
        // The home fragment is found by the tag "main". The hot, follow and new pages are its
        // child fragments, not the activity's.
        return (MainFragment) tabs.getSupportFragmentManager().findFragmentByTag("main");
    }

    private static <T extends Fragment> T page(FragmentActivity tabs, Class<T> type) {
        // Returns the first child fragment of the requested type. It fails with the type as the
        // message when the pager has not created that page.
        for (Fragment f : home(tabs).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    private static ListView list(PullToRefreshListView view) {
        return view.getRefreshableView();
    }

    /** The titles of the rooms (or the users' nicknames) a list shows, headers and footers left out. */
    private static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<String>();
        // The adapter is walked as the list sees it, so header and footer rows are included. Their
        // items are neither Room nor User and are skipped by the check below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Room || item instanceof User) {
                // Rooms contribute their title and users their nickname. An event shown in a feed
                // is also a Room row, so its title is listed too.
                titles.add(item instanceof Room ? ((Room) item).title : ((User) item).nickname);
            }
        }
        return titles;
    }

    /** Taps the row showing the room with this title (its place counted with the list's headers). */
    private static Intent tap(AdapterView<?> list, String title, Activity activity) {
        // The adapter position i counts the list's header rows, which is the position
        // performItemClick expects.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Room && title.equals(((Room) item).title)) {
                list.performItemClick(null, i, 0);
                // Idling the main looper runs whatever the click posted before the started intent
                // is read.
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity consumes the recorded intent. Each tap therefore returns
                // only what that click started, or null if nothing was started.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError(title);
    }

    private static <T extends Activity> T open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) ReflectionHelpers.loadClass(FeedTest.class.getClassLoader(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Fragment only(FragmentActivity activity) {
        // Assumes the activity hosts a single fragment holding the screen's content.
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle(int millis) throws InterruptedException {
        // Advances the main looper's clock in 100 ms steps and sleeps 20 ms at each step, so
        // background threads talking to the server can post their results. The step count is
        // millis / 100: 4500 gives 45 steps, and anything below 100 does nothing.
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void homeShowsHotFirstListsShowsAndOpensLiveRoomOrReplay() throws Exception {
        // One ended show and one live show by different publishers, with the ended one made first.
        // The hot list is still expected to put the live show ahead of it.
        LocalServer.User bob = server().createUser("bob"), carl = server().createUser("carl");
        show(carl, "carl old show", false);
        show(bob, "bob live", true);
        TestSupport.login("amy");
        FragmentActivity tabs = mainTabs();
        ViewPager pager = (ViewPager) home(tabs).getView().findViewById(R.id.pager);
        // The home pager opens on page 1. The indicator tab for that page carries the hot label
        // checked next.
        assertEquals(1, pager.getCurrentItem());
        // The indicator's first child is the tab strip, and its child 1 is the tab for pager page
        // 1.
        ViewGroup indicator = (ViewGroup) ((ViewGroup) home(tabs).getView().findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("最热", ((TextView) indicator.getChildAt(1)).getText().toString());

        ListView hot = list(page(tabs, VideoHotFragment.class).pullToRefreshListView);
        // The hot feed arrives asynchronously from the server, so the test waits for both rows
        // before checking their order.
        waitUntil(() -> titles(hot).size() == 2);
        assertEquals("[bob live, carl old show]", titles(hot).toString());
        // A live show opens the live viewer screen with the Room as a serializable extra. An ended
        // show opens a history room screen whose class name matches either of the two allowed
        // names.
        Intent live = tap(hot, "bob live", tabs);
        assertEquals(LiveRoomUserActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("bob live", ((Room) live.getSerializableExtra("room")).title);
        Intent replay = tap(hot, "carl old show", tabs);
        assertTrue(replay.getComponent().getClassName().matches(".*\\.(New)?HistoryRoomActivity"));
        assertEquals("carl old show", ((Room) replay.getSerializableExtra("room")).title);

        // A third show appears while the feed is on screen. Tapping the first tab-host tab again
        // and letting the clock run is expected to reload the hot list to three rows.
        show(bob, "bob second", true);
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(0).performClick();
        idle(600);
        waitUntil(() -> titles(hot).size() == 3);

        ((TextView) indicator.getChildAt(2)).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void followFeedListsOnlyFollowedShowsPagesByShowidAndShowsEmptyState() throws Exception {
        LocalServer.User bob = server().createUser("bob"), carl = server().createUser("carl");
        // Forty-two ended shows by the user who will be followed. They are made before the two
        // live shows, so they hold the lowest show ids, with "replay 41" the newest of them.
        for (int i = 0; i < 42; i++) {
            show(bob, "bob replay " + i, false);
        }
        // This live show's publisher is never followed, so it must stay out of the follow feed.
        show(carl, "carl live", true);
        show(bob, "bob live", true);
        LocalServer.User amy = TestSupport.login("amy");
        FragmentActivity tabs = mainTabs();
        VideoFollowFragment follow = page(tabs, VideoFollowFragment.class);
        // Before any follow, the follow page shows its empty-state view.
        waitUntil(() -> follow.getView().findViewById(R.id.list_no_attention).getVisibility() == View.VISIBLE);

        // The follow is added directly on the server and the refresh is called by hand, in place
        // of the user's pull-down gesture.
        amy.follows.add(bob.uid);
        follow.onPullDownToRefresh();
        ListView list = list(follow.publicListView);
        // The first page holds 41 rows: the live show first, then 40 replays from "replay 41" down
        // to "replay 2", newest show id first.
        waitUntil(() -> titles(list).size() == 41);
        assertEquals("bob live", titles(list).get(0));
        assertEquals("bob replay 2", titles(list).get(40));
        assertEquals(View.GONE, follow.getView().findViewById(R.id.list_no_attention).getVisibility());
        // Pulling up asks for the shows after the last show id listed. That adds the remaining
        // "replay 1" and "replay 0" in descending order, for 43 rows.
        follow.onPullUpToRefresh();
        waitUntil(() -> titles(list).size() == 43);
        assertEquals("[bob replay 1, bob replay 0]", titles(list).subList(41, 43).toString());
        assertFalse(titles(list).contains("carl live"));
        Intent replay = tap(list, "bob replay 0", tabs);
        assertEquals("bob replay 0", ((Room) replay.getSerializableExtra("room")).title);
    }

    @Test
    public void newFeedShowsNewestFirstInGridPagesByStarttmAndHeaderOpensBoards() throws Exception {
        LocalServer.User bob = server().createUser("bob");
        // Fifty-two shows alternating live (even i) and ended (odd i), each starting later than
        // the one before.
        for (int i = 0; i < 52; i++) {
            show(bob, "show " + i, i % 2 == 0);
        }
        TestSupport.login("amy");
        FragmentActivity tabs = mainTabs();
        VideoNewFragment fresh = page(tabs, VideoNewFragment.class);
        AdapterView<?> grid = ((cn.gartatia.video.live.pulltorefresh.PullToRefreshGridViewWithHeaderAndFooter)
                fresh.getView().findViewById(R.id.public_items_gridview)).getRefreshableView();
        // The first page holds 50 shows, newest first, so "show 51" leads and "show 2" ends it.
        // Paging by start time then adds "show 1" and "show 0".
        waitUntil(() -> titles(grid).size() == 50);
        assertEquals("show 51", titles(grid).get(0));
        fresh.onPullUpToRefresh();
        waitUntil(() -> titles(grid).size() == 52);
        assertEquals("show 0", titles(grid).get(51));
        // "show 50" has an even index, so it is live and opens the live viewer. "show 49" is
        // ended, and its intent still carries the Room.
        assertEquals(LiveRoomUserActivity.class.getName(), tap(grid, "show 50", tabs).getComponent().getClassName());
        assertEquals("show 49", ((Room) tap(grid, "show 49", tabs).getSerializableExtra("room")).title);

        // The board shortcuts sit in the grid's header. The rich board entry starts
        // BillboardTopRichActivity.
        fresh.getView().findViewById(R.id.rl_billboard_toprich).performClick();
        assertEquals(BillboardTopRichActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannersSlideAndOpenTheirPageNoticePopsOnceAndIconsOpenInboxAndBoard() throws Exception {
        LocalServer s = server();
        // Two banners linking to pages on the local server, both with shareEnable "1". The
        // banner's page shows its share bar, while the page opened later through openPageDefault
        // has it hidden.
        for (String name : new String[]{"sale", "party"}) {
            FeedApis.Banner b = new FeedApis.Banner();
            b.aid = name;
            b.title = name;
            b.link = "http://" + LocalServer.HOST + "/live/web/" + name + ".html";
            b.shareEnable = "1";
            FeedApis.board(s).banners.add(b);
        }
        // With a notice image set, opening the main tabs pops a notice window, read as the
        // application's latest popup.
        FeedApis.board(s).noticeImage = "http://" + LocalServer.HOST + "/live/web/notice.png";
        LocalServer.User bob = s.createUser("bob"), amy = TestSupport.login("amy");
        FragmentActivity tabs = mainTabs();
        android.widget.PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(notice.isShowing());

        View hot = page(tabs, VideoHotFragment.class).getView();
        AdapterView<?> gallery = (AdapterView<?>) hot.findViewById(R.id.advs_gallery);
        // The banner header becomes visible only once the banners have loaded.
        waitUntil(() -> hot.findViewById(R.id.headbanner_top_layout).getVisibility() == View.VISIBLE);
        int first = gallery.getSelectedItemPosition();
        // 4.5 s of clock in 100 ms steps lets the gallery's auto-slide advance exactly one item.
        idle(4500);
        assertEquals(first + 1, gallery.getSelectedItemPosition());
        // Position 1 is the second banner, and the web screen must load that banner's link.
        gallery.performItemClick(null, 1, 1);
        Intent web = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), web.getComponent().getClassName());
        SimpleWebView page = open(web);
        assertEquals(FeedApis.board(s).banners.get(1).link,
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_share).getVisibility());
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // URLs carrying action=follow_user or action=show_user are fed to the page's WebViewClient
        // as the page would load them. The first makes the server record the follow; the second
        // starts a screen with that User as its extra.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, web.getStringExtra("url") + "?action=follow_user&uid=" + bob.uid);
        waitUntil(() -> amy.follows.contains(bob.uid));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, web.getStringExtra("url") + "?action=show_user&uid=" + bob.uid);
        assertEquals(bob.uid, ((User) shadowOf(page).getNextStartedActivity().getSerializableExtra("user")).uid);
        // A page opened through openPageDefault loads its URL with the share bar gone.
        SimpleWebView.openPageDefault(tabs, "level", "http://" + LocalServer.HOST + "/live/web/level.html");
        SimpleWebView plain = open(shadowOf(tabs).getNextStartedActivity());
        assertEquals("http://" + LocalServer.HOST + "/live/web/level.html",
                shadowOf((WebView) plain.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, plain.findViewById(R.id.rl_share).getVisibility());

        View home = home(tabs).getView();
        home.findViewById(R.id.iv_head_sixin).performClick();
        assertEquals(SiXinActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_billboard).performClick();
        assertEquals(BillboardTopHotActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // After another restart the main tabs open again but make no new popup. The latest popup
        // is still the first notice, so the notice pops only once.
        TestSupport.restart();
        mainTabs();
        assertSame(notice, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void boardsListUsersInTheirOrderAndOpenTheirZone() throws Exception {
        LocalServer s = server();
        String[] names = {"ann", "ben", "cat", "dan"};
        for (int i = 0; i < 4; i++) {
            LocalServer.User u = s.createUser(names[i]);
            // Score falls and given rises with the index. The charm board therefore lists the
            // users in creation order, and the rich board lists them in reverse.
            u.score = 900000 - i;
            u.given = 800000 + i;
        }
        TestSupport.login("amy");
        FragmentActivity charm = Robolectric.buildActivity(BillboardTopCharmActivity.class).setup().get();
        View board = only(charm).getView();
        // The board fills after a server fetch. The top three users sit in the numbered podium
        // views.
        waitUntil(() -> "ann".equals(text(board, R.id.tv_billboard_user_nickname1)));
        assertEquals("ben", text(board, R.id.tv_billboard_user_nickname2));
        assertEquals("cat", text(board, R.id.tv_billboard_user_nickname3));
        ListView rest = list((PullToRefreshListView) board.findViewById(R.id.public_items_listview));
        // The fourth user is the first list row after the list's headers.
        assertEquals("dan", ((User) rest.getAdapter().getItem(rest.getHeaderViewsCount())).nickname);
        // Tapping a list row, or a podium head image, opens the zone screen with that User as its
        // extra.
        rest.performItemClick(null, rest.getHeaderViewsCount(), 0);
        Intent zone = shadowOf(charm).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("dan", ((User) zone.getSerializableExtra("user")).nickname);
        board.findViewById(R.id.iv_billboard_userhead_image1).performClick();
        assertEquals("ann", ((User) shadowOf(charm).getNextStartedActivity().getSerializableExtra("user")).nickname);

        FragmentActivity rich = Robolectric.buildActivity(BillboardTopRichActivity.class).setup().get();
        View richBoard = only(rich).getView();
        waitUntil(() -> "dan".equals(text(richBoard, R.id.tv_billboard_user_nickname1)));
        assertEquals("cat", text(richBoard, R.id.tv_billboard_user_nickname2));
        // turned, the board is made again and lists again
        View turned = only(Robolectric.buildActivity(BillboardTopRichActivity.class).setup().recreate().get()).getView();
        waitUntil(() -> "dan".equals(text(turned, R.id.tv_billboard_user_nickname1)));
    }

    @Test
    public void searchFindsByIdOrNicknameFollowsFromResultAndRefusesEmptyQuery() throws Exception {
        LocalServer s = server();
        LocalServer.User zed = s.createUser("zed");
        // A second user whose nickname begins with the first's, so a nickname query can match
        // both.
        s.createUser("zedd");
        LocalServer.User amy = TestSupport.login("amy");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        ListView list = list((PullToRefreshListView) search.findViewById(R.id.public_items_listview));
        // Before any query, the list shows recommended users under the recommendation title.
        waitUntil(() -> titles(list).size() > 1);
        assertEquals("达人推荐", text(root, R.id.tv_title));

        EditText input = (EditText) search.findViewById(R.id.ed_search_input);
        // A blank query is refused: after the click and a short idle, the title is still the
        // recommendation one.
        input.setText("  ");
        search.findViewById(R.id.tv_search).performClick();
        idle(300);
        assertEquals("达人推荐", text(root, R.id.tv_title));

        // Searching by a user's id finds exactly that user and switches the title to the results
        // one.
        input.setText(zed.uid);
        search.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> titles(list).size() == 1);
        int row = list.getHeaderViewsCount();
        assertEquals("搜索结果", text(root, R.id.tv_title));
        assertEquals("[zed]", titles(list).toString());
        // A row view is bound straight from the adapter so its follow button can be clicked. Two
        // clicks toggle the follow on the server and the User item's isfollowed flag on and off
        // again.
        View item = list.getAdapter().getView(row, null, list);
        item.findViewById(R.id.user_attention_btn).performClick();
        waitUntil(() -> ((User) list.getAdapter().getItem(row)).isfollowed);
        assertTrue(amy.follows.contains(zed.uid));
        item.findViewById(R.id.user_attention_btn).performClick();
        waitUntil(() -> !((User) list.getAdapter().getItem(row)).isfollowed);
        assertFalse(amy.follows.contains(zed.uid));
        list.performItemClick(null, row, 0);
        assertEquals("zed", ((User) shadowOf(search).getNextStartedActivity().getSerializableExtra("user")).nickname);

        // An upper-case query matches both lower-case nicknames, so nickname search ignores case.
        // A query matching no one sets a title starting with the no-result text.
        input.setText("ZED");
        search.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> titles(list).size() == 2);
        assertEquals("[zed, zedd]", titles(list).toString());
        input.setText("nobody-here");
        search.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> text(root, R.id.tv_title).startsWith("无搜索结果"));
    }

    @Test
    public void eventItemOpensEventPageWithItsShowsAndHeader() throws Exception {
        LocalServer s = server();
        LocalServer.User bob = s.createUser("bob"), carl = s.createUser("carl");
        // An event keyed by actid. The two shows given the same actid belong to it; the third,
        // untagged show does not.
        FeedApis.Event event = new FeedApis.Event();
        event.actid = "e1";
        event.title = "sing off";
        event.intro = "sing a song";
        event.publisher = bob;
        FeedApis.board(s).events.put(event.actid, event);
        show(bob, "bob sings", true).actid = "e1";
        show(carl, "carl sang", false).actid = "e1";
        show(carl, "carl other", true);
        LocalServer.User amy = TestSupport.login("amy");
        FragmentActivity tabs = mainTabs();
        ListView hot = list(page(tabs, VideoHotFragment.class).pullToRefreshListView);
        // The hot list shows the event as a Room row beside the three shows, which makes four
        // rows.
        waitUntil(() -> titles(hot).size() == 4);
        Intent intent = tap(hot, "sing off", tabs);
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());

        EventActivity page = open(intent);
        ListView shows = list((PullToRefreshListView) page.findViewById(R.id.public_items_listview));
        // The event page lists only the two tagged shows. Its header shows the event publisher's
        // name and the count 2.
        waitUntil(() -> titles(shows).size() == 2);
        assertEquals("[bob sings, carl sang]", titles(shows).toString());
        assertEquals("bob", text(page.getWindow().getDecorView(), R.id.video_user_name));
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.video_people_num));
        // The start-live button is shown on the page, and a listed live show opens the live
        // viewer.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_start_live).getVisibility());
        assertEquals(LiveRoomUserActivity.class.getName(), tap(shows, "bob sings", page).getComponent().getClassName());
        // a show started from the page is listed there
        page.findViewById(R.id.iv_start_live).performClick();
        // The start button opens the publisher screen. The test waits until PublishTest.roomOf for
        // the logged-in user returns the same room as that screen.
        LiveRoomPublisherActivity live = open(shadowOf(page).getNextStartedActivity());
        waitUntil(() -> PublishTest.roomOf(amy.uid).room.equals(live.getRoom().room));
        ((EditText) live.findViewById(R.id.room_publish_title)).setText("amy sings");
        live.findViewById(R.id.room_start_live).performClick();
        // Starting the live show with a title updates that room's title on the server. The event
        // page, opened again from the same intent, then lists it.
        waitUntil(() -> PublishTest.roomOf(amy.uid).title.endsWith("amy sings"));
        ListView again = list((PullToRefreshListView) open(intent).findViewById(R.id.public_items_listview));
        waitUntil(() -> titles(again).toString().contains("amy sings"));
    }
}
