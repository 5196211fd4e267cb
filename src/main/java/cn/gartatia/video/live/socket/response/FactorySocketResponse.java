/*
 * Turns a raw socket message string into a typed response object. createResponse parses the text
 * as JSON and hands it to parseType, which picks the class. Any object containing an "error" key
 * becomes a SocketErrorResponse. Otherwise the "type" string is mapped to a MessageKey, and Gson
 * fills the matching response class from the JSON. Failures are caught and printed rather than
 * thrown, and usually yield null, so callers must check the result.
 */
package cn.gartatia.video.live.socket.response;

import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleDeniedResponse;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleGetRoomResponse;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleInviteResponse;
import cn.gartatia.video.live.socket.response.couple.SocketInviteCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStartCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStopCoupleResponse;
import cn.gartatia.video.live.socket.response.game.SocketDiceStartResponse;
import cn.gartatia.video.live.socket.response.game.SocketDiceStatusResponse;
import cn.gartatia.video.live.socket.response.game.SocketDiceStopResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleResultResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleStartResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleStatusResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleStopResponse;
import cn.gartatia.video.live.socket.response.game.SocketTruthStartResponse;
import cn.gartatia.video.live.socket.response.game.SocketTruthStatusResponse;
import cn.gartatia.video.live.socket.response.game.SocketTruthStopResponse;
import cn.gartatia.video.live.socket.response.mic.SocketGetmicResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicListResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicdownResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicfailResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMiclistchgReponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicoffResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMiconResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicupResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicwillupResponse;
import cn.gartatia.video.live.socket.response.mic.SocketStopmicResponse;
import cn.gartatia.video.live.socket.response.simple.SocketCharmUpdateResponse;
import cn.gartatia.video.live.socket.response.simple.SocketGiftRewardResponse;
import cn.gartatia.video.live.socket.response.simple.SocketRoomclosedResponse;
import cn.gartatia.video.live.socket.response.simple.SocketRoomstatResponse;
import cn.gartatia.video.live.socket.response.simple.SocketShowInterruptedResponse;
import cn.gartatia.video.live.socket.response.simple.SocketShowRecoveredResponse;
import cn.gartatia.video.live.socket.response.simple.SocketSysnotifyResponse;
import cn.gartatia.video.live.socket.response.simple.SocketUpdateinfoResponse;
import cn.gartatia.video.live.socket.response.user.SocketBarrageResponse;
import cn.gartatia.video.live.socket.response.user.SocketBootResponse;
import cn.gartatia.video.live.socket.response.user.SocketGivegiftResponse;
import cn.gartatia.video.live.socket.response.user.SocketJoinRoomResponse;
import cn.gartatia.video.live.socket.response.user.SocketNewfansResponse;
import cn.gartatia.video.live.socket.response.user.SocketOfflineResponse;
import cn.gartatia.video.live.socket.response.user.SocketTalkResponse;
import cn.gartatia.video.live.socket.response.user.SocketUserinResponse;
import cn.gartatia.video.live.socket.response.user.SocketUserkickedResponse;
import cn.gartatia.video.live.socket.response.user.SocketUseroutResponse;
import cn.gartatia.video.live.socket.response.user.SocketUsershareResponse;
import cn.gartatia.video.live.util.LogUtil2;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class FactorySocketResponse {



	/**
	 * The whole object is logged at debug level before dispatch. Text that is not valid JSON
	 * returns null, because the JSONException is printed and swallowed.
	 */
	public static SocketBaseResponse createResponse(String response) {
		SocketBaseResponse responseEntity = null;

		JSONObject object;
		try {
			object = new JSONObject(response);
			LogUtil2.logDebug("FactorySocketResponse", object.toString());
			responseEntity = parseType(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseEntity;

	}

	/**
	 * The error check comes first, so an object carrying both "error" and a known "type" is still
	 * treated as an error.
	 */
	private static SocketBaseResponse parseType(JSONObject object) {

		SocketBaseResponse responseEntity = null;
		if (object != null) {
			// Only the presence of the key matters here, not its value; {"error":0} still takes
			// this branch.
			if (object.has("error")) {
				responseEntity = new SocketErrorResponse(object);
			} else {
				try {
					// A missing type becomes the empty string before lookup. A key with no case
					// below leaves the result null. Any exception during lookup or mapping, such
					// as a null key reaching the switch, is caught and printed and also leaves
					// null. Adding a message kind therefore needs both a MessageKey constant and a
					// case here.
					switch (MessageKey.getValue(object.optString("type", ""))) {
					case Message_UserIn:
						// Each case serializes the parsed object back to text and lets a fresh
						// Gson instance map it onto the chosen class. JSON fields the class lacks
						// are ignored, and class fields absent from the JSON keep their defaults.
						responseEntity = new Gson().fromJson(object.toString(), SocketUserinResponse.class);
						break;
					case Message_UserOut:
						responseEntity = new Gson().fromJson(object.toString(), SocketUseroutResponse.class);
						break;
					case Message_UserKicked:
						responseEntity = new Gson().fromJson(object.toString(), SocketUserkickedResponse.class);
						break;
					case Message_OffLine:
						responseEntity = new Gson().fromJson(object.toString(), SocketOfflineResponse.class);
						break;
					case Message_Talk:
						responseEntity = new Gson().fromJson(object.toString(), SocketTalkResponse.class);
						break;
					// From here through Message_MicListChange the keys map to classes in the mic
					// package. Note that the class for Message_MicListChange is spelled
					// SocketMiclistchgReponse.
					case Message_GetMic:
						responseEntity = new Gson().fromJson(object.toString(), SocketGetmicResponse.class);
						break;
					case Message_MicWillUp:
						responseEntity = new Gson().fromJson(object.toString(), SocketMicwillupResponse.class);
						break;
					case Message_MicUp:
						responseEntity = new Gson().fromJson(object.toString(), SocketMicupResponse.class);
						break;
					case Message_MicDown:
						responseEntity = new Gson().fromJson(object.toString(), SocketMicdownResponse.class);
						break;
					case Message_MicFail:
						responseEntity = new Gson().fromJson(object.toString(), SocketMicfailResponse.class);
						break;
					case Message_StopMic:
						responseEntity = new Gson().fromJson(object.toString(), SocketStopmicResponse.class);
						break;
					case Message_MicOn:
						responseEntity = new Gson().fromJson(object.toString(), SocketMiconResponse.class);
						break;
					case Message_MicOff:
						responseEntity = new Gson().fromJson(object.toString(), SocketMicoffResponse.class);
						break;
					case Message_MicListChange:
						responseEntity = new Gson().fromJson(object.toString(), SocketMiclistchgReponse.class);
						break;
					// From here to Message_Show_Recovered the classes come from both the simple
					// and the user packages. The case label alone decides which class a message
					// gets.
					case Message_RoomClosed:
						responseEntity = new Gson().fromJson(object.toString(), SocketRoomclosedResponse.class);
						break;
					case Message_RoomStat:
						responseEntity = new Gson().fromJson(object.toString(), SocketRoomstatResponse.class);
						break;
					case Message_Update:
						responseEntity = new Gson().fromJson(object.toString(), SocketUpdateinfoResponse.class);
						break;
					case Message_Gift:
						responseEntity = new Gson().fromJson(object.toString(), SocketGivegiftResponse.class);
						break;
					case Message_Newfans:
						responseEntity = new Gson().fromJson(object.toString(), SocketNewfansResponse.class);
						break;
					case Message_Usershare:
						responseEntity = new Gson().fromJson(object.toString(), SocketUsershareResponse.class);
						break;
					case Message_sysnotify:
						responseEntity = new Gson().fromJson(object.toString(), SocketSysnotifyResponse.class);
						break;
					case Message_Barrage:
						responseEntity = new Gson().fromJson(object.toString(), SocketBarrageResponse.class);
						break;
					case Message_Charm_Update:
						responseEntity = new Gson().fromJson(object.toString(), SocketCharmUpdateResponse.class);
						break;
					case Message_Show_Interrupted:
						responseEntity = new Gson().fromJson(object.toString(), SocketShowInterruptedResponse.class);
						break;
					case Message_Show_Recovered:
						responseEntity = new Gson().fromJson(object.toString(), SocketShowRecoveredResponse.class);
						break;
					// The couple keys here map to classes in the couple package. Message_Invite
					// further down maps there as well.
					case Message_Get_Single_Room:
						responseEntity = new Gson().fromJson(object.toString(), SocketCoupleGetRoomResponse.class);
						break;
					case Message_Receive_Invitation:
						responseEntity = new Gson().fromJson(object.toString(), SocketCoupleInviteResponse.class);
						break;
					case Message_Start_Couple:
						responseEntity = new Gson().fromJson(object.toString(), SocketStartCoupleResponse.class);
						break;
					case Message_Couple_Denied:
						responseEntity = new Gson().fromJson(object.toString(), SocketCoupleDeniedResponse.class);
						break;
					case Message_Stop_Couple:
						responseEntity = new Gson().fromJson(object.toString(), SocketStopCoupleResponse.class);
						break;
					// Dice, truth and gamble keys each come in start, status and stop forms, and
					// gamble also has a result form. All of them map to classes in the game
					// package.
					case Message_DiceStart:
						responseEntity = new Gson().fromJson(object.toString(), SocketDiceStartResponse.class);
						break;
					case Message_DiceStatus:
						responseEntity = new Gson().fromJson(object.toString(), SocketDiceStatusResponse.class);
						break;
					case Message_DiceStop:
						responseEntity = new Gson().fromJson(object.toString(), SocketDiceStopResponse.class);
						break;
					case Message_TruthStart:
						responseEntity = new Gson().fromJson(object.toString(), SocketTruthStartResponse.class);
						break;
					case Message_TruthStatus:
						responseEntity = new Gson().fromJson(object.toString(), SocketTruthStatusResponse.class);
						break;
					case Message_TruthStop:
						responseEntity = new Gson().fromJson(object.toString(), SocketTruthStopResponse.class);
						break;
					case Message_GambleStart:
						responseEntity = new Gson().fromJson(object.toString(), SocketGambleStartResponse.class);
						break;
					case Message_GambleStatus:
						responseEntity = new Gson().fromJson(object.toString(), SocketGambleStatusResponse.class);
						break;
					case Message_GambleResult:
						responseEntity = new Gson().fromJson(object.toString(), SocketGambleResultResponse.class);
						break;
					case Message_GambleStop:
						responseEntity = new Gson().fromJson(object.toString(), SocketGambleStopResponse.class);
						break;
					// Boot needs a second step. After the general mapping, the "txargs" value is
					// read as text (optString gives a nested object as its JSON text) and parsed
					// on its own into TXArgs. This replaces whatever the first pass set. If that
					// second parse throws, the catch below still returns the boot response,
					// without txArgs.
					case Message_Boot:
						responseEntity = new Gson().fromJson(object.toString(), SocketBootResponse.class);
						((SocketBootResponse)responseEntity).txArgs = new Gson().fromJson(object.optString("txargs", ""),TXArgs.class);
						break;
					// Listed apart from the other mic keys, but it also maps to a mic-package
					// class.
					case Message_GetMicerList:
						responseEntity = new Gson().fromJson(object.toString(), SocketMicListResponse.class);
						break;
					// Join replies map to a user-package class, and invite replies map to a
					// couple-package class.
					case Message_Join:
						responseEntity = new Gson().fromJson(object.toString(), SocketJoinRoomResponse.class);
						break;
					case Message_Invite:
						responseEntity = new Gson().fromJson(object.toString(), SocketInviteCoupleResponse.class);
						break;
					case Message_Gift_Reward:
						responseEntity = new Gson().fromJson(object.toString(), SocketGiftRewardResponse.class);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the input was null, the key had no case, or mapping failed before assignment.
		return responseEntity;
	}
}
