/*
 * Mic-queue message built on LiveMessage. The constructor maps a MicType to the MessageKey sent as
 * "cmd". getSocketMessage appends type-specific fields to the base message. parseOut reads, after
 * the base fields, the server's reason code, the users involved, the media type, push stream
 * settings and song data. In the shown code mPubUrl, mBzid and mMicId are only read when sending,
 * while mReason, mUpUser, mDownUser, mUser2 and mRtmp are only written by parseOut.
 */
package cn.gartatia.video.live.room.message;

import android.text.TextUtils;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 麦操作消息
 */
public class MicMessage extends LiveMessage {

    public enum MicType {
        ReqMic,
        CancelMic,
        GetMicList,
        UpMic,
        CloseMic,
        ChangeMic,
        AdjustMic,
        ChangeBanzou,
        FailMic,
        ApplyMic,
        MicUp,
        GetMic,
        SwitchMic,
        StartMic,
        StopMic,
    }

    public enum CannelMicAction {
        No,         // 未知
        OnLine,     // 上麦用户主动下麦
        OnList,     // 申请麦用户主动取消
        OnLineByAdmin,  // 管理员踢下麦
        OnListByAdmin,  // 管理员踢排队用户
        NetError,   // 来源不是TCP，socket异常等
        TIME_END, // 时间到
    }
    public CannelMicAction mAction = CannelMicAction.No;

    //对切换返回
    public enum SwitchMicReason {
        NO_USER_ON_MIC,//”admin” / ”user”原因未知，有可能麦下用户已经掉线或离开，也有可能你是被管理下麦了
        USER_CANCEL_MIC, // user 下麦用户主动取消
        USER_CANCEL_WEAK_NET, //user 下麦用户socket断开
        ADMIN_CANEL_MIC, //admin 踢下麦
        SERVER_CANCEL_NO_HB, //server 上麦没心跳
        SERVER_CANCEL_HB_DIE, //server 上麦心跳死亡
        SERVER_CANCEL_USERLEAVE, //server 上麦就离开房间
        SERVER_TIME_END, //上麦时间已到
        USER_CANCEL_MIC_QUEUE,//user 排麦用户主动取消
        ADMIN_CANCEL_MIC_QUEUE,//admin 踢排麦
    }
    /**
     * Set by parseOut from the numeric "action" field: values 1 to 9 map to the constants after
     * NO_USER_ON_MIC in declaration order, and 0, a missing field or any other number gives
     * NO_USER_ON_MIC.
     */
    public SwitchMicReason mReason = SwitchMicReason.NO_USER_ON_MIC;

    /**
     *  推流地址和参数类
     */
    public Rtmp mRtmp = null;

    /**
     * Only an initial value; the constructor always overwrites it with the given type.
     */
    public MicType mType = MicType.GetMicList;
    //操作对像
    public User mUser = null;
    /**
     * This field and mUser above hide the LiveMessage fields of the same names. The base parseOut
     * writes the parent's uid, so this mUid is set only by the caller and is sent as "touid" for
     * StartMic, StopMic and AdjustMic.
     */
    public String mUid = "";
    public User mUpUser = null;
    public User mDownUser = null;

    /**
     * The "audio" default lasts only until parseOut, which overwrites it from "media" or "mt",
     * with "" when both are absent.
     */
    public String mMedia = "audio";
    //麦序
    public int mOrder = 1;

    public String mMsg = "";

    /**
     * For ReqMic, song fields are attached only when this is non-empty.
     */
    public String mBzid = null;

    public String mSongId = "";
    public String mSongName = "";
    public String mSongArtist = "";
    public String mSongDuration = "";

    public String mMicId = null;
    public String mPubUrl = "";

    /**
     * Filled from the "publisher" object by parseOut.
     */
    public User mUser2 = new User();

    /**
     * @param type     麦消息类型
     * @param room     房间
     */
    public MicMessage(MicMessage.MicType type, Room room) {
        super(room);

        mType = type;
        // Types without a case here (ReqMic, GetMicList, CloseMic, ChangeMic, AdjustMic,
        // ChangeBanzou) leave mKey null, so their socket message carries no cmd entry.
        switch (type) {
        case UpMic:
            mKey = MessageKey.Message_UpMic;
            break;
        case FailMic:
            mKey = MessageKey.Message_FailMic;
            break;
        case ApplyMic:
            mKey = MessageKey.Message_ApplyMic;
            break;
        case CancelMic:
            mKey = MessageKey.Message_CancelMic;
            break;

        case MicUp:
            mKey = MessageKey.Message_MicUp;
            break;
        case GetMic:
            mKey = MessageKey.Message_GetMic;
            break;
        case SwitchMic:
            mKey = MessageKey.Message_SwitchMic;
            break;
        case StartMic:
            mKey = MessageKey.Message_StartMic;
            break;
        case StopMic:
            mKey = MessageKey.Message_StopMic;
            break;

        case CloseMic:
        case ChangeMic:
        case AdjustMic:
        case ChangeBanzou:
            break;
        }
    }

