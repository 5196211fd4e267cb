/*
 * Models a gift event in a live room. The constructor sets the protocol key, parseOut fills the
 * gift id, count, room, type and sender and receiver from JSON, and getGift resolves the id
 * through the shared gift cache.
 */
package cn.gartatia.video.live.room.message;

import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.gift.GiftCache;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GiftMessage extends LiveMessage {

	public enum GiftMessageType {
		Message_Gift, Message_GlobalGift
	}

    public GiftMessageType mType = GiftMessageType.Message_Gift;
    public String room = "";
    public String gift_id = "";
    public int gift_count;
    public String count = "";
    public String content = "";
    public String gift_type;
    public User mFrom = null;
    public User mTo = null;
    public String mText = "";
    public String mName = "";
    public String[] mCustoms = null;
    public String mGlobal = "0";

    public GiftMessage(GiftMessageType type, Room room) {
        super(room);
        mType = type;

        // Only Message_Gift assigns a key here; Message_GlobalGift leaves mKey as the base
        // constructor set it.
        switch (mType) {
        case Message_Gift:
            mKey = MessageKey.Message_Gift;
            break;
        }
    }

    /**
     * Resolved on each call, so the result follows whatever the cache holds for gift_id at that
     * moment.
     */
    public Gift getGift(){
        return GiftCache.getGift(gift_id);
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (json != null) {
            gift_id = json.optString("gift_id", "");
            // A missing or non-numeric count gives 0.
            gift_count = json.optInt("gift_count");
            room = json.optString("room", "");
            gift_type = json.optString("gift_type", "");
            // Sender and receiver are replaced only when present, so earlier values survive
            // otherwise.
            if (json.has("from")) {
            	mFrom = new Gson().fromJson(json.optString("from"), User.class);
            }
            if (json.has("to")) {
            	mTo = new Gson().fromJson(json.optString("to"), User.class);
            }
        }
    }
}
