package cn.gartatia.video.live;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.db.AccountDatabase;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.User;

import cn.gartatia.video.live.server.LocalServer;

/** One local server for the whole run, and a wait that lets the main looper run while network threads work. */
public final class TestSupport {
    private static LocalServer server;

    public static synchronized LocalServer server() {
        if (server == null) {
            try {
                server = LocalServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** As after a process restart: the cached account and the open account store are dropped. */
    public static void restart() {
        ReflectionHelpers.setStaticField(AccountManager.class, "account", null);
        ReflectionHelpers.setStaticField(AccountDatabase.class, "mInstance", null);
        // subscribers of an earlier test's screens would otherwise stay registered on the shared bus
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // each Robolectric sandbox has its own server: point the proxy at this one and drop another's config urls
        System.setProperty("http.proxyPort", String.valueOf(server().port()));
        AppConfig.configValues.clear();
    }

    /** Makes a user on the local server and signs the app in as that user, as a login does. */
    public static LocalServer.User login(String nickname) {
        LocalServer.User u = server().createUser(nickname);
        User user = new User();
        user.uid = u.uid;
        user.nickname = u.nickname;
        Account account = AccountManager.getAccount();
        account.setSig(u.sig);
        account.loginSuccess(user);
        return u;
    }

    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