    @Override
    public SocketMessage getSocketMessage() {

        // Starts from the base fields (cmd, uid, room, device) and adds only what the current
        // mType needs; types with no case below, such as GetMic or CancelMic, add nothing.
        SocketMessage socketMessage = super.getSocketMessage();
        switch (mType) {
        case UpMic: {
            if (!TextUtils.isEmpty(mPubUrl)) {
                socketMessage.pushCommend("hls", mPubUrl);
            }
        }
        break;
        case StartMic: {
            if (!TextUtils.isEmpty(mUid)) {
                socketMessage.pushCommend("touid", mUid);
            }
        }
        break;
        case StopMic: {
            if (!TextUtils.isEmpty(mUid)) {
                socketMessage.pushCommend("touid", mUid);
            }
        }
        break;
        case ChangeBanzou: {
            // bzid is pushed even when mBzid is null; mid is added only when set, and singer and
            // duration go out only together with a non-empty song name.
            socketMessage.pushCommend("bzid", mBzid);
            if (!TextUtils.isEmpty(mMicId)) {
                socketMessage.pushCommend("mid", mMicId);
            }
            if (!TextUtils.isEmpty(mSongName)) {
                socketMessage.pushCommend("name", mSongName);
                socketMessage.pushCommend("singer", mSongArtist);
                socketMessage.pushCommend("bztime", mSongDuration);
            }
        }
        break;
        case ReqMic: {
            if (!TextUtils.isEmpty(mMedia)) {
                socketMessage.pushCommend("media", mMedia);
            }
            // Song data is attached only when a bzid is set, and cdata carries mSongId.
            if (!TextUtils.isEmpty(mBzid)) {
                socketMessage.pushCommend("bzid", mBzid);
                socketMessage.pushCommend("cdata", mSongId);

                if (!TextUtils.isEmpty(mSongName)) {
                    socketMessage.pushCommend("name", mSongName);
                    socketMessage.pushCommend("singer", mSongArtist);
                    socketMessage.pushCommend("bztime", mSongDuration);
                }
            }
        }
        break;

        case AdjustMic: {
            if (!TextUtils.isEmpty(mUid)) {
                socketMessage.pushCommend("touid", mUid);
            }

            if (!TextUtils.isEmpty(mMicId)) {
                socketMessage.pushCommend("mid", mMicId);
            }

            // The clamp writes back to the field, so an order of 0 or -2 is sent as 1 and mOrder
            // stays 1 afterwards.
            if (mOrder <= 0) {
                mOrder = 1;
            }
            socketMessage.pushCommend("order", mOrder);
        }
        break;
        case ApplyMic: {
        }
        break;

        case CloseMic:
            break;
        }

        return socketMessage;
    }

    @Override
    public void parseOut(JSONObject jsonObject) {
        // The base method reads flag, room and uid first; its uid lands in LiveMessage.mUid, not
        // in this class's mUid.
        super.parseOut(jsonObject);

        // Checked again because the base method's early return on null ends only that method.
        if (null == jsonObject) {
            return;
        }

        // For {"action":3} mReason becomes ADMIN_CANEL_MIC; a missing action reads as 0, so every
        // parse resets mReason.
        int action = jsonObject.optInt("action", 0);
        switch (action) {
            case 1:{ mReason = SwitchMicReason.USER_CANCEL_MIC;}
            break;
            case 2:{ mReason = SwitchMicReason.USER_CANCEL_WEAK_NET;}
            break;
            case 3:{ mReason = SwitchMicReason.ADMIN_CANEL_MIC;}
            break;
            case 4:{ mReason = SwitchMicReason.SERVER_CANCEL_NO_HB;}
            break;
            case 5:{ mReason = SwitchMicReason.SERVER_CANCEL_HB_DIE;}
            break;
            case 6:{ mReason = SwitchMicReason.SERVER_CANCEL_USERLEAVE;}
            break;
            case 7:{ mReason = SwitchMicReason.SERVER_TIME_END;}
            break;
            case 8:{ mReason = SwitchMicReason.USER_CANCEL_MIC_QUEUE;}
            break;
            case 9:{ mReason = SwitchMicReason.ADMIN_CANCEL_MIC_QUEUE;}
            break;
            default:{ mReason = SwitchMicReason.NO_USER_ON_MIC;}
            break;
        }

        // 处理需要解析start
        if (jsonObject.has("user")) {
            // The nested value is handed to Gson as its JSON text and bound to a new User.
            Gson googleJson = new Gson();
            mUser = googleJson.fromJson(jsonObject.optString("user"), User.class);
        }
        if (jsonObject.has("publisher")) {
            Gson googleJson3 = new Gson();
            mUser2 = googleJson3.fromJson(jsonObject.optString("publisher"), User.class);
        }

        // "up" and "down" are read only when they are non-empty objects. A present but null or
        // non-object value is skipped.
        if (jsonObject.optJSONObject("up") != null && jsonObject.optJSONObject("up").length() > 0) {
            Gson googleJson = new Gson();
            mUpUser = googleJson.fromJson(jsonObject.optString("up"), User.class);
        }

        if (jsonObject.optJSONObject("down") != null && jsonObject.optJSONObject("down").length() > 0) {
            mDownUser = new Gson().fromJson(jsonObject.optString("down"), User.class);
        }

        // "media" is read unconditionally, then "mt" replaces it when present: for {"mt":"video"}
        // mMedia becomes "video".
        mMedia = jsonObject.optString("media", "");

        if (jsonObject.has("mt")) {
            mMedia = jsonObject.optString("mt", "");
        }
        if (jsonObject.has("rtmp")) {
            // Rtmp fields missing from the JSON keep the defaults set in Rtmp.
            mRtmp = new Gson().fromJson(jsonObject.optString("rtmp"), Rtmp.class);
        }

        // Both mSongId and mMsg become "" when their keys are absent.
        mSongId = jsonObject.optString("cdata", "");
        mMsg = jsonObject.optString("message");
        // 处理需要解析end
    }
}
