/*
 * Runs the co-host microphone flow for both host and viewer. Outgoing commands are posted to
 * EventBus as RequestMessageBody objects, and socket replies come back as EventBus events, so
 * attach must be called before replies are expected and detach when leaving. The mic button opens
 * a MicListDialog and requests the mic list. applyMic marks the local user as applied, and a later
 * SocketGetmicResponse starts the recorder: it gains room authority, runs a three-second
 * countdown, records, then reports up-mic or failure and starts a heartbeat. Mic up and down
 * events keep the room's onmic_clients and the MicView in step, and a down event for the local
 * user undoes the recording state.
 */
package cn.gartatia.video.live.room.presenter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.camera.utils.CameraHelper;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.qcloud.QCRecorder;
import cn.gartatia.video.live.room.BaseLiveActivity;
import cn.gartatia.video.live.room.BaseLiveRecorder;
import cn.gartatia.video.live.room.LiveRecorderFilter;
import cn.gartatia.video.live.room.MicListDialog;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.mic.SocketGetmicResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicListResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicStartResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicdownResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMiclistchgReponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicoffResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMiconResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicupResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicwillupResponse;
import cn.gartatia.video.live.socket.response.mic.SocketStopmicResponse;
import cn.gartatia.video.live.socket.response.user.SocketJoinRoomResponse;

