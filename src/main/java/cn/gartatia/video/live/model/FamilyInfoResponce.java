/*
 * Fetches one family's details and carries the reply. getFamilyInfo sends uid, sig and the family
 * id as fid in the query string. Its anonymous GsonRequest reports UrlBuilder.getBaseParameters()
 * from getParams, and the reply is parsed into this class, whose result is a Family.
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

public class FamilyInfoResponce extends BaseResponseResult {
	

	public Family result = new Family();

	
	public static void getFamilyInfo(final String familyId, SimpleRequestListener listener) {
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_FAMILY_INFO)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("fid", familyId);
		// The same listener object fills both listener slots of the request.
		GsonRequest<FamilyInfoResponce> request = new GsonRequest<FamilyInfoResponce>(1, UrlBuilder.encodeUri(builder), FamilyInfoResponce.class, null, listener, listener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(request);
	}

}
