/*
 * Shares test-wide state across the Robolectric tests. A lazily started local server is kept in a
 * static for the rest of the run. Tests call restart before each test to rebuild the account
 * singletons, event bus, animations and proxy port, and quiet after it to cancel the app's pending
 * requests. login and waitUntil both go through server(), so the server is always started first.
 * waitUntil interleaves idling the main looper with short real sleeps, so both posted UI work and
 * network threads can make progress.
 */
package cn.gartatia.video.live;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.db.AccountDatabase;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.User;

import cn.gartatia.video.live.server.LocalServer;

/** One local server for the whole run, and a wait that lets the main looper run while network threads work. */
public final class TestSupport {
    /**
     * Set on first use and never reset in this class, so users and rooms made by one test stay on
     * the server for later tests.
     */
    private static LocalServer server;

    /**
     * synchronized, so two threads calling at once cannot start two servers. If the start fails,
     * the field stays null and the next call tries again.
     */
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
        // Nulling the singleton makes the next getInstance open the account store afresh, as after
        // a new process.
        ReflectionHelpers.setStaticField(AccountDatabase.class, "mInstance", null);
        // reloaded here, never left null: an earlier test's threads (a message centre's heartbeat) read it too, and one that found it null would put in its own
        Account stored = AccountDatabase.getInstance(VideoApplication.getInstance()).getAccount();
        // A stored account wins; otherwise a new, signed-out Account is put in.
        ReflectionHelpers.setStaticField(AccountManager.class, "account", stored != null ? stored : new Account());
        // subscribers of an earlier test's screens, and a main-thread poster stuck on its dropped message, would otherwise stay on the shared bus
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // an earlier test's running animations would keep the animation handler from scheduling frames: its frame message went with that test's looper
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        // each Robolectric sandbox has its own server: point the proxy at this one and drop another's config urls
        System.setProperty("http.proxyPort", String.valueOf(server().port()));
        AppConfig.configValues.clear();
    }

    /** After a test: its requests still in flight are dropped, so that their replies do not run in the next test's setup. */
    public static void quiet() {
        // The filter accepts every request, so every pending request in the app's queue is
        // cancelled, whatever its tag.
        VideoApplication.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    /** Makes a user on the local server and signs the app in as that user, as a login does. */
    public static LocalServer.User login(String nickname) {
        LocalServer.User u = server().createUser(nickname);
        User user = new User();
        user.uid = u.uid;
        user.nickname = u.nickname;
        // Changes the Account that AccountManager currently holds, the one restart put in, instead
        // of making a new one.
        Account account = AccountManager.getAccount();
        account.setSig(u.sig);
        account.loginSuccess(user);
        return u;
    }

    /** Lets the looper run until the condition holds, at most 20 s (a loaded machine is slow). */
    public static void waitUntil(Callable<Boolean> condition) {
        // The deadline is real time, 20 s after the call, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            // Checked only after a failed read, so a condition that turns true in the last round
            // still passes. On timeout, the latest toast text goes into the failure message.
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            // the looper's clock moves with the real time spent waiting, as on a device
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails instead of waiting on.
                throw new AssertionError(e);
            }
        }
    }

    /** A condition that cannot be read yet (a list still empty) does not hold yet. */
    private static boolean holds(Callable<Boolean> condition) {
        try {
            // Any exception counts as false, such as a NullPointerException from a view not built
            // yet, and the condition is retried next round.
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }
}
