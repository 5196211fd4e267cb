/*
 * Builds and queues the request that creates a family, and is the type its reply is parsed into.
 * createFamily puts the account's uid and sig plus the name and intro in the query string,
 * attaches the logo as a multipart part, and hands the request to the application's queue. The
 * reply reaches the listener as an instance of this class, whose result carries family_id.
 */
package cn.gartatia.video.live.model;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.MultipartRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.util.ImageUtil;

import java.io.File;

public class FamilyCreateResponce  extends BaseResponseResult {
	

	public FamilyCreateResponseResult result = new  FamilyCreateResponseResult();
	
	public static void createFamily(File logoFile, Bitmap logoBitmap, String name, String intro, SimpleRequestListener listener) {
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_CREATE_NEW_FAMILY)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("name", name);
		builder.appendQueryParameter("intro", intro);
		
		MultipartRequest request;
		// A bitmap takes priority over the file: when both are given, only the bytes from
		// ImageUtil.bitmapToBytes go out as the "logo" part.
		if (logoBitmap != null) {
			byte[] imageData = ImageUtil.bitmapToBytes(logoBitmap);
			request = new MultipartRequest(UrlBuilder.encodeUri(builder), FamilyCreateResponce.class, listener, listener, "logo", imageData, null);
		} else {
			request = new MultipartRequest(UrlBuilder.encodeUri(builder), FamilyCreateResponce.class, listener, listener, "logo", logoFile, null);
		}

		VideoApplication.getInstance().addToRequestQueue(request);
	
	}
	
	
	public class FamilyCreateResponseResult{
		public String family_id;
	}

	
	
}
