/*
 * Builds and reads simple room control messages for a live-video socket connection. The
 * constructor maps a SimpleType to the MessageKey the base LiveMessage sends. getSocketMessage
 * then adds type-specific parameters to the base SocketMessage. parseOut fills public fields from
 * a server JSON reply, and later keys overwrite earlier ones. Fields such as cover, likeNum,
 * cpUid, cpRoomId and mask must be set before getSocketMessage is called, because they are read
 * only there. Fields such as reason, message, mRtmp, amount, roomListModel and the couple models
 * are filled only by parseOut.
 */
package cn.gartatia.video.live.room.message;

import android.text.TextUtils;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserList;
import cn.gartatia.video.live.util.LogUtil2;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleMessage extends LiveMessage {
    private static final String TAG = "SimpleMessage";
    /**
     * 24*60*60 = 86400, which is one day counted in seconds; KICK_LONG is three of those, 259200.
     */
    public final static long KICK_SHORT = 24 * 60 * 60;
    public final static long KICK_LONG = 3 * 24 * 60 * 60;
    /**
     * Stays Message_Login only until a constructor runs, since both constructors replace it
     * through initTypeAndSig.
     */
    public SimpleType mType = SimpleType.Message_Login;
    public int reason = 1;
    /**
     * Sent as the "cover" parameter by Login, Boot and Update messages.
     */
    public String cover = "0";
    public TXArgs mTXArgs;
    public Rtmp mRtmp = null;
    public String amount;
    public String gender;
    public String message;
    public RoomListModel roomListModel;
    public long cpRoomId;
    public String cpUid;

    public InvitationModel invitationModel;
    public CoupleModel coupleModel;
    public StopCoupleModel stopCoupleModel;

    private String mKicktime;
    public int likeNum;
    private String sig;

    /**
     * Passes an empty signature, so getSocketMessage adds no "sig" key for this message.
     */
    public SimpleMessage(SimpleType type, Room mRoom) {
        super(mRoom);
        this.initTypeAndSig(type, "");
    }

    public SimpleMessage(SimpleType type, Room mRoom, String sig) {
        super(mRoom);
        this.initTypeAndSig(type, sig);
    }

    /**
     * Sent as the "accept" parameter only for Message_Couple_Mask, and is 0 unless set.
     */
    public int mask = 0;

    /**
     * Each type gets the MessageKey of the same name, except Message_Single_Room, which maps to
     * Message_Get_Single_Room, and Message_Receive_Invite, which maps to
     * Message_Receive_Invitation. Message_Ack has no case, so mKey keeps whatever value it held
     * before this call.
     */
    private void initTypeAndSig(SimpleType type, String sig) {
        this.sig = sig;
        mType = type;
        switch (mType) {
            case Message_Login:
                mKey = MessageKey.Message_Login;
                break;
            case Message_Boot:
                mKey = MessageKey.Message_Boot;
                break;
            case Message_Update:
                mKey = MessageKey.Message_Update;
                break;
            case Message_OffLine:
                mKey = MessageKey.Message_OffLine;
                break;
            case Message_UserOut:
                mKey = MessageKey.Message_UserOut;
                break;
            case Message_UserKicked:
                mKey = MessageKey.Message_UserKicked;
                break;
            case Message_Enablemic:
                mKey = MessageKey.Message_Enablemic;
                break;
            case Message_MicListChange:
                mKey = MessageKey.Message_MicListChange;
                break;
            case Message_Disablemic:
                mKey = MessageKey.Message_Disablemic;
                break;
            case Message_RoomStat:
                mKey = MessageKey.Message_RoomStat;
                break;
            case Message_FeedBack:
                mKey = MessageKey.Message_FeedBack;
                break;
            case Message_Join:
                mKey = MessageKey.Message_Join;
                break;
            case Message_MicOff:
                mKey = MessageKey.Message_MicOff;
                break;
            case Message_MicDown:
                mKey = MessageKey.Message_MicDown;
                break;
            case Message_MicOn:
                mKey = MessageKey.Message_MicOn;
                break;
            case Message_UserIn:
                mKey = MessageKey.Message_UserIn;
                break;
            case Message_Leave:
                mKey = MessageKey.Message_Leave;
                break;
            case Message_HeartBeat:
                mKey = MessageKey.Message_HeartBeat;
                break;
            case Message_CloseRoom:
                mKey = MessageKey.Message_CloseRoom;
                break;
            case Message_GetMicerList:
                mKey = MessageKey.Message_GetMicerList;
                break;
            case Message_MicWillUp:
                mKey = MessageKey.Message_MicWillUp;
                break;
            case Message_Newfans:
                mKey = MessageKey.Message_Newfans;
                break;
            case Message_sysnotify:
                mKey = MessageKey.Message_sysnotify;
                break;
            case Message_RoomClosed:
                mKey = MessageKey.Message_RoomClosed;
                break;
            case Message_Usershare:
                mKey = MessageKey.Message_Usershare;
                break;
            case Message_Charm_Update:
                mKey = MessageKey.Message_Charm_Update;
                break;
            case Message_Single_Room:
                mKey = MessageKey.Message_Get_Single_Room;
                break;
            case Message_Invite:
                mKey = MessageKey.Message_Invite;
                break;
            case Message_Receive_Invite:
                mKey = MessageKey.Message_Receive_Invitation;
                break;
            case Message_Accept_Invite:
                mKey = MessageKey.Message_Accept_Invite;
                break;
            case Message_Refuse_Invite:
                mKey = MessageKey.Message_Refuse_Invite;
                break;
            case Message_Start_Couple:
                mKey = MessageKey.Message_Start_Couple;
                break;
            case Message_Quit_Couple:
                mKey = MessageKey.Message_Quit_Couple;
                break;
            case Message_Stop_Couple:
                mKey = MessageKey.Message_Stop_Couple;
                break;
            case Message_Couple_Mask:
                mKey = MessageKey.Message_Couple_Mask;
                break;
            case Message_Couple_Denied:
                mKey = MessageKey.Message_Couple_Denied;
                break;
        }
    }

    public enum SimpleType {
        Message_Login,
        Message_Join,
        Message_Boot,
        Message_Update,
        Message_Leave,
        Message_HeartBeat,
        Message_FeedBack,
        Message_RoomStat,
        Message_UserIn,
        Message_Newfans,
        Message_sysnotify,
        Message_Usershare,
        Message_UserOut,
        Message_UserKicked,
        Message_OffLine,
        Message_RoomClosed,
        Message_CloseRoom,
        Message_Enablemic,
        Message_Disablemic,
        Message_MicOff,
        Message_MicOn,
        Message_GetMicerList,
        Message_MicDown,
        Message_MicListChange,
        Message_MicWillUp,
        Message_Ack,
        Message_Charm_Update,
        Message_Single_Room,
        Message_Receive_Invite,
        Message_Accept_Invite,
        Message_Refuse_Invite,
        Message_Invite,
        Message_Start_Couple,
        Message_Quit_Couple,
        Message_Stop_Couple,
        Message_Couple_Denied,
        Message_Couple_Mask,
    }

    @Override
    public SocketMessage getSocketMessage() {
        // The base message is built first and type keys are appended to it; when mUser is null,
        // the base message comes back with no extra keys.
        SocketMessage msg = super.getSocketMessage();
        if (mUser != null) {
            switch (mType) {
                // Login has no break, so it falls through Boot and Update and carries all of their
                // keys. Its "sig" is pushed twice, but the second put replaces the value under the
                // same key, so it appears once.
                case Message_Login:
                    if (!TextUtils.isEmpty(sig))
                        msg.pushCommend("sig", sig);
                // Boot also falls through into Update, so it sends title, location and cover after
                // its own flags.
                case Message_Boot:
                    if (!TextUtils.isEmpty(sig))
                        msg.pushCommend("sig", sig);
                    if (!TextUtils.isEmpty(mRoom.actid))
                        msg.pushCommend("activityid", mRoom.actid);
                    msg.pushCommend("newtxsdk", 1);
                    msg.pushCommend("cpable", 1);
                    if (!TextUtils.isEmpty(mRoom.playsid)) {
                        msg.pushCommend("playsid", mRoom.playsid);
                    }
                case Message_Update:
                    msg.pushCommend("title", mRoom.title);
                    // When location sharing is off, empty strings are sent, so both location keys
                    // are still present.
                    msg.pushCommend("location", mRoom.isOpenLocation ? mRoom.location : "");
                    msg.pushCommend("location_short", mRoom.isOpenLocation ? mRoom.location_short : "");
                    msg.pushCommend("cover", cover);
                    break;
                case Message_Join:
                    if (!TextUtils.isEmpty(sig))
                        msg.pushCommend("sig", sig);
                    // Unlike Boot, Join pushes playsid even when it is empty.
                    msg.pushCommend("playsid", mRoom.playsid);
                    break;
                case Message_FeedBack:
                    // The like count is sent as a decimal string, for example likeNum 5 becomes
                    // "5".
                    msg.pushCommend("like", "" + likeNum);
                    break;
                // Invite and Quit_Couple send the partner as cpuid/cproom. Accept and Refuse send
                // the same two fields as from_uid/from_room, naming the inviter.
                case Message_Invite:
                case Message_Quit_Couple:
                    msg.pushCommend("cpuid", cpUid);
                    msg.pushCommend("cproom", String.valueOf(cpRoomId));
                    break;
                case Message_Accept_Invite:
                case Message_Refuse_Invite:
                    msg.pushCommend("from_uid", cpUid);
                    msg.pushCommend("from_room", String.valueOf(cpRoomId));
                    break;
                case Message_Couple_Mask:
                    msg.pushCommend("accept", mask);
                    break;
            }
        }
        return msg;
    }

    @Override
    public void parseOut(JSONObject json) {
        // The base fields are parsed first. Each block below runs only when its key is present, so
        // absent keys leave earlier values in place.
        super.parseOut(json);
        if (json != null) {
            //Parse message
            if (json.has("reason")) {
                this.reason = json.optInt("reason");
            }

            if (json.has("message")) {
                this.message = json.optString("message");
            }

            if (json.has("user")) {
                this.mUser = new Gson().fromJson(json.optString("user"), User.class);

            }

            if (json.has("users")) {
                // The whole object is parsed as a UserList, and only its users list is kept.
                this.users = new Gson().fromJson(json.toString(), UserList.class).users;
            }

            // Order matters here: mRoom can be set three times. It is set from the whole object
            // here, replaced by "liveroom" below, then replaced again from the whole object when
            // "rtmp" exists; the last one wins.
            if (json.has("likecnt") || json.has("room")) {
                this.mRoom = new Gson().fromJson(json.toString(), Room.class);
            }

            if (json.has("liveroom")) {
                this.mRoom = new Gson().fromJson(json.optString("liveroom"), Room.class);
            }

            if (json.has("rtmp")) {
                this.mRoom = new Gson().fromJson(json.toString(), Room.class);
                this.mRtmp = new Gson().fromJson(json.optString("rtmp"), Rtmp.class);
            }

            if (json.has("gender")) {
                // The value assigned comes from the "gender" field.
                this.gender = json.optString("gender");
            }

            // When both keys exist, "publisher" replaces the user parsed from "user".
            if (json.has("publisher")) {
                this.mUser = new Gson().fromJson(json.optString("publisher"), User.class);
            }

            if (json.has("amount")) {
                this.amount = json.optString("amount");
            }

            // An explicit "txargs" wins. Otherwise the args come from the final mRoom, so this
            // block must stay after every mRoom assignment.
            if (json.has("txargs")) {
                this.mTXArgs = new Gson().fromJson(json.optString("txargs"), TXArgs.class);
            } else if (mRoom != null && mRoom.txargs != null) {
                this.mTXArgs = mRoom.txargs;
            }

            if (json.has("rooms")) {
                // If Gson fails, the failure is logged and roomListModel keeps its previous value.
                try {
                    this.roomListModel = new Gson().fromJson(json.toString(), RoomListModel.class);
                } catch (Exception e) {
                    LogUtil2.logDebug(TAG, e.getMessage());
                }
            }

            // getString throws JSONException when "type" is missing; that is caught below, and the
            // three couple models stay unset. The comparison ignores case, so "STOP_COUPLE" also
            // matches.
            try {
                if (json.getString("type").equalsIgnoreCase("couple_invite")) {
                    this.invitationModel = new Gson().fromJson(json.toString(), InvitationModel.class);
                } else if (json.getString("type").equalsIgnoreCase("start_couple")) {
                    this.coupleModel = new Gson().fromJson(json.toString(), CoupleModel.class);
                } else if (json.getString("type").equalsIgnoreCase("stop_couple")) {
                    this.stopCoupleModel = new Gson().fromJson(json.toString(), StopCoupleModel.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
