/*
 * Drives the app's profile, my-page, gift, settings, phone-binding, verification and share screens
 * under Robolectric against the in-process LocalServer, and checks both what the screens show and
 * what the server's state became. Each test seeds server users, rooms and gifts directly or
 * through call(), opens a screen, then acts through the helpers: click and idle, pick and confirm
 * for dialogs, pickPicture for the system pickers, and next to open whatever screen was started
 * last. Results that depend on a server answer are polled with waitUntil rather than asserted at
 * once. Tests run between TestSupport.restart and TestSupport.quiet.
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
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.main.MainTabHostActivity;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserImage;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.server.LocalServer;
import cn.gartatia.video.live.server.LoginApis;
import cn.gartatia.video.live.server.ZoneApis;
import cn.gartatia.video.live.share.ShareItem;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.zone.BaseZoneFragment;
import cn.gartatia.video.live.zone.BindPhoneActivity;
import cn.gartatia.video.live.zone.DialogZone;
import cn.gartatia.video.live.zone.EditUserInfoActivity;
import cn.gartatia.video.live.zone.ImageDetailActivity;
import cn.gartatia.video.live.zone.SettingActivity;
import cn.gartatia.video.live.zone.ZoneActivity;

/** My page, profiles, edit profile, fans and follows, gift lists, the profile card, settings, phone binding, verification and share, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Before
    public void restart() {
        TestSupport.restart();
        // Clears ToastUtil's static currentToast by reflection so each test begins with no current
        // toast recorded there.
        ReflectionHelpers.setStaticField(ToastUtil.class, "currentToast", null);
    }

    // ---- driving ----

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views can be clicked and read as soon as this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the screen started last, opened. */
    private static Activity next(Activity from) {
        // getNextStartedActivity consumes the intent, so each started screen can be taken once; if
        // nothing was started the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded by the name in the intent's component and opened with that same
        // intent, so the screen receives the extras the caller put in it.
        return open(ReflectionHelpers.loadClass(ZoneTest.class.getClassLoader(),
                intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Consumes the next started intent and gives only its target class name; tests use it for
     * screens they check but never open, matching with endsWith.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Draining the main looper after the click lets handlers and posted work the click queued run
     * before the caller reads the screen.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /**
     * Runs only the work already due on the main looper; answers that arrive later are left to
     * waitUntil.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Every dialog helper acts on the alert dialog created most recently, so a test must open the
     * dialog it means just before pick or confirm.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps item i of the list dialog on screen. */
    private static void pick(int i) {
        shadowOf(dialog()).clickOnItem(i);
        idle();
    }

    /** Taps the positive button of the dialog on screen. */
    private static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Only the latest toast counts, so a toast that another has replaced is never matched.
     */
    private static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers the gallery pick and then the crop the screen asks for, as the system's pickers would. */
    private static void pickPicture(Activity a) throws Exception {
        // The screen must have asked for a gallery pick; it gets back a made-up content URI in
        // place of a chosen picture.
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // The crop request names its output file in EXTRA_OUTPUT; the PNG bytes are written there,
        // creating missing folders, so the screen finds a real image after the crop answers.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(out);
        os.write(PNG);
        os.close();
        // The crop result carries no data intent, leaving the screen to read the file it named
        // itself.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
    }

    /** The texts of each data row of a list or grid. */
    private static List<String> rows(View root, int id) {
        // The id can name an AdapterView or a pull-to-refresh wrapper; for a wrapper,
        // getRefreshableView is called by reflection to reach the list inside.
        View view = root.findViewById(id);
        AdapterView<?> list = view instanceof AdapterView ? (AdapterView<?>) view
                : (AdapterView<?>) ReflectionHelpers.callInstanceMethod(view, "getRefreshableView");
        // A ListView with header views wraps its adapter in a WrapperListAdapter; unwrapping
        // counts only data rows, so a list with one header and two users gives two rows.
        android.widget.Adapter adapter = list.getAdapter() instanceof android.widget.WrapperListAdapter
                ? ((android.widget.WrapperListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // A null adapter yields an empty list. Each row is built fresh by the adapter, with no
        // view to reuse.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collect(adapter.getView(i, null, list), texts);
            rows.add(texts.toString().trim());
        }
        return rows;
    }

    private static List<String> rows(Activity a, int id) {
        return rows(a.getWindow().getDecorView(), id);
    }

    /**
     * Walks the tree depth first and keeps visible TextViews in order, buttons included since they
     * extend TextView; a name label and a button label in one row give, for example, "dan 解除屏蔽".
     * Only the TextView's own visibility is checked, not its parents'.
     */
    private static void collect(View v, StringBuilder texts) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) v).getText()).append(' ');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Only uid and nickname are set, as in the User extra a profile screen is opened with; other
     * fields, such as the signature, reach the screen through the server's answer.
     */
    private static User model(LocalServer.User u) {
        User user = new User();
        user.uid = u.uid;
        user.nickname = u.nickname;
        return user;
    }

    /** A profile page as a feed, board or list opens it. */
    private static ZoneActivity profile(LocalServer.User u) {
        return open(ZoneActivity.class, new Intent().putExtra("user", model(u)));
    }

    private static View header(ZoneActivity zone) {
        // Reads headerView from the BaseZoneFragment the activity holds under container id 1.
        return ((BaseZoneFragment) zone.getSupportFragmentManager().findFragmentById(1)).headerView;
    }

    private static Activity myPage() {
        // Tab index 2 of the main tab host is the page these tests call my page.
        Activity main = open(MainTabHostActivity.class, new Intent());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        // The empty loop drains every intent the tabs started on their own, so later next() and
        // started() calls see only screens the test's own clicks start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the tabs started on their own
        }
        return main;
    }


    /** A tiny real PNG, as a camera or gallery file. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    /** Calls a server command as user u would (setting up what other screens made: gifts, earlier photos). */
    private static com.google.gson.JsonElement call(String cmd, LocalServer.User u, String... kv) throws Exception {
        // Requests are signed as u with uid and sig, as the app would send them.
        LocalServer.Req req = server().new Req();
        req.params.put("uid", u.uid);
        req.params.put("sig", u.sig);
        // kv holds alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException
        // on the missing value.
        for (int i = 0; i < kv.length; i += 2) {
            req.params.put(kv[i], kv[i + 1]);
        }
        // Every request carries the PNG as its "image" file, whether or not the command reads it.
        req.files.put("image", PNG);
        // The command's reply is turned into a JSON tree with the server's own Gson, so fields
        // such as imageid can be read from it; an unknown command name makes apis.get return null
        // and the call throws.
        return server().gson.toJsonTree(server().apis.get(cmd).call(req));
    }

    /** A live show of publisher, as going live makes it. */
    private static LocalServer.Room show(LocalServer.User publisher, String id) {
        LocalServer.Room room = new LocalServer.Room();
        // room and showid share the id, and the room is registered under it, replacing any room
        // already kept there; callers set live = false for a past show.
        room.room = room.showid = id;
        room.publisher = publisher;
        room.title = "show " + id;
        server().rooms.put(id, room);
        return room;
    }

    // ---- jobs ----

    @Test
    public void myPageShowsTheServersProfileAndOpensItsRows() {
        LocalServer.User amy = TestSupport.login("amy");
        // The values are set on the server's user record, so the page can only show them by asking
        // the server.
        amy.coins = 30;
        amy.level = 3;
        Activity main = myPage();
        waitUntil(() -> text(main, R.id.tv_zone_gold_num).equals("30快币") && text(main, R.id.tv_zone_authentication).equals("未认证"));
        // Changing the coins on the server and switching from tab 0 back to tab 2 checks that
        // returning to the page asks the server again instead of keeping its first answer.
        amy.coins = 0;
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        waitUntil(() -> text(main, R.id.tv_zone_gold_num).equals("0快币"));
        assertEquals("amy", text(main, R.id.tv_user_name));
        assertEquals("星河ID: " + amy.uid, text(main, R.id.tv_zone_id));
        assertEquals("3级", text(main, R.id.tv_zone_level_num));
        click(main, R.id.zone_level_layout);
        // The level row opens a web page whose url names the levelinfo command and carries the
        // signed-in user's sig.
        Intent level = shadowOf(main).getNextStartedActivity();
        Uri url = Uri.parse(level.getStringExtra("url"));
        assertEquals("levelinfo", url.getQueryParameter("cmd"));
        assertEquals(amy.sig, url.getQueryParameter("sig"));
        click(main, R.id.zone_user_info);
        // The profile row opens a screen for the signed-in user, passed as the User extra.
        assertEquals(amy.uid, ((User) shadowOf(main).getNextStartedActivity().getSerializableExtra("user")).uid);
        click(main, R.id.zone_setting_layout);
        assertTrue(started(main).endsWith("SettingActivity"));
    }

    @Test
    public void aProfileCanBeFollowedUnfollowedBlockedReportedAndMessaged() {
        LocalServer.User amy = TestSupport.login("amy");
        LocalServer.User bob = server().createUser("bob");
        bob.signature = "hello";
        ZoneActivity zone = profile(bob);
        View head = header(zone);
        waitUntil(() -> text(head, R.id.tv_zone_head_user_signature).equals("hello"));
        assertEquals("bob", text(head, R.id.tv_username));
        // The first tap follows at once; the second tap, unfollowing, needs a confirmation, which
        // is why only that one is followed by confirm().
        click(zone, R.id.tv_attention);
        toast("关注成功");
        assertTrue(amy.follows.contains(bob.uid));
        // The fan count on the header moves with each follow and unfollow, from 0 to 1 and back.
        assertEquals("1", text(head, R.id.zone_my_fans_num));
        click(zone, R.id.tv_attention);
        confirm();
        toast("取消关注成功");
        assertFalse(amy.follows.contains(bob.uid));
        assertEquals("0", text(head, R.id.zone_my_fans_num));

        // The menu's item 0 blocks and item 1 reports; each needs a confirmation.
        click(zone, R.id.head_right);
        pick(0);
        confirm();
        waitUntil(() -> amy.blacklist.contains(bob.uid));
        click(zone, R.id.head_right);
        pick(1);
        confirm();
        toast("已举报成功");
        // A report is recorded as reporter uid, ">", reported uid, "@" and a trailing value, which
        // is 0 here.
        assertEquals(amy.uid + ">" + bob.uid + "@0", last(ZoneApis.state(server()).reports));
        click(zone, R.id.tv_go_message);
        assertTrue(started(zone).endsWith("SiXinUserChatActiity"));
    }

    @Test
    public void editProfileChangesNicknameSignatureGenderAndFace() throws Exception {
        LocalServer.User amy = TestSupport.login("amy");
        ZoneActivity zone = profile(amy);
        // The edit button on one's own header opens the profile editor.
        click(header(zone), R.id.iv_zone_edit);
        Activity edit = next(zone);
        // Each text field is edited in a dialog's EditText and saved with the positive button.
        click(edit, R.id.editprofile_nike_name_layout);
        ((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("amy2");
        confirm();
        waitUntil(() -> amy.nickname.equals("amy2"));
        click(edit, R.id.editprofile_saysing_layout);
        ((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("sing");
        confirm();
        // A new nickname must reach both the server and the account kept by AccountManager.
        waitUntil(() -> amy.signature.equals("sing") && "amy2".equals(AccountManager.getAccount().user.nickname));
        click(edit, R.id.editprofile_sex_layout);
        // The gender list's item 1 is stored as gender 1 on the server.
        pick(1);
        waitUntil(() -> amy.gender == 1);
        click(edit, R.id.editprofile_face_layout);
        // Item 0 of the face menu leads to the gallery pick, which pickPicture asserts.
        pick(0);
        pickPicture(edit);
        toast("头像更换成功");
        // The server keeps uploaded files by path; the stored face must have as many bytes as the
        // PNG sent.
        assertEquals(PNG.length, server().served.get(Uri.parse(amy.face).getPath()).length);
    }

    @Test
    public void photosAreAddedViewedInOrderSavedAndDeleted() throws Exception {
        LocalServer.User amy = TestSupport.login("amy");
        // A photo added before the page opens must be on the page as it first loads.
        String first = call("user_addimg", amy).getAsJsonObject().get("imageid").getAsString();
        // the page is turned before the photo is added
        ZoneActivity zone = Robolectric.buildActivity(ZoneActivity.class, new Intent().putExtra("user", model(amy)))
                .setup().recreate().get();
        BaseZoneFragment fragment = (BaseZoneFragment) zone.getSupportFragmentManager().findFragmentById(1);
        click(header(zone), R.id.tv_zone_pic_num);
        // photoAdapter is read by reflection because the photo cells are not on screen until the
        // tab is shown.
        BaseAdapter photos = ReflectionHelpers.getField(fragment, "photoAdapter");
        waitUntil(() -> photos.getCount() == 1);
        // In the first row, imageview01 starts an upload, through the menu's item 0 and the
        // gallery.
        photos.getView(0, null, null).findViewById(R.id.imageview01).performClick();
        pick(0);
        pickPicture(zone);
        toast("上传成功");
        waitUntil(() -> ZoneApis.state(server()).photos.get(amy.uid).size() == 2 && photos.getCount() == 2);
        // imageview02 in the first row shows the first photo, so the viewer opens at index 0 with
        // the photo added first.
        photos.getView(0, null, null).findViewById(R.id.imageview02).performClick();
        Intent viewer = shadowOf(zone).getNextStartedActivity();
        List<?> shown = (List<?>) viewer.getSerializableExtra("image_list");
        assertEquals(2, shown.size());
        assertEquals(0, viewer.getIntExtra("image_index", -1));
        assertEquals(first, ((UserImage) shown.get(0)).imageid);

        // Opened with the same intent, which has no is_me extra, the viewer offers delete; it
        // deletes the photo shown, the first one, after a confirmation.
        Activity detail = open(ImageDetailActivity.class, viewer);
        click(detail, R.id.head_right);
        confirm();
        toast("删除成功");
        assertEquals(1, ZoneApis.state(server()).photos.get(amy.uid).size());
        assertFalse(first.equals(ZoneApis.state(server()).photos.get(amy.uid).get(0).get("imageid").getAsString()));

        // Another signed-in user, with is_me false, gets a save button in place of delete.
        TestSupport.login("bob");
        Activity other = open(ImageDetailActivity.class, viewer.putExtra("is_me", false));
        assertEquals("保存", text(other, R.id.head_right));
        click(other, R.id.head_right);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功"));
        // The greedy pattern keeps what is inside the last pair of parentheses of the toast, the
        // path of the saved file, which must then hold bytes.
        String path = ShadowToast.getTextOfLatestToast().replaceAll(".*\\((.*)\\)", "$1");
        assertTrue(path, new File(path).length() > 0);
    }

    @Test
    public void fansFollowsAndBlacklistListsUnfollowAndUnblock() {
        LocalServer.User amy = TestSupport.login("amy");
        LocalServer.User bob = server().createUser("bob"), cat = server().createUser("cat"), dan = server().createUser("dan");
        // amy follows two users, one user follows amy and amy blocks that same user, giving counts
        // of 2 follows and 1 fan.
        amy.follows.add(bob.uid);
        amy.follows.add(cat.uid);
        dan.follows.add(amy.uid);
        amy.blacklist.add(dan.uid);
        ZoneActivity zone = profile(amy);
        waitUntil(() -> text(header(zone), R.id.zone_my_attention_num).equals("2"));
        assertEquals("1", text(header(zone), R.id.zone_my_fans_num));
        click(header(zone), R.id.zone_my_attention_layout);
        Activity follows = next(zone);
        waitUntil(() -> rows(follows, R.id.public_items_listview).size() == 2);
        assertEquals("2个关注的人", text(follows, R.id.list_title));
        assertEquals("bob", rows(follows, R.id.public_items_listview).get(0));
        // The follow button in a follows-list row unfollows at once, with no dialog.
        listRow(follows, 0).findViewById(R.id.user_attention_btn).performClick();
        waitUntil(() -> !amy.follows.contains(bob.uid));

        click(header(zone), R.id.zone_my_fans_layout);
        Activity fans = next(zone);
        waitUntil(() -> rows(fans, R.id.public_items_listview).size() == 1);
        assertEquals("1个粉丝", text(fans, R.id.list_title));

        // The block list is reached from settings, not from the profile header.
        Activity settings = open(SettingActivity.class, new Intent());
        click(settings, R.id.zone_my_shield_layout);
        Activity blocked = next(settings);
        waitUntil(() -> rows(blocked, R.id.public_items_listview).size() == 1);
        assertEquals("屏蔽", text(blocked, R.id.head_title));
        // The row's text joins the user's name and its button's label, as collect reads them.
        assertEquals("dan 解除屏蔽", rows(blocked, R.id.public_items_listview).get(0));
        // The same row view is kept to check that its button turns back to the block label after
        // unblocking.
        View row = listRow(blocked, 0);
        row.findViewById(R.id.user_shield_btn).performClick();
        waitUntil(() -> amy.blacklist.isEmpty() && text(row, R.id.user_shield_btn).equals("屏蔽"));
    }

    /** Row i of a pull-to-refresh list, as the list shows it. */
    private static View listRow(Activity a, int i) {
        // Unlike rows(), this keeps the wrapped adapter and offsets the position by the header
        // count; with one header, row 0 is asked for at position 1. The cast means it only works
        // for ListViews.
        AdapterView<?> list = ReflectionHelpers.callInstanceMethod(a.findViewById(R.id.public_items_listview), "getRefreshableView");
        return list.getAdapter().getView(i + ((android.widget.ListView) list).getHeaderViewsCount(), null, list);
    }

    @Test
    public void contributionRankingAndGiftListsComeFromTheGiftsGiven() throws Exception {
        LocalServer.User amy = TestSupport.login("amy");
        LocalServer.User bob = server().createUser("bob"), cat = server().createUser("cat");
        // Both givers get coins enough for the three gifts given below.
        bob.coins = cat.coins = 100;
        show(amy, "901");
        // Three gifts go to amy's show: bob gives two of gid 2, cat three of gid 1, then bob one
        // of gid 1.
        call("gift_give_gift", bob, "touid", amy.uid, "roomid", "901", "gid", "2", "count", "2");
        call("gift_give_gift", cat, "touid", amy.uid, "roomid", "901", "gid", "1", "count", "3");
        call("gift_give_gift", bob, "touid", amy.uid, "roomid", "901", "gid", "1", "count", "1");

        Activity main = myPage();
        click(main, R.id.rl_zone_contribute);
        FragmentActivity gifts = (FragmentActivity) next(main);
        // the pager adds its pages on a later frame; until then the manager's list is null
        waitUntil(() -> gifts.getSupportFragmentManager().getFragments().size() == 3);
        // Page views are gathered in the fragment manager's order, taken to be the pager's:
        // givers, recent gifts, then gift totals.
        List<View> pages = new ArrayList<View>();
        for (android.support.v4.app.Fragment f : gifts.getSupportFragmentManager().getFragments()) {
            pages.add(f.getView());
        }
        // Givers give 2 rows, one per giver; recent gifts give 3, one per gift given; totals give
        // 2, one per gift kind.
        waitUntil(() -> rows(pages.get(0), R.id.public_items_listview).size() == 2 && rows(pages.get(1), R.id.public_items_listview).size() == 3
                && rows(pages.get(2), R.id.public_items_gridview).size() == 2);
        assertTrue(rows(pages.get(0), R.id.public_items_listview).get(0).startsWith("bob"));
        assertTrue(rows(pages.get(1), R.id.public_items_listview).get(0).startsWith("bob"));
        assertEquals("么么哒 2个", rows(pages.get(2), R.id.public_items_gridview).get(0));
        // The gid 1 total is 3 from cat plus 1 from bob, 4 in all.
        assertEquals("玫瑰 4个", rows(pages.get(2), R.id.public_items_gridview).get(1));

        // A third user opening amy's profile must see the same giver ranking as amy's own page.
        TestSupport.login("dan");
        ZoneActivity zone = profile(amy);
        click(header(zone), R.id.rl_zone_contribute);
        Activity ranking = next(zone);
        waitUntil(() -> rows(ranking, R.id.public_items_listview).size() == 2);
        assertTrue(rows(ranking, R.id.public_items_listview).get(0), rows(ranking, R.id.public_items_listview).get(0).startsWith("bob"));
        assertTrue(rows(ranking, R.id.public_items_listview).get(1), rows(ranking, R.id.public_items_listview).get(1).contains("cat"));
    }

    @Test
    public void anEmptyRecentGiftListShowsALaterGiftWhenPulled() throws Exception {
        LocalServer.User amy = TestSupport.login("amy");
        LocalServer.User bob = server().createUser("bob");
        bob.coins = 100;
        show(amy, "901");
        Activity main = myPage();
        click(main, R.id.rl_zone_contribute);
        FragmentActivity gifts = (FragmentActivity) next(main);
        waitUntil(() -> gifts.getSupportFragmentManager().getFragments().size() == 3);
        // The recent-gifts page, at index 1, starts with its empty marker, as no gift has yet been
        // given.
        View recent = gifts.getSupportFragmentManager().getFragments().get(1).getView();
        waitUntil(() -> recent.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        call("gift_give_gift", bob, "touid", amy.uid, "roomid", "901", "gid", "1", "count", "1");
        // The pull listener is read from the list's field and called straight away, standing in
        // for the pull gesture.
        PullToRefreshBase.OnRefreshListener pull = ReflectionHelpers.getField(recent.findViewById(R.id.public_items_listview), "onRefreshListener");
        pull.onPullDownToRefresh();
        waitUntil(() -> rows(recent, R.id.public_items_listview).size() == 1);
    }

    @Test
    public void theProfileCardFollowsListsFansReportsAndShowsTheBigFace() {
        LocalServer.User amy = TestSupport.login("amy");
        LocalServer.User bob = server().createUser("bob"), cat = server().createUser("cat");
        // The face url points at the local server's host so the big-face dialog can load it.
        bob.face = "http://" + LocalServer.HOST + "/live/face/bob.jpg";
        // cat follows bob, so the card starts with 1 fan.
        cat.follows.add(bob.uid);
        // A bare FragmentActivity hosts the card, as a room screen would.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity room = host.get();
        DialogZone card = DialogZone.show(room, model(bob));
        // The card is added under an empty tag, which is looked up after the recreate below.
        card.show(room.getSupportFragmentManager(), "");
        idle();
        View view = card.getView();
        waitUntil(() -> text(view, R.id.zone_fans_num).equals("1"));
        click(view, R.id.zone_attention_btn);
        // Following from the card raises bob's fans from 1 to 2, and the fan list then shows both
        // followers.
        waitUntil(() -> text(view, R.id.zone_fans_num).equals("2"));
        assertTrue(amy.follows.contains(bob.uid));
        click(view, R.id.zone_fans_layout);
        waitUntil(() -> ((ViewPager) view.findViewById(R.id.pager)).getChildCount() > 0
                && rows(((ViewPager) view.findViewById(R.id.pager)).getChildAt(0), R.id.public_items_listview).size() == 2);
        click(view, R.id.zone_shield);
        // The report and block button opens a list whose item 1 reports, after a confirmation.
        click(view, R.id.tv_jubao_and_lahei);
        pick(1);
        confirm();
        toast("举报成功");
        assertTrue(last(ZoneApis.state(server()).reports).startsWith(amy.uid + ">" + bob.uid + "@"));
        click(view, R.id.zone_userhead_image);
        android.app.Dialog face = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(face.isShowing() && face.findViewById(R.id.user_face) != null);
        // a turned screen closes the card, which kept its user in a field, with its fan list
        face.dismiss();
        DialogZone again = DialogZone.show(room, model(bob));
        again.show(room.getSupportFragmentManager(), "");
        idle();
        click(again.getView(), R.id.zone_fans_layout);
        // Recreating the host checks that no card remains under the empty tag.
        host.recreate();
        idle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void settingsToggleNotifyOpenAboutAndLogOut() {
        LocalServer.User amy = TestSupport.login("amy");
        String sig = amy.sig;
        Activity main = myPage();
        // The server's answer to my page sets the account's notified flag to 1, which settings
        // then reads.
        waitUntil(() -> AccountManager.getAccount().user.notified == 1);
        click(main, R.id.zone_setting_layout);
        Activity settings = next(main);
        assertEquals("已开启推送", text(settings, R.id.tv_setnotify));
        // Turning notifications off asks for a confirmation, and the server stores 0 for the user.
        click(settings, R.id.btn_notify_attention);
        confirm();
        waitUntil(() -> text(settings, R.id.tv_setnotify).equals("已关闭推送"));
        assertEquals(0, (int) ZoneApis.state(server()).notified.get(amy.uid));
        click(settings, R.id.btn_about);
        Activity about = next(settings);
        assertEquals("file:///android_asset/about.html", shadowOf((android.webkit.WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        click(settings, R.id.btn_private);
        // The privacy button only starts a screen with the asset url; it is not opened here.
        assertEquals("file:///android_asset/setting_private.txt", shadowOf(settings).getNextStartedActivity().getStringExtra("url"));

        click(settings, R.id.btn_login_out);
        // Logging out clears the account locally at once and starts the welcome screen; the
        // server's new sig for the user comes later, so it is polled.
        confirm();
        assertFalse(AccountManager.getAccount().isLogin());
        assertTrue(started(settings).endsWith("WelcomeActivity"));
        waitUntil(() -> !amy.sig.equals(sig));
    }

    @Test
    public void aPhoneIsBoundWithTheSmsCodeNotAWrongOneAndUnbound() {
        LocalServer.User amy = TestSupport.login("amy");
        Activity settings = open(SettingActivity.class, new Intent());
        // A user with no phone sees the unbound label.
        waitUntil(() -> text(settings, R.id.tv_bing_phone_number).equals("未绑定"));
        click(settings, R.id.btn_bing_phone);
        Activity bind = next(settings);
        waitUntil(() -> text(bind, R.id.tv_bing_phone_state).equals("你的手机号还没有绑定"));
        click(bind, R.id.tv_go_bing);
        Activity sms = next(bind);
        assertEquals("手机号绑定", text(sms, R.id.head_title));
        ((EditText) sms.findViewById(R.id.phone_edit)).setText("13800000001");
        click(sms, R.id.re_get_sms_code_btn);
        // the app holds the code's smssid once its button counts down
        waitUntil(() -> sms().lastCode.containsKey("13800000001") && !sms.findViewById(R.id.re_get_sms_code_btn).isClickable());
        String code = sms().lastCode.get("13800000001");
        ((EditText) sms.findViewById(R.id.sms_code_edit)).setText(code.equals("1111") ? "2222" : "1111");
        click(sms, R.id.register_longin_btn);
        toast("验证码错误");
        // A rejected code leaves the server's phone empty.
        assertEquals("", amy.phone);
        ((EditText) sms.findViewById(R.id.sms_code_edit)).setText(code);
        click(sms, R.id.register_longin_btn);
        // The correct code finishes the SMS screen and the server stores the number.
        waitUntil(sms::isFinishing);
        assertEquals("13800000001", amy.phone);

        Activity bound = open(BindPhoneActivity.class, new Intent());
        waitUntil(() -> text(bound, R.id.tv_go_bing).equals("13800000001"));
        click(bound, R.id.head_right_unbing);
        // Unbinding takes the menu's item 0 with no confirmation.
        pick(0);
        waitUntil(() -> text(bound, R.id.tv_bing_phone_state).equals("你的手机号还没有绑定"));
        assertEquals("", amy.phone);
    }

    /**
     * Login API state on the shared server, where sent codes are kept by phone number.
     */
    private static LoginApis.State sms() {
        return LoginApis.state(server());
    }

    @Test
    public void verificationSendsNameIdNumberAndTwoPhotosWithTheSmsCode() throws Exception {
        LocalServer.User amy = TestSupport.login("amy");
        Activity main = myPage();
        waitUntil(() -> text(main, R.id.tv_zone_authentication).equals("未认证"));
        click(main, R.id.zone_authentication_layout);
        Activity auth = next(main);
        ((EditText) auth.findViewById(R.id.ed_name)).setText("王小明");
        ((EditText) auth.findViewById(R.id.ed_phone)).setText("13800000002");
        ((EditText) auth.findViewById(R.id.ed_id_number)).setText("11010519491231002X");
        click(auth, R.id.btn_get_sms_code);
        // Waits both for the code to be sent and for the button to start counting down.
        waitUntil(() -> sms().lastCode.containsKey("13800000002") && !auth.findViewById(R.id.btn_get_sms_code).isClickable());
        ((EditText) auth.findViewById(R.id.ed_sms)).setText(sms().lastCode.get("13800000002"));
        // Submitting with no pictures is refused with a toast asking for them.
        click(auth, R.id.btn_response);
        toast("请按照要求正确添加图片");
        // Each of the two picture slots is filled through its menu's item 0 and the gallery and
        // crop pickers.
        for (int slot : new int[]{R.id.rl_photo1, R.id.rl_photo2}) {
            click(auth, slot);
            pick(0);
            pickPicture(auth);
        }
        click(auth, R.id.btn_response);
        waitUntil(auth::isFinishing);
        // The server stores the request under the user's uid, with the ID number as sent.
        assertEquals("11010519491231002X", ZoneApis.state(server()).auth.get(amy.uid).get("idnum").getAsString());
        Activity again = myPage();
        // Once a request is stored, my page shows its pending label.
        waitUntil(() -> text(again, R.id.tv_zone_authentication).equals("审核中"));
    }

    /** The share sheet's cell for a platform, once the sheet is laid out on screen. */
    private static View shareCell(Activity a, String platform) {
        View root = a.getWindow().getDecorView();
        // Measuring and laying out the window at a fixed 480 by 800 makes adapter-backed grids
        // create their cells, which exist only after a layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<View> all = new ArrayList<View>();
        all.add(root);
        // Breadth first over a list that grows as children are appended, returning the first shown
        // view whose tag is a ShareItem with that name.
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v.isShown() && v.getTag() instanceof ShareItem && ((ShareItem) v.getTag()).name.equals(platform)) {
                return v;
            }
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                all.add(((ViewGroup) v).getChildAt(c));
            }
        }
        // No matching cell on screen fails the test with the platform's name.
        throw new AssertionError("no share cell " + platform);
    }

    @Test
    public void aShowIsSharedFromAProfileAndTheShareIsCounted() {
        TestSupport.login("amy");
        LocalServer.User bob = server().createUser("bob");
        // A past show, so the profile lists it among its shows.
        show(bob, "905").live = false;
        ZoneActivity zone = profile(bob);
        BaseZoneFragment fragment = (BaseZoneFragment) zone.getSupportFragmentManager().findFragmentById(1);
        // roomAdapter is read by reflection to reach the show cells.
        BaseAdapter shows = ReflectionHelpers.getField(fragment, "roomAdapter");
        waitUntil(() -> shows.getCount() == 1);
        View item = shows.getView(0, null, null);
        assertEquals("0", text(item, R.id.share_num));
        click(item, R.id.share_num);
        // Sharing to this platform is counted on the server at once.
        shareCell(zone, "qq").performClick();
        waitUntil(() -> ZoneApis.state(server()).shares.containsKey("905"));
        assertEquals(1, (int) ZoneApis.state(server()).shares.get("905"));
        // A fresh cell from the adapter shows the new count of 1.
        assertEquals("1", text(shows.getView(0, null, null), R.id.share_num));

        click(item, R.id.share_num);
        shareCell(zone, "WechatMoments").performClick();
        // peek leaves the intent queued so next() can open the started screen; opening it
        // completes the share, counted as the second.
        waitUntil(() -> shadowOf(zone).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(zone).peekNextStartedActivity().getIntExtra("wx_type", 0));
        next(zone);
        waitUntil(() -> ZoneApis.state(server()).shares.get("905") == 2);
    }

    private static BaseAdapter shows(ZoneActivity zone) {
        // Reads roomAdapter from the fragment held under container id 1.
        return ReflectionHelpers.getField(zone.getSupportFragmentManager().findFragmentById(1), "roomAdapter");
    }

    @Test
    public void aShareCountsOnlyTheShowOfThePageWhoseSheetWasOpened() {
        LocalServer.User amy = TestSupport.login("amy"), pia = server().createUser("pia");
        show(amy, "7002").live = false;
        show(pia, "8901").live = false;
        profile(server().createUser("cat")); // a page without shows hears the share too
        // Both pages are open at once, each with one show.
        ZoneActivity mine = profile(amy), hers = profile(pia);
        waitUntil(() -> shows(mine).getCount() == 1 && shows(hers).getCount() == 1);
        click(shows(hers).getView(0, null, null), R.id.share_num);
        shareCell(hers, "qq").performClick();
        waitUntil(() -> ZoneApis.state(server()).shares.containsKey("8901"));
        // Only the show of the page whose sheet was used counts the share; the other page's show
        // stays at 0.
        assertEquals("1", text(shows(hers).getView(0, null, null), R.id.share_num));
        assertEquals("0", text(shows(mine).getView(0, null, null), R.id.share_num));
    }

    @Test
    public void aRoomShareAfterABannerShareCarriesTheRoomsTitle() {
        TestSupport.login("amy");
        LocalServer.User pia = server().createUser("pia");
        show(pia, "8901").live = false;
        // A banner marked shareable with its own share title.
        cn.gartatia.video.live.model.BannerResponseResult.BannerItem banner = new cn.gartatia.video.live.model.BannerResponseResult().new BannerItem();
        banner.share_enable = "1";
        banner.share_title = "sale";
        FragmentActivity tabs = open(FragmentActivity.class, new Intent());
        cn.gartatia.video.live.main.SimpleWebView.openPageWithBanner(tabs, "sale", "http://" + LocalServer.HOST + "/live/web/sale.html", banner);
        Activity web = next(tabs);
        // The web page's share button opens a sheet titled with the banner's share title.
        click(web, R.id.rl_share);
        assertEquals("sale", sheetTitle(web));
        ZoneActivity zone = profile(pia);
        waitUntil(() -> shows(zone).getCount() == 1);
        click(shows(zone).getView(0, null, null), R.id.share_num);
        // A show shared afterwards gets the app's own share title, not the banner's.
        assertEquals("看直播，上示例直播，快来和喜欢的主播连线吧!", sheetTitle(zone));
    }

    /** The title the share sheet on screen shares under. */
    private static String sheetTitle(Activity a) {
        View v = shareCell(a, "qq");
        // Climbs from a platform cell to the PlatformGridView holding it.
        while (!(v instanceof cn.gartatia.video.live.share.PlatformGridView)) {
            v = (View) v.getParent();
        }
        // Reads the title from the sheet's share object, through the grid's dialog field, both by
        // reflection.
        return ((cn.gartatia.video.live.share.ShareObject) ReflectionHelpers.getField(ReflectionHelpers.getField(v, "dialog"), "shareObject")).shareTitle;
    }

    /** Taps the view under v that shows text. */
    private static boolean tap(View v, String text) {
        // Depth first; a view whose text matches exactly is clicked and performClick's result
        // returned, so a matching view without a click listener returns false and the search goes
        // on past it.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPastShowIsDeletedFromOnesOwnPageOnceConfirmed() {
        LocalServer.User amy = TestSupport.login("amy");
        for (int i = 1; i <= 3; i++) { // listed 7003, 7002, 7001; a cell shows the show's likes
            LocalServer.Room room = show(amy, "700" + i);
            room.live = false;
            // Each show's likes equal its index, so the cell showing 2 likes is show 7002.
            room.likecnt = i;
        }
        ZoneActivity zone = profile(amy);
        waitUntil(() -> shows(zone).getCount() == 3);
        AdapterView<?> grid = ((BaseZoneFragment) zone.getSupportFragmentManager().findFragmentById(1)).liveGridView;
        grid.setSelection(2); // scrolled down past the header row and 7003, to 7002
        idle();
        View cell = null;
        // Finds the on-screen cell whose like count reads 2.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View love = grid.getChildAt(i).findViewById(R.id.love_num);
            if (love != null && ((TextView) love).getText().toString().equals("2")) {
                cell = grid.getChildAt(i);
            }
        }
        click(cell, R.id.iv_delete);
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(dialog, texts);
        // The dialog's texts in view order are its message, then its cancel and confirm labels.
        assertEquals("确定要删除这个直播吗? 取消 确定", texts.toString().trim());
        // The dialog's confirm text is tapped by label, since it is found by walking the dialog's
        // views.
        tap(dialog, "确定");
        waitUntil(() -> shows(zone).getCount() == 2);
        // The two shows left keep their order, 7003 then 7001.
        assertEquals("7003 7001", ((Room) shows(zone).getItem(0)).room + " " + ((Room) shows(zone).getItem(1)).room);
        // Only the confirmed show is removed from the server.
        assertFalse(server().rooms.containsKey("7002"));
        assertTrue(server().rooms.containsKey("7003") && server().rooms.containsKey("7001"));
    }

    // ---- rules ----

    @Test
    public void followingAsksSignedOutUsersToLogInAndNeverTargetsOneself() throws Exception {
        LocalServer.User bob = server().createUser("bob");
        ZoneActivity zone = profile(bob);
        // With no one signed in, following opens the login screen and records nothing.
        click(zone, R.id.tv_attention);
        assertTrue(started(zone).endsWith("LoginByThirdActivity"));
        assertTrue(bob.follows.isEmpty() && server().users.values().stream().noneMatch(u -> u.follows.contains(bob.uid)));

        LocalServer.User amy = TestSupport.login("amy");
        // Following or blocking oneself must be refused by the server for both commands.
        for (String cmd : new String[]{"friend_addfollow", "friend_addhate"}) {
            try {
                call(cmd, amy, "followuid", amy.uid, "touid", amy.uid);
                // This AssertionError is not an ApiError, so it escapes the catch and fails the
                // test if a command succeeds.
                throw new AssertionError(cmd);
            } catch (LocalServer.ApiError expected) {
                assertTrue(amy.follows.isEmpty() && amy.blacklist.isEmpty());
            }
        }
    }

    @Test
    public void aBlockedUserOffersUnblockWhichNeedsNoConfirmation() {
        LocalServer.User amy = TestSupport.login("amy");
        LocalServer.User bob = server().createUser("bob");
        amy.blacklist.add(bob.uid);
        ZoneActivity zone = profile(bob);
        BaseZoneFragment page = (BaseZoneFragment) zone.getSupportFragmentManager().findFragmentById(1);
        // the header shows the name it was opened with at once; the block comes with the server's answer
        waitUntil(() -> page.account.user.ishate);
        // A blocked user's menu offers unblock as item 0.
        click(zone, R.id.head_right);
        assertEquals("取消拉黑", shadowOf(dialog()).getItems()[0].toString());
        // Unblocking needs no confirmation; the server list and the page's user flag both clear.
        pick(0);
        waitUntil(() -> amy.blacklist.isEmpty() && !page.account.user.ishate);
        click(zone, R.id.head_right);
        // After unblocking, item 0 offers blocking again.
        assertEquals("拉黑", shadowOf(dialog()).getItems()[0].toString());
    }

    @Test
    public void aNicknameMustBeNonEmptyAndWithinEighteenUnitsChineseCountingTwice() {
        LocalServer.User amy = TestSupport.login("amy");
        Activity edit = open(EditUserInfoActivity.class, new Intent());
        click(edit, R.id.editprofile_nike_name_layout);
        EditText field = (EditText) dialog().findViewById(R.id.dialog_edittext);
        // Emptying the field shows a toast at once.
        field.setText("");
        toast("名字不能为空");
        // Ten Chinese characters count 20 units, over the 18 allowed, so the text is refused with
        // a toast and the field is emptied.
        field.setText("一二三四五六七八九十");
        assertTrue(ShadowToast.showedToast("输入字数达到上限"));
        assertEquals("", field.getText().toString());
        // Saving the emptied field leaves the server's nickname unchanged.
        confirm();
        idle();
        assertEquals("amy", amy.nickname);

        click(edit, R.id.editprofile_nike_name_layout);
        EditText again = (EditText) dialog().findViewById(R.id.dialog_edittext);
        again.setText("");
        // Nine Chinese characters count 18 units, the most allowed, so the text stays and is
        // saved.
        again.setText("一二三四五六七八九");
        assertEquals("一二三四五六七八九", again.getText().toString());
        confirm();
        waitUntil(() -> amy.nickname.equals("一二三四五六七八九"));
    }
}
