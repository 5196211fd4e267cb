/*
 * Uploads one image for SiXin messages and holds the link the server returns in result.image_link.
 * upLoadImage adds uid and sig to the query, then builds a multipart request with the field named
 * image and queues it. The image comes either from the bitmap's bytes or from the file, and the
 * listener receives both success and error.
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

public class SiXinUpLoadImageResponse extends BaseResponseResult {
	
	public class SiXinUpLoadImageResult {
		public String image_link;
	}
	
	public SiXinUpLoadImageResult result = new SiXinUpLoadImageResult();
	
	public static void upLoadImage(File imageFile, Bitmap bitmap, final SimpleRequestListener listener) {
		String url = AppConfig.getApiUrl(APIKey.APIKEY_UPLOAD_LETTER_IMAGE);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		
		MultipartRequest<SiXinUpLoadImageResponse> roomPicRequest;
		
		// A non-null bitmap wins and the file is ignored. imageFile is used only when bitmap is
		// null, so passing null for both hands a null file to MultipartRequest.
		if(bitmap != null) {
			byte[] imgBytes = ImageUtil.bitmapToBytes(bitmap);
			roomPicRequest = new MultipartRequest<SiXinUpLoadImageResponse>(
					UrlBuilder.encodeUri(builder), 
					SiXinUpLoadImageResponse.class,
					listener,
					listener,
		            "image", 
		            imgBytes, 
		            null);
		} else {
			roomPicRequest = new MultipartRequest<SiXinUpLoadImageResponse>(
					UrlBuilder.encodeUri(builder), 
					SiXinUpLoadImageResponse.class,
					listener,
					listener,
					"image", 
		            imageFile, 
		            null);
		}
        
        VideoApplication.getInstance().addToRequestQueue(roomPicRequest);
	}
}
