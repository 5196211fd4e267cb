/*
 * Robolectric tests drive the app's start, login, profile, recommendation, settings and update
 * screens against a local server, then check both the app's account and the server's records. Each
 * test begins from a simulated process restart, with the fetched API config pointing at the local
 * server. Helpers click views, poll conditions while advancing the main looper, and start
 * whichever activity the previous screen asked for. A shared controller list destroys activities
 * that have finished, as the system would. Server state read through LoginApis (the last SMS code
 * per phone, third-party identities, the published version) lets tests enter real codes and force
 * the new-user path.
 */
package cn.gartatia.video.live;

import static cn.gartatia.video.live.TestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.login.LoginByThirdActivity;
import cn.gartatia.video.live.login.SmsRegisterActivity;
import cn.gartatia.video.live.main.MainTabHostActivity;
import cn.gartatia.video.live.main.PrivacyActivity;
import cn.gartatia.video.live.main.RecommendPublisherActivity;
import cn.gartatia.video.live.main.UpdateUserInfoActivity;
import cn.gartatia.video.live.main.WelcomeActivity;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.server.LocalServer;
import cn.gartatia.video.live.server.LoginApis;
import cn.gartatia.video.live.wxapi.WXEntryActivity;
import cn.gartatia.video.live.zone.SettingActivity;

