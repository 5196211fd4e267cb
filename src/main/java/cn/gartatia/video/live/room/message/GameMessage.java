/*
 * Models dice, truth and gamble game events in a live room. initTypeAndSig maps each GameType to
 * its protocol key, getSocketMessage adds the chip or startnew field for a few outgoing types, and
 * parseOut copies whatever game fields an incoming JSON object carries. Because parseOut only
 * assigns fields whose keys are present, values from an earlier parse survive when a later payload
 * omits them.
 */
package cn.gartatia.video.live.room.message;

import android.text.TextUtils;

import cn.gartatia.video.live.model.GameGambleBean;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserList;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMessage extends LiveMessage {

	private static final String TAG = "GameMessage";
	/**
	 * Each constant maps to a MessageKey of matching name, except Message_TruchStart, which maps
	 * to Message_TruthStart.
	 */
	public enum GameType {
		Message_StartDice, Message_DiceStart, Message_DiceStatus, Message_StopDice, Message_DiceStop, Message_StartTruth, Message_TruchStart, Message_PlayTruth, Message_TruthStatus, Message_StopTruth, Message_TruthStop, Message_StartGamble, Message_GambleStart, Message_GambleStatus, Message_OpenGamble, Message_GambleResult,Message_StopGamble, Message_GambleStop
	}
	public GameType mType = GameType.Message_StartDice;
	
	public String score1;
	public String score2;
	public int award;
	public String score;
	public String message;
	public int total_player;
	public int payed_player;
	public int total_chip;
	public int round_chip;
	public int anchor_award;
	public int round;
	public String chip;
	/**
	 * Sent only with stop-dice and stop-gamble requests; set by the three-argument constructor.
	 */
	public String startnew;
	public ArrayList<User> users = new ArrayList<User>();
	public Rtmp mRtmp = null;
	public int played = 0;
	public String question="";
	public ArrayList<String> runloop = new ArrayList<String>();
	public ArrayList<GameGambleBean> options = new ArrayList<GameGambleBean>();
	public String option ="";
	public String stake="";
	public ArrayList<String> win_option = new ArrayList<String>();
	
	public GameMessage(GameType type, Room room) {
		super(room);
		initTypeAndSig(type);
	}
	
	/**
	 * Stores startnew before initTypeAndSig; getSocketMessage reads it when the type is a
	 * stop-dice or stop-gamble request.
	 */
	public GameMessage(GameType type, Room room , String isNew){
		super(room);
		startnew = isNew;
		initTypeAndSig(type);
	}
	
	/**
	 * Every GameType has a case, so mKey is always replaced from its inherited value.
	 */
	private void initTypeAndSig(GameType type) {
		mType = type;
		switch (mType) {
		case Message_StartDice:
			mKey = MessageKey.Message_StartDice;
			break;
		case Message_DiceStart:
			mKey = MessageKey.Message_DiceStart;
			break;
		case Message_DiceStatus:
			mKey = MessageKey.Message_DiceStatus;
			break;
		case Message_StopDice:
			mKey = MessageKey.Message_StopDice;
			break;
		case Message_DiceStop:
			mKey = MessageKey.Message_DiceStop;
			break;
		case Message_StartTruth:
			mKey = MessageKey.Message_StartTruth;
			break;
		case Message_TruchStart:
			mKey = MessageKey.Message_TruthStart;
			break;
		case Message_PlayTruth:
			mKey = MessageKey.Message_PlayTruth;
			break;
			
		case Message_TruthStatus:
			mKey = MessageKey.Message_TruthStatus;
			break;
			
		case Message_StopTruth:
			mKey = MessageKey.Message_StopTruth;
			break;
			
		case Message_TruthStop:
			mKey = MessageKey.Message_TruthStop;
			break;
			
		case Message_StartGamble:
			mKey = MessageKey.Message_StartGamble;
			break;
			
		case Message_GambleStart:
			mKey = MessageKey.Message_GambleStart;
			break;
			
		case Message_GambleStatus:
			mKey = MessageKey.Message_GambleStatus;
			break;
			
		case Message_OpenGamble:
			mKey = MessageKey.Message_OpenGamble;
			break;
			
		case Message_GambleResult:
			mKey = MessageKey.Message_GambleResult;
			break;
			
		case Message_StopGamble:
			mKey = MessageKey.Message_StopGamble;
			break;
			
		case Message_GambleStop:
			mKey = MessageKey.Message_GambleStop;
			break;
		}
	}
	
	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage msg = super.getSocketMessage();

		// Extra fields are added only when a user is attached; otherwise the base message is sent
		// unchanged.
		if (mUser != null) {
			switch (mType) {
			case Message_StartDice:
				if (!TextUtils.isEmpty(chip)) {
					msg.pushCommend("chip", chip);
				}
				break;

			case Message_StopDice:
				if (!TextUtils.isEmpty(startnew)) {
					msg.pushCommend("startnew", startnew);
				}
				break;
				
			case Message_StopGamble:
				if (!TextUtils.isEmpty(startnew)) {
					msg.pushCommend("startnew", startnew);
				}
				break;
				
			default:
				break;
			}
		}
		return msg;
	}

	@Override
	public void parseOut(JSONObject json) {
		super.parseOut(json);
		if (json != null) {
			// These checks run in order, so the later ones win: "liveroom" replaces a room built
			// from the whole object, and "rtmp" rebuilds the room from the whole object again,
			// overriding "liveroom".
			if (json.has("likecnt") || json.has("room")) {
				mRoom = new Gson().fromJson(json.toString(), Room.class);
			}
			
			if (json.has("liveroom")) {
				mRoom = new Gson().fromJson(json.optString("liveroom"), Room.class);
			}
			
			if (json.has("rtmp")) {
				mRoom = new Gson().fromJson(json.toString(), Room.class);
				mRtmp = new Gson().fromJson(json.optString("rtmp"), Rtmp.class);
			}
			
			if(json.has("score1")){
				score1 = json.optString("score1");
			}
			
			if(json.has("score2")){
				score2 = json.optString("score2");
			}
			
			if(json.has("chip")){
				chip = json.optString("chip");
			}
			
			if(json.has("round")){
				round = json.optInt("round");
			}
			
			if(json.has("winner")){
				// Parses the whole object to read its winner list, replacing users entirely; if
				// the array is absent in that parse the field can become null.
				users =  new Gson().fromJson(json.toString(), UserList.class).winner;
			}
			if(json.has("played")) {
				played = json.optInt("played");
			}
			
			if (json.has("total_player")) {
				total_player = json.optInt("total_player");
			}
			if (json.has("payed_player")) {
				payed_player = json.optInt("payed_player");
			}
			if (json.has("total_chip")) {
				total_chip = json.optInt("total_chip");
			}
			if (json.has("round_chip")) {
				round_chip = json.optInt("round_chip");
			}
			if (json.has("anchor_award")) {
				anchor_award = json.optInt("anchor_award");
			}
			// The list is cleared only after the array parses, so a malformed value logs the error
			// and keeps the previous entries.
			if (json.has("runloop")) {
				try {
					JSONArray array = new JSONArray(json.optString("runloop"));
					if (array!=null) {
						runloop.clear();
						for (int i=0;i<array.length();i++) {
							runloop.add(array.optString(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// A "player" object replaces mUser, which then controls whether getSocketMessage adds
			// extra fields.
			if(json.has("player")) {
				mUser = new Gson().fromJson(json.optString("player"), User.class);
			}
			
			if (json.has("question")) {
				question = json.optString("question");
			}
			if (json.has("options")) {
				// Same whole-object parse as winner, replacing the options list with the one under
				// "options".
				options = new Gson().fromJson(json.toString(), UserList.class).options;
			}
			if(json.has("score")){
				score = json.optString("score");
			}
			if (json.has("option")) {
				option = json.optString("option");
			}
			if (json.has("stake")) {
				stake = json.optString("stake");
			}
			if (json.has("award")) {
				award = json.optInt("award");
			}
			
			// Same clear-after-parse rule as runloop: bad JSON keeps the old winning options.
			if (json.has("win_option")) {
				try {
					JSONArray array = new JSONArray(json.optString("win_option"));
					if (array!=null) {
						win_option.clear();
						for (int i=0;i<array.length();i++) {
							win_option.add(array.optString(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("message")) {
				message = json.optString("message");
			}
		}
	}
}
