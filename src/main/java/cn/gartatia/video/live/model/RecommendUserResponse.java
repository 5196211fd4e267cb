/*
 * Holds the recommended-user list returned by the server and sends the request that fetches it.
 * getRecommendUserList puts the current account's uid and sig in the query string and sends a
 * method-1 request. As in Volley, 1 is POST, and UrlBuilder's base parameters form the body. The
 * reply is parsed into a new RecommendUserResponse and handed to the listener for both success and
 * error.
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

/**
 * 热门推荐
 *
 */
public class RecommendUserResponse extends BaseResponseResult {
	private static final String TAG = RecommendUserResponse.class.getSimpleName();

	/**
	 * Starts as an empty UserList, so a fresh instance returns a non-null list until parsing or
	 * setUserList replaces it.
	 */
	public UserList result = new UserList();
	
	public UserList getUserList() {
		return result;
	}

	public void setUserList(UserList userList) {
		this.result = userList;
	}
	
	/**
	 * 热门推荐
	 * */
	public void getRecommendUserList(SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKey_GetRecommend_Userlist);
		
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		
		GsonRequest<RecommendUserResponse> getRecommendUser = new GsonRequest<RecommendUserResponse>(
				1, UrlBuilder.encodeUri(builder),
				RecommendUserResponse.class, null, listener, listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(getRecommendUser);
		
	}
}