/** Start, phone login, sign-in, profile and recommendations, privacy and logout, update check. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Before
    public void start() throws Exception {
        // The list is static, so it is emptied before each test; controllers left from the
        // previous test are dropped, not destroyed.
        started.clear();
        restart();
        final String ours = LocalServer.HOST;
        AppConfig.fetchConfig();
        // Every later request is expected to reach the local server, so setup waits until the
        // fetched login URL names its host.
        await(() -> AppConfig.getApiUrl(APIKey.APIKey_Login).contains(ours));
        // A short real sleep followed by idle lets work posted by background threads after the
        // config change run before the test starts.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConfig.getApiUrl(APIKey.APIKey_Login).contains(ours));
    }

    /** As after a process restart. */
    private static void restart() {
        TestSupport.restart();
        // Signing out of the IM SDK as well means the IM login-user checks in a test only see that
        // test's own sign-in.
        TIMManager.getInstance().logout();
    }

    /** Lets the looper run (clock included) until the condition holds, at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each wait, so a condition that already holds returns
        // without idling. The 10 s limit is wall-clock time: for example, about 140 rounds of 20
        // ms sleep plus check run before fail is reached.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each failed check moves the looper clock 50 ms forward, so delayed posts and
            // countdown timers fire even though little real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for the one app activity started since the last step, which must be a `type`, and starts it as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        // A one-slot array carries the intent out of the lambda. Each poll pops one started
        // intent, so implicit intents (no component) queued ahead of the app's own are consumed
        // and skipped.
        await(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null && found[0].getComponent() != null);
        assertEquals(found[0].toString(), type.getName(), found[0].getComponent().getClassName());
        // Anything still queued must be implicit; a second explicit start of an app activity fails
        // the test.
        for (Intent also; (also = shadowOf(from).getNextStartedActivity()) != null; ) {
            assertNull("also started " + also, also.getComponent());
        }
        return build(type, found[0]);
    }

    /**
     * Controllers are kept in the order build created them, until their activity is seen
     * finishing.
     */
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    /** Starts an activity, and destroys those that have finished, as the system does. */
    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Finished activities are torn down before the new one is created, matching the order in
        // which the system destroys a finished screen after the next one appears.
        for (Iterator<ActivityController<?>> i = started.iterator(); i.hasNext(); ) {
            ActivityController<?> c = i.next();
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                i.remove();
            }
        }
        // setup runs create, start and resume, and makes the window visible, so views can be
        // clicked at once.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static WelcomeActivity welcome() {
        // A null intent starts the splash screen as a launcher start would.
        return build(WelcomeActivity.class, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Phone button on `from`, number, get code, the code the server sent, submit. */
    private static SmsRegisterActivity phoneLogin(Activity from, int button, final String phone) throws Exception {
        from.findViewById(button).performClick();
        final SmsRegisterActivity sms = next(from, SmsRegisterActivity.class);
        type(sms, R.id.phone_edit, phone);
        sms.findViewById(R.id.re_get_sms_code_btn).performClick();
        // The get-code button only shows its countdown text once the code request has gone
        // through, so the server has recorded a code by then.
        await(() -> text(sms, R.id.re_get_sms_code_btn).endsWith("s后重新获取"));
        // The code is read from the server's record for this phone, so the login succeeds whatever
        // code was generated.
        type(sms, R.id.sms_code_edit, LoginApis.state(server()).lastCode.get(phone));
        sms.findViewById(R.id.register_longin_btn).performClick();
        // A successful login finishes the SMS screen; the caller then reads the next activity from
        // `from`.
        await(sms::isFinishing);
        return sms;
    }

    /** Avatar: pick from the gallery, the crop app writes its file, the upload finishes. */
    private static byte[] uploadAvatar(Activity profile) throws Exception {
        profile.findViewById(R.id.iv_user_face).performClick();
        // Item 0 of the chooser is the gallery; the ACTION_PICK check below confirms that.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(profile);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result is simulated with a media content URI; the app answers by starting a
        // crop request.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop request names its output file in EXTRA_OUTPUT. The test writes the bytes there
        // itself, creating parent folders first, as the crop app would.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        byte[] face = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(face);
        }
        // The result carries no data, so the app must read the image from the file it named.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        await(() -> "头像更换成功".equals(ShadowToast.getTextOfLatestToast()));
        return face;
    }

    private static String phone() {
        // The number is 13000000000 plus nanoTime modulo 10^9; for example, a remainder of
        // 123456789 gives 13123456789. Fresh numbers per test keep the server from treating the
        // phone as already registered.
        return String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
    }

    @Test
    public void startWithStoredAccountSignsInToImAndOpensMainTabs() throws Exception {
        LocalServer.User amy = TestSupport.login("amy");
        restart();
        WelcomeActivity splash = welcome();
        // With a stored account the splash hides its bottom login bar and goes straight to the
        // main tabs.
        assertEquals(View.GONE, splash.findViewById(R.id.rl_new_ui_buttom).getVisibility());
        next(splash, MainTabHostActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(amy.uid, TIMManager.getInstance().getLoginUser());
        assertEquals(amy.uid, AccountManager.getAccount().txargs.getUser_identifier());

        AccountManager.getAccount().loginOut();
        WelcomeActivity loggedOut = welcome();
        // Once logged out, the splash shows the login options, and the back key must close it.
        loggedOut.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(loggedOut.isFinishing());
    }

    @Test
    public void phoneLoginMakesAnAccountThatSurvivesRestart() throws Exception {
        String phone = phone();
        WelcomeActivity splash = welcome();
        phoneLogin(splash, R.id.iv_login_phone, phone);
        LocalServer.User user = null;
        // The server keys users by uid, so the new user is found by its phone.
        for (LocalServer.User u : server().users.values()) {
            if (u.phone.equals(phone)) {
                user = u;
            }
        }
        assertNotNull(user);
        assertEquals(user.uid, AccountManager.getAccount().uid);
        assertEquals(user.sig, AccountManager.getAccount().sig);
        // isnew is 1 for a first login, which sends the app to the profile page below.
        assertEquals(1, AccountManager.getAccount().isnew);
        next(splash, UpdateUserInfoActivity.class);

        // Uid and sig must still be there after the simulated restart.
        restart();
        assertEquals(user.uid, AccountManager.getAccount().uid);
        assertEquals(user.sig, AccountManager.getAccount().sig);

        // the same phone again, from the login screen: the same user, no longer new
        AccountManager.getAccount().loginOut();
        LoginByThirdActivity login = build(LoginByThirdActivity.class, null);
        phoneLogin(login, R.id.login_layout_phone, phone);
        assertTrue(login.isFinishing());
        assertEquals(user.uid, AccountManager.getAccount().uid);
        assertEquals(0, AccountManager.getAccount().isnew);
    }

    @Test
    public void phoneRulesAndWrongCodeShowErrors() throws Exception {
        final String phone = phone();
        WelcomeActivity splash = welcome();
        splash.findViewById(R.id.iv_login_phone).performClick();
        final SmsRegisterActivity sms = next(splash, SmsRegisterActivity.class);
        View getCode = sms.findViewById(R.id.re_get_sms_code_btn);
        getCode.performClick();
        // With an empty number the toast repeats the input hint.
        assertEquals(sms.getString(R.string.phone_edit_hint), ShadowToast.getTextOfLatestToast());
        // Dropping the first digit leaves ten digits, which must be refused before any code is
        // requested.
        type(sms, R.id.phone_edit, phone.substring(1));
        getCode.performClick();
        assertEquals(sms.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginApis.state(server()).lastCode.containsKey(phone.substring(1)));

        type(sms, R.id.phone_edit, phone);
        getCode.performClick();
        // The button stays unclickable while its countdown runs.
        await(() -> LoginApis.state(server()).lastCode.containsKey(phone) && !getCode.isClickable());
        sms.findViewById(R.id.register_longin_btn).performClick();
        // Submitting without a code is refused locally.
        assertEquals(sms.getString(R.string.sms_code_edit_hint), ShadowToast.getTextOfLatestToast());
        String code = LoginApis.state(server()).lastCode.get(phone);
        // The entered code always differs from the real one: "1000" unless the real code is
        // "1000", in which case "1001".
        type(sms, R.id.sms_code_edit, code.equals("1000") ? "1001" : "1000");
        sms.findViewById(R.id.register_longin_btn).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.getAccount().isLogin());
        assertFalse(sms.isFinishing());
    }

    @Test
    public void weixinQqAndWeiboSignInAndTheRouteFollowsTheServersFlags() throws Exception {
        // Removing the stored identity makes the next Weixin sign-in create a new user.
        LoginApis.state(server()).identities.remove("weixin:wx-standin-user");
        WelcomeActivity splash = welcome();
        splash.findViewById(R.id.iv_login_weixin).performClick();
        next(splash, WXEntryActivity.class);
        // A new third-party user goes to the recommendations, not to the profile page used after a
        // new phone login.
        next(splash, RecommendPublisherActivity.class);
        String wx = LoginApis.state(server()).identities.get("weixin:wx-standin-user");
        assertEquals(wx, AccountManager.getAccount().uid);
        assertEquals("wx-standin-user", server().user(wx).nickname);

        // new QQ and Weibo users get the platform's name, and its avatar is copied to the account
        String[] keys = {"sina:5000000001", "qq_login:qq-standin-user"}, names = {"weibo-standin-user", "qq-standin-user"};
        int[] buttons = {R.id.login_layout_sina, R.id.login_layout_qq};
        for (int i = 0; i < 2; i++) {
            AccountManager.getAccount().loginOut();
            // Each platform's identity is removed too, so both sign-ins create new users.
            LoginApis.state(server()).identities.remove(keys[i]);
            LoginByThirdActivity login = build(LoginByThirdActivity.class, null);
            login.findViewById(buttons[i]).performClick();
            await(login::isFinishing);
            LocalServer.User user = server().user(AccountManager.getAccount().uid);
            assertEquals(LoginApis.state(server()).identities.get(keys[i]), user.uid);
            assertEquals(names[i], user.nickname);
            // The avatar is copied to the server asynchronously, so the face path is awaited, not
            // asserted.
            await(() -> user.face.endsWith("/live/face/" + user.uid + ".jpg"));
        }

        AccountManager.getAccount().loginOut();
        WelcomeActivity again = welcome();
        again.findViewById(R.id.iv_login_weixin).performClick();
        next(again, WXEntryActivity.class);
        // The identity now exists, so the same sign-in leads to the main tabs with isnew 0.
        next(again, MainTabHostActivity.class);
        assertEquals(wx, AccountManager.getAccount().uid);
        assertEquals(0, AccountManager.getAccount().isnew);
    }

    @Test
    public void weixinSignInAfterACancelledOneLogsInOnce() throws Exception {
        LoginApis.state(server()).identities.remove("weixin:wx-standin-user");
        WelcomeActivity splash = welcome();
        splash.findViewById(R.id.iv_login_weixin).performClick();
        Intent cancelled = shadowOf(splash).getNextStartedActivity();
        // The first Weixin start is rebuilt with error code -2, which must leave the user logged
        // out.
        build(WXEntryActivity.class, cancelled.putExtra("wx_errcode", -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getAccount().isLogin());
        splash.findViewById(R.id.iv_login_weixin).performClick();
        next(splash, WXEntryActivity.class);
        next(splash, RecommendPublisherActivity.class);
        // The sleep and idle give a second login from the cancelled attempt time to start another
        // screen; none may appear.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void newUserUploadsAvatarSetsProfileAndFollowsRecommendations() throws Exception {
        // Two publishers exist before the new user arrives, so both can show up in the
        // recommendations.
        LocalServer.User star = server().createUser("star"), other = server().createUser("other");
        WelcomeActivity splash = welcome();
        phoneLogin(splash, R.id.iv_login_phone, phone());
        final UpdateUserInfoActivity profile = next(splash, UpdateUserInfoActivity.class);
        final LocalServer.User me = server().user(AccountManager.getAccount().uid);
        type(profile, R.id.ed_input_username, "Nora");
        profile.findViewById(R.id.bt_next).performClick();
        // Pressing next without an avatar shows this prompt in the tip view and stays on the page.
        assertEquals("添加头像,可以获得更多关注哦!", text(profile, R.id.tv_tixin));

        byte[] face = uploadAvatar(profile);
        // The server must serve exactly the uploaded bytes at the path of the user's new face URL.
        assertArrayEquals(face, server().served.get(Uri.parse(me.face).getPath()));

        type(profile, R.id.ed_input_signature, "hello");
        profile.findViewById(R.id.tv_sex_boy).performClick();
        profile.findViewById(R.id.bt_next).performClick();
        RecommendPublisherActivity reco = next(profile, RecommendPublisherActivity.class);
        assertEquals("Nora", me.nickname);
        assertEquals("hello", me.signature);
        // Choosing the boy option is stored as gender 1.
        assertEquals(1, me.gender);
        assertEquals("Nora", AccountManager.getAccount().user.nickname);

        final GridView grid = (GridView) reco.findViewById(R.id.gv_publisher);
        // The grid's adapter is filled asynchronously.
        await(() -> grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((User) grid.getAdapter().getItem(i)).uid.equals(other.uid)) {
                // Only the other user's cell is clicked. The assertions after next expect star,
                // left alone, to be followed and other, clicked, not to be.
                grid.performItemClick(null, i, i);
            }
        }
        reco.findViewById(R.id.bt_next).performClick();
        next(reco, MainTabHostActivity.class);
        assertTrue(me.follows.contains(star.uid));
        assertFalse(me.follows.contains(other.uid));
    }

    @Test
    public void nicknameMustBeGivenAndFitEighteenHalfWidths() throws Exception {
        WelcomeActivity splash = welcome();
        phoneLogin(splash, R.id.iv_login_phone, phone());
        UpdateUserInfoActivity profile = next(splash, UpdateUserInfoActivity.class);
        EditText name = (EditText) profile.findViewById(R.id.ed_input_username);
        // Eighteen letters fit; the nineteenth is rejected with a limit toast.
        name.setText("abcdefghijklmnopqr");
        name.append("s");
        assertEquals("abcdefghijklmnopqr", name.getText().toString());
        assertEquals("输入字数达到上限", ShadowToast.getTextOfLatestToast());
        // Nine CJK characters also fill the limit, at two half-widths each (9 × 2 = 18), so even
        // one more letter is refused.
        name.setText("一二三四五六七八九");
        name.append("a");
        assertEquals("一二三四五六七八九", name.getText().toString());

        // Clearing the name shows an empty-name toast at once.
        type(profile, R.id.ed_input_username, "");
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        uploadAvatar(profile);
        // With an avatar but no name, next shows the nickname prompt, and the server's nickname
        // stays empty.
        profile.findViewById(R.id.bt_next).performClick();
        assertEquals("请输入昵称!", text(profile, R.id.tv_tixin));
        assertEquals("", server().user(AccountManager.getAccount().uid).nickname);
    }

    @Test
    public void privacyPageAndLogout() throws Exception {
        WelcomeActivity splash = welcome();
        splash.findViewById(R.id.private_contract).performClick();
        PrivacyActivity privacy = next(splash, PrivacyActivity.class);
        // The privacy screen loads a bundled asset page, not a server page.
        assertEquals("file:///android_asset/anchor.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());

        final LocalServer.User lou = TestSupport.login("lou");
        final String oldSig = lou.sig;
        MainTabHostActivity main = build(MainTabHostActivity.class, null);
        // another app's broadcast, without the app's permission, leaves the main screen open
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        RuntimeEnvironment.getApplication().createPackageContext("other.app", 0).sendBroadcast(new Intent("action_system_app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        SettingActivity setting = build(SettingActivity.class, null);
        // Logout asks for confirmation; the positive button confirms it.
        setting.findViewById(R.id.btn_login_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getAccount().isLogin());
        // Confirming logs out, and the main tabs opened earlier must finish too.
        assertTrue(main.isFinishing());
        // The server replaces the user's signature on logout, so the old one stops matching.
        await(() -> !oldSig.equals(lou.sig));
        WelcomeActivity back = next(setting, WelcomeActivity.class);
        // The splash reached from settings shows its login buttons again.
        assertTrue(back.findViewById(R.id.iv_login_phone).isShown());
        restart();
        assertFalse(AccountManager.getAccount().isLogin());
    }

    @Test
    public void updateCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
        TestSupport.login("uma");
        // A newer published version makes the main screen offer an update.
        LoginApis.publishVersion(server(), "99.0");
        try {
            MainTabHostActivity main = build(MainTabHostActivity.class, null);
            // The dialog is found by its message text among the shown views of its window.
            await(() -> ShadowDialog.getLatestDialog() != null
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现有新版下载, 是否前往更新?") != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            find(dialog.getWindow().getDecorView(), "确定").performClick();
            final Intent[] install = new Intent[1];
            await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(install[0].getAction()));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The install intent must point at the downloaded file, whose bytes match the
            // published package.
            assertArrayEquals("package 99.0".getBytes(), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        } finally {
            // The package path is reset even when an assertion above fails.
            LoginApis.state(server()).packagePath = "";
        }
    }

    private static View find(View view, String text) {
        // Buttons are TextViews too, so this finds the confirm button by its label. Hidden views
        // are skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // Children are searched depth first, in order, and the first match wins; null means no
        // shown view has exactly this text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
