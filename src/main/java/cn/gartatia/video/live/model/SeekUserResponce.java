/*
 * Searches users by keyword and holds one batch of matches. getSeekUserList reads this instance's
 * pn and rn into the query alongside uid, sig and the key, so pn must be set on the instance
 * before the call. The parsed result arrives in a new SeekUserResponce built from the class, not
 * in this one.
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

public class SeekUserResponce extends BaseResponseResult {
	
	public UserList result = new UserList();
	public int pn = 0;
	/**
	 * Private with no setter, so every search sends rn as 20.
	 */
	private String rn = "20";
	public UserList getUserList() {
		return result;
	}

	public void setUserList(UserList userList) {
		this.result = userList;
	}
	
	/**
	 * 搜索用户列表
	 * 
	 * @param key
	 * */
	public void getSeekUserList(String key,SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKey_GetSeek_Userlist);
		
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("key", key);
		// pn+"" turns the int into decimal text, e.g. 3 becomes "3".
		builder.appendQueryParameter("pn", pn+"");
		builder.appendQueryParameter("rn", rn);
		
		GsonRequest<SeekUserResponce> getSeekUserlist = new GsonRequest<SeekUserResponce>(
				1, UrlBuilder.encodeUri(builder),
				SeekUserResponce.class, null, listener, listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(getSeekUserlist);
	}
}
