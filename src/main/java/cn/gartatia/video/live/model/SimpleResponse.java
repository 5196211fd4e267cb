/*
 * Sends two game actions, a dice play and a wager, and holds the balance and payed values the
 * server returns. Both methods read the room id from the given Room and put it, with uid and sig,
 * in the query. They post with UrlBuilder's base parameters as the body and hand a new
 * SimpleResponse to the listener.
 */
package cn.gartatia.video.live.model;

import android.net.Uri;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;

import java.util.Map;

public class SimpleResponse extends BaseResponseResult {
	private static final long serialVersionUID = 19754367254L;

	/**
	 * Non-static inner class, filled from the result object of the reply.
	 */
	public class SimpleResponseGameInfo{
		public int balance;
		public int payed;
	}

	public SimpleResponseGameInfo result = new SimpleResponseGameInfo();

	public SimpleResponse(){}

	/**
	 *
	 * 酷玩骰子
	 * @param room
	 *            当前房间参数
	 * @param listener
	 *            返回监听
	 * */
	public void getGamePlayDice(Room room, SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKey_PLAY_DICE);

		final Uri.Builder builder = Uri.parse(url).buildUpon();

		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		// room.room is read directly, so a null Room throws before any request is built.
		builder.appendQueryParameter("room", room.room);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

		// 使用post方式提交，需要重写GsonRequest
		GsonRequest<SimpleResponse> gsonRequest = new GsonRequest<SimpleResponse>(
				1, UrlBuilder.encodeUri(builder),
				SimpleResponse.class, null, listener, listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(gsonRequest);
	}

	/**
	 *
	 * 酷玩接口
	 * @param room
	 *            当前房间参数
	 * @param option
	 *            选投注选项
	 * @param stake
	 *            投注金额
	 * @param listener
	 *            返回监听
	 * */
	public void getGamePlayGamble(Room room,String option, String stake,
								  SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKey_PLAY_GAMBLE);

		final Uri.Builder builder = Uri.parse(url).buildUpon();

		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("room", room.room);
		builder.appendQueryParameter("option", option);//（big大；small小）
		// option and stake are appended unchanged; stake travels as text, so an amount of 100 is
		// passed as "100".
		builder.appendQueryParameter("stake", stake);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

		// 使用post方式提交，需要重写GsonRequest
		GsonRequest<SimpleResponse> gsonRequest = new GsonRequest<SimpleResponse>(
				1, UrlBuilder.encodeUri(builder),
				SimpleResponse.class, null, listener, listener) {

			// Sends the base parameters as the form body; the game inputs stay in the URL.
			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(gsonRequest);
	}
}
