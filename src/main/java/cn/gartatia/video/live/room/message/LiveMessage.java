/*
 * Builds outgoing room socket messages and turns incoming JSON into typed message objects. To
 * send, a caller sets mKey (usually through a subclass constructor) and calls getSocketMessage.
 * That method collects the command key, the logged-in account's ids, the room number and device
 * details into a SocketMessage, which MicMessage's override then extends. On receipt, parseResult
 * reads the "type" field and maps it to a MessageKey through getMessageKey. It then creates the
 * matching SimpleMessage, ChatMessage, MicMessage, GiftMessage or GameMessage and lets that
 * object's parseOut fill its fields. MicMessage's parseOut calls this class's parseOut first, so
 * flag, room id and uid are read before its own fields.
 */
package cn.gartatia.video.live.room.message;

import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.SystemDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the state shared by every message type; its fields are public and are set either by
 * parseOut on receipt or by the caller before getSocketMessage.
 */
public class LiveMessage {

    /**
     * Written only by parseOut from the "flag" and "cmd" fields; an object that never parsed input
     * stays Message_Normal.
     */
    public enum Message_Flag {
        Message_Normal,		// 普通消息
        Message_ACK,		// 应答消息
        Message_Broadcast,	// 广播消息
        /**
         * Chosen when the "cmd" field equals "server", ignoring case; it overrides ack or
         * broadcast from the "flag" field because parseOut checks "cmd" later.
         */
        Message_Server,
    }

    // 当前消息类型
    public MessageKey mKey;
    public Message_Flag mFlag = Message_Flag.Message_Normal;

    public List<User> users = new ArrayList<>();

    // 房间
    public Room mRoom;
    // 消息房间
    public String mRid = "0";
    /**
     * Sender uid taken from the incoming "uid" field, or empty when absent; getSocketMessage does
     * not send this value and sends the account uid instead.
     */
    public String mUid = "";
    // 消息ID
    public long mTestMessageId = 0;

    /**
     * Starts as an empty User rather than null; MicMessage declares its own mUser that hides this
     * one.
     */
    public User mUser = new User();

    /**
     * A null room is replaced by an empty Room, so mRoom is non-null after construction unless the
     * public field is reassigned later.
     */
    public LiveMessage(Room room) {
        this.mRoom = null == room ? new Room() : room;
    }

    /**
     * 生成发送消息
     * @return 发送的json消息
     */
    public SocketMessage getSocketMessage() {
        SocketMessage m = new SocketMessage();

        // The cmd entry is skipped when no key is set or its string is empty, as with
        // Message_Null, so such a message carries no command.
        if (null != mKey) {
            String s = mKey.getKey();
            if (!TextUtils.isEmpty(s)) {
                m.pushCommend("cmd", mKey.getKey());
            }
        }

        // The account is looked up again on each use; uid is always sent, while txuid is added
        // only when the account has txargs.
        m.pushCommend("uid", AccountManager.getAccount().uid);

        if (null != AccountManager.getAccount().txargs)
            m.pushCommend("txuid", AccountManager.getAccount().txargs.getUser_identifier());

        // The constructor never leaves mRoom null, so this check only matters when the field has
        // been set to null afterwards.
        if (null != mRoom)
            m.pushCommend("room", mRoom.room);

        // Device details come from the SystemDevice singleton; the os value is "android" followed
        // directly by the OS version with no separator.
        m.pushCommend("ver", SystemDevice.getInstance().appVersion);
        m.pushCommend("os", "android"+ SystemDevice.getInstance().osVersion);
        m.pushCommend("cpunum", SystemDevice.getInstance().cpuNum);
        m.pushCommend("cpufqc", SystemDevice.getInstance().cpuFrequency);

        // MicMessage's override calls this first and appends its type-specific fields to the
        // returned object.
        return m;
    }

    /**
     * Reads the fields common to every type; a null object returns at once and leaves all fields
     * unchanged.
     */
    public void parseOut(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        // Matching ignores case; a missing or unknown flag leaves mFlag as it was, so a reused
        // object keeps its earlier flag.
        String flag = jsonObject.optString("flag", "");
        if (flag.equalsIgnoreCase("ack")) {
            mFlag = Message_Flag.Message_ACK;
        }
        if (flag.equalsIgnoreCase("broadcast")) {
            mFlag = Message_Flag.Message_Broadcast;
        }

        // Room id stays a string and becomes "0" when the field is absent, matching the field's
        // initial value.
        mRid = jsonObject.optString("room", "0");

        // Checked after "flag", so "cmd" wins: for {"flag":"ack","cmd":"server"} mFlag ends as
        // Message_Server.
        String tag = jsonObject.optString("cmd", "");
        if (tag.equalsIgnoreCase("server")) {
            mFlag = Message_Flag.Message_Server;
        }

        mUid = jsonObject.optString("uid", "");
    }

    /**
     * 字符串形式不解析，始终返回null
     * @param jsonStr
     */
    public static LiveMessage parseResult(String jsonStr) {
        return null;
    }