import com.android.volley.toolbox.NetworkImageView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MicPresenter implements View.OnClickListener, MicContract.MicController, MicContract.MicUserActions {
    private MicContract.MicView roomView;
    /**
     * Selects which mic button id is bound and changes branches in onUpMicClicked, bindMicUser,
     * onMicWillUp, stopMic and canGetMic.
     */
    private boolean isHost;
    private Activity activity;
    private ImageView micButton;
    private Timer heartBeatTimer;
    private MicListDialog micDialog;
    /**
     * True from applyMic until the local user goes down or cancels, or until a host calls stopMic.
     * It decides whether a getmic reply starts recording and whether up and stop events concern
     * the local stream.
     */
    private boolean micApplied = false;
    private FrameLayout recorderFrame;
    private LiveRecorderFilter liveRecorder;
    /**
     * Written on the countdown Timer thread and read inside UI-thread runnables.
     */
    private int elapsedTicks = 0;

    public MicPresenter(MicContract.MicView view, Activity toActivity, boolean isHost) {
        activity = toActivity;
        roomView = view;
        this.isHost = isHost;
        initView();
    }

    @Override
    public void detach() {
        // Pairs with attach; after this, socket replies no longer reach the dialog or the views.
        EventBus.getDefault().unregister(this);
        if (micDialog.isShowing()) {
            micDialog.dismiss();
        }
    }

    @Override
    public void attach() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismissDialog() {
        if (micDialog.isShowing()) {
            micDialog.dismiss();
        }
    }


    private void initView() {
        // Host and viewer layouts use different button ids, and onClick routes both to
        // onUpMicClicked.
        if (!isHost) {
            micButton = (ImageView) activity.findViewById(R.id.live_chat_upmic_btn1);
        } else {
            micButton = (ImageView) activity.findViewById(R.id.live_chat_upmic_btn);
        }
        micButton.setOnClickListener(this);
        micDialog = new MicListDialog(activity, isHost, this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_chat_upmic_btn:
            case R.id.live_chat_upmic_btn1:
                onUpMicClicked();
                break;
            case R.id.second_live_me_camera:
            case R.id.live_camera_switch:
                liveRecorder.refreshFilterChain();
                break;
            default:
                break;
        }
    }

    private void onUpMicClicked() {
        if (!isHost) {
            activity.findViewById(R.id.iv_live_chat_upmic_tixin).setVisibility(View.GONE);
        }
        RequestMessageBody msgToSend = new RequestMessageBody(MessageKey.Message_GetMicerList, roomView.getRoom().room);
        EventBus.getDefault().post(msgToSend);
        micDialog.show();
        // The Handler is created on the main thread that handles the click. After 500 ms it reads
        // the title set by onJoinSuccess: micoff shows the closed state and micon enables
        // requesting. default, set once an on or off event has already updated the dialog, does
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("default".equals(micDialog.title)) {

                } else if ("micoff".equals(micDialog.title)) {
                    micDialog.showMicClosed();
                } else if ("micon".equals(micDialog.title)) {
                    micDialog.enableRequest();
                }
            }
        }, 500);
    }

    private void startCountdown(final BaseLiveActivity.CountdownCallback listener) {
        recorderFrame = (FrameLayout) activity.findViewById(R.id.second_live_recorder_frame);
        roomView.setRecorderFrame(recorderFrame);
        activity.findViewById(R.id.second_live_recorder_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.second_live_loading_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.second_live_recorder_ui).setVisibility(View.VISIBLE);
        final DonutProgress countdown = (DonutProgress) activity.findViewById(R.id.countdown_loading);
        countdown.setText("" + 3);
        countdown.setProgress(0);
        elapsedTicks = 0;
        // 50 ms ticks: 21 ticks per displayed second, finishing after 66 ticks
        final Timer timer = new Timer();
        // The first tick runs 500 ms after scheduling, then one runs every 50 ms. Ticks 1 to 20
        // show 3 with progress 3 to 60; tick 21 shows 2 with progress 0; tick 42 shows 1; ticks 63
        // and 64 show 0. From tick 65 progress is pinned at 100. onTick fires only below tick 65,
        // and onFinish fires at tick 67, about 3.85 s after the countdown starts.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ++elapsedTicks;
                if (elapsedTicks >= 65) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdown.setProgress(100);
                            countdown.setText("" + (3 - (elapsedTicks / 21)));
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdown.setProgress((elapsedTicks % 21) * 3);
                            countdown.setText("" + (3 - (elapsedTicks / 21)));
                        }
                    });
                    listener.onTick();
                }
                if (elapsedTicks > 66) {
                    // Runs on the Timer thread, so the listener must move to the UI thread itself,
                    // as the one in startRecorder does.
                    listener.onFinish();
                    timer.cancel();
                }
            }
        }, 500, 50);
    }

    private void bindMicUser(RelativeLayout item, User user) {
        TextView username = (TextView) item.findViewById(R.id.second_live_username);
        username.setText(user.nickname);
        NetworkImageView userface = (NetworkImageView) item.findViewById(R.id.second_live_userface);
        userface.setImageUrl(user.face_s, VideoApplication.getInstance().getImageLoader());
        // Only viewers get the close button on a co-host tile.
        if (!isHost) {
            item.findViewById(R.id.second_live_close).setVisibility(View.VISIBLE);
        }
    }

    private void startRecorder() {
        if (micDialog.isShowing()) {
            micDialog.dismiss();
        }
        // Records at 240x320 with the room's txargs. When the host applied, onMicWillUp may
        // already have set the user identifier on those txargs.
        liveRecorder = new LiveRecorderFilter((ViewGroup) activity.findViewById(R.id.second_live_recorder_video), activity, null, null, true, new VideoSize(240, 320), BaseLiveRecorder.LiveOutQualityType.SECOND_LIVEQ, roomView.getRoom().txargs);
        VideoApplication.getInstance().getQcSession().changeRoomAuthBits(true, new AVRoomMulti.ChangeAuthorityCallback() {
            @Override
            protected void onChangeAuthority(int result) {
                super.onChangeAuthority(result);
                // The countdown and recording proceed only when the authority change reports 0.
                if (result == 0) {
                    CameraHelper helper = new CameraHelper(activity);
                    // The camera switch is shown only when the device has both a front and a back
                    // camera.
                    if (helper.hasFrontCamera() && helper.hasBackCamera()) {
                        activity.findViewById(R.id.live_camera_switch).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.live_camera_switch).setOnClickListener(MicPresenter.this);
                    }
                    startCountdown(new BaseLiveActivity.CountdownCallback() {
                        @Override
                        public void onTick() {
                        }

                        @Override
                        public void onFinish() {
                            // Nothing starts if stopRecorder cleared the recorder during the
                            // countdown, for example after a mic-down for the local user.
                            if (liveRecorder != null) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        activity.findViewById(R.id.second_live_loading_layout).setVisibility(View.GONE);
                                        activity.findViewById(R.id.second_live_me_camera).setVisibility(View.VISIBLE);
                                        activity.findViewById(R.id.second_live_recorder_ui).setOnClickListener(MicPresenter.this);
                                        activity.findViewById(R.id.second_live_me_camera).setOnClickListener(MicPresenter.this);
                                        liveRecorder.startRecording(new QCRecorder.RecorderVideoCallback() {
                                            @Override
                                            public void onComplete(boolean success, int micid, String identifier) {
                                                // Success with micid 0 announces up-mic and starts
                                                // the heartbeat. Success with any other micid sends
                                                // FailMic. Failure runs cancelMic, which stops the
                                                // recorder and sends CancelMic because micApplied is
                                                // still true.
                                                if (success) {
                                                    if (micid == 0) {
                                                        sendUpMic();
                                                        startHeartBeat();
                                                    } else {
                                                        sendFailMic();
                                                    }
                                                } else {
                                                    cancelMic();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    private void stopRecorder() {
        // The heartbeat stops even when no recorder exists. The rest runs once per recorder,
        // because the field is nulled at the end and later calls skip it.
        stopHeartBeat();
        if (liveRecorder != null) {
            activity.findViewById(R.id.second_live_recorder_layout).setVisibility(View.GONE);
            liveRecorder.stopRecording();
            // Room authority is dropped with an empty callback, so the result is ignored.
            VideoApplication.getInstance().getQcSession().changeRoomAuthBits(false, new AVRoomMulti.ChangeAuthorityCallback() {
                @Override
                protected void onChangeAuthority(int result) {
                }
            });
            liveRecorder = null;
        }
    }

    private void startHeartBeat() {
        // Interval in milliseconds: the room's hbtime in seconds when positive, otherwise
        // DEFAULT_HEARTBEAT; for example, hbtime 15 gives 15000 ms. The first beat is sent
        // immediately.
        long delay = Room.DEFAULT_HEARTBEAT * 1000;
        if (roomView.getRoom().hbtime > 0) {
            delay = roomView.getRoom().hbtime * 1000;
        }
        // A new Timer is made on each call, and stopHeartBeat cancels whichever one was created
        // last.
        heartBeatTimer = new Timer();
        heartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                RequestMessageBody msgToSend = new RequestMessageBody(MessageKey.Message_HeartBeat, roomView.getRoom().room);
                EventBus.getDefault().post(msgToSend);
            }
        }, 0, delay);
    }

    private void stopHeartBeat() {
        if (heartBeatTimer != null) heartBeatTimer.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicoff(SocketMicoffResponse rsp) {
        // Updates the dialog directly, then sets title to default so a later button press does not
        // reapply the state recorded at join.
        micDialog.showUserList(new ArrayList<User>());
        micDialog.showMicClosed();
        micDialog.title = "default";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicon(SocketMiconResponse rsp) {
        micDialog.showUserList(new ArrayList<User>());
        micDialog.enableRequest();
        micDialog.title = "default";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinSuccess(SocketJoinRoomResponse response) {
        // Only micison equal to 1 counts as open; any other value records micoff for
        // onUpMicClicked.
        if (response.liveroom.micison == 1) {
            micDialog.title = "micon";
        } else {
            micDialog.title = "micoff";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMicList(SocketMicListResponse rsp) {
        micDialog.showUserList(rsp.users);
        // A null or empty list hides the viewer's reminder icon.
        if (rsp.users == null || rsp.users == null || rsp.users.size() == 0) {
            if (!isHost) {
                activity.findViewById(R.id.iv_live_chat_upmic_tixin).setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMiclistchg(SocketMiclistchgReponse reponse) {
        // The change notice carries no list, so the list is requested again for the room named in
        // the notice.
        RequestMessageBody msgToSend = new RequestMessageBody(MessageKey.Message_GetMicerList, reponse.room);
        EventBus.getDefault().post(msgToSend);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMicStartSuccess(SocketMicStartResponse rsp) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicWillUp(SocketMicwillupResponse rsp) {
        // Ignored unless the publisher has a uid. When the host is the publisher, only its txargs
        // identifier is updated, and only if it applied. Every other case, including every event
        // on a viewer, adds a hidden loading tile for the publisher's stream, keyed by txuid.
        if (rsp.publisher != null && ! TextUtils.isEmpty(rsp.publisher.uid)) {
            if (isHost && rsp.publisher.uid.equals(AccountManager.getAccount().user.uid)) {
                if (micApplied) {
                    roomView.getRoom().txargs.setUser_identifier(rsp.publisher.txuid);
                }
            } else {
                RelativeLayout item = (RelativeLayout) View.inflate(activity, R.layout.layout_mic_video_loading, null);
                bindMicUser(item, rsp.publisher);
                item.setVisibility(View.GONE);
                roomView.addMicLayout(item);
                roomView.addMicVideo(rsp.publisher.txuid, item);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicSelected(SocketGetmicResponse rsp) {
        // A getmic reply starts recording only if the local user applied.
        if (micApplied) {
            startRecorder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicUp(SocketMicupResponse rsp) {
        // When the local user did not apply, the publisher's stream is added by txuid.
        if (!micApplied) {
            roomView.addMicUser(rsp.publisher.txuid);
        }
        if (roomView.getRoom().onmic_clients == null) {
            roomView.getRoom().onmic_clients = new ArrayList<>();
        }
        // The publisher is added to onmic_clients only if no entry has the same uid, so repeated
        // up events do not duplicate it. markMicUserOn runs either way.
        boolean exists = false;
        for (User item : roomView.getRoom().onmic_clients) {
            if (item.uid.equals(rsp.publisher.uid)) {
                exists = true;
                break;
            }
        }
        if (!exists) roomView.getRoom().onmic_clients.add(rsp.publisher);
        roomView.markMicUserOn(rsp.publisher.txuid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicStop(SocketStopmicResponse rsp) {
        // Reacts only while the local user is applied: the recorder is prepared again and the mic
        // views are cleared.
        if (micApplied) {
            if (liveRecorder != null) {
                liveRecorder.prepare();
            }
            roomView.clearMicView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicDown(SocketMicdownResponse rsp) {
        ArrayList<User> clients = roomView.getRoom().onmic_clients;
        if (clients != null) {
            // Removes every entry with the user's uid; i-- keeps the index on the element that
            // shifted into the removed slot.
            for (int i = 0; i < clients.size(); i++) {
                User item = clients.get(i);
                if (rsp.user.uid.equals(item.uid)) {
                    clients.remove(i);
                    i--;
                }
            }
        }
        // For another user, only that stream is removed. For the local user, micApplied is
        // cleared, recording and heartbeat stop, and the dialog resets. The view is refreshed in
        // both cases.
        if (!rsp.user.uid.equals(AccountManager.getAccount().user.uid)) {
            roomView.removeMicUser(rsp.user.txuid);
        } else if (rsp.user.uid.equals(AccountManager.getAccount().user.uid)) {
            micApplied = false;
            stopRecorder();
            roomView.clearMicView();
            micDialog.resetMicState();
        }
        roomView.refreshMicView();
    }

    @Override
    public void enableMic(boolean enable) {
        RequestMessageBody msgToSend = null;
        // Sends Enablemic or Disablemic for the current room.
        if (enable) {
            msgToSend = new RequestMessageBody(MessageKey.Message_Enablemic, roomView.getRoom().room);
        } else {
            msgToSend = new RequestMessageBody(MessageKey.Message_Disablemic, roomView.getRoom().room);
        }
        EventBus.getDefault().post(msgToSend);
    }

    @Override
    public void startMic(User user) {
        RequestMessageBody msgToSend = new RequestMessageBody(MessageKey.Message_StartMic, roomView.getRoom().room);
        msgToSend.addParam("touid", user.uid);
        EventBus.getDefault().post(msgToSend);
    }

    @Override
    public void stopMic(User user) {
        // The host clears its own applied flag before asking to stop the given uid.
        if (isHost) {
            micApplied = false;
        }
        RequestMessageBody msgToSend = new RequestMessageBody(MessageKey.Message_StopMic, roomView.getRoom().room);
        msgToSend.addParam("touid", user.uid);
        EventBus.getDefault().post(msgToSend);
    }

    @Override
    public void applyMic() {
        micApplied = true;
        RequestMessageBody msgToSend = new RequestMessageBody(MessageKey.Message_ApplyMic, roomView.getRoom().room);
        EventBus.getDefault().post(msgToSend);
    }

    @Override
    public void cancelMic() {
        // Local recording is torn down only while applied; the CancelMic request is sent in every
        // case.
        if (isOnMic()) {
            stopRecorder();
            micApplied = false;
        }
        RequestMessageBody msgToSend = new RequestMessageBody(MessageKey.Message_CancelMic, roomView.getRoom().room);
        EventBus.getDefault().post(msgToSend);
    }

    @Override
    public boolean canGetMic() {
        // Viewers always get true. A host gets true only when the room's can_get_mic is the string
        // "1", so null or any other value returns false.
        if (!isHost || "1".equals(roomView.getRoom().can_get_mic)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isOnMic() {
        // Mirrors micApplied, so this is true from applyMic onward, even before recording starts.
        return micApplied ? true : false;
    }


    /**
     * Called once recording succeeds with micid 0, right before the heartbeat starts.
     */
    private void sendUpMic() {
        RequestMessageBody msgToSend = new RequestMessageBody(MessageKey.Message_UpMic, roomView.getRoom().room);
        EventBus.getDefault().post(msgToSend);
    }

    /**
     * Called when recording succeeds but reports a nonzero micid.
     */
    private void sendFailMic() {
        RequestMessageBody msgToSend = new RequestMessageBody(MessageKey.Message_FailMic, roomView.getRoom().room);
        EventBus.getDefault().post(msgToSend);
    }
}
