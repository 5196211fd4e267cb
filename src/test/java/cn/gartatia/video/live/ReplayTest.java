/*
 * Drives the replay players under Robolectric against the shared local server. One test plays a
 * replay to its end and follows its publisher from the finish page. It then checks which
 * broadcasts close a backgrounded player and which close the player in front. The other test
 * checks that the publisher's profile reaches the pages whether the server answers before or after
 * they are built. Posted work runs only when the test idles the main looper, so each step advances
 * it by hand or through waitUntil.
 */
package cn.gartatia.video.live;

import static cn.gartatia.video.live.TestSupport.server;
import static cn.gartatia.video.live.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.BaseLiveActivity;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.NewHistoryRoomActivity;
import cn.gartatia.video.live.server.LocalServer;

/** A replay's pages get its publisher, its finish page follows them; a newer replay or the phone ringing closes a replay. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    /**
     * Runs before each test, so every test starts from the stored account, a fresh event bus and
     * this sandbox's proxy port.
     */
    @Before
    public void restart() {
        TestSupport.restart();
    }

    /**
     * Moves only the looper's clock by ms and runs every message due within that span; unlike
     * waitUntil, no real time passes for network threads.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theFinishPageFollowsThePublisherAndClosingBroadcastsFinishReplays() throws Exception {
        final LocalServer.User me = TestSupport.login("fay");
        final Room room = PublishTest.replay("fred", "hey");
        ActivityController<HistoryRoomActivity> controller = PublishTest.oldPlayer(room, 2000);
        HistoryRoomActivity screen = controller.get();
        // played to its end: the finish page, whose button follows the publisher
        final TextView follow = (TextView) screen.findViewById(R.id.live_finish_attention_btn);
        View finished = screen.findViewById(R.id.live_finish_layout);
        // Polls at most 50 times, each 200 ms of looper time, so the finish layout has up to 10 s
        // of playback time to appear before the assertion below fails.
        for (int i = 0; i < 50 && !finished.isShown(); i++) {
            idle(200);
        }
        assertTrue(finished.isShown());
        follow.performClick();
        // The follow goes over the network, so the wait needs both the server's follow list to
        // hold the publisher and the button to show its followed text.
        waitUntil(() -> me.follows.contains(room.publisher.uid) && "已关注".equals(follow.getText().toString()));
        // in the background, it closes when another replay is opened
        controller.pause().stop();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
        // A bare Activity acts as the launching screen; the intents it starts are read back below.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryRoomActivity.launch(feed, room);
        idle(10);
        // The same room is launched again, and the backgrounded first player must be finishing
        // after only 10 ms of looper time.
        assertTrue(screen.isFinishing());
        // the new player in front ignores that broadcast, but closes when the phone rings
        NewHistoryRoomActivity next = Robolectric.buildActivity(NewHistoryRoomActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        feed.sendBroadcast(new Intent("android.intent.action.FINISH_LAST_PLAYER "));
        idle(10);
        assertFalse(next.isFinishing());
        // The shadow's call state is set to ringing before the phone-state broadcast, so anything
        // reading the state when the broadcast arrives sees a ringing phone.
        shadowOf((TelephonyManager) feed.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        feed.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(10);
        assertTrue(next.isFinishing());
    }

    private static String publisherName(Activity screen) {
        // A missing view or a wrong cast throws here, which waitUntil counts as not yet.
        return ((TextView) screen.findViewById(R.id.live_chat_publisher_name)).getText().toString();
    }

    @Test
    public void thePagesGetThePublisherTheServerAnswersBeforeOrAfterTheyAreMade() throws Exception {
        TestSupport.login("gus");
        Room room = PublishTest.replay("gil", "hi");
        // The replay's file URL on the local server. MediaInfo(2000, 0) registers a 2000 ms
        // duration with no preparation delay, so ShadowMediaPlayer can prepare that source.
        String video = "http://" + LocalServer.HOST + "/files/replay-" + room.room + ".mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Only the server's copy is renamed, so the room's listed publisher keeps the old name;
        // the new name on screen can only come from the server's answer.
        server().users.get(room.publisher.uid).nickname = "gilbert";
        final User listed = room.publisher;
        // the server answers at once, before the pages are made
        ActivityController<HistoryRoomActivity> early = Robolectric.buildActivity(HistoryRoomActivity.class,
                new Intent().putExtra("room", room)).create();
        // mRoom is a static shared by the live screens; the wait ends once the server's answer has
        // replaced its publisher.
        waitUntil(() -> "gilbert".equals(BaseLiveActivity.mRoom.publisher.nickname));
        final HistoryRoomActivity screen = early.start().postCreate(null).resume().visible().get();
        // Pages built after the answer must show the new name at once, and the top-left view must
        // already have a background.
        waitUntil(() -> "gilbert".equals(publisherName(screen))
                && screen.mFragmentAdapter.chatFragment.topLeftView.getBackground() != null);
        // the answer comes once the pages are made: the app's requests wait while its queue stands still
        RequestQueue queue = VideoApplication.getInstance().getRequestQueue();
        queue.stop();
        room.publisher = listed; // the first screen's answer replaced it in the shared room
        final HistoryRoomActivity late = Robolectric.buildActivity(HistoryRoomActivity.class,
                new Intent().putExtra("room", room)).setup().get();
        // While the queue is stopped, the late screen can only show the name carried in its
        // intent's room.
        waitUntil(() -> "gil".equals(publisherName(late)));
        // a drag on the seek bar before the replay's video is known
        late.onProgressChanged((SeekBar) late.findViewById(R.id.live_chat_seekbar), 10, true);
        // Restarting the queue releases the held request, whose answer must then update the page
        // that is already built.
        queue.start();
        waitUntil(() -> "gilbert".equals(publisherName(late)));
    }

}
