/*
 * Base model for private-message socket traffic: outgoing messages become a SocketMessage command,
 * and incoming JSON is parsed back into flag, type and error fields. A subclass sets mKey before
 * getSocketMessage runs, because the cmd entry comes from it. parseResult picks the message kind
 * from the reply's type string through getMessageKey, builds a SimpleSixinMessage and lets its
 * parseOut fill the fields.
 */
package cn.gartatia.video.live.sixin;

import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.room.message.SocketMessage;
import cn.gartatia.video.live.util.SystemDevice;

import org.json.JSONObject;

public class LiveSixinMessage {
    public enum Message_Flag {
        Message_Normal,         //普通
        Message_ACK,            //回应
        Message_Broadcast,      //广播
        Message_Server,         //系统服务
    }
    public MessageKey mKey;
    public Message_Flag mFlag;
    /**
     * Stays "-1" until parseOut reads a reply, and parseOut also falls back to "-1" when the reply
     * has no error key.
     */
    public String error = "-1";
    public String errmsg = "";
    public MessageKey type = MessageKey.Message_Null;
    /**
     * Fixed at construction in whole seconds, so 12345678 ms becomes "12345", and a reused object
     * resends its creation time.
     */
    public String timestamp = (VideoApplication.getCurrentTimeMillis()/1000L)+"";

    public LiveSixinMessage() {
        mFlag = Message_Flag.Message_Normal;
    }

    /**
     * The cmd entry is left out when mKey is unset or has an empty key; every other entry comes
     * from the current account and device.
     */
    public SocketMessage getSocketMessage() {
        SocketMessage msg = new SocketMessage();
        if (mKey != null && !TextUtils.isEmpty(mKey.getKey())) {
            msg.pushCommend("cmd", mKey.getKey());
        }
        msg.pushCommend("uid", AccountManager.getAccount().uid);
        msg.pushCommend("nickname", AccountManager.getAccount().nickname);
        msg.pushCommend("ver", SystemDevice.getInstance().appVersion);
        msg.pushCommend("platform", "Android");
        msg.pushCommend("device", SystemDevice.getInstance().deviceModel);
        msg.pushCommend("os", "android"+SystemDevice.getInstance().osVersion);
        msg.pushCommend("cpunum", SystemDevice.getInstance().cpuNum);
        msg.pushCommend("cpufqc", SystemDevice.getInstance().cpuFrequency);
        msg.pushCommend("timestamp",timestamp);
        return msg;
    }
    /**
     * The checks run in order and later ones win: a reply with flag "ack" and cmd "server" ends as
     * Message_Server. Type strings outside the four listed leave type unchanged.
     */
    public void parseOut(JSONObject result) {
        if (result != null) {
            String flag = result.optString("flag", "");
            if (flag.equalsIgnoreCase("ack")) {
                this.mFlag = Message_Flag.Message_ACK;
            }
            if (flag.equalsIgnoreCase("broadcast")) {
                this.mFlag = Message_Flag.Message_Broadcast;
            }
            String type = result.optString("cmd", "");
            if (type.equalsIgnoreCase("server")) {
                this.mFlag = Message_Flag.Message_Server;
            }
            type = result.optString("type", "");
            if ("ap_login".equalsIgnoreCase(type)) {
                this.type = MessageKey.Message_Ap_Login;
            }
            if ("ap_send_letter".equalsIgnoreCase(type)) {
                this.type = MessageKey.Message_Ap_Send_Letter;
            }
            if ("ap_family_letter".equalsIgnoreCase(type)) {
                this.type = MessageKey.Message_Ap_Family_Letter;
            }
            if ("ap_letter_msg".equalsIgnoreCase(type)) {
                this.type = MessageKey.Message_Ap_Letter_msg;
            }
            error = result.optString("error", "-1");
            errmsg = result.optString("errmsg", "");
        }
    }
    /**
     * Always returns null; only the JSONObject overload parses anything.
     */
    public static LiveSixinMessage parseResult(String result) {
        return null;
    }

    /**
     * Only the login and three letter types yield a message, each a SimpleSixinMessage with a null
     * sig; any other or missing type returns null.
     */
    public static LiveSixinMessage parseResult(JSONObject result) {
        LiveSixinMessage message = null;
        if (result != null) {
            String type = result.optString("type", "");
            MessageKey key = getMessageKey(type);
            switch (key) {
                case Message_Ap_Login: {
                    message = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_AP_Login, null);
                    message.parseOut(result);
                }
                break;
                case Message_Ap_Send_Letter: {
                    message = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Send_Letter, null);
                    message.parseOut(result);
                }
                break;
                case Message_Ap_Family_Letter: {
                    message = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Family_Letter, null);
                    message.parseOut(result);
                }
                break;
                case Message_Ap_Letter_msg: {
                    message = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Letter_msg, null);
                    message.parseOut(result);
                }
                break;
                default:
                    break;
            }
        }
        return message;
    }
    /**
     * Case-insensitive scan in enum order that returns the first match; null, empty or unmatched
     * input gives Message_Null.
     */
    public static MessageKey getMessageKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            MessageKey[] keys = MessageKey.values();
            for (MessageKey mkey : keys) {
                if (key.equalsIgnoreCase(mkey.getKey())) {
                    return mkey;
                }
            }
        }
        return MessageKey.Message_Null;
    }
}
