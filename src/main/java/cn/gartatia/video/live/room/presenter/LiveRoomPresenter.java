/*
 * Runs the audio/video side of a live room for either a host or a viewer, using the AV SDK session
 * held by the application. The enterRoomCallback handlers react to room entry, exit and remote
 * video, and choose which streams to request from isHost and from the activity state read through
 * roomView. A couple start or stop stores a target room id and role and then exits the current
 * room; the exit handler re-enters that target through onCoupleError. For hosts, recording and the
 * heartbeat timer start in onRoomClose and stop in onRoomEnter, and a phone-state listener mutes
 * audio while a call rings.
 */
package cn.gartatia.video.live.room.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.qcloud.QCPlayer;
import cn.gartatia.video.live.qcloud.QCRecorder;
import cn.gartatia.video.live.qcloud.QCSession;
import cn.gartatia.video.live.room.BaseLiveActivity;
import cn.gartatia.video.live.room.FilterPreviewRoom;
import cn.gartatia.video.live.room.control.CouplePanel;
import cn.gartatia.video.live.room.control.ui.GLVideoView;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.couple.SocketStartCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStopCoupleResponse;

import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * 聊天室相关接口实现
 */

public class LiveRoomPresenter implements LiveRoomContract2.RoomView, LiveRoomContract2.UserProvider {

    private Activity activity;

    /**
     * Source of the current Room and ActivityState. Both are read again before most decisions
     * instead of being held only once.
     */
    private LiveRoomContract2.RoomHost roomView;
    private Room room;
    /**
     * Fixed at construction. It decides whether the recorder and the member video layout exist,
     * and which role type is taken from couple responses.
     */
    private final boolean isHost;
    /**
     * Created only for hosts. onMicOn, onGiftShow, onReconnect and onRefresh use it without a null
     * check, so they need isHost to be true.
     */
    private FilterPreviewRoom liveStreamer;
    /**
     * Snapshot of roomView.getActivityState(), refreshed in the exit and video handlers,
     * onCoupleError, onCoupleStart and onCoupleStop. The phone listener and initPlayer read this
     * snapshot, not a fresh value.
     */
    private BaseLiveActivity.ActivityState activityState;
    private LinearLayout surfaceLayout;
    /**
     * Looked up only for hosts, and showMessage makes it visible only when isHost is true.
     */
    private RelativeLayout memberVideoLayout;
    private LinearLayout placeMemberLayout;
    private LinearLayout surfaceMemberLayout;
    private QCPlayer player;
    private CouplePanel couplePanel;
    /**
     * Target room and role stored by onCoupleStart. onExitRoomComplete re-enters them when the
     * state is LIVING_COUPLE.
     */
    private String coupleRoleType;
    private int coupleRoomId;
    /**
     * Target room and role stored by onCoupleStop. onExitRoomComplete re-enters them when the
     * state is LIVING_BACK.
     */
    private String stopRoleType;
    private int stopRoomId;
    private SocketStartCoupleResponse startCoupleResponse;
    private SocketStopCoupleResponse stopCoupleResponse;
    /**
     * Ids gathered for the viewer couple layout. The TreeSet keeps them unique and sorted, so the
     * view request lists them in string order, not arrival order. It is cleared only in
     * onCoupleStop.
     */
    private TreeSet<String> pendingViewerIds = new TreeSet<>();
    /**
     * multi video
     */
    private TreeSet<String> videoUserIds = new TreeSet<>();
    /**
     * Set only on the default viewer path, once the publisher's video raises an event. The
     * LIVING_MIC path then puts it first in its view request.
     */
    private String publisherTxUid = null;

    /**
     * heartbeat
     */
    private Timer heartbeatTimer;
    /**
     * phone call
     */
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneListener;

