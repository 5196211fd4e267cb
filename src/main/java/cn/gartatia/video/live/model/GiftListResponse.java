/*
 * Fetches several kinds of gift list into one reply type. A caller creates an instance, sets a
 * listener with setListener, then calls one of the four request methods. Each method builds a
 * query with the account's uid and sig plus its own parameters, and queues a GsonRequest whose
 * getParams returns UrlBuilder.getBaseParameters(). The listener receives a new GiftListResponse
 * whose result holds gift and user lists.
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
import java.util.List;
import java.util.Map;

public class GiftListResponse extends BaseResponseResult implements Serializable {
	
	private static final long serialVersionUID = 197567254L;

	/**
	 * Direction codes for getGiftRecentList: PULL_DOWN sends base_time as mint, PULL_UP sends it
	 * as maxt, and NO_PULL or any other value sends neither.
	 */
	public static final int NO_PULL = 0, PULL_DOWN = 1, PULL_UP = 2;

	public GiftList result = new GiftList(); 
	/**
	 * Read at the moment each request is built, so setListener must come before the request call;
	 * a later setListener does not affect requests already queued.
	 */
	private SimpleRequestListener requestListener;
    
	/**
	 * Holds the two lists a reply may carry; the get and set pairs expose the public fields gift
	 * and user under other names.
	 */
	public class GiftList implements Serializable {
		private static final long serialVersionUID = 1691250845L;

		public List<Gift> gift = new ArrayList<Gift>();
		public List<User> user = new ArrayList<User>();
		
		public List<Gift> getGiftList() {
			return gift;
		}
		public void setGiftList(List<Gift> giftList) {
			this.gift = giftList;
		}
		public List<User> getUserList() {
			return user;
		}
		public void setUserList(List<User> userList) {
			this.user = userList;
		}
	}
	
	public void setListener(SimpleRequestListener listener) {
		this.requestListener = listener;
	}

	
	/**
	 * count is always sent; for example, PULL_UP with base_time "100" and count 20 adds maxt=100
	 * and count=20 after uid and sig.
	 */
	public void getGiftRecentList(int pullupdown, String base_time, int count) {
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetGift_Recent)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		if (pullupdown == PULL_DOWN) {
			builder.appendQueryParameter("mint", base_time);
		} else if (pullupdown == PULL_UP) {
			builder.appendQueryParameter("maxt", base_time);
		}
		builder.appendQueryParameter("count", count + "");
		// requestListener fills both listener slots.
		GsonRequest<GiftListResponse> request = new GsonRequest<GiftListResponse>(1, UrlBuilder.encodeUri(builder), GiftListResponse.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}

		};

		VideoApplication.getInstance().addToRequestQueue(request);

	}

	// ----------------------------------------------------------------------查全部礼物
	/**
	 * 获得礼物列表
	 */
	public void getGiftList() {
		// Sends nothing beyond uid and sig.
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetGiftList)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		GsonRequest<GiftListResponse> request = new GsonRequest<GiftListResponse>(1, UrlBuilder.encodeUri(builder), GiftListResponse.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}

		};

		VideoApplication.getInstance().addToRequestQueue(request);

	}

	// ----------------------------------------------------------------------查主播收到的礼物列表
	public void getUserGiftContribution(String fuid) {
		// Asks for contributions to the user fuid as a single page, with pn fixed at 0 and rn at
		// 1000, so no paging is done here.
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_ALL_CONTRIBUTORS)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("fuid", fuid);
		builder.appendQueryParameter("pn", "0");
		builder.appendQueryParameter("rn", "1000");
		GsonRequest<GiftListResponse> request = new GsonRequest<GiftListResponse>(1, UrlBuilder.encodeUri(builder), GiftListResponse.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}

		};
		VideoApplication.getInstance().addToRequestQueue(request);
	}

	// ------------------------------------------------------------------------查询我拥有的礼物列表
	public void getGiftMyList() {
		// Has the same shape as getGiftList, with uid and sig only, but targets the endpoint for
		// the caller's own gifts.
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetGift_My)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		GsonRequest<GiftListResponse> request = new GsonRequest<GiftListResponse>(1, UrlBuilder.encodeUri(builder), GiftListResponse.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}

		};
		VideoApplication.getInstance().addToRequestQueue(request);

	}

}
