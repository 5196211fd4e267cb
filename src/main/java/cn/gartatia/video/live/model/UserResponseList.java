/*
 * Sends the app's user-list and related requests over Volley, each as a POST built from an API URL
 * plus query parameters, with the common base parameters from UrlBuilder as the body. Every call
 * routes its response, parsed into a UserResponseList, to a SimpleRequestListener for both success
 * and error. Most calls use the listener stored by setListener, so setListener must come first.
 * Each call also records its APIKey in api_key, so getTag reports which request was sent most
 * recently. The paged calls read pn and result.rn at call time.
 */
package cn.gartatia.video.live.model;

import android.net.Uri;
import android.net.Uri.Builder;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;

import com.android.volley.Request.Method;

import java.util.Map;

/**
 * 
* @ClassName: UserResponseList 
* @Description: 获取各种用户列表 
*
 */
public class UserResponseList extends BaseResponseResult {
	/**
	 * Page index sent as "pn" by the paged calls; it is only read here, so callers advance it
	 * themselves between pages.
	 */
	public int pn = 0;
	/**
	 * Receives both the success and the error callback of every request except the batch-follow
	 * one; if it is still null when a request is sent, that request has no listener.
	 */
	private SimpleRequestListener requestListener;
	/**
	 * Holds the parsed list; its rn field supplies the page size, so it must not be null when a
	 * paged call runs.
	 */
	UserList result = new UserList();
	/**
	 * Shared by all calls, so two calls in a row leave only the second key, e.g. getHotUserList
	 * then getShieldList leaves APIKey_GetShieldUsers.
	 */
	public APIKey api_key = APIKey.APIKey_Default;

	public UserList getUserList() {
		return result;
	}

	public void setUserList(UserList userList) {
		this.result = userList;
	}

	public APIKey getTag() {
		return api_key;
	}

	public void setListener(SimpleRequestListener listener) {
		requestListener = listener;
	}

	/**
	 * 获取粉丝或关注列表
	 * @param fromUid
	 * 					被请求者，谁的粉丝或关注
	 * @param apiKey
	 * 					请求标志，粉丝获取关注
	 */
	public void getFansOrAttentionList(String fromUid, APIKey apiKey) {
		// The apiKey argument selects both the endpoint and the tag, so one method serves fans and
		// followings.
		Builder builder = Uri.parse(AppConfig.getApiUrl(apiKey)).buildUpon();
		// The current account's uid and sig are read separately, so an account must be present
		// before the call.
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		
		builder.appendQueryParameter("fromuid", fromUid);
		builder.appendQueryParameter("pn", "" + pn);
		builder.appendQueryParameter("rn", "" + result.rn);
		// The anonymous subclass supplies the POST body, while the request-specific values travel
		// in the encoded URL.
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};

		// The tag is set after the request is built but before it is queued, so it is already in
		// place by the time a response can arrive.
		api_key = apiKey;
		VideoApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 
	* @Title: getHotUserList 
	* @Description: 获取热门用户列表
	* @param count
	 */
	public void getHotUserList(String count) {
		// Unlike the other lists, this request carries no uid or sig, only the count given by the
		// caller.
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetPopularUsers)).buildUpon();
		builder.appendQueryParameter("count", count);
		
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		api_key = APIKey.APIKey_GetPopularUsers;
		VideoApplication.getInstance().addToRequestQueue(request);
	}
	
	
	/**
	 * 获取观众列表
	 * @param roomId 房间id
	 */
	public void geViewerList (String roomId){
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetRoomViewers)).buildUpon();
		// Here the tag is set before the URL is built; the order does not matter, because the
		// request is only queued at the end.
		api_key = APIKey.APIKey_GetRoomViewers;
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		
		// Identifies the room whose viewers are listed; paging then follows the same pn/rn rule as
		// the fans list.
		builder.appendQueryParameter("room", roomId);
		
		builder.appendQueryParameter("pn", "" + pn);
		builder.appendQueryParameter("rn", "" + result.rn);
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 获取黑名单列表
	 * @param fromUid
	 * 					被请求者
	 */
	public void getShieldList(String fromUid) {
		// Uses the same parameters as the fans list (uid, sig, fromuid, pn, rn) against the
		// shield-list endpoint.
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetShieldUsers)).buildUpon();
		api_key = APIKey.APIKey_GetShieldUsers;
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		
		builder.appendQueryParameter("fromuid", fromUid);
		builder.appendQueryParameter("pn", "" + pn);
		builder.appendQueryParameter("rn", "" + result.rn);
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(request);
	}	
	
	/**
	 * 获取热门榜
	 */
	public void getTophotBillboard() {
		// The four billboard calls send only the current uid, with no sig and no paging, so the
		// server decides how many entries come back.
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetTophot_Billboard)).buildUpon();
		api_key = APIKey.APIKey_GetTophot_Billboard;
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		VideoApplication.getInstance().addToRequestQueue(request);
	}	
	
	/**
	 * 获取等级榜
	 */
	public void getToplevelBillboard() {
		// Same shape as the hot billboard; only the endpoint and the tag differ.
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetToplevel_Billboard)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		api_key = APIKey.APIKey_GetToplevel_Billboard;
		VideoApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * 获取富豪榜
	 */
	public void getToprichBillboard() {
		// Same request as the other billboards, aimed at the rich ranking endpoint.
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetToprich_Billboard)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		api_key = APIKey.APIKey_GetToprich_Billboard;
		VideoApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * 获取魅力榜
	 */
	public void getTopcharmBillboard() {
		// Same request as the other billboards, aimed at the charm ranking endpoint.
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetTopcharm_Billboard)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		api_key = APIKey.APIKey_GetTopcharm_Billboard;
		VideoApplication.getInstance().addToRequestQueue(request);
	}
	
	
	/**
	 * 推荐发布者列表
	 */
	public void getRecommendPublisherList(){
		// Sends uid and sig but no paging, so the whole recommendation list comes back in one
		// response.
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_RECO_USER)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		api_key = APIKey.APIKEY_GET_RECO_USER;
		VideoApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * 批量关注推荐发布者
	 * @param uidlist 要关注的uid列表
	 */
	public void addFollowsRecommendPublisherList(String uidlist,SimpleRequestListener listener){
		// uidlist is passed through as one string; any joining of several uids is left to the
		// caller.
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_ADDFOLLOWS)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("uidlist", uidlist);
		
		// This request uses the listener argument, not the stored requestListener, so setListener
		// has no effect on it.
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, listener, listener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		api_key = APIKey.APIKEY_ADDFOLLOWS;
		VideoApplication.getInstance().addToRequestQueue(request);
		
	}
	
	
	/**
	 *	分享成功
	 * @param roomid 房间  roomid
	 * @param uuid 房间  uid 
	 */
	public void getShareSuccess(String roomid,String uuid){
		// The room owner's id travels as "ownerid" next to the room id, and the response is still
		// parsed as a user list.
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_SHARE_SUCCESS)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		
		builder.appendQueryParameter("roomid", roomid);
		builder.appendQueryParameter("ownerid", uuid);
		GsonRequest<UserResponseList> request = new GsonRequest<UserResponseList>(
				Method.POST, UrlBuilder.encodeUri(builder),
				UserResponseList.class, null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		api_key = APIKey.APIKEY_SHARE_SUCCESS;
		VideoApplication.getInstance().addToRequestQueue(request);
	}

	
}
