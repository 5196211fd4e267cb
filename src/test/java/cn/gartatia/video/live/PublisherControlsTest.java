/*
 * Robolectric tests of a publisher's controls during a started show, reached through live(), which
 * builds on PublishTest.goLive. Effects are checked from the far side through LiveRoomTest.Peer
 * connections that record the messages the server sends them, with peer.last giving the latest of
 * a kind. The tests cover closing and opening the mic and granting and ending a viewer's mic, a
 * dice game and a couple invite, the camera switch's filter chain, and the gamble round's stake
 * check. Each test runs between TestSupport.restart and TestSupport.quiet.
 */
package cn.gartatia.video.live;

import static cn.gartatia.video.live.TestSupport.server;
import static cn.gartatia.video.live.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.FilterPreviewRoom;
import cn.gartatia.video.live.room.LiveRoomPublisherActivity;
import cn.gartatia.video.live.room.hudong.WaitInviteDialog;
import cn.gartatia.video.live.server.LocalServer;

/** The publisher's own controls once live: the mic list, the game popup and a couple invite. */
@RunWith(RobolectricTestRunner.class)
public class PublisherControlsTest {

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Before
    public void restart() {
        TestSupport.restart();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Goes live as "host" and presses start. It waits until the server room has a title, meaning
     * the start update has arrived, then runs 300 ms of looper time so the live layout settles.
     */
    static LiveRoomPublisherActivity live() {
        LiveRoomPublisherActivity live = PublishTest.goLive("host").get();
        live.findViewById(R.id.room_start_live).performClick();
        waitUntil(() -> PublishTest.roomOf(live.getRoom().publisher.uid).title != null);
        idle(300);
        return live;
    }

    @Test
    public void hostClosesAndOpensTheMicThenStartsAndStopsAViewersMic() throws Exception {
        LiveRoomPublisherActivity live = live();
        LocalServer.Room room = PublishTest.roomOf(live.getRoom().publisher.uid);
        LocalServer.User p = server().createUser("peer");
        LiveRoomTest.Peer peer = new LiveRoomTest.Peer(p, room.room);
        live.findViewById(R.id.live_chat_upmic_btn1).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // 600 ms lets the mic list dialog load before its button is used.
        idle(600);
        list.findViewById(R.id.open_upmic_btn).performClick();
        // Closing the mic asks for confirmation; once it is given, peers receive micoff and an
        // applymic is refused with error 517. Reopening needs no confirm.
        PublishTest.clickInDialog("确定");
        waitUntil(() -> peer.last("micoff") != null);
        peer.send("applymic", "room", room.room);
        waitUntil(() -> peer.last("applymic") != null);
        assertEquals(517, peer.last("applymic").getInt("error"));
        list.findViewById(R.id.open_upmic_btn).performClick();
        waitUntil(() -> peer.last("micon") != null);

        peer.send("applymic", "room", room.room);
        ListView users = (ListView) list.findViewById(R.id.miclist_items_listview);
        waitUntil(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
        // The only queued user is the peer, and its process button grants the mic, which the peer
        // receives as getmic.
        users.getAdapter().getView(0, null, users).findViewById(R.id.user_process_btn).performClick();
        waitUntil(() -> peer.last("getmic") != null);
        peer.send("upmic", "room", room.room);
        waitUntil(() -> peer.last("micup") != null);
        assertEquals(p.uid, peer.last("micup").getJSONObject("publisher").getString("uid"));
        // Reopening the list refreshes it, so the same row shows the OnMic state. Its process
        // button then takes the mic back, which the peer receives as micdown.
        live.findViewById(R.id.live_chat_upmic_btn1).performClick();
        waitUntil(() -> ((User) users.getAdapter().getItem(0)).getMicStat() == User.MicStat.OnMic);
        users.getAdapter().getView(0, null, users).findViewById(R.id.user_process_btn).performClick();
        waitUntil(() -> peer.last("micdown") != null);
        assertEquals(p.uid, peer.last("micdown").getJSONObject("user").getString("uid"));
    }

    @Test
    public void hostStartsDiceThenInvitesAcceptedAndQuitsACoupleShow() throws Exception {
        LiveRoomPublisherActivity live = live();
        LocalServer.Room room = PublishTest.roomOf(live.getRoom().publisher.uid);
        LiveRoomTest.Peer peer = new LiveRoomTest.Peer(server().createUser("peer"), room.room);
        live.findViewById(R.id.live_chat_show_game).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_game_dice).performClick();
        popup.getContentView().findViewById(R.id.tv_start_game).performClick();
        // The game's description dialog holds the real start button, and its click reaches peers
        // as dice_start.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_game_description_dice_start).performClick();
        waitUntil(() -> peer.last("dice_start") != null);

        LocalServer.User other = server().createUser("other");
        // A second room is put straight into the server's map with its id set to the other user's
        // uid, so it shows in the room grid without a boot.
        LocalServer.Room second = new LocalServer.Room();
        second.room = other.uid;
        second.publisher = other;
        server().rooms.put(second.room, second);
        LiveRoomTest.Peer guest = new LiveRoomTest.Peer(other, second.room);
        live.findViewById(R.id.iv_live_chat_multi).performClick();
        Dialog rooms = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) rooms.findViewById(R.id.room_grid);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Every position is bound into a freshly created holder, so every row can be checked
        // without relying on the grid's layout. Each row named "other" has its enter button
        // clicked.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = grid.getAdapter().onCreateViewHolder(grid, 0);
            grid.getAdapter().onBindViewHolder(row, i);
            if ("other".equals(((TextView) row.itemView.findViewById(R.id.tv_room_name)).getText().toString())) {
                row.itemView.findViewById(R.id.btn_enter_room).performClick();
            }
        }
        waitUntil(() -> guest.last("couple_invite") != null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WaitInviteDialog);
        // The guest accepts while the waiting dialog is up. The publisher's room then switches to
        // couple mode with the guest as couple_anchor.
        guest.send("accept_couple", "from_uid", live.getRoom().publisher.uid, "from_room", room.room);
        waitUntil(() -> "couple".equals(live.getRoom().mode));
        assertEquals(other.uid, live.getRoom().couple_anchor.uid);
        live.findViewById(R.id.iv_live_chat_multi_hudong).performClick();
        // The hudong button with 确定 ends the couple show: the guest gets stop_couple and the mode
        // returns to single.
        PublishTest.clickInDialog("确定");
        waitUntil(() -> guest.last("stop_couple") != null && "single".equals(live.getRoom().mode));
    }

    @Test
    public void aCameraSwitchKeepsTheColourFilterOn() {
        // Registers camera 0 with the shadow camera before the screen is built, so the switch has
        // a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        LiveRoomPublisherActivity live = live();
        FilterPreviewRoom camera = ReflectionHelpers.getField(ReflectionHelpers.getField(live, "chatPresenter"), "liveStreamer");
        live.findViewById(R.id.iv_live_chat_camera_switch).performClick();
        // the camera feeds the colour filter, which feeds the rest of the chain
        assertEquals(1, camera.controller.getTargets().size());
        assertTrue(camera.controller.getTargets().get(0) instanceof project.android.imageprocessing.filter.colour.f);
        // a preview frame from the camera goes down the chain
        int[] frames = {0};
        ((project.android.imageprocessing.filter.colour.f) camera.controller.getTargets().get(0)).addTarget((texture, source, newData) -> frames[0]++);
        // Calls SurfaceTexture's static native event hook with the controller's preview texture,
        // as a frame arriving from the camera would. 100 ms of looper time then lets exactly one
        // frame through.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative", ReflectionHelpers.ClassParameter.from(
                WeakReference.class, new WeakReference<>(ReflectionHelpers.getField(camera.controller, "previewTexture"))));
        idle(100);
        assertEquals(1, frames[0]);
    }

    @Test
    public void anOpenBeforeAnyStakeStillAsksBeforeEndingARoundWithStakes() throws Exception {
        LiveRoomPublisherActivity live = live();
        LocalServer.Room room = PublishTest.roomOf(live.getRoom().publisher.uid);
        LocalServer.User p = server().createUser("peer");
        p.coins = 10;
        // A peer with 10 coins joins so it can stake later; the helper's return value is not
        // needed.
        new LiveRoomTest.Peer(p, room.room);
        live.findViewById(R.id.live_chat_show_game).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.ll_game_gamble).performClick();
        popup.findViewById(R.id.tv_start_game).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_game_description_gamble_start).performClick();
        View open = live.findViewById(R.id.iv_game_gamble_open_game);
        waitUntil(() -> open.isShown());
        // no stake yet: the round is not opened
        open.performClick();
        assertEquals(View.VISIBLE, open.getVisibility());
        // The peer stakes 10 on option 0, and the publisher's first chip label has to show it.
        LiveRoomTest.call("game_play_gamble", p, "room", room.room, "option", "0", "stake", "10");
        TextView stakes = (TextView) live.findViewById(R.id.tv_game_gamble_list_chip_number1_publisher);
        waitUntil(() -> "10".equals(stakes.getText().toString()));
        // Ending a round that has stakes asks first, and the dialog's text is matched through
        // PublishTest.texts.
        live.findViewById(R.id.tv_cancel_game_gamble).performClick();
        idle(100);
        assertTrue(PublishTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已经有人下注，尚未开奖，确定要结束吗？"));
        // declined: the round can still be ended
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(live.findViewById(R.id.tv_cancel_game_gamble).isClickable());
    }
}
