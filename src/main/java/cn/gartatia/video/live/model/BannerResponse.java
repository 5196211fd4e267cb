/*
 * Loads banner pages for the current account. After setListener, getBanner posts the uid and sig
 * from AccountManager with the base parameters. The reply is parsed into a fresh BannerResponse
 * for the listener.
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

public class BannerResponse extends BaseResponseResult {
	public BannerResponseResult result = new BannerResponseResult();
	/**
	 * Must be set before getBanner, which uses it for both success and error.
	 */
	private SimpleRequestListener requestListener;

	public void setListener(SimpleRequestListener requestListener) {
		this.requestListener = requestListener;
	}

	/**
	 * The parsed banners arrive in the listener's object; this instance's result is not changed.
	 */
	public void getBanner() {

		String url;
		url = AppConfig.getApiUrl(APIKey.APIKey_GET_BANNER);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

		GsonRequest<BannerResponse> listGsonRequest = new GsonRequest<BannerResponse>(
				1, UrlBuilder.encodeUri(builder), BannerResponse.class,
				null, requestListener, requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		VideoApplication.getInstance().addToRequestQueue(listGsonRequest);

	}
}
