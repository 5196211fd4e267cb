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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.NewHistoryRoomActivity;
import cn.gartatia.video.live.server.LocalServer;

/** A replay's finish page follows the publisher; a newer replay or the phone ringing closes a replay. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Before
    public void restart() {
        TestSupport.restart();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theFinishPageFollowsThePublisherAndClosingBroadcastsFinishReplays() throws Exception {
        final LocalServer.User me = TestSupport.login("fay");
        final Room room = PublishTest.replay("fred", "hey");
        String video = "http://" + LocalServer.HOST + "/files/replay-" + room.room + ".mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // the publisher's info comes back after the first frame, as over a real network
        final LocalServer.Api info = server().apis.get("user_getubaseinfo");
        server().apis.put("user_getubaseinfo", req -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            return info.call(req);
        });
        HistoryRoomActivity screen;
        ActivityController<HistoryRoomActivity> controller;
        try {
            controller = Robolectric.buildActivity(HistoryRoomActivity.class,
                    new Intent().putExtra("room", room)).setup();
            screen = controller.get();
            idle(20);
            final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ((ViewGroup) screen.findViewById(
                    R.id.live_surfaceview_layout)).getChildAt(0)).getFakeSurfaceHolder();
            waitUntil(() -> !holder.getCallbacks().isEmpty());
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            // played to its end: the finish page, whose button follows the publisher
            final TextView follow = (TextView) screen.findViewById(R.id.live_finish_attention_btn);
            View finished = screen.findViewById(R.id.live_finish_layout);
            for (int i = 0; i < 50 && !finished.isShown(); i++) {
                idle(200);
            }
            assertTrue(finished.isShown());
            follow.performClick();
            waitUntil(() -> me.follows.contains(room.publisher.uid) && "已关注".equals(follow.getText().toString()));
        } finally {
            server().apis.put("user_getubaseinfo", info);
        }
        // in the background, it closes when another replay is opened
        controller.pause().stop();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15));
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryRoomActivity.launch(feed, room);
        idle(10);
        assertTrue(screen.isFinishing());
        // the new player in front ignores that broadcast, but closes when the phone rings
        NewHistoryRoomActivity next = Robolectric.buildActivity(NewHistoryRoomActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        feed.sendBroadcast(new Intent("android.intent.action.FINISH_LAST_PLAYER "));
        idle(10);
        assertFalse(next.isFinishing());
        shadowOf((TelephonyManager) feed.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        feed.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle(10);
        assertTrue(next.isFinishing());
    }

}
