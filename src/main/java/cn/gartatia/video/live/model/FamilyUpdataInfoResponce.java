/*
 * Sends family edits and, in a second method, family creation. updataFamilyInfo always sends uid,
 * sig and fid, and adds name, intro and notice only when they hold text. It then chooses a plain
 * GsonRequest or a multipart upload, depending on whether a logo file is given, and its reply is
 * parsed into this class. createFamily builds the same request as
 * FamilyCreateResponce.createFamily and parses its reply into FamilyCreateResponce, not into this
 * class.
 */
package cn.gartatia.video.live.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.http.MultipartRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.util.ImageUtil;

import java.io.File;
import java.util.Map;

public class FamilyUpdataInfoResponce  extends BaseResponseResult {
	
	//-------------------------------------------------------------------------家族信息更新，
	public static void updataFamilyInfo(final String familyId, final String name, final String intro, final String notice, File logoFile, SimpleRequestListener listener) {
		
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_UPDATE_FAMILY_INFO)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("fid", familyId);
		
		
		
		
		// TextUtils.isEmpty is true for both null and "", so either value leaves that field out of
		// the query. For example, name "A" with intro null and notice "" sends only name.
		if(!TextUtils.isEmpty(name)){
			builder.appendQueryParameter("name", name);
		}
		
		
		if(!TextUtils.isEmpty(intro)){
			builder.appendQueryParameter("intro", intro);
		}
		if(!TextUtils.isEmpty(notice)){
			builder.appendQueryParameter("notice", notice);
		}
		
		 
		
		// Without a logo, the request reports UrlBuilder.getBaseParameters() through getParams.
		// With a logo, the file becomes the "logo" part of a MultipartRequest, which has no such
		// override.
		if(logoFile == null){
			GsonRequest<FamilyUpdataInfoResponce> request = new GsonRequest<FamilyUpdataInfoResponce>(1, UrlBuilder.encodeUri(builder), FamilyUpdataInfoResponce.class, null, listener, listener) {
				@Override
				protected Map<String, String> getParams() {
					return UrlBuilder.getBaseParameters();
				}
			};
			VideoApplication.getInstance().addToRequestQueue(request);
		}else{

		  MultipartRequest request = new MultipartRequest(UrlBuilder.encodeUri(builder), FamilyUpdataInfoResponce.class, listener, listener, "logo", logoFile, null);
		  VideoApplication.getInstance().addToRequestQueue(request);
		  
		}

	}
	
	
	
	public static void createFamily(File logoFile, Bitmap logoBitmap, String name, String intro, SimpleRequestListener listener) {
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_CREATE_NEW_FAMILY)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("name", name);
		builder.appendQueryParameter("intro", intro);
		
		MultipartRequest request;
		// When logoBitmap is set, logoFile is ignored; otherwise logoFile is passed on exactly as
		// given.
		if (logoBitmap != null) {
			byte[] imageData = ImageUtil.bitmapToBytes(logoBitmap);
			request = new MultipartRequest(UrlBuilder.encodeUri(builder), FamilyCreateResponce.class, listener, listener, "logo", imageData, null);
		} else {
			request = new MultipartRequest(UrlBuilder.encodeUri(builder), FamilyCreateResponce.class, listener, listener, "logo", logoFile, null);
		}

		VideoApplication.getInstance().addToRequestQueue(request);
	
	}
	

}
