/*
 * Searches families by a keyword and holds the matches. The static getSeekFamilyList puts uid, sig
 * and the key into the query string and posts with UrlBuilder's base parameters as the form body.
 * The listener receives a new SeekFamilyResponce whose result.family lists the hits.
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

import java.util.ArrayList;
import java.util.Map;

public class SeekFamilyResponce extends BaseResponseResult {
	
	public class SeekFamilyResponseResult {
		/**
		 * Initialised empty, so a fresh instance reads as zero matches rather than null.
		 */
		public ArrayList<Family> family = new ArrayList<>();
	}
	public SeekFamilyResponseResult result = new SeekFamilyResponseResult();
	
	/**
	 * 搜索家族列表
	 * 
	 * @param key
	 * */
	public static void getSeekFamilyList(String key,SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKEY_GET_SEARCH_FAMILY);
		
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("key", key);
		
		// 使用post方式提交，需要重写GsonRequest
		GsonRequest<SeekFamilyResponce> getSeekFamilys = new GsonRequest<SeekFamilyResponce>(
				1, UrlBuilder.encodeUri(builder),
				SeekFamilyResponce.class, null, listener, listener) {

			// Supplies the POST body; the search inputs themselves stay in the URL.
			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(getSeekFamilys);
	}
}
