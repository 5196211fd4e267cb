/*
 * Models a live-room chat message that is sent out and parsed back in: the constructors pick the
 * protocol key from the chat type, getSocketMessage adds the recipient, the public flag and the
 * text to the base socket message, and parseOut fills the fields from an incoming JSON object. For
 * hall-sourced messages the text itself is a JSON envelope that parseMessageExtends unpacks. The
 * three nested enums map protocol strings to constants case-insensitively and fall back to a
 * default on unknown input.
 */
package cn.gartatia.video.live.room.message;

import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.StringUtil2;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage extends LiveMessage {
	public ChatType mChatType = ChatType.Chat_Public;
	public String content;
	public String mMessage = "";
	public String mToUid = "";
	public String mFromUid = "";
	public String mToNickname = "";
	public String mFromNickname = "";
	public String mMessageId = "";
	/**
	 * Sender; parseOut falls back to the logged-in account's user when the JSON has no "from".
	 */
	public User mFrom;
	public User mTo;
	public ChatSource mSource = ChatSource.In_Room;
	public ChatMessageType mMessageType = ChatMessageType.TEXT;
	public ChatBroadcastType mBroadcastType = ChatBroadcastType.NO;
	public String mMessageExtends = "";
	public String mRid = "";
	public long mTs = 0;

	public enum ChatType {
		Chat_Public, Chat_Barrage
	}

	public enum ChatBroadcastType {
		NO("___no___"), SYSTEM("system"), FAMILY("family");

		/**
		 * Sentinel key for NO, so that any missing or unrecognised broadcast value resolves to NO.
		 */
		private String mKey = "___no___";

		ChatBroadcastType(String key) {
			mKey = key;
		}

		public String getKey() {
			return mKey;
		}

		/**
		 * Matches ignoring case, so "SYSTEM" or "System" gives SYSTEM; null, empty or unknown keys
		 * give NO.
		 */
		public static ChatBroadcastType parseChatBroadcastType(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (ChatBroadcastType type : values()) {
					if (key.equalsIgnoreCase(type.getKey())) {
						return type;
					}
				}
			}
			return NO;
		}
	}

	public enum ChatMessageType {
		TEXT("text"), NO_SUPPORT("___no___");

		ChatMessageType(String key) {
			mKey = key;
		}

		private String mKey = "";

		public String getKey() {
			return mKey;
		}

		/**
		 * Only "text" in any case maps to TEXT; everything else, including null, becomes
		 * NO_SUPPORT, and only TEXT lets parseMessageExtends replace mMessage.
		 */
		public static ChatMessageType parseChatMessageType(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (ChatMessageType type : values()) {
					if (key.equalsIgnoreCase(type.getKey())) {
						return type;
					}
				}
			}
			return NO_SUPPORT;
		}
	}

	public enum ChatSource {
		In_Room("ROOM"), In_Hall("HALL");
		private String mKey = "";

		ChatSource(String key) {
			mKey = key;
		}

		public String getKey() {
			return mKey;
		}

		/**
		 * Unknown or empty sources count as in-room, e.g. "hall" maps to In_Hall but "lobby" maps
		 * to In_Room.
		 */
		public static ChatSource parseChatSource(String key) {
			if (!TextUtils.isEmpty(key)) {
				for (ChatSource source : values()) {
					if (key.equalsIgnoreCase(source.getKey())) {
						return source;
					}
				}
			}
			return In_Room;

		}
	}

	public ChatMessage(ChatType type, Room room) {
		super(room);
		mChatType = type;
		mSource = ChatSource.In_Room;

		// Selects the protocol key sent by getSocketMessage: public chat uses the talk key,
		// barrage uses the barrage key.
		switch (mChatType) {
		case Chat_Public:
			mKey = MessageKey.Message_Talk;
			break;
		case Chat_Barrage:
			mKey = MessageKey.Message_Barrage;
			break;
		}
	}

	public ChatMessage(ChatType type, Room room, ChatSource source) {
		super(room);
		mChatType = type;
		mSource = source;

		switch (mChatType) {
		case Chat_Public:
			mKey = MessageKey.Message_Talk;
			break;
		case Chat_Barrage:
			mKey = MessageKey.Message_Barrage;
			break;
		}
	}

	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage msg = super.getSocketMessage();
		msg.pushCommend("touid", mToUid);
		// Always marks the outgoing message as public, whatever mChatType is.
		msg.pushCommend("ispub", 1);
		msg.pushCommend("content", mMessage);
		// The tag is sent only when a message id has been set, so replies can be matched to it.
		if (!TextUtils.isEmpty(mMessageId)) {
			msg.pushCommend("tag", mMessageId);
		}
		return msg;
	}

	/**
	 * For hall messages the body is JSON carrying broadcast, type, content and rid; mMessage is
	 * overwritten only for text type. Malformed JSON is logged and leaves the earlier fields as
	 * they were, and the raw body is always kept in mMessageExtends.
	 */
	private void parseMessageExtends(String content) {
		if (mSource == ChatSource.In_Hall) {
			try {
				JSONObject json = new JSONObject(content);
				mBroadcastType = ChatBroadcastType.parseChatBroadcastType(json.optString("broadcast", ""));
				mMessageType = ChatMessageType.parseChatMessageType(json.optString("type", ""));
				if (mMessageType == ChatMessageType.TEXT) {
					mMessage = json.optString("content", "");
				}
				mRid = json.optString("rid", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mMessageExtends = content;
	}

	@Override
	public void parseOut(JSONObject json) {
		super.parseOut(json);
		if (json != null) {
			mMessage = StringUtil2.optDecodedString(json, "content", "");
			mFromUid = json.optString("uid", "");
			mToUid = json.optString("touid", "");

			if (json.has("from")) {
				mFrom = new Gson().fromJson(json.optString("from"), User.class);
			} else {
				mFrom = AccountManager.getAccount().user;
			}

			if (json.has("to")) {
				mTo = new Gson().fromJson(json.optString("to"), User.class);
			}

			// The source must be parsed before parseMessageExtends, because that method only
			// unpacks the envelope when mSource is In_Hall.
			mSource = ChatSource.parseChatSource(json.optString("src"));
			parseMessageExtends(mMessage);

			// Hall messages with no "to" get an empty User, so mTo is not null for them.
			if (mSource == ChatSource.In_Hall && mTo == null) {
				mTo = new User();
			}

			// The id is read from "cdata" but only when a "tag" key is present.
			if (json.has("tag")) {
				mMessageId = json.optString("cdata", "");
			}

			// Unlike mMessage, this keeps the raw "content" string without decoding or envelope
			// unpacking.
			if (json.has("content")) {
				content = json.optString("content", "");
			}
			// Converts seconds to milliseconds, e.g. ts 1500 becomes 1500000; a missing ts gives
			// 0.
			mTs = json.optLong("ts", 0) * 1000;
		}
	}
}
