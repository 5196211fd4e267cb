/*
 * Requests one page from the ordered-family endpoint and carries that page. getFamilyRankList
 * sends uid, sig, the page number as pn and the page size as rn, and queues a GsonRequest whose
 * getParams returns UrlBuilder.getBaseParameters(). The reply is parsed into this class, and its
 * result.family list holds the families.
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

public class FamilyRankResponce extends BaseResponseResult{
	
	
	public SeekFamilyResponseResult result = new SeekFamilyResponseResult();
	
	
	public class SeekFamilyResponseResult{
		public ArrayList<Family> family = new ArrayList<Family>();
	}
	
	

	public static void getFamilyRankList(final int curPage, final int eachPageCount, SimpleRequestListener listener) {
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_ORDERED_FAMILY)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		// Both numbers go out as decimal text: curPage 2 with eachPageCount 20 puts pn=2 and rn=20
		// in the query.
		builder.appendQueryParameter("pn", curPage+"");
		builder.appendQueryParameter("rn", eachPageCount+"");
		GsonRequest<FamilyRankResponce> gsonRequest = new GsonRequest<FamilyRankResponce>(1, UrlBuilder.encodeUri(builder), FamilyRankResponce.class, null, listener, listener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}

		};
		VideoApplication.getInstance().addToRequestQueue(gsonRequest);
	}

	
	
}
