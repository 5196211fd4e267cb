/*
 * Models a user as the server sends it, with profile, counters, mic state, family and contributor
 * data, and offers static calls that act on users. The follow and shield calls take the endpoint
 * as an APIKey, so one method serves both adding and removing. Every call sends the current
 * account's uid and sig in the query and, being method 1, UrlBuilder's base parameters as the
 * body. getMicStat maps the text status to the MicStat enum.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class User implements Serializable {
	public static final long serialVersionUID = 1392993020340032L;
	
	/**
	 * Defaults to "0", as nickname does to "", so a blank User yields no null for these two.
	 */
	public String uid = "0";
	public String nickname = "";
	public boolean isfans;
	public boolean isfollowed;

	public String avatar;
	public String face_b;
	public String face_s;

	public int gender;// 性别 男1 女2 无性别0

	public int fans;
	public int follow;
	public int gift;

	//上麦
	public String role;
	public String status;
	public String time;
	public String levelicon;//等级小图标url
	//麦序
	public String message;
	public String txuid;
	
	public String signature;
	
	public int show;
	public int rankup;
	public int prize;

	public int favor;
	public String lvlimg;
	public String lblimg;
	public String rank;
	public int balance;
	public  int notified;

	public String subtitle;
	public String gift_send;
	public String gift_recv;
	public int level;
	public int experience;
	public String contribution;
	public String award;
	
	public String rlabel;
	public String score;
	public int coupon;
	public int prize_coupon;

	// user_pk  PK积分
	public String score_1;// 我的积分
	public String score_2;// 好友的积分
	public int newUser = 0;//1是新用户0是老用户

	// h5余额
	public String user_balance;

	public String user_score;

	public int recommend_Publisher_state = 1;//推荐主播图标

	/* 听说贡献榜 */
	public ArrayList<UserInfo> contributor = new ArrayList<>();

	/**
	 * Minimal user entry held in the contributor list.
	 */
	public class UserInfo implements Serializable{
		public String uid;
		public String face_s;
		public String nickname;
	}
	
	public boolean ishate;
	
	public int qscore;
	public int image;
	/**
	 * 身价
	 */
	public int treasure;
	
	/**
	 * Starts as an empty FamilyInfo, so its fields can be read without first checking family for
	 * null.
	 */
	public FamilyInfo family = new FamilyInfo();
	public class FamilyInfo implements Serializable{
		public String id;
		public String name;
		public String logo;
		public int size;
	}

	public String aid;
	public String official;
	public int banned;
	
	/**
	 * The uid argument is the user to follow or unfollow, sent as followuid, while the query's own
	 * uid is the current account. The APIKey picks the endpoint, and so the action.
	 */
	public static void addOrDelAttention(String uid, APIKey key, SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(key);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("followuid", uid);
		
		// 使用post方式提交，需要重写GsonRequest
		GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest<BaseResponseResult>(
				1, UrlBuilder.encodeUri(builder),
				BaseResponseResult.class, null, listener, listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(gsonRequest);
	}

	/**
	 * 封禁用户
	 * 
	 * @param touid
	 *            要封禁的uid
	 * @param listener
	 *            返回监听
	 * */
	public static void addOrDelShield(String touid, APIKey key, SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(key);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("touid", touid);
		
		// 使用post方式提交，需要重写GsonRequest
		GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest<BaseResponseResult>(
				1, UrlBuilder.encodeUri(builder),
				BaseResponseResult.class, null, listener, listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(gsonRequest);
	}

	/**
	 * Parses into BaseResponseUserResult rather than User, so the listener receives that wrapper;
	 * fuid names the user looked up.
	 */
	public static void getUserInfo(String fuid, SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKey_GetUserInfo);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("fuid", fuid);
		
		GsonRequest<BaseResponseUserResult> getLevelRequest = new GsonRequest<BaseResponseUserResult>(
				1, 
				UrlBuilder.encodeUri(builder),
				BaseResponseUserResult.class, 
				null, 
				listener, 
				listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(getLevelRequest);
	}
	
	/**
	 * Differs from getUserInfo only in the endpoint, APIKey_GetUserBaseInfo; the parameters and
	 * result type are the same.
	 */
	public static void getUserBaseInfo(String fuid, SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKey_GetUserBaseInfo);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("fuid", fuid);
		
		GsonRequest<BaseResponseUserResult> getLevelRequest = new GsonRequest<BaseResponseUserResult>(
				1, 
				UrlBuilder.encodeUri(builder),
				BaseResponseUserResult.class, 
				null, 
				listener, 
				listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(getLevelRequest);
	}

	/**
	 * status goes out as decimal text, e.g. 1 becomes "1".
	 */
	public static void getUserSetnotify(int status, SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKEY_ISOPEN_NOTIFICATION);
		final Uri.Builder builder = Uri.parse(url).buildUpon();

		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("status", "" + status);

		GsonRequest<BaseResponseResult> getXinNotificationRequest = new GsonRequest<BaseResponseResult>(
				1,
				UrlBuilder.encodeUri(builder),
				BaseResponseResult.class,
				null,
				listener,
				listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(getXinNotificationRequest);
	}

	/**
	 * Maps the text mic status to a constant; any text it does not know falls back to WaitMic.
	 */
	public enum MicStat {
		OnMic("onmic"), WaitMic("waitmic");

		/**
		 * The constructor always overwrites the initial "waitmic", so each constant keeps only the
		 * key it was declared with.
		 */
		private String mKey = "waitmic";

		MicStat(String key) {
			mKey = key;
		}

		/**
		 * Compares ignoring case, so "ONMIC" gives OnMic. null, "" or "speaking" match nothing,
		 * since equalsIgnoreCase returns false for null, and the loop ends at WaitMic.
		 */
		public static MicStat getStat(String status) {
			for (MicStat micStat : values()) {
				if (micStat.mKey.equalsIgnoreCase(status)) {
					return micStat;
				}
			}

			return WaitMic;
		}
	}

	/**
	 * Reads status at call time, so a User whose status is null reports WaitMic.
	 */
	public MicStat getMicStat() {
		return MicStat.getStat(status);
	}
}
