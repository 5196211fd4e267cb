/*
 * Checks the app's plumbing outside any screen. A saved login must survive a restart and be
 * cleared by logout. Config fetched from the local server must replace API URLs and lead to the
 * message server's address. Request URLs must gain the base query fields.
 */
package cn.gartatia.video.live;

import static cn.gartatia.video.live.TestSupport.server;
import static cn.gartatia.video.live.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.server.LocalServer;
import cn.gartatia.video.live.sixin.BaseResponseSixinResult;
import cn.gartatia.video.live.sixin.GlobalSixinConfig;
import cn.gartatia.video.live.login.SimpleRequestListener;

@RunWith(RobolectricTestRunner.class)
public class InfraTest {

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Before
    public void restart() {
        // Also called in the middle of a test, so AccountManager's account is read again after
        // TestSupport.restart.
        TestSupport.restart();
    }

    @Test
    public void loggedInAccountSurvivesRestartAndLogoutClearsIt() {
        User user = new User();
        user.uid = "10001";
        user.nickname = "amy";
        Account account = AccountManager.getAccount();
        // The sig is set before loginSuccess. After a restart, the account read again carries the
        // user's uid, the sig and the nickname.
        account.setSig("s1");
        account.loginSuccess(user);
        restart();
        Account again = AccountManager.getAccount();
        assertEquals("10001", again.uid);
        assertEquals("s1", again.sig);
        assertEquals("amy", again.user.nickname);
        assertTrue(again.isLogin());

        // Logging out, then restarting, must leave no logged-in account.
        again.loginOut();
        restart();
        assertFalse(AccountManager.getAccount().isLogin());
    }

    @Test
    public void fetchedConfigOverridesApiUrlsAndGivesMessageServer() {
        final LocalServer server = server();
        final String local = "http://" + LocalServer.HOST + "/live/service/server.php?cmd=getmsgsvr";
        // fetchConfig completes asynchronously, so the test waits until the message-server key
        // resolves to the local server's URL.
        AppConfig.fetchConfig();
        waitUntil(() -> local.equals(AppConfig.getApiUrl(APIKey.APIKEY_GETMSGSVR)));

        LocalServer.User u = server.createUser("bob");
        Account account = AccountManager.getAccount();
        // The account gets the new user's uid and sig, so the config request goes out as that
        // user.
        account.uid = u.uid;
        account.sig = u.sig;
        // A one-slot array carries the reply out of the anonymous listener, which can only capture
        // effectively final variables.
        final BaseResponseSixinResult[] reply = new BaseResponseSixinResult[1];
        new GlobalSixinConfig().setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                reply[0] = (BaseResponseSixinResult) response;
            }
        });
        GlobalSixinConfig.getSixinConfig();
        waitUntil(() -> reply[0] != null);
        assertEquals("0", reply[0].error);
        assertEquals("127.0.0.1", reply[0].result.server_host);
        assertTrue(reply[0].result.server_port > 0);
    }

    @Test
    public void encodeUriAddsBaseFields() {
        // encodeUri keeps the existing cmd and adds os and market with fixed values. The other
        // four fields are only checked for presence, since their values vary.
        Uri uri = Uri.parse(UrlBuilder.encodeUri(Uri.parse("http://h/x.php?cmd=a").buildUpon()));
        assertEquals("a", uri.getQueryParameter("cmd"));
        assertEquals("android", uri.getQueryParameter("os"));
        assertEquals("no_market", uri.getQueryParameter("market"));
        for (String key : new String[]{"time", "ver", "machine", "devid"}) {
            assertFalse(key, uri.getQueryParameter(key) == null);
        }
    }
}
