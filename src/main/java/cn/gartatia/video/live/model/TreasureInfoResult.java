/*
 * Requests the current account's coin, score, coupon and promotion values and holds them in
 * result. getTreasureInfo posts uid and sig in the query with UrlBuilder's base parameters as the
 * form body. It also records the API used in api_key, which getTag returns.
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
import java.util.Map;

public class TreasureInfoResult extends BaseResponseResult implements Serializable{

	private static final long serialVersionUID = 2684030264962541021L;

	public class TreasureDetails{
		public int coin;
		public int score;
		public int coupon;
		public String promotion;
	}
	
	/**
	 * Holds APIKey_Default until getTreasureInfo runs. The request parses into a new
	 * TreasureInfoResult built from the class, so this method does not set the parsed object's
	 * api_key.
	 */
	public APIKey api_key = APIKey.APIKey_Default;
	
	public APIKey getTag() {
		return api_key;
	}
	
	public TreasureDetails result = new TreasureDetails();
	
	public void getTreasureInfo(SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKEY_GET_USER_FORTUNE);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		
		GsonRequest<TreasureInfoResult> getLevelRequest = new GsonRequest<TreasureInfoResult>(
				1, 
				UrlBuilder.encodeUri(builder),
				TreasureInfoResult.class, 
				null, 
				listener, 
				listener) {

			@Override
			protected Map<String, String> getParams() {

				return UrlBuilder.getBaseParameters();
			}
		};
		
		api_key = APIKey.APIKEY_GET_USER_FORTUNE;
		
		VideoApplication.getInstance().addToRequestQueue(getLevelRequest);
	}
}
