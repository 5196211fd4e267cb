/*
 * Keeps the IM login and the AV context in step with the app's current account, and enters and
 * leaves the multi-party AV room. checkLogin drives setup: init builds credentials from the
 * account's TXArgs, or first exchanges them through QCUser, then login; a successful login creates
 * and starts the AVContext, and the result is broadcast. changeUser and logout tear the context
 * down and can restart init. entryRoom needs a started context and forwards room and endpoint
 * events to an EntryQCRoomCallback and as broadcasts. mConfig and mSelf feed login, startContext
 * and getIdentifier.
 */
package cn.gartatia.video.live.qcloud;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.util.LogUtil2;

import com.tencent.TIMCallBack;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.openqq.IMSdkInt;

public class QCSession {
    public final static String TAG = QCSession.class.getSimpleName();

    /**
     * Created only by a successful login, set to null when starting it fails or on logout; every
     * public method here checks it for null.
     */
    private AVContext mAVContext = null;
    /**
     * Filled by initUserAndConfig and read by login and both startContext methods, so it must be
     * set before they run; init calls initUserAndConfig before each login call.
     */
    private AVContext.StartParam mConfig = null;
    private QCUser mSelf = null;
    private Context mContext;
    private int mRoomId = -1;
    /**
     * Used as the audio category by the next entryRoom, so setAudioCat has to be called before
     * entering.
     */
    private int audioCat = 0;
    public void setAudioCat(int i){
        audioCat = i;
    }
    public QCSession(Context context) {
        mContext = context;
    }

    /**
     * mSelf is reset first so that, after initUserAndConfig, a null mSelf means the account had no
     * usable TXArgs; then the QCUser exchange supplies them and login runs asynchronously from
     * onOK, otherwise login runs at once.
     */
    private void init() {
        Account acc = AccountManager.getAccount();
        mSelf = null;
        LogUtil2.logDebug(TAG, "init account: " + acc);
        if (acc != null && acc.isLogin()) {
            initUserAndConfig(acc.txargs);
        }

        if (mSelf == null) {
            mSelf = new QCUser();
            mSelf.exchangeQCUser(acc, new QCUser.ExchangeListener() {
                @Override
                public void onOK(TXArgs tx) {
                    initUserAndConfig(tx);

                    login();
                }
            });
        } else {
            login();
        }
    }

    /**
     * A null tx leaves mSelf and mConfig as they were; a non-numeric SDK app id string makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void initUserAndConfig(TXArgs tx) {
        if (tx != null) {
            mSelf = new QCUser(tx.getUser_identifier(), tx.getUser_sig());
            mConfig = new AVContext.StartParam();
            mConfig.accountType = tx.getAccount_type();
            mConfig.sdkAppId = Integer.valueOf(tx.getSdk_appid());
            mConfig.appIdAt3rd = tx.getAppid_at3rd();
            mConfig.identifier = tx.getUser_identifier();

        }
    }

    /**
     * A room that is still present after exitRoom leads only to stopping the context; with no room
     * the user is logged out and init runs again to log in the current account.
     */
    public void changeUser() {
        LogUtil2.logDebug(TAG, "changeUser");
        if (mAVContext != null && mAVContext.getRoom() != null) {
            exitRoom();
        }
        if (mAVContext != null && mAVContext.getRoom() != null) {
            mAVContext.stop();
        } else {
            logout(true);
        }
    }

    /**
     * Reads mConfig.identifier; if a user is logged in but mConfig was never set, the user is
     * changed.
     */
    public void checkLogin() {
        // Three cases: no IM user starts a full init and login, a user whose identifier differs
        // from mConfig triggers changeUser, and a matching user needs nothing.
        String identifier = TIMManager.getInstance().getLoginUser();
        if (TextUtils.isEmpty(identifier)) {
            init();
        } else if (mConfig == null || !identifier.equals(mConfig.identifier)) {
            changeUser();
        }
    }

    /**
     * The IM SDK is initialized with logging off on every login; both outcomes continue in
     * onLogin.
     */
    private void login() {
        TIMManager.getInstance().init(mContext.getApplicationContext());
        TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);
        
