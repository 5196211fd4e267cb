/*
 * Uploads a room cover as a multipart request and parses the reply into result, which holds the
 * cover_b and cover_s strings. uid, sig and room go in the query string, the image goes in a part
 * named "cover", and the request is queued on the application-wide queue.
 */
package cn.gartatia.video.live.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.Uri.Builder;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.MultipartRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.util.ImageUtil;

import java.io.File;

public class LiveRoomUpLoadCoverResponse extends BaseResponseResult {

    public class LiveRoomUpLoadCoverResult {
        public String cover_b;
        public String cover_s;
    }

    public LiveRoomUpLoadCoverResult result = new LiveRoomUpLoadCoverResult();

    public static void upLoadImageCover(File mFile, Bitmap mBitmap, String roomid, SimpleRequestListener listener) {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_UPLOAD_COVER)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("room", roomid);
        MultipartRequest<LiveRoomUpLoadCoverResponse> request = null;
        // A non-null bitmap takes precedence: ImageUtil turns it into bytes, those bytes are sent
        // and mFile is ignored. The file is uploaded only when mBitmap is null.
        if (mBitmap != null) {
            byte[] bs = ImageUtil.bitmapToBytes(mBitmap);
            request = new MultipartRequest<LiveRoomUpLoadCoverResponse>(UrlBuilder.encodeUri(builder),
                    LiveRoomUpLoadCoverResponse.class, listener, listener, "cover", bs, null);
        } else {
            request = new MultipartRequest<LiveRoomUpLoadCoverResponse>(UrlBuilder.encodeUri(builder),
                    LiveRoomUpLoadCoverResponse.class, listener, listener, "cover", mFile, null);
        }
        // No base parameters are attached here, unlike the form requests in the other models; only
        // the query string identifies the user and room.
        VideoApplication.getInstance().addToRequestQueue(request);
    }
}
