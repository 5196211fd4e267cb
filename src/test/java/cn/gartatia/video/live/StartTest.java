/*
 * Follows the app's start the way a launcher would. boot builds the welcome screen, runs the
 * looper and real time until that screen starts another activity, then builds that activity from
 * the started intent, going at most four screens deep. Each screen passes through show, which
 * draws it at a fixed size and prints its visible texts via collectTexts. TestSupport.restart
 * before each test and quiet after it keep accounts and in-flight requests from leaking between
 * tests. One test signs in and one does not, and this decides how far boot gets.
 */
package cn.gartatia.video.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.gartatia.video.live.main.MainFragment;
import cn.gartatia.video.live.main.MainTabHostActivity;
import cn.gartatia.video.live.main.WelcomeActivity;
import cn.gartatia.video.live.zone.MyZoneFragment;

/**
 * The start: boots the app from its manifest (the application, then the launcher), lets the looper run, follows
 * each activity it starts, writes a PNG of each screen to target/screens/ and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Runs the launcher and each activity it starts, up to a few screens; returns them in order. */
    static List<Activity> boot(String name) throws Exception {
        // Makes sure the shared local server is running before the first screen sends requests.
        TestSupport.server();
        List<Activity> screens = new ArrayList<Activity>();
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At most four screens are followed (i = 0 to 3); the loop also ends when a screen starts
        // nothing during its wait.
        for (int i = 0; activity != null && i < 4; i++) {
            screens.add(activity);
            Intent next = null;
            // Up to 20 rounds, each of 100 ms looper time plus 20 ms real sleep, which is about 2
            // s of looper time. The sleep gives network threads real time to answer.
            for (int t = 0; t < 20 && next == null; t++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
                // An intent with no component cannot be built as an activity here, so it is
                // printed and the wait goes on.
                if (next != null && next.getComponent() == null) {
                    System.out.println("[intent] " + next);
                    next = null;
                }
            }
            // Drawn after the wait, so whatever answers the looper delivered are on the picture.
            show(activity, name + "-" + i);
            // The started intent's class name is loaded and built with that intent, so the next
            // screen gets the same extras; a null intent ends the chain.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        return screens;
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Forces an exact 480×800 measure and layout, so the drawing always matches the bitmap's
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("[screen " + name + "] " + activity.getClass().getSimpleName() + ": " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so texts inside
        // hidden groups never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are collected, in the order children are indexed, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @org.junit.Before
    public void restart() {
        TestSupport.restart();
    }

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Test
    public void withoutAccountTheSplashShowsLoginButtons() throws Exception {
        List<Activity> screens = boot("no-account");
        // With no stored account the welcome screen starts nothing, so boot stops after one
        // screen.
        assertEquals(1, screens.size());
        Activity welcome = screens.get(0);
        for (int id : new int[]{R.id.iv_login_weixin, R.id.iv_login_weibo, R.id.iv_login_qq, R.id.iv_login_phone, R.id.private_contract}) {
            assertTrue(welcome.findViewById(id).isShown());
        }
    }

    @Test
    public void withStoredAccountTheMainTabsOpen() throws Exception {
        // Signing in before boot stores an account, so the welcome screen goes on to the later
        // screens.
        TestSupport.login("amy");
        List<Activity> screens = boot("account");
        // The last screen followed is checked, whatever screens came before it.
        Activity main = screens.get(screens.size() - 1);
        assertTrue(main instanceof MainTabHostActivity);
        FragmentActivity tabs = (FragmentActivity) main;
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("main") instanceof MainFragment);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Index 2 is the third tab; idling runs the fragment transaction the tab change posted
        // before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        show(main, "account-my-zone");
        assertNotNull(tabs.getSupportFragmentManager().findFragmentByTag("my_zone"));
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("my_zone") instanceof MyZoneFragment);
    }
}
