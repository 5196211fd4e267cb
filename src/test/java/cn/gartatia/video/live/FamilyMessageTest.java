/*
 * Robolectric tests drive the family screens and the private-letter screens as the signed-in user
 * while other users act on a local server, either through `call`, which invokes the server's API
 * handlers directly, or through `Peer` sockets on its message port. Before each test the server
 * restarts, the letter database helper singleton is cleared and the letter feature flag is reset.
 * Most steps are asynchronous and are awaited with waitUntil. The letter service is started by
 * hand with startMessageCenter, which also waits until it is logged in. Its letters are then
 * checked in its binder and in sixin.db.
 */
package cn.gartatia.video.live;

import static cn.gartatia.video.live.TestSupport.server;
import static cn.gartatia.video.live.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.family.FamilyActivity;
import cn.gartatia.video.live.family.FamilyBegDetailsActivity;
import cn.gartatia.video.live.family.FamilyBegJoinActivity;
import cn.gartatia.video.live.family.FamilyBegListActivity;
import cn.gartatia.video.live.family.FamilyCreateActivity;
import cn.gartatia.video.live.family.FamilyMessageActivity;
import cn.gartatia.video.live.family.FamilyNoticeActivity;
import cn.gartatia.video.live.family.FamilyRankActivity;
import cn.gartatia.video.live.family.FamilyRecoActivity;
import cn.gartatia.video.live.family.FamilySearchActivity;
import cn.gartatia.video.live.family.FamilySettingActivity;
import cn.gartatia.video.live.family.FamilyUserListActivity;
import cn.gartatia.video.live.family.presenter.CreateFamilyPresenter;
import cn.gartatia.video.live.main.MainTabHostActivity;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.server.LocalServer;
import cn.gartatia.video.live.sixin.MessageCenter;
import cn.gartatia.video.live.sixin.SimpleSixinMessage;
import cn.gartatia.video.live.sixin.db.DBHelper;
import cn.gartatia.video.live.sixin.db.DBServer;
import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.sixin.db.UserSiXinMessageBean;
import cn.gartatia.video.live.sixin.ui.SiXinActivity;
import cn.gartatia.video.live.sixin.ui.SiXinFragmentAdapter;
import cn.gartatia.video.live.sixin.ui.SiXinMessageAdapter;
import cn.gartatia.video.live.sixin.ui.SiXinUserAdapter;
import cn.gartatia.video.live.sixin.ui.SiXinUserChatActiity;