    /**
     * 解析json返回message
     * @param jsonObject
     */
    public static LiveMessage parseResult(JSONObject jsonObject) {
        // Stays null for a null object and for any type without a case below, such as "heartbeat"
        // or an unknown string mapped to Message_Null.
        LiveMessage m = null;
        if(null != jsonObject) {
            // A missing type gives "", which getMessageKey turns into Message_Null.
            String type = jsonObject.optString("type", "");
            MessageKey key = getMessageKey(type);
            // The key is never null because getMessageKey falls back to Message_Null, so switching
            // on it cannot throw.
            switch (key) {
                case Message_Login:
                    //登录消息
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Login, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Boot:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Boot, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Join:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Join, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_FeedBack:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_FeedBack, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Leave:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Leave, null);
                    m.parseOut(jsonObject);
                    break;
                // Both "talk" and "barrage" produce a ChatMessage, told apart by Chat_Public and
                // Chat_Barrage.
                case Message_Talk:
                    m = new ChatMessage(ChatMessage.ChatType.Chat_Public, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Update:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Update, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_RoomStat:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomStat, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_UserIn:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_UserIn, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Newfans:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Newfans, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Usershare:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Usershare, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_sysnotify:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_sysnotify, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_UserOut:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_UserOut, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_UserKicked:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_UserKicked, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_OffLine:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_OffLine, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_RoomClosed:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_RoomClosed, null);
                    m.parseOut(jsonObject);
                    break;
                //mic
                case Message_ApplyMic:
                    // Only applymic, cancelmic, getmic, micup, stopmic, switchmic and startmic
                    // yield a MicMessage; other mic keys such as enablemic, micoff and micdown are
                    // read as SimpleMessage.
                    m = new MicMessage(MicMessage.MicType.ApplyMic, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_CancelMic:
                    m = new MicMessage(MicMessage.MicType.CancelMic, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_GetMic:
                    m = new MicMessage(MicMessage.MicType.GetMic,null);
                    m.parseOut(jsonObject);
                    break;
                case Message_MicUp:
                    m = new MicMessage(MicMessage.MicType.MicUp, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Enablemic:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Enablemic, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Disablemic:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Disablemic, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_MicOff:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_MicOff, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_MicOn:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_MicOn, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_GetMicerList:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_GetMicerList, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_StopMic:
                    m = new MicMessage(MicMessage.MicType.StopMic, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_MicDown:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_MicDown, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_SwitchMic:
                    m = new MicMessage(MicMessage.MicType.SwitchMic, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_StartMic:
                    m = new MicMessage(MicMessage.MicType.StartMic, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_MicListChange:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_MicListChange, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_MicWillUp:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_MicWillUp, null);
                    m.parseOut(jsonObject);
                    break;
                //礼物
                case Message_Gift:
                    // The gift key yields a GiftMessage, while a charm update is only a
                    // SimpleMessage.
                    m = new GiftMessage(GiftMessage.GiftMessageType.Message_Gift, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Charm_Update:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Charm_Update, null);
                    m.parseOut(jsonObject);
                    break;


                //游戏
                case Message_DiceStart:
                    // Dice, truth and gamble broadcasts all become GameMessage objects,
                    // distinguished by their GameType.
                    m = new GameMessage(GameMessage.GameType.Message_DiceStart, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_DiceStatus:
                    m = new GameMessage(GameMessage.GameType.Message_DiceStatus, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_DiceStop:
                    m = new GameMessage(GameMessage.GameType.Message_DiceStop, null);
                    m.parseOut(jsonObject);
                    break;

                case Message_TruthStart:
                    m = new GameMessage(GameMessage.GameType.Message_TruchStart, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_TruthStatus:
                    m = new GameMessage(GameMessage.GameType.Message_TruthStatus, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_TruthStop:
                    m = new GameMessage(GameMessage.GameType.Message_TruthStop, null);
                    m.parseOut(jsonObject);
                    break;

                case Message_GambleStart:
                    m = new GameMessage(GameMessage.GameType.Message_GambleStart, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_GambleStatus:
                    m = new GameMessage(GameMessage.GameType.Message_GambleStatus, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_GambleResult:
                    m = new GameMessage(GameMessage.GameType.Message_GambleResult, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_GambleStop:
                    m = new GameMessage(GameMessage.GameType.Message_GambleStop, null);
                    m.parseOut(jsonObject);
                    break;

                //聊天
                case Message_Barrage:
                    m = new ChatMessage(ChatMessage.ChatType.Chat_Barrage, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Get_Single_Room:
                    // Key and type names differ here and in the next case: Message_Get_Single_Room
                    // becomes SimpleType.Message_Single_Room, and Message_Receive_Invitation
                    // becomes Message_Receive_Invite.
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Single_Room, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Receive_Invitation:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Receive_Invite, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Accept_Invite:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Accept_Invite, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Refuse_Invite:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Refuse_Invite, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Start_Couple:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Start_Couple, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Stop_Couple:
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Stop_Couple, null);
                    m.parseOut(jsonObject);
                    break;
                case Message_Couple_Denied:
                    // 不解析消息内容
                    m = new SimpleMessage(SimpleMessage.SimpleType.Message_Couple_Denied, null);
                    // Because parseOut is not called, flag, room and uid keep their defaults on
                    // this message.
                    break;
            }
        }

        // Callers must handle null for any type that parseResult does not recognise.
        return m;
    }

    /**
     * 根据字符串返回枚举类型
     */
    public static MessageKey getMessageKey(String type) {
        // Case-insensitive linear scan in declaration order. An empty, null or unmatched type
        // gives Message_Null. For example, "MicUp" finds Message_MicUp here, while
        // MessageKey.getValue would return null for it because that lookup is case-sensitive.
        MessageKey key = MessageKey.Message_Null;

        // TextUtils.isEmpty treats null as empty, so a null type skips the loop and keeps
        // Message_Null.
        if (!TextUtils.isEmpty(type)) {
            for (MessageKey iKey : MessageKey.values()) {
                if (type.equalsIgnoreCase(iKey.getKey())) {
                    key = iKey;
                    break;
                }
            }
        }

        return key;
    }
}