    /**
     * Passed to every session.entryRoom call in onCoupleError, so the same handlers serve the
     * first entry and each re-entry after a couple switch.
     */
    private QCSession.EntryQCRoomCallback enterRoomCallback = new QCSession.EntryQCRoomCallback() {
        @Override
        public void onEnterRoomComplete(int res) {

            VideoApplication.getInstance().getQcSession().getAVContext().getRoom();
            roomView.onStartLive();

            // Hosts show the placeholder member layout on entry. It is hidden again once peer
            // videos are requested.
            if (isHost) {
                placeMemberLayout.setVisibility(View.VISIBLE);
            }

            // After a couple switch (back or couple state), a host turns couple mode on or off,
            // restarts recording and retries enabling the mic.
            if (activityState == BaseLiveActivity.ActivityState.LIVING_BACK || activityState == BaseLiveActivity.ActivityState.LIVING_COUPLE) {
                if (isHost) {
                    enableMicWithRetry();
                }
            }
        }

        @Override
        public void onExitRoomComplete(int res) {
            // The state is read fresh because the branch below picks which stored target to
            // re-enter. For example, onCoupleStart stores room 1234 and a role, then exits; this
            // handler sees LIVING_COUPLE and calls onCoupleError(1234, role).
            activityState = roomView.getActivityState();
            if (activityState == BaseLiveActivity.ActivityState.LIVING_COUPLE) {
                // A room id of 0 or less, or an empty role, means no target was stored, so nothing
                // is re-entered.
                if (coupleRoomId > 0 && !TextUtils.isEmpty(coupleRoleType)) {
                    onCoupleError(coupleRoomId, coupleRoleType);
                }
            } else if (activityState == BaseLiveActivity.ActivityState.LIVING_BACK) {
                if (stopRoomId > 0 && !TextUtils.isEmpty(stopRoleType)) {
                    onCoupleError(stopRoomId, stopRoleType);
                }
            } else {
                // Any other state is treated as a plain exit, which stops host recording and the
                // heartbeat.
                onRoomEnter();

            }

            if (player != null) {
                // Clearing member views touches view objects, so it is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        player.cleanMemberView();
                    }
                });
            }
            // Known video peers are dropped so that requests after re-entry start from an empty
            // set.
            videoUserIds.clear();

        }

        @Override
        public void onUserHasVideo(final String[] users) {
            AVRoomMulti room = VideoApplication.getInstance().getQcSession().getAVContext().getRoom();
            // This check runs before activityState is refreshed a few lines below, so it sees the
            // value from the last refresh, such as the one taken in onCoupleError. In
            // LIVING_COUPLE the couple panel is built; otherwise the player is built or reused.
            if (activityState == BaseLiveActivity.ActivityState.LIVING_COUPLE) {
                initCouplePanel();
            }else{
                initPlayer();
            }
            activityState = roomView.getActivityState();
            if (isHost) {
                if (activityState == BaseLiveActivity.ActivityState.LIVING_COUPLE) {
                    // Host in couple mode: picks the first id that does not contain the own uid,
                    // which is a substring test, and requests only that one view.
                    String id = null;
                    for (String user : users) {
                        if (!user.contains(AccountManager.getAccount().uid)) {
                            id = user;
                            break;
                        }
                    }
                    if(id != null) {
                        requestCoupleView(id);
                    }
                } else {
                    // Ids are added to videoUserIds and never removed here. The set therefore
                    // keeps growing across calls until an exit, a couple start or onUserLeave
                    // removes entries.
                    for (String user : users) {
                        if (!user.contains(AccountManager.getAccount().uid) && !TextUtils.isEmpty(user)) {
                            AVEndpoint endpointById = room.getEndpointById(user);
                            if (endpointById.hasCameraVideo()) {
                                videoUserIds.add(user);
                            }
                        }
                    }

                    // One AVView instance fills every slot, so all requested streams share the
                    // same source and size settings.
                    AVView avView = new AVView();
                    avView.videoSrcType = 1;
                    avView.viewSizeType = 1;
                    AVView[] views = new AVView[videoUserIds.size()];
                    String[] availablePeerlist = new String[videoUserIds.size()];
                    for (int i = 0; i < videoUserIds.size(); ++i) {
                        views[i] = avView;
                    }
                    availablePeerlist = videoUserIds.toArray(new String[videoUserIds.size()]);

                    // With at least one peer, the placeholder is hidden and the whole gathered set
                    // is requested. For example, known peers {a, b} plus a new c give a request
                    // for a, b, c in sorted order.
                    if (availablePeerlist.length > 0) {
                        placeMemberLayout.setVisibility(View.GONE);
                        room.requestViewList(availablePeerlist, views, views.length, new AVRoomMulti.RequestViewListCompleteCallback() {
                            @Override
                            public void OnComplete(String[] identifierList, AVView[] views, int count, int complete_result) {
                                // A result of 0 is success. Each returned id then loses its
                                // loading view and gets its member video opened.
                                if (complete_result == 0) {
                                    for (String id : identifierList) {
                                        player.closeLoadingView(id);
                                        player.openMemberVideo(id);
                                    }
                                }
                            }
                        });
                    }
                }
            } else if (activityState == BaseLiveActivity.ActivityState.LIVING_COUPLE) {
                showCoupleVideos(users);
            } else if (activityState == BaseLiveActivity.ActivityState.LIVING_MIC) {
                // Viewer on the mic: skips ids containing the own uid, the known publisher id, and
                // ids without camera video.
                for (String user : users) {
                    if (!user.contains(AccountManager.getAccount().user.uid) && !user.equals(publisherTxUid) && room.getEndpointById(user).hasCameraVideo()) {
                        videoUserIds.add(user);
                    }
                }
                String[] availablePeerlist = null;
                AVView avView = new AVView();
                avView.videoSrcType = 1;
                avView.viewSizeType = 1;

                AVView viceView = new AVView();
                viceView.videoSrcType = 1;
                viceView.viewSizeType = 1;

                availablePeerlist = videoUserIds.toArray(new String[videoUserIds.size()]);
                AVView[] views;
                // When the publisher id is known it goes first, so slot 0 gets avView. For
                // example, P with {a, b} gives [P, a, b]. The views array has one more slot than
                // ids, but only the id count is filled and passed, so the last slot stays null.
                if (!TextUtils.isEmpty(publisherTxUid)) {
                    String[] tempAvailablePeerlist = new String[videoUserIds.size() + 1];
                    tempAvailablePeerlist[0] = publisherTxUid;
                    for (int i = 1; i < tempAvailablePeerlist.length; ++i) {
                        tempAvailablePeerlist[i] = availablePeerlist[i - 1];
                    }
                    availablePeerlist = tempAvailablePeerlist;
                    views = new AVView[availablePeerlist.length + 1];
                } else {
                    String[] tempAvailablePeerlist = new String[videoUserIds.size()];
                    for (int i = 0; i < tempAvailablePeerlist.length; ++i) {
                        tempAvailablePeerlist[i] = availablePeerlist[i];
                    }
                    availablePeerlist = tempAvailablePeerlist;
                    views = new AVView[availablePeerlist.length];
                }
                // avView and viceView are set up identically here, so the first and the other
                // slots differ only by which instance they hold.
                for (int i = 0; i < availablePeerlist.length; ++i) {
                    if (i == 0)
                        views[i] = avView;
                    else
                        views[i] = viceView;
                }

                room.requestViewList(availablePeerlist, views, availablePeerlist.length, new AVRoomMulti.RequestViewListCompleteCallback() {
                    @Override
                    public void OnComplete(String[] identifierList, AVView[] views, int count, int complete_result) {
                        if (complete_result == 0) {
                            for (String id : identifierList) {
                                // The publisher's stream opens as the main video, and any event it
                                // reports calls onStopLive. Other ids open as member videos.
                                if (id.equals(LiveRoomPresenter.this.room.publisher.txuid)) {
                                    player.openVideo(id, new GLVideoView.VideoCallback() {
                                        @Override
                                        public void onVideoEvent(int name, int width, int height) {
                                            roomView.onStopLive();
                                        }
                                    });
                                } else {
                                    player.closeLoadingView(id);
                                    player.openMemberVideo(id);
                                }
                            }
                        }
                    }
                });
            } else {
                // Default viewer path. All users with camera video are requested together in one
                // view list.
                List<String> peerIds = new ArrayList<>();
                for (final String user : users) {
                    // Unlike the other branches, the own id is matched exactly against the
                    // account's user identifier rather than by substring.
                    if (!user.equals(AccountManager.getAccount().txargs.getUser_identifier())) {
                        AVEndpoint endpointById = room.getEndpointById(user);
                        if (endpointById != null && endpointById.hasCameraVideo()) {
                            peerIds.add(user);
                        }
                    }
                }
                if (!peerIds.isEmpty()) {
                    AVView[] peerViews = new AVView[peerIds.size()];
                    for (int i = 0; i < peerViews.length; ++i) {
                        // A fresh AVView is made for each slot here, instead of one shared
                        // instance.
                        AVView avView = new AVView();
                        avView.videoSrcType = 1;
                        avView.viewSizeType = 1;
                        peerViews[i] = avView;
                    }
                    room.requestViewList(peerIds.toArray(new String[peerIds.size()]), peerViews, peerViews.length, new AVRoomMulti.RequestViewListCompleteCallback() {
                        @Override
                        public void OnComplete(String[] identifierList, AVView[] views, int count, int complete_result) {

                            if (complete_result == 0) {
                                for (final String user : identifierList) {

                                        // publisherTxUid is recorded only when the publisher's
                                        // video reports an event. That stored id is what lets the
                                        // LIVING_MIC branch put the publisher first.
                                        if (user.equals(LiveRoomPresenter.this.room.publisher.txuid)) {
                                            player.openVideo(user, new GLVideoView.VideoCallback() {
                                                @Override
                                                public void onVideoEvent(int name, int width, int height) {
                                                    publisherTxUid = user;
                                                    roomView.onStopLive();
                                                }
                                            });
                                        } else {
                                            player.closeLoadingView(user);
                                            player.openMemberVideo(user);
                                        }
                                }
                            }
                        }
                    });
                }
            }
        }

        // Ignored: member video is closed only through onUserLeave or cleared on exit.
        @Override
        public void onUserNoVideo(String[] users) {

        }
    };

    /**
     * Layouts are looked up from the activity's current content, so its layout must already be
     * set. For viewers, memberVideoLayout and liveStreamer stay null.
     */
    public LiveRoomPresenter(Activity activity, LiveRoomContract2.RoomHost activityPresenter, boolean isHost) {
        this.activity = activity;
        this.roomView = activityPresenter;
        this.isHost = isHost;
        this.surfaceLayout = (LinearLayout) activity.findViewById(R.id.live_surfaceview_layout);
        if (isHost) {
            this.memberVideoLayout = (RelativeLayout) activity.findViewById(R.id.live_member_video_layout);
        }
        this.placeMemberLayout = (LinearLayout) activity.findViewById(R.id.place_member);
        this.surfaceMemberLayout = (LinearLayout) activity.findViewById(R.id.surface_member);
        if (isHost) {
            liveStreamer = new FilterPreviewRoom(activity);
        }
    }

    @Override
    public void onCoupleError(final int roomId, final String roleType) {
        room = roomView.getRoom();
        activityState = roomView.getActivityState();
        // The account's TXArgs object becomes room.txargs, carrying the new role and room id plus
        // the room's replay file, so later recordings use the new target. If it is null,
        // room.txargs is kept unchanged.
        final TXArgs txargs = AccountManager.getAccount().txargs;
        if (txargs != null) {
            txargs.setRole_type(roleType);
            txargs.setRoom_id(roomId);
            txargs.setReplay_file(room.txargs.getReplay_file());
            room.txargs = txargs;
        }
        final QCSession session = VideoApplication.getInstance().getQcSession();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For back or couple switches the AV context is stopped and started again first.
                // The room is entered only if startContext reports 0; any other result enters
                // nothing.
                if (activityState == BaseLiveActivity.ActivityState.LIVING_BACK || activityState == BaseLiveActivity.ActivityState.LIVING_COUPLE) {
                    session.getAVContext().stop();
                    AVCallback avCallback = new AVCallback() {
                        @Override
                        public void onComplete(int result, String message) {
                            if (result == 0) {
                                session.entryRoom(roomId, roleType, enterRoomCallback, true);
                            }
                        }
                    };
                    session.startContext(avCallback);
                } else {
                    session.entryRoom(roomId, roleType, enterRoomCallback, true);
                }
            }
        });
        // Each call creates a fresh PhoneCallListener and stores it in phoneListener, which
        // onRoomReset stops.
        registerPhoneListener();
    }

    @Override
    public void onRoomClose() {
        // The heartbeat starts before the try block, so it keeps running even when recorder setup
        // throws and the toast is shown.
        startHeartbeat();
        try {
            liveStreamer.setCoverCaptureInterval(room.imguptime);
            liveStreamer.initRecorder(null, null, room.txargs);
            liveStreamer.startRecording(new QCRecorder.RecorderVideoCallback() {
                @Override
                public void onComplete(boolean isOK, int errCode, String errMsg) {
                    // Success with code 0 posts Message_UpMic and passes errMsg as the "hls"
                    // parameter.
                    if (isOK && errCode == 0) {
                        RequestMessageBody requestMessageBody = new RequestMessageBody(MessageKey.Message_UpMic, room.room);
                        requestMessageBody.addParam("hls", errMsg);
                        EventBus.getDefault().post(requestMessageBody);
                    } else if (isOK) {
                        RequestMessageBody requestMessageBody = new RequestMessageBody(MessageKey.Message_FailMic, room.room);
                        EventBus.getDefault().post(requestMessageBody);
                    } else if (roomView.getActivityState() != BaseLiveActivity.ActivityState.LIVING_BACK && roomView.getActivityState() != BaseLiveActivity.ActivityState.LIVING_COUPLE) {
                        RequestMessageBody requestMessageBody = new RequestMessageBody(MessageKey.Message_CancelMic, room.room);
                        EventBus.getDefault().post(requestMessageBody);
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(activity, "录制视频失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRoomEnter() {
        // Stops and releases the streamer on the UI thread, then stops the heartbeat. For viewers
        // liveStreamer is null, so only the heartbeat is touched.
        if (liveStreamer != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveStreamer.onStop();
                    liveStreamer.release();
                }
            });
        }
        stopHeartbeat();
    }

    @Override
    public void onRoomReset() {

        // The exit finishes asynchronously in onExitRoomComplete, which performs any couple
        // re-entry. The phone listener is removed right away, not after the exit completes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoApplication.getInstance().getQcSession().exitRoom();
            }
        });
        unregisterPhoneListener();
    }

    @Override
    public void showMessage(String message, ViewGroup parent) {

        if (isHost) {
            memberVideoLayout.setVisibility(View.VISIBLE);
        }
        // Needs player to be built already; the loading view is opened in the given parent.
        player.openMemberLoadingView(message, parent);
    }

    @Override
    public void onMessage(String message) {
        if (player != null) {

        }
    }

    @Override
    public void onMicOn() {
        // Host only: liveStreamer is null for viewers.
        liveStreamer.controller.pause();
    }

    @Override
    public void onGiftShow() {
        liveStreamer.controller.resume();
    }

    @Override
    public void onReconnect() {
        liveStreamer.switchCamera();
    }

    @Override
    public void onRefresh() {
        liveStreamer.toggleFilters();
    }

    @Override
    public void onUserJoin(String user) {
        if (player != null) {
            player.closeLoadingView(user);
        }
    }

    @Override
    public void onUserLeave(String user) {
        // Removing the id keeps it out of the next host or mic view request.
        if (videoUserIds.contains(user)) {
            videoUserIds.remove(user);
        }
        if (player != null) {
            player.closeMemberVideo(user);
        }
    }

    @Override
    public void attachView(ViewGroup parent) {
        if (player != null) {
            player.setRecorderView(parent);
        }
    }


    @Override
    public void onBackPressed() {
        if (player != null) {
            player.removeRecorderView();
        }
    }

    @Override
    public void onCoupleStart(SocketStartCoupleResponse startCoupleResponse) {
        // Order matters here. The response is stored, video peers are cleared, host recording
        // stops, the target id and role are stored for this side, the state is refreshed, and only
        // then the room is exited. The exit handler then re-enters the stored target.
        this.startCoupleResponse = startCoupleResponse;
        videoUserIds.clear();
        if (isHost) {
            onRoomEnter();
        }
        this.coupleRoomId = this.startCoupleResponse.tencent_room_id;
        if (isHost) {
            coupleRoleType = this.startCoupleResponse.anchor_role_type;
        } else {
            coupleRoleType = this.startCoupleResponse.audience_role_type;
        }
        activityState = roomView.getActivityState();
        if (isHost) {
            stopHeartbeat();
        }
        onRoomReset();
    }

    @Override
    public void onCoupleStop(SocketStopCoupleResponse stopCoupleResponse) {
        this.stopCoupleResponse = stopCoupleResponse;
        // Empties the viewer couple set so the next couple layout starts fresh.
        pendingViewerIds.clear();
        if (isHost) {
            onRoomEnter();
        }
        this.stopRoomId = stopCoupleResponse.tencent_room_id;
        if (isHost) {
            stopRoleType = this.stopCoupleResponse.anchor_role_type;
        } else {
            stopRoleType = this.stopCoupleResponse.audience_role_type;
        }
        activityState = roomView.getActivityState();
        if (isHost) {
            stopHeartbeat();
        }
        // A viewer leaves the room 2 s after a couple stop, without blocking the caller.
        if (!isHost) {
            // The no-argument Handler binds to the calling thread's Looper, so onCoupleStop must
            // run on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRoomReset();
                }
            }, 1000 * 2);
            // Returns so a viewer does not also reset at once below.
            return;
        }
        onRoomReset();
    }

    private void startHeartbeat() {
        long defaultDelay = Room.DEFAULT_HEARTBEAT * 1000;
        // hbtime is in seconds. For example, 10 gives 10000 ms; 0 or less falls back to
        // DEFAULT_HEARTBEAT seconds.
        long delay = room.hbtime > 0 ? room.hbtime * 1000 : defaultDelay;

        // A new Timer replaces the field on each call, and stopHeartbeat cancels only the one
        // currently stored. The first beat fires at once (delay 0) on the timer thread.
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                RequestMessageBody body = new RequestMessageBody(MessageKey.Message_HeartBeat, room.room);
                EventBus.getDefault().post(body);
            }
        }, 0, delay);
    }

    private void stopHeartbeat() {
        if (heartbeatTimer != null) heartbeatTimer.cancel();
    }

    private void initPlayer() {
        // In LIVING_BACK a new QCPlayer is built on every call; otherwise one is built once and
        // reused. Hosts draw into surfaceMemberLayout and viewers into surfaceLayout.
        if (this.activityState == BaseLiveActivity.ActivityState.LIVING_BACK) {
            player = new QCPlayer(activity, isHost ? surfaceMemberLayout : surfaceLayout, isHost, this);
        } else {
            if (player == null) {
                player = new QCPlayer(activity, isHost ? surfaceMemberLayout : surfaceLayout, isHost, this);
            }
        }
    }

    private void initCouplePanel() {
        // Built once and reused across couple sessions; clearViews resets its contents.
        if (couplePanel == null) {
            couplePanel = new CouplePanel(activity, surfaceLayout, isHost, this);
        }
    }

    /**
     * Turns couple mode on or off from the current state and starts recording through onRoomClose.
     * It then tries enableMic on the UI thread every 2 s, starting after 5 s, until enableMic
     * returns true. While the context is null or enableMic keeps failing, the timer keeps running.
     */
    private void enableMicWithRetry() {
        try {
            liveStreamer.setCoupleMode(activityState == BaseLiveActivity.ActivityState.LIVING_COUPLE);
            onRoomClose();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AVContext avContext = VideoApplication.getInstance().getQcSession().getAVContext();
                            if (avContext != null && (avContext.getAudioCtrl().enableMic(true))) {
                                timer.cancel();
                            }
                        }
                    });
                }
            }, 5000, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestCoupleView(final String user) {
        AVRoomMulti room = VideoApplication.getInstance().getQcSession().getAVContext().getRoom();
        AVEndpoint endpointById = room.getEndpointById(user);
        // Nothing is requested when the endpoint is missing or has no camera video.
        if (endpointById != null && endpointById.hasCameraVideo()) {

            AVView avView = new AVView();
            avView.videoSrcType = 1;
            avView.viewSizeType = 1;
            room.requestViewList(new String[]{user}, new AVView[]{avView}, 1, new AVRoomMulti.RequestViewListCompleteCallback() {
                @Override
                public void OnComplete(String[] identifierList, AVView[] views, int count, int complete_result) {

                    if (complete_result == 0) {
                        couplePanel.clearViews();
                        try {
                            // Blocks the SDK callback thread for 500 ms between clearing and
                            // showing the views.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        couplePanel.showVideos(identifierList, null);
                        // roomView is told the room was entered only after the couple video is
                        // shown.
                        roomView.onEnterRoom();
                    }
                }
            });

        }
    }

    private void showCoupleVideos(String[] availablePeerlist) {
        // Ids build up in pendingViewerIds across calls. For example, publisher P plus incoming
        // [A] gives {A, P}.
        if (!TextUtils.isEmpty(publisherTxUid)) {
            pendingViewerIds.add(publisherTxUid);
        }

        for (String id : availablePeerlist) {
            pendingViewerIds.add(id);
        }
        availablePeerlist = pendingViewerIds.toArray(new String[pendingViewerIds.size()]);
        AVRoomMulti room = VideoApplication.getInstance().getQcSession().getAVContext().getRoom();

        AVView avView = new AVView();
        avView.videoSrcType = 1;
        avView.viewSizeType = 1;

        // The panel is cleared even when no request follows.
        couplePanel.clearViews();

        // Only exactly two ids lead to a view request; one id, or three or more, leave the panel
        // empty.
        if (availablePeerlist.length == 1) {

        } else if (availablePeerlist.length == 2) {
            AVEndpoint endpointById = room.getEndpointById(availablePeerlist[0]);
            AVEndpoint endpointById2 = room.getEndpointById(availablePeerlist[1]);

            boolean hasVideo1 = endpointById != null && endpointById.hasCameraVideo();
            boolean hasVideo2 = endpointById2 != null && endpointById2.hasCameraVideo();

            // Both slots share one AVView. Any event from either video calls onStopLive.
            room.requestViewList(availablePeerlist, new AVView[]{avView, avView}, 2, new AVRoomMulti.RequestViewListCompleteCallback() {
                @Override
                public void OnComplete(String[] identifierList, AVView[] views, int count, int complete_result) {
                    if (complete_result == 0) {
                        couplePanel.showVideos(identifierList, new GLVideoView.VideoCallback() {
                            @Override
                            public void onVideoEvent(int event, int width, int height) {
                                roomView.onStopLive();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public User getHostUser() {
        return roomView.getRoom().publisher;
    }

    @Override
    public User getSelfUser() {
        // With a couple start response, returns the first show_info anchor whose uid differs from
        // the host's, or null if every anchor matches. startCoupleResponse is not cleared by
        // onCoupleStop, so the last start response is still used afterwards.
        if (startCoupleResponse != null) {
            for (int i = 0; i < startCoupleResponse.show_info.length; ++i) {
                if (!getHostUser().uid.equals(startCoupleResponse.show_info[i].anchor.uid)) {
                    return startCoupleResponse.show_info[i].anchor;
                }
            }
        } else {
            return roomView.getRoom().couple_anchor;
        }
        return null;
    }

    @Override
    public User findUser(String txuid) {
        // Exact txuid match within the on-mic clients. Returns null when the list is null, empty
        // or has no match.
        List<User> onmicClients = roomView.getRoom().onmic_clients;
        if (onmicClients != null && onmicClients.size() != 0) {
            for (User user : onmicClients)
                if (user.txuid.equals(txuid))
                    return user;
            return null;
        } else return null;
    }

    @Override
    public void onUserUpdate(User user) {
        roomView.onHostUpdate(user);
    }


    /**
     * Ringing turns mic and speaker off. Idle turns the speaker back on, and the mic only for
     * hosts or when roomView.isLiveActive() is true, unless the activityState snapshot is EXIT.
     * Other states, such as off-hook, change nothing.
     */
    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            QCSession qCSession = VideoApplication.getInstance().getQcSession();
            // The listener can fire when no AV session or context exists, so it returns early.
            if(qCSession == null || qCSession.getAVContext() == null)
                return;

            AVAudioCtrl audioCtrl = qCSession.getAVContext().getAudioCtrl();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (activityState != BaseLiveActivity.ActivityState.EXIT) {
                        if (isHost || roomView.isLiveActive()) {
                            audioCtrl.enableMic(true);
                        }
                        audioCtrl.enableSpeaker(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    audioCtrl.enableMic(false);
                    audioCtrl.enableSpeaker(false);
                    break;
                default:
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    }

    private void registerPhoneListener() {
        telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneCallListener();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unregisterPhoneListener() {
        // Safe to call before any registration. LISTEN_NONE stops updates to the currently stored
        // listener.
        if (telephonyManager != null && phoneListener != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

}