/** Families and private messages, driven as users do, with the other users on the local server. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMessageTest {

    @After
    public void quiet() {
        // Runs after every test, whatever its outcome.
        TestSupport.quiet();
    }

    @Before
    public void restart() {
        // Runs before the singleton reset below, so each test starts on a fresh server as well as
        // a fresh letter database.
        TestSupport.restart();
        // sixin.db's helper singleton would keep the previous test's data directory; the login reply sets enabled again
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        SimpleSixinMessage.enabled = false;
    }

    // ---- families ----

    @Test
    public void recommendedFamiliesOpenTheFamilyAndTheLevelRuleGatesCreate() throws Exception {
        // The family is built entirely through the API, so the viewer signed in below sees a
        // family that belongs to someone else.
        LocalServer.User other = newUser("reco-master");
        String fid = createFamily(other, "Reco" + other.uid);
        join(newUser("reco-member"), fid, other);
        LocalServer.User me = login("reco-viewer");
        String sig = me.sig;
        // A wrong sig makes the screen's first load fail with the login toast; the real sig is
        // kept so it can be restored.
        me.sig = "stale";
        Activity failed = Robolectric.buildActivity(FamilyRecoActivity.class).setup().get();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        failed.findViewById(R.id.head_right).performClick();
        failed.findViewById(R.id.iv_family_about).performClick();
        // With the load refused, neither the header button nor the about icon starts any screen.
        assertNull(shadowOf(failed).getNextStartedActivity());
        me.sig = sig;
        Activity reco = Robolectric.buildActivity(FamilyRecoActivity.class).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) reco.findViewById(R.id.public_items_gridview);
        // The grid fills asynchronously; position gives -1 until the family's item appears.
        waitUntil(() -> position(grid, fid) >= 0);
        grid.performItemClick(null, position(grid, fid), 0);
        assertEquals(fid, ((Family) next(reco, FamilyActivity.class).getSerializableExtra("family")).id);

        // Level 0 on the local account makes the create button refuse with a toast naming level 1
        // and open the web page instead. Restoring the server's level lets the same click reach
        // the create screen.
        AccountManager.getAccount().user.level = 0;
        reco.findViewById(R.id.head_right).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(1级)"));
        assertEquals("cn.gartatia.video.live.main.SimpleWebView", shadowOf(reco).getNextStartedActivity().getComponent().getClassName());
        AccountManager.getAccount().user.level = me.level;
        reco.findViewById(R.id.head_right).performClick();
        next(reco, FamilyCreateActivity.class);
    }

    @Test
    public void searchListsMatchesAndShowsNoResult() throws Exception {
        LocalServer.User master = newUser("search-master");
        String fid = createFamily(master, "Findme" + master.uid);
        login("searcher");
        Activity search = Robolectric.buildActivity(FamilySearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.ed_search_input)).setText("findme" + master.uid);
        search.findViewById(R.id.tv_search).performClick();
        final ListView list = listOf(search);
        waitUntil(() -> position(list, fid) >= 0);
        assertEquals(View.GONE, search.findViewById(R.id.ll_no_result).getVisibility());

        ((EditText) search.findViewById(R.id.ed_search_input)).setText("no such family");
        search.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> search.findViewById(R.id.ll_no_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rankingIsOrderedByScoreAndPaged() throws Exception {
        String top = null;
        // Thirty-one families with scores 100000 to 100030. The last one created has the highest
        // score, so `top` ends up holding the family that must head the list.
        for (int i = 0; i < 31; i++) {
            LocalServer.User master = newUser("rank" + i);
            master.score = 100000 + i;
            top = createFamily(master, "Rank" + master.uid);
        }
        login("rank-viewer");
        Activity rank = Robolectric.buildActivity(FamilyRankActivity.class).setup().get();
        final ListView list = listOf(rank);
        waitUntil(() -> list.getAdapter().getCount() >= 30);
        // The first data row sits right after any header views.
        assertEquals(top, ((Family) list.getAdapter().getItem(list.getHeaderViewsCount())).id);
        // The first page holds exactly 30 families, leaving the 31st for the next page.
        assertEquals(30, count(list));
        // Pulling up must load the next page, pushing the count past 30.
        pullUp(rank);
        waitUntil(() -> count(list) > 30);
    }

    @Test
    public void createFamilyRefusesTooLongNameThenOpensTheNewFamily() throws Exception {
        LocalServer.User me = login("creator");
        Activity create = Robolectric.buildActivity(FamilyCreateActivity.class).setup().get();
        EditText name = (EditText) create.findViewById(R.id.ed_input_name);
        name.setText("家" + me.uid);
        // An append that would exceed the limit is refused whole: the text stays as before and the
        // limit toast shows.
        name.append("名字实在是太长了");
        assertEquals("家" + me.uid, name.getText().toString());
        assertEquals("输入字数达到上限", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.ed_input_intro)).setText("we sing");
        // A three-byte file handed straight to the presenter stands in for picking a logo, so no
        // picker screen is needed.
        File logo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.jpg");
        OutputStream out = new FileOutputStream(logo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ((CreateFamilyPresenter) ReflectionHelpers.getField(create, "presenter")).setLogo(logo);
        create.findViewById(R.id.bt_next).performClick();
        // Without the agreement ticked, next only shows this toast and starts nothing.
        assertEquals("请阅读并同意服务申明!", ShadowToast.getTextOfLatestToast());
        // Clicking the icon ticks the agreement, so the second click on next goes through.
        create.findViewById(R.id.iv_select_icon).performClick();
        create.findViewById(R.id.bt_next).performClick();
        // Creation is asynchronous, so the test waits for the started screen instead of reading it
        // at once.
        Intent home = waitForNext(create);
        String fid = ((Family) home.getSerializableExtra("family")).id;
        // The server's view confirms the name, intro and that the creator is the master.
        JsonObject info = call("family_get_family_info", me, "fid", fid);
        assertEquals("家" + me.uid, info.get("name").getAsString());
        assertEquals("we sing", info.get("intro").getAsString());
        assertEquals("master", info.get("user_role").getAsString());
    }

    @Test
    public void masterAcceptsAndRefusesJoinRequestsAndEditsTheNotice() throws Exception {
        LocalServer.User me = login("home-master");
        String fid = createFamily(me, "Hall" + me.uid);
        LocalServer.User amy = newUser("amy"), bob = newUser("bob");
        // Both applications exist before the home screen opens, so its request count reads 2.
        call("family_apply_join_family", amy, "fid", fid, "message", "let me in");
        call("family_apply_join_family", bob, "fid", fid, "message", "me too");
        Activity home = openFamily(fid, true);
        waitUntil(() -> ("Hall" + me.uid).equals(text(home, R.id.tv_family_name)));
        assertEquals("2", text(home, R.id.tv_beg_count));

        home.findViewById(R.id.rl_family_beg).performClick();
        Activity begs = build(next(home, FamilyBegListActivity.class));
        final ListView list = listOf(begs);
        waitUntil(() -> count(list) == 2);
        // The first data row must be the first application, since its details show the first
        // message.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity first = build(next(begs, FamilyBegDetailsActivity.class));
        assertEquals("let me in", text(first, R.id.tv_beg_message));
        first.findViewById(R.id.tv_consent).performClick();
        // Consenting or refusing finishes the details screen once the server replies.
        waitUntil(first::isFinishing);
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Activity second = build(next(begs, FamilyBegDetailsActivity.class));
        second.findViewById(R.id.tv_refuse).performClick();
        waitUntil(second::isFinishing);
        JsonObject info = call("family_get_family_info", me, "fid", fid);
        // Size 2 is the master plus the accepted applicant, and no applications remain pending.
        assertEquals(2, info.get("size").getAsInt());
        assertEquals(0, info.get("application").getAsInt());
        assertEquals(fid, call("family_get_family_info", amy, "fid", fid).get("in_family").getAsBoolean() ? fid : "");
        // The refused applicant may apply again.
        assertTrue(call("family_get_family_info", bob, "fid", fid).get("can_apply").getAsBoolean());

        home.findViewById(R.id.rl_family_notice).performClick();
        Activity notice = build(next(home, FamilyNoticeActivity.class));
        EditText intro = (EditText) notice.findViewById(R.id.ed_input_intro);
        // at the 50 character limit, typing over a selection replaces it
        intro.setText("sing on monday" + "x".repeat(36));
        intro.getText().replace(8, 50, "friday");
        notice.findViewById(R.id.head_right).performClick();
        waitUntil(notice::isFinishing);
        // Pending main-looper work is run before the family screen is built again from the home
        // screen's intent and the server's notice is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(FamilyActivity.class, home.getIntent()).setup();
        assertEquals("sing on friday", call("family_get_family_info", me, "fid", fid).get("notice").getAsString());
    }

    @Test
    public void membersListLetsTheMasterPromoteAndKick() throws Exception {
        LocalServer.User me = login("list-master");
        String fid = createFamily(me, "List" + me.uid);
        LocalServer.User amy = newUser("amy"), bob = newUser("bob");
        join(amy, fid, me);
        join(bob, fid, me);
        Activity home = openFamily(fid, true);
        // The size label counts the master and both members.
        waitUntil(() -> "3人".equals(text(home, R.id.tv_family_size)));
        home.findViewById(R.id.rl_family_member).performClick();
        Activity members = build(next(home, FamilyUserListActivity.class));
        final ListView list = (ListView) members.findViewById(R.id.lv_family_member);
        waitUntil(() -> list.getAdapter().getCount() == 3);

        // Row 1 is the first member joined. Item 0 of the action dialog makes that member a
        // manager, which is checked on the server.
        row(list, 1).findViewById(R.id.iv_kick_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> "manager".equals(role(me, fid, amy.uid)));
        row(list, 2).findViewById(R.id.iv_kick_icon).performClick();
        // Item 1 on row 2, followed by the confirm button, removes that member; the list and the
        // server size both drop to 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, call("family_get_family_info", me, "fid", fid).get("size").getAsInt());
    }

    @Test
    public void aNonMemberAppliesAndAMemberLeavesThroughSettings() throws Exception {
        LocalServer.User master = newUser("apply-master");
        String fid = createFamily(master, "Door" + master.uid);
        LocalServer.User me = login("applicant");
        Activity home = openFamily(fid, false);
        waitUntil(() -> ("Door" + master.uid).equals(text(home, R.id.tv_family_name)));
        // A non-member's family screen offers the apply button and hides the pending-request row.
        assertEquals("申请加入", text(home, R.id.bt_family_action));
        assertEquals(View.GONE, home.findViewById(R.id.rl_family_beg).getVisibility());
        home.findViewById(R.id.bt_family_action).performClick();
        Activity apply = build(next(home, FamilyBegJoinActivity.class));
        // The application text is filled in from the applicant's name and the family's name.
        assertEquals("我是applicant,我想加入Door" + master.uid + "的大家庭!", text(apply, R.id.ed_input_intro));
        apply.findViewById(R.id.head_right).performClick();
        waitUntil(apply::isFinishing);
        // The master accepts through the API, not the screen, so only the applicant's screens are
        // exercised here.
        JsonObject application = call("family_get_join_application", master, "fid", fid)
                .getAsJsonArray("application").get(0).getAsJsonObject();
        assertEquals(me.uid, application.get("uid").getAsString());
        call("family_accept_join_application", master, "aid", application.get("aid").getAsString());

        Activity mine = openFamily(fid, false);
        // After joining, the action button becomes family chat and opens the family message
        // screen.
        waitUntil(() -> "家族聊天".equals(text(mine, R.id.bt_family_action)));
        mine.findViewById(R.id.bt_family_action).performClick();
        next(mine, FamilyMessageActivity.class);
        mine.findViewById(R.id.head_right).performClick();
        Activity settings = build(next(mine, FamilySettingActivity.class));
        // A member who is not the master sees the leave option in settings; confirming it takes
        // the member out of the family on the server.
        assertEquals("退出家族", text(settings, R.id.tv_family_dismiss));
        settings.findViewById(R.id.tv_family_dismiss).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitUntil(settings::isFinishing);
        assertFalse(call("family_get_family_info", me, "fid", fid).get("in_family").getAsBoolean());
    }

    @Test
    public void theMasterDismissesTheFamilyThroughSettings() throws Exception {
        LocalServer.User me = login("dismisser");
        String fid = createFamily(me, "Gone" + me.uid);
        Activity home = openFamily(fid, true);
        waitUntil(() -> ("Gone" + me.uid).equals(text(home, R.id.tv_family_name)));
        home.findViewById(R.id.head_right).performClick();
        Activity settings = build(next(home, FamilySettingActivity.class));
        settings.findViewById(R.id.tv_family_dismiss).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitUntil(settings::isFinishing);
        // Once the family is dismissed, asking for its info fails with code 1.
        assertEquals("1", error("family_get_family_info", me, "fid", fid));
    }

    @Test
    public void onlyTheMasterManagesTheFamilyAndManagersKickOnlyMembers() throws Exception {
        LocalServer.User master = newUser("rule-master"), manager = newUser("mgr"), member = newUser("mem"), other = newUser("mem2");
        String fid = createFamily(master, "Rule" + master.uid);
        join(manager, fid, master);
        join(member, fid, master);
        join(other, fid, master);
        // The checks run in order: a plain member cannot set roles, and a manager cannot edit info
        // or dismiss. A member cannot kick, and the master cannot leave.
        assertEquals("1", error("family_set_member_role", member, "fid", fid, "muid", other.uid, "role", "manager"));
        call("family_set_member_role", master, "fid", fid, "muid", manager.uid, "role", "manager");
        assertEquals("1", error("family_update_family_info", manager, "fid", fid, "notice", "x"));
        assertEquals("1", error("family_dismiss_family", manager, "fid", fid));
        assertEquals("1", error("family_kick_family_member", member, "fid", fid, "kick_uid", other.uid));
        assertEquals("1", error("family_user_leave_family", master, "fid", fid));
        // A manager can kick a plain member. Once the remaining member is promoted, that kick is
        // refused because both are managers.
        call("family_kick_family_member", manager, "fid", fid, "kick_uid", other.uid);
        call("family_set_member_role", master, "fid", fid, "muid", member.uid, "role", "manager");
        assertEquals("1", error("family_kick_family_member", manager, "fid", fid, "kick_uid", member.uid));
        // A user already in a family cannot create another.
        assertEquals("1", error("family_create_new_family", manager, "name", "Second"));
        // The three left are the master, the manager and the promoted member.
        assertEquals(3, call("family_get_family_info", master, "fid", fid).get("size").getAsInt());
    }

    // ---- private messages ----

    @Test
    public void messageCenterLogsInKeepsItsHeartbeatAndStoresALetter() throws Exception {
        LocalServer.User me = login("receiver");
        LocalServer.User bob = newUser("bob");
        Robolectric.buildActivity(MainTabHostActivity.class).setup();
        // Opening the main tabs starts the letter service, which the test then creates itself.
        assertEquals(MessageCenter.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        MessageCenter.MessageCenterBinder binder = startMessageCenter(me);
        assertTrue(SimpleSixinMessage.enabled);
        // The login reply sets the feature flag and the minimum level.
        assertEquals("1", SimpleSixinMessage.minlevel);
        // Heartbeats are counted on the server's side of the connection.
        waitUntil(() -> client(me).heartbeats > 0);

        Peer peer = new Peer(bob);
        peer.send("cmd=ap_send_letter&msg_id=b1&touid=" + me.uid + "&type=text&content=" + URLEncoder.encode("你好", "UTF-8"));
        assertEquals(0, peer.read().get("error").getAsInt());
        waitUntil(() -> stored(binder, "b1") != null);
        waitUntil(() -> rows(me.uid, bob.uid).size() == 1);
        // The row format is "msgid content stype isread", so this is an unread letter with stype
        // 1.
        assertEquals("b1 你好 1 0", rows(me.uid, bob.uid).get(0));
        // The server's pending queue for the receiver drains after delivery.
        waitUntil(() -> server().pendingLetters.get(me.uid).isEmpty());
        // The app's receivers are told of the new letter through this broadcast action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "action_letter_messsage".equals(i.getAction())));
        peer.close();
    }

    @Test
    public void inboxSplitsFollowedTabsCountsUnreadAndIgnoresAndDeletes() throws Exception {
        LocalServer.User me = login("inbox");
        LocalServer.User friend = newUser("friend"), stranger = newUser("stranger"), cousin = newUser("cousin");
        // Following the friend puts the friend's letters in the followed tab; the stranger's go to
        // the other tab.
        me.follows.add(friend.uid);
        String fid = createFamily(me, "Inbox" + me.uid);
        join(cousin, fid, me);
        MessageCenter.MessageCenterBinder binder = startMessageCenter(me);
        letter(binder, friend, me, "f1", "hi");
        letter(binder, friend, me, "f2", "there");
        letter(binder, stranger, me, "s1", "hello");
        Peer peer = new Peer(cousin);
        // The family letter comes from a joined member, so it shows in the followed tab's family
        // header, not as a conversation row.
        peer.send("cmd=ap_family_letter&msg_id=c1&type=text&content=yo&fid=" + fid);
        waitUntil(() -> stored(binder, "c1") != null);

        Activity inbox = Robolectric.buildActivity(SiXinActivity.class).setup().get();
        SiXinFragmentAdapter tabs = ReflectionHelpers.getField(inbox, "mAdapter");
        SiXinUserAdapter followed = ReflectionHelpers.getField(tabs.mAttentionFragment, "siXinUserAdapter");
        SiXinUserAdapter others = ReflectionHelpers.getField(tabs.mNoAttentionFragment, "siXinUserAdapter");
        waitUntil(() -> followed.getCount() == 1 && others.getCount() == 1);
        assertEquals(friend.uid, ((UserSiXinMessageBean) followed.getItem(0)).uid);
        // Two letters from one sender form one row with an unread count of 2.
        assertEquals("2", unread(followed, 0));
        assertEquals(stranger.uid, ((UserSiXinMessageBean) others.getItem(0)).uid);
        View head = ReflectionHelpers.getField(tabs.mAttentionFragment, "mHeadView");
        waitUntil(() -> head.getParent() != null);
        assertEquals("Inbox" + me.uid, ((TextView) head.findViewById(R.id.tv_family_name)).getText().toString());
        assertEquals("1", ((TextView) head.findViewById(R.id.tv_unread)).getText().toString());

        // Ignore clears the unread badges in the followed tab and its family header, while the
        // other tab keeps its count of 1.
        inbox.findViewById(R.id.tv_ignore).performClick();
        waitUntil(() -> followed.getView(0, null, null).findViewById(R.id.tv_unread).getVisibility() == View.GONE
                && head.findViewById(R.id.tv_unread).getVisibility() == View.GONE);
        assertEquals("1", unread(others, 0));

        ListView otherList = ((PullToRefreshListView) tabs.mNoAttentionFragment.getView().findViewById(R.id.public_items_listview)).getRefreshableView();
        // The long-click listener is called directly on the first data row, which opens the delete
        // popup.
        otherList.getOnItemLongClickListener().onItemLongClick(otherList, otherList, otherList.getHeaderViewsCount(), 0);
        View popup = ReflectionHelpers.getField(tabs.mNoAttentionFragment, "mPopupView");
        popup.findViewById(R.id.tv_delete_message).performClick();
        waitUntil(() -> others.getCount() == 0);
        // Deleting the conversation removes its rows from the database too, not only from the
        // list.
        assertTrue(rows(me.uid, stranger.uid).isEmpty());
        peer.close();
    }

    @Test
    public void aBurstOfLettersAtLoginAndWhileTheInboxIsOpenIsOneConversationShownOnceInOrder() throws Exception {
        LocalServer.User me = login("burst");
        LocalServer.User bob = newUser("bob");
        Peer peer = new Peer(bob);
        Activity inbox = null;
        // Letters 1 to 6 are sent before the service starts, so the server must hold them. Letter
        // 7 onward arrive while the inbox is already open.
        for (int i = 1; i <= 9; i++) {
            if (i == 7) {
                startMessageCenter(me);
                inbox = Robolectric.buildActivity(SiXinActivity.class).setup().get();
            }
            peer.send("cmd=ap_send_letter&msg_id=q" + i + "&touid=" + me.uid + "&type=text&content=" + URLEncoder.encode("一二三四五六七八九".substring(i - 1, i), "UTF-8"));
            assertEquals(0, peer.read().get("error").getAsInt());
        }
        SiXinFragmentAdapter tabs = ReflectionHelpers.getField(inbox, "mAdapter");
        SiXinUserAdapter others = ReflectionHelpers.getField(tabs.mNoAttentionFragment, "siXinUserAdapter");
        // All nine letters count as unread in one conversation row, with no duplicate rows.
        waitUntil(() -> "9".equals(unread(others, 0)));
        assertEquals(1, others.getCount());

        ListView list = ((PullToRefreshListView) tabs.mNoAttentionFragment.getView().findViewById(R.id.public_items_listview)).getRefreshableView();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity chat = build(next(inbox, SiXinUserChatActiity.class));
        SiXinMessageAdapter adapter = ReflectionHelpers.getField(chat, "mSiXinMessageAdapter");
        // The chat shows ten items. The letters' contents, with null counted as empty, must read
        // back in the order sent.
        waitUntil(() -> adapter.getCount() == 10);
        StringBuilder shown = new StringBuilder();
        for (SixinBean letter : adapter.mList) {
            shown.append(letter.content == null ? "" : letter.content);
        }
        assertEquals("一二三四五六七八九", shown.toString());
        peer.close();
    }

    @Test
    public void chatSendsAndReceivesTextAndRefusesAnEmptyMessage() throws Exception {
        LocalServer.User me = login("chatter");
        LocalServer.User bob = newUser("bob");
        MessageCenter.MessageCenterBinder binder = startMessageCenter(me);
        Peer peer = new Peer(bob);
        // Server timestamps are in seconds; one hour back places the first letter well before the
        // ones that follow.
        long hourAgo = System.currentTimeMillis() / 1000 - 3600;
        peer.send("cmd=ap_send_letter&msg_id=r0&touid=" + me.uid + "&type=text&content=earlier&timestamp=" + hourAgo);
        peer.read();
        waitUntil(() -> stored(binder, "r0") != null);
        User other = new User();
        other.uid = bob.uid;
        other.nickname = bob.nickname;
        SiXinUserChatActiity.launch(Robolectric.buildActivity(Activity.class).get(), other);
        Activity chat = Robolectric.buildActivity(SiXinUserChatActiity.class).setup().get();
        EditText input = (EditText) chat.findViewById(R.id.ed_chat_input);
        assertTrue(input.isEnabled());

        // Blank input is refused with a toast and nothing is sent.
        input.setText("   ");
        chat.findViewById(R.id.iv_send_btn).performClick();
        assertEquals(chat.getString(R.string.empty_sms), ShadowToast.getTextOfLatestToast());

        input.setText("hello bob");
        chat.findViewById(R.id.iv_send_btn).performClick();
        // The peer receives the sent text as a personal letter from this user.
        JsonObject letter = peer.read();
        assertEquals("ap_letter_msg", letter.get("type").getAsString());
        assertEquals("hello bob", letter.get("msg_content").getAsString());
        assertEquals("personal", letter.get("msg_type").getAsString());
        assertEquals(me.uid, letter.getAsJsonObject("from_user").get("uid").getAsString());

        peer.send("cmd=ap_send_letter&msg_id=r1&touid=" + me.uid + "&type=text&content=hi");
        SiXinMessageAdapter adapter = ReflectionHelpers.getField(chat, "mSiXinMessageAdapter");
        // After the incoming reply there are five items: a time tip at index 2, the sent text at 3
        // marked not failed, and the received text at 4.
        waitUntil(() -> adapter.getCount() == 5);
        assertEquals(SiXinMessageAdapter.VALUE_TIME_TIP, adapter.getItemViewType(2));
        assertEquals(SiXinMessageAdapter.VALUE_RIGHT_TEXT, adapter.getItemViewType(3));
        assertEquals("0", adapter.mList.get(3).failure);
        assertEquals("hi", adapter.mList.get(4).content);
        assertEquals(SiXinMessageAdapter.VALUE_LEFT_TEXT, adapter.getItemViewType(4));
        peer.close();
    }

    @Test
    public void chatSendsAnImageAndMarksALetterTheServerRefused() throws Exception {
        LocalServer.User me = login("shooter");
        LocalServer.User bob = newUser("bob");
        startMessageCenter(me);
        Peer peer = new Peer(bob);
        User other = new User();
        other.uid = bob.uid;
        SiXinUserChatActiity.launch(Robolectric.buildActivity(Activity.class).get(), other);
        Activity chat = Robolectric.buildActivity(SiXinUserChatActiity.class).setup().get();
        chat.findViewById(R.id.iv_more_function).performClick();
        // Choosing the camera starts an external activity. The test writes a 40x30 PNG where the
        // screen expects the shot, then returns RESULT_OK.
        chat.findViewById(R.id.tv_more_function_camera).performClick();
        File shot = ReflectionHelpers.getField(chat, "cameraFile");
        shot.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(shot);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, null);
        SiXinMessageAdapter adapter = ReflectionHelpers.getField(chat, "mSiXinMessageAdapter");
        waitUntil(() -> adapter.getCount() > 0 && "image".equals(adapter.mList.get(adapter.getCount() - 1).category));
        JsonObject image = peer.read();
        assertEquals("image", image.get("msg_category").getAsString());
        // The image letter's content is the uploaded link, then "/////", then the size in braces.
        // The link's path must be one the server serves.
        String link = image.get("msg_content").getAsString().split("/////")[0];
        assertTrue(image.get("msg_content").getAsString().matches(".*/////\\{\\d+, \\d+\\}"));
        assertTrue(server().served.containsKey(android.net.Uri.parse(link).getPath()));

        // Once the receiver blocks this user, the server refuses the next text letter.
        bob.blacklist.add(me.uid);
        ((EditText) chat.findViewById(R.id.ed_chat_input)).setText("are you there");
        chat.findViewById(R.id.iv_send_btn).performClick();
        // Time is advanced in steps so the refusal reaches the screen, which must show the error
        // icon on the last message.
        idle(4000);
        int last = adapter.getCount() - 1;
        assertEquals("are you there", adapter.mList.get(last).content);
        assertEquals(View.VISIBLE, adapter.getView(last, null, null).findViewById(R.id.iv_send_state_error).getVisibility());
        peer.close();
    }

    @Test
    public void familyChatReachesMembersOnly() throws Exception {
        LocalServer.User me = login("fam-chatter");
        LocalServer.User cousin = newUser("cousin"), outsider = newUser("outsider");
        String fid = createFamily(me, "Chat" + me.uid);
        join(cousin, fid, me);
        startMessageCenter(me);
        Peer member = new Peer(cousin), stranger = new Peer(outsider);
        Family family = new Family();
        family.id = fid;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyMessageActivity.class).putExtra("family", family);
        Activity chat = Robolectric.buildActivity(FamilyMessageActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.ed_chat_input)).setText("family night");
        chat.findViewById(R.id.iv_send_btn).performClick();
        JsonObject letter = member.read();
        assertEquals("family", letter.get("msg_type").getAsString());
        assertEquals("family night", letter.get("msg_content").getAsString());
        // A family letter names the family, reaches the member and is never queued for the
        // outsider.
        assertEquals(fid, letter.getAsJsonObject("to_family").get("id").getAsString());
        assertNull(server().pendingLetters.get(outsider.uid));

        stranger.send("cmd=ap_family_letter&msg_id=x1&type=text&content=let+me+talk&fid=" + fid);
        // A non-member's family letter is refused with this error code and is not passed on to
        // members.
        assertEquals(100408, stranger.read().get("error").getAsInt());
        assertFalse(server().pendingLetters.get(cousin.uid).containsKey("x1"));
        member.close();
        stranger.close();
    }

    @Test
    public void lettersAreStoredPerAccount() {
        DBServer amy = new DBServer(RuntimeEnvironment.getApplication(), "501");
        DBServer bob = new DBServer(RuntimeEnvironment.getApplication(), "502");
        // Each DBServer is keyed by an account uid, so a letter added for one account is not
        // visible to the other.
        amy.addBean(new SixinBean("m1", "personal", "text", "1", "hi", "9", "n", "", "0", "1", "0", "0", "1", "", "", "", "", "", "", "", "", ""));
        assertEquals(1, amy.findAllBean().size());
        assertTrue(bob.findAllBean().isEmpty());
        // Marking peer 9 as read updates the stored letter's read flag to "1".
        amy.updataSiXinUser_isread("9", "1");
        assertEquals("1", amy.findBean_User("9").get(0).isread);
    }

    // ---- helpers ----

    /** A user signed in on the app (level as on the server). */
    private static LocalServer.User login(String name) {
        LocalServer.User u = TestSupport.login(name);
        // Copying the server's level to the signed-in account makes the app's level checks match
        // the server.
        AccountManager.getAccount().user.level = u.level;
        return u;
    }

    private static LocalServer.User newUser(String name) {
        return server().createUser(name);
    }

    /**
     * Calls the server's handler in-process with the user's uid and sig plus the key-value pairs.
     * The pairs must have even length or the loop indexes past the array.
     */
    private static JsonObject call(String cmd, LocalServer.User u, String... kv) throws Exception {
        LocalServer.Req req = server().new Req();
        req.params.put("uid", u.uid);
        req.params.put("sig", u.sig);
        for (int i = 0; i < kv.length; i += 2) {
            req.params.put(kv[i], kv[i + 1]);
        }
        if (cmd.equals("family_create_new_family")) {
            // Creating a family always sends a one-byte logo file with the request.
            req.files.put("logo", new byte[]{1});
        }
        return (JsonObject) server().apis.get(cmd).call(req);
    }

    /**
     * Returns "0" when the call succeeds, otherwise the thrown exception's code field read by
     * reflection.
     */
    private static String error(String cmd, LocalServer.User u, String... kv) {
        try {
            call(cmd, u, kv);
            return "0";
        } catch (Exception e) {
            return ReflectionHelpers.getField(e, "code");
        }
    }

    static String createFamily(LocalServer.User master, String name) throws Exception {
        return call("family_create_new_family", master, "name", name, "intro", "").get("family_id").getAsString();
    }

    /**
     * Accepts every pending application to the family, not only this user's, so earlier pending
     * applicants are let in too.
     */
    static void join(LocalServer.User u, String fid, LocalServer.User master) throws Exception {
        call("family_apply_join_family", u, "fid", fid, "message", "");
        for (com.google.gson.JsonElement a : call("family_get_join_application", master, "fid", fid).getAsJsonArray("application")) {
            call("family_accept_join_application", master, "aid", a.getAsJsonObject().get("aid").getAsString());
        }
    }

    /**
     * Returns null when the uid is not among the members the viewer can see.
     */
    private static String role(LocalServer.User viewer, String fid, String uid) throws Exception {
        for (com.google.gson.JsonElement m : call("family_get_family_members", viewer, "fid", fid).getAsJsonArray("member")) {
            if (m.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return m.getAsJsonObject().get("role").getAsString();
            }
        }
        return null;
    }

    /**
     * The mine extra tells the family screen whether it is the viewer's own family.
     */
    private static Activity openFamily(String fid, boolean mine) {
        Family family = new Family();
        family.id = fid;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyActivity.class)
                .putExtra("family", family).putExtra("mine", mine);
        return Robolectric.buildActivity(FamilyActivity.class, intent).setup().get();
    }

    /**
     * Consumes the next started activity and checks its class; nothing started fails with an
     * exception.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent waitForNext(Activity from) {
        // A one-slot array lets the polling lambda keep the intent. Each poll consumes a started
        // activity, so the first one found is returned.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the built screen receives the
        // same intent and extras.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView listOf(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.public_items_listview)).getRefreshableView();
    }

    /**
     * Only data rows count, for example an adapter of 32 with one header and one footer gives 30.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void pullUp(Activity activity) {
        // The pull-up listener is called directly instead of acting out the gesture.
        PullToRefreshBase.OnRefreshListener l = ReflectionHelpers.getField(activity.findViewById(R.id.public_items_listview), "onRefreshListener");
        l.onPullUpToRefresh();
    }

    /**
     * Returns the adapter index of the family, or -1; items that are not Family are skipped.
     */
    private static int position(AdapterView<?> list, String fid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Family && fid.equals(((Family) item).id)) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, not the one on screen, so clicks reach the
        // adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView with exactly this text; the first match is clicked and its
     * click result is returned.
     */
    private static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock in 50 ms steps with a short real sleep each time, so
        // server and socket threads can run. For example, 4000 ms is 80 steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As Android does: the service is created once, the connectivity state is delivered at its registration, binds get its binder. */
    static MessageCenter.MessageCenterBinder startMessageCenter(LocalServer.User me) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The sticky broadcast is sent before the service is created, so its receiver gets the
        // connectivity state as soon as it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MessageCenter service = Robolectric.buildService(MessageCenter.class).create().get();
        MessageCenter.MessageCenterBinder binder = (MessageCenter.MessageCenterBinder) service.onBind(null);
        // Later binds from screens get this same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageCenter.class), binder);
        // Waits up to 100 rounds of 100 ms for the service to be active, logged in on the server
        // and enabled by the login reply.
        for (int i = 0; i < 100 && !(binder.isActive() && client(me) != null && SimpleSixinMessage.enabled); i++) {
            idle(100);
        }
        assertTrue(binder.isActive());
        return binder;
    }

    private static LocalServer.MessageClient client(LocalServer.User u) {
        for (LocalServer.MessageClient c : server().messageClients) {
            // Matched by object identity with the server's user, not by uid.
            if (c.user == u) {
                return c;
            }
        }
        return null;
    }

    static SixinBean stored(MessageCenter.MessageCenterBinder binder, String msgid) {
        List<SixinBean> all = binder.getAllSiXinBeanList();
        // A null list from the binder is treated as empty.
        for (SixinBean b : all == null ? new java.util.ArrayList<SixinBean>() : all) {
            if (msgid.equals(b.msgid)) {
                return b;
            }
        }
        return null;
    }

    /** The letters with one peer in the account's table of sixin.db, read on a connection of its own: "msgid content stype isread". */
    private static List<String> rows(String uid, String peer) {
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("sixin.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        // Each account has its own table, named "uid" followed by the account's uid.
        android.database.Cursor c = db.rawQuery("select msgid, content, stype, isread from uid" + uid + " where peer_id=?", new String[]{peer});
        List<String> rows = new java.util.ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        c.close();
        db.close();
        return rows;
    }

    private static String unread(SiXinUserAdapter adapter, int position) {
        TextView unread = (TextView) adapter.getView(position, null, null).findViewById(R.id.tv_unread);
        // An empty string means the badge is hidden.
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
    }

    static void letter(MessageCenter.MessageCenterBinder binder, LocalServer.User from, LocalServer.User to, String msgid, String text) throws Exception {
        Peer peer = new Peer(from);
        // Unlike the other sends, the content is not URL-encoded, so callers pass plain ASCII
        // words.
        peer.send("cmd=ap_send_letter&msg_id=" + msgid + "&touid=" + to.uid + "&type=text&content=" + text);
        assertEquals(0, peer.read().get("error").getAsInt());
        peer.close();
        waitUntil(() -> stored(binder, msgid) != null);
    }

    private static int messagePort() throws Exception {
        // Asks for the message port with the credentials of any existing user, so at least one
        // user must have been created.
        return call("server_getmsgsvr", server().users.values().iterator().next()).get("server_port").getAsInt();
    }

    /** Another user's app, on the local server's message socket. */
    static final class Peer {
        private final Socket socket;
        private final BufferedReader in;

        /**
         * Connects to the local message port with a 10 s read timeout, logs in and requires the
         * login reply before use.
         */
        Peer(LocalServer.User u) throws Exception {
            socket = new Socket("127.0.0.1", messagePort());
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            send("cmd=ap_login&uid=" + u.uid + "&sig=" + u.sig);
            assertEquals("ap_login", read().get("type").getAsString());
        }

        /**
         * The protocol is one command per line, sent as UTF-8.
         */
        void send(String line) throws Exception {
            socket.getOutputStream().write((line + "\n").getBytes("UTF-8"));
            socket.getOutputStream().flush();
        }

        /**
         * Blocks until one JSON line arrives, or fails when the timeout passes.
         */
        JsonObject read() throws Exception {
            return JsonParser.parseString(in.readLine()).getAsJsonObject();
        }

        void close() throws Exception {
            socket.close();
        }
    }
}
