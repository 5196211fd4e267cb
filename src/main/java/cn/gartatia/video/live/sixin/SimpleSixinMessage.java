/*
 * Concrete private-message model covering login, heartbeat, direct letters, family letters and
 * their acks. The SimpleType given to the constructor decides the MessageKey used as the outgoing
 * cmd, and getSocketMessage adds the entries that type needs to the base command. Incoming replies
 * go through parseOut, which fills the base fields first. It then copies any reply keys that are
 * present into this object, including nested user, family and gift objects decoded with Gson.
 * minlevel and enabled are static, so the latest parsed reply that carries them sets them for
 * every instance.
 */
package cn.gartatia.video.live.sixin;

import android.text.TextUtils;

import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.room.message.SocketMessage;

import com.google.gson.Gson;

import org.json.JSONObject;

public class SimpleSixinMessage extends LiveSixinMessage{
    private static final String TAG = "SimpleSixinMessage";
    /**
     * Only sent with login messages, and only when non-empty.
     */
    private String sig;

    public String touid;            //发送给谁
    public String msg_id;           //消息ID
    public String msg_type;         //消息类型
    public String msg_content;      //消息内容

    public String fid;              //要发信的家族ID

    public String message_type;     //消息类型
    public String content;          //消息内容
    public String smtime;           //消息起始时间
    /**
     * parseOut always rewrites this, using "10" when the reply has no hbtime.
     */
    public String hbtime = "";          //心跳间隔
    public Gift gift_info;

    /**
     * Kept at 1 unless a parsed reply carries a reason key.
     */
    public int reason = 1;          //服务器返回的reason
    /**
     * Holds the reply's timestamp, kept apart from the inherited timestamp that marks when this
     * object was created.
     */
    public String timestamp2;

    public  String location;
    public String slocation;
    public static String minlevel="";//私信最低等级
    public static boolean enabled;

    public User from_user;
    public User to_user;
    public Family to_family;
    public String msg_category;

    public boolean from_follower;

    public static enum SimpleType {
        Message_AP_Login,
        Message_AP_Heartbeat,
        Message_Ap_Send_Letter,
        Message_Ap_Letter_msg,
        Message_Ap_Letter_ack,
        Message_Ap_Family_Letter,
    }
    public SimpleType mType = SimpleType.Message_AP_Login;
    public SimpleSixinMessage(SimpleType type) {
        initTypeAndSig(type, "");
    }
    public SimpleSixinMessage(SimpleType type, String sig) {
        initTypeAndSig(type, sig);
    }
    /**
     * Each SimpleType value maps to its MessageKey here, so mKey is set for every type the
     * constructors accept.
     */
    private void initTypeAndSig(SimpleType type, String sig) {
        this.mType = type;
        this.sig = sig;
        switch (this.mType) {
            case Message_AP_Login: {
                this.mKey = MessageKey.Message_Ap_Login;
            }
            break;
            case Message_AP_Heartbeat: {
                this.mKey = MessageKey.Message_AP_Heartbeat;
            }
            break;
            case Message_Ap_Send_Letter: {
                this.mKey = MessageKey.Message_Ap_Send_Letter;
            }
            break;
            case Message_Ap_Family_Letter: {
                this.mKey = MessageKey.Message_Ap_Family_Letter;
            }
            break;
            case Message_Ap_Letter_msg: {
                this.mKey = MessageKey.Message_Ap_Letter_msg;
            }
            break;
            case Message_Ap_Letter_ack: {
                this.mKey = MessageKey.Message_Ap_Letter_ack;
            }
            break;
        }
    }
    /**
     * Login always sends smtime, using "0" when it is unset. Send-letter and family-letter always
     * push msg_id without checking it, and their other entries only when non-empty. Heartbeat and
     * letter-msg types add nothing to the base command.
     */
    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage msg = super.getSocketMessage();
        switch (this.mType) {
            case Message_AP_Login: {
                if (!TextUtils.isEmpty(this.smtime)) {
                    msg.pushCommend("smtime",this.smtime);
                }else{
                    msg.pushCommend("smtime","0");
                }
                if (!TextUtils.isEmpty(this.sig)) {
                    msg.pushCommend("sig", this.sig);
                }
                if(!TextUtils.isEmpty(this.location)){
                    msg.pushCommend("location",this.location);
                }
                if(!TextUtils.isEmpty(this.slocation)){
                    msg.pushCommend("slocation",this.slocation);
                }
            }
            break;
            case Message_Ap_Send_Letter: {
                msg.pushCommend("msg_id",this.msg_id);
                if(!TextUtils.isEmpty(this.touid)){
                    msg.pushCommend("touid",this.touid);
                }
                if (!TextUtils.isEmpty(this.message_type)) {
                    msg.pushCommend("type",this.message_type);
                }
                if (!TextUtils.isEmpty(this.content)) {
                    msg.pushCommend("content",this.content);
                }
            }
            break;
            case Message_Ap_Family_Letter: {
                msg.pushCommend("msg_id", this.msg_id);
                if (!TextUtils.isEmpty(this.message_type)) {
                    msg.pushCommend("type",this.message_type);
                }
                if (!TextUtils.isEmpty(this.content)) {
                    msg.pushCommend("content",this.content);
                }
                if (!TextUtils.isEmpty(this.fid)) {
                    msg.pushCommend("fid",this.fid);
                }
            }
            break;
            case Message_Ap_Letter_ack: {
                if(!TextUtils.isEmpty(this.msg_id)){
                    msg.pushCommend("msg_id",this.msg_id);
                }
            }
            break;
            default:
                break;
        }
        return msg;
    }
    @Override
    public void parseOut(JSONObject result) {
        super.parseOut(result);
        if (result != null) {
            if(result.has("reason")){
                this.reason = result.optInt("reason");
            }
            this.hbtime = result.optString("hbtime","10");
            if(result.has("minlevel")){
                minlevel = result.optString("minlevel");
            }
            if(result.has("enabled")){
                enabled = result.optBoolean("enabled");
            }
            if(result.has("touid")){
                this.touid = result.optString("touid");
            }
            if(result.has("msg_id")){
                this.msg_id = result.optString("msg_id");
            }
            if(result.has("msg_type")){
                this.msg_type = result.optString("msg_type");
            }
            if(result.has("msg_content")){
                this.msg_content = result.optString("msg_content");
            }
            if(result.has("msg_category")){
                this.msg_category = result.optString("msg_category");
            }
            if(result.has("from_user")){
                // optString returns the nested object's JSON text, which Gson then decodes into a
                // User.
                this.from_user = new Gson().fromJson(result.optString("from_user"),User.class);
            }
            if(result.has("to_user")){
                this.to_user = new Gson().fromJson(result.optString("to_user"),User.class);
            }
            if(result.has("to_family")){
                this.to_family = new Gson().fromJson(result.optString("to_family"),Family.class);
            }
            if(result.has("from_follower")){
                this.from_follower = result.optBoolean("from_follower");
            }
            if(result.has("timestamp")){
                this.timestamp2 = result.optString("timestamp");
            }
            if(result.has("gift_info")){
                this.gift_info = new Gson().fromJson(result.optString("gift_info"),Gift.class);
            }
        }
    }
}