        TIMUser timUser = new TIMUser();
        timUser.setAccountType(mConfig.accountType);
        timUser.setAppIdAt3rd(mConfig.appIdAt3rd);
        timUser.setIdentifier(mConfig.identifier);
        LogUtil2.logDebug(TAG, "login info: countType:" + mConfig.accountType
                + ", appId:" + mConfig.appIdAt3rd
                + ", identify:" + mConfig.identifier
                + ", tinyId:" + IMSdkInt.get().getTinyId());
        LogUtil2.logDebug(TAG, "sdkAppId:" + mConfig.sdkAppId + ", userId:" + timUser);
        TIMManager.getInstance().login(
                mConfig.sdkAppId,
                timUser,
                mSelf.getUserSig(),
                new TIMCallBack() {
                    @Override
                    public void onSuccess() {
                        LogUtil2.logInfo(TAG, "init successfully. tiny id = " + IMSdkInt.get().getTinyId());
                        onLogin(true, IMSdkInt.get().getTinyId(), 0);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        LogUtil2.logError(TAG, "init failed, imsdk error code  = " + code + ", desc = " + desc);
                        onLogin(false, 0, code);
                    }
                }
        );
    }

    /**
     * A login failure is routed through the start callback, so ACTION_START_CONTEXT_COMPLETE is
     * still broadcast, carrying the IM error code, e.g. code 5 becomes av_error_result 5.
     */
    private void onLogin(boolean succ, long id, int code) {
        if (succ) {
            mAVContext = AVContext.createInstance(mContext.getApplicationContext());
            LogUtil2.logDebug(TAG, "WL_DEBUG startContext mAVContext is null? " + (mAVContext == null));
            mAVContext.start(mConfig, mStartContextCompleteCallback);
        } else {
            mStartContextCompleteCallback.onComplete(code, null);
        }
    }

    /**
     * The local context is torn down right after the IM logout is requested, without waiting for
     * its result.
     */
    public void logout(boolean autoLogin) {
        TIMManager.getInstance().logout();
        onLogout(true);
        if (autoLogin) {
            init();
        }
    }

    /**
     * Stops and destroys the context before dropping it and broadcasting
     * ACTION_CLOSE_CONTEXT_COMPLETE; with no context nothing is broadcast.
     */
    private void onLogout(boolean succ) {
        if (mAVContext != null) {
            LogUtil2.logDebug(TAG, "WL_DEBUG mStopContextCompleteCallback.OnComplete");
            mAVContext.stop();

            mAVContext.destroy();
            mAVContext = null;
            LogUtil2.logDebug(TAG, "WL_DEBUG mStopContextCompleteCallback mAVContext is null");
            mContext.sendBroadcast(new Intent("cn.gartatia.video.live.ACTION_CLOSE_CONTEXT_COMPLETE"));
        }
    }

    public void startContext() {
        if (mAVContext != null) {
            mAVContext.start(mConfig, mStartContextCompleteCallback);
        }
    }

    /**
     * Lets the caller supply its own callback, in which case ACTION_START_CONTEXT_COMPLETE is not
     * broadcast and the context is kept on failure.
     */
    public void startContext(AVCallback cb) {
        if (mAVContext != null) {
            mAVContext.start(mConfig, cb);
        }
    }

    public void stop() {
        if (mAVContext != null) {
            mAVContext.stop();
        }
    }

    /**
     * Every result is broadcast with av_error_result; a non-zero result also drops the context
     * reference so later calls see no context.
     */
    private AVCallback mStartContextCompleteCallback = new AVCallback() {
        @Override
        public void onComplete(int result, String errmsg) {
            LogUtil2.logDebug(TAG, "WL_DEBUG mStartContextCompleteCallback.OnComplete result = " + result);
            mContext.sendBroadcast(new Intent("cn.gartatia.video.live.ACTION_START_CONTEXT_COMPLETE").putExtra("av_error_result", result));
            if (result != 0) {
                mAVContext = null;
                LogUtil2.logDebug(TAG, "WL_DEBUG mStartContextCompleteCallback mAVContext is null");
            }
        }
    };

    // anchors get every authority bit, others a restricted set
    private long getAuthBits(boolean chatAnchor) {
        if (chatAnchor) {
            return -1L;
        } else {
            return 170L;
        }
    }

    /**
     * Returns false when there is no context or room, otherwise whatever changeAuthority returns;
     * a one-byte buffer is passed as the authority buffer.
     */
    public boolean changeRoomAuthBits(boolean chatAnchor, AVRoomMulti.ChangeAuthorityCallback cb) {
        boolean ret = false;
        if (mAVContext != null) {
            AVRoomMulti room = mAVContext.getRoom();
            if (room != null) {
                long auth_bits = getAuthBits(chatAnchor);
                byte[] auth_buffer = new byte[1];
                ret = room.changeAuthority(auth_bits, auth_buffer, auth_buffer.length,
                        cb);
            }
        }
        return ret;
    }

    /**
     * mRoomId is updated even when no context exists; the room is created if missing, joined with
     * the microphone off and the speaker on.
     */
    public void entryRoom(int id, String role, final EntryQCRoomCallback callback, final boolean chatAnchor) {
        LogUtil2.logError(TAG, "entryRoom: " + id + role);

        long authMap = getAuthBits(chatAnchor);
        mRoomId = id;
        AVRoomMulti.EnterParam enterParam = new AVRoomMulti.EnterParam
                .Builder(mRoomId)
                .auth(authMap, null)
                .avControlRole(role)
                .audioCategory(audioCat)
                .autoCreateRoom(true).videoRecvMode(1)
                .isDegreeFixed(false).isEnableMic(false).isEnableSpeaker(true).build();

        // Without a context the failure is only logged and the callback is never invoked.
        if (mAVContext == null) {
            LogUtil2.logError(TAG, "enterRoom avContext is null");
        } else {
            mAVContext.enterRoom(new AVRoomMulti.EventListener(){
                @Override
                public void onEnterRoomComplete(int result) {
                    LogUtil2.logDebug(TAG, "WL_DEBUG mRoomDelegate.onEnterRoomComplete result = " + result);
                    // The broadcast goes out before the callback, carrying the same result.
                    mContext.sendBroadcast(new Intent("cn.gartatia.video.live.ACTION_ROOM_CREATE_COMPLETE").putExtra("av_error_result", result));
                    if (callback != null) callback.onEnterRoomComplete(result);
                }

                @Override
                public void onExitRoomComplete() {
                    LogUtil2.logDebug(TAG, "WL_DEBUG mRoomDelegate.onExitRoomComplete result");
                    // Exit is always reported with result 0.
                    if (callback != null) callback.onExitRoomComplete(0);
                }

                @Override
                public void onRoomDisconnect(int reason) {

                }

                @Override
                public void onEndpointsUpdateInfo(int eventid, String[] updateList){
                    // Used only in the log lines, e.g. ["a", "b"] becomes "a; b; ".
                    String users = "";
                    for(String str:updateList){
                        users += str + "; ";
                    }
                    // Only the video start and stop events reach the callback; enter, exit and
                    // audio events are ignored.
                    switch (EndPointEvent.getEvent(eventid)){
                        case EVENT_ID_ENDPOINT_EXIT:
                            break;
                        case EVENT_ID_ENDPOINT_ENTER:
                            break;
                        case EVENT_ID_ENDPOINT_HAS_VIDEO:
                            LogUtil2.logDebug(TAG, "onEndpointsUpdateInfo. event: " + EndPointEvent.getEvent(eventid) + "; users: " + users);
                            if(callback != null) callback.onUserHasVideo(updateList);
                            break;
                        case EVENT_ID_ENDPOINT_NO_VIDEO:
                            LogUtil2.logDebug(TAG, "onEndpointsUpdateInfo. event: " + EndPointEvent.getEvent(eventid) + "; users: " + users);
                            if(callback != null) callback.onUserNoVideo(updateList);
                            break;
                        case EVENT_ID_ENDPOINT_HAS_AUDIO:
                            break;
                        case EVENT_ID_ENDPOINT_NO_AUDIO:
                            break;
                    }
                }

                @Override
                public void onPrivilegeDiffNotify(int srctype) {

                }

                @Override
                public void onSemiAutoRecvCameraVideo(String[] identifierList) {

                }

                @Override
                public void onCameraSettingNotify(int src, int width, int height) {

                }

                @Override
                public void onRoomEvent(int event, int subEvent, Object optParam) {

                }
            }, enterParam);
            LogUtil2.logDebug(TAG, "entry end");
        }
    }

    /**
     * getEvent maps an event id to the constant with that ordinal, so the declaration order is the
     * mapping, e.g. 3 gives EVENT_ID_ENDPOINT_HAS_VIDEO and any id outside 0 to 6 gives
     * EVENT_ID_NONE.
     */
    public enum EndPointEvent{
        EVENT_ID_NONE,EVENT_ID_ENDPOINT_ENTER,EVENT_ID_ENDPOINT_EXIT,EVENT_ID_ENDPOINT_HAS_VIDEO,EVENT_ID_ENDPOINT_NO_VIDEO,EVENT_ID_ENDPOINT_HAS_AUDIO,EVENT_ID_ENDPOINT_NO_AUDIO;

        public static EndPointEvent getEvent(int index){
            EndPointEvent res = EVENT_ID_NONE;
            for(EndPointEvent e:values()){
                if(index == e.ordinal()) {
                    res = e;
                    break;
                }
            }

            return res;
        }

    }
    public interface EntryQCRoomCallback {
        void onEnterRoomComplete(int result);

        void onExitRoomComplete(int result);

        void onUserHasVideo(String[] userList);

        void onUserNoVideo(String[] userList);
    }


    /**
     * Returns the SDK's return value, or 0 when there is no context; completion arrives later
     * through onExitRoomComplete.
     */
    public int exitRoom() {
        if (mAVContext != null) {
            return mAVContext.exitRoom();
        }
        return 0;
    }


    public AVContext getAVContext() {
        return mAVContext;
    }

    /**
     * Returns null until init has created a QCUser.
     */
    public String getIdentifier() {
        return mSelf != null ? mSelf.getIdentifier() : null;
    }

    /**
     * Concatenates audio, video and room tips in that order; a missing control or room contributes
     * "", while a null tips string from any of them makes the whole result "".
     */
    public String getQualityTips(){
        if(mAVContext == null) {
            return "";
        } else {
            String audioTips = "", videoTips = "", roomTips = "";
            if (mAVContext.getAudioCtrl() != null) {
                audioTips = mAVContext.getAudioCtrl().getQualityTips();
            }
            if(mAVContext.getVideoCtrl() != null){
                videoTips = mAVContext.getVideoCtrl().getQualityTips();
            }
            if(mAVContext.getRoom() != null){
                roomTips = mAVContext.getRoom().getQualityTips();
            }
            if(audioTips == null || videoTips == null || roomTips == null) return "";
            return audioTips + videoTips + roomTips;
        }
    }
}
