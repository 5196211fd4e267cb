/*
 * Fetches one page of another user's images, and this class is also the reply type, with
 * result.image holding the parsed images. The caller sets pn before calling getImageList. The page
 * size stays at 60, and the request goes on the application-wide queue, where the listener
 * receives the parsed ImageResponseList.
 */
package cn.gartatia.video.live.model;

import android.net.Uri;
import android.net.Uri.Builder;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageResponseList extends BaseResponseResult {

    public class UserImageList implements Serializable {
        private static final long serialVersionUID = 1121334243L;
        public List<UserImage> image = new ArrayList<UserImage>();
    }

    public UserImageList result = new UserImageList();
    public int pn = 0; // 页号
    private String rn = "60"; // 每页数量

    public void getImageList(String fuid, SimpleRequestListener listener) {
        Builder buider = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_USER_GETIMAGE)).buildUpon();
        buider.appendQueryParameter("uid", AccountManager.getAccount().uid);
        buider.appendQueryParameter("sig", AccountManager.getAccount().sig);
        buider.appendQueryParameter("fuid", fuid);
        // The page number goes out as text, so pn 2 becomes "2"; uid and sig above come from the
        // current account, which is dereferenced and so must exist.
        buider.appendQueryParameter("pn", pn + "");
        buider.appendQueryParameter("rn", rn);
        // The method is POST; the body carries UrlBuilder's base parameters, while the per-call
        // values ride in the encoded query string. One listener fills both listener slots.
        GsonRequest<ImageResponseList> request = new GsonRequest<ImageResponseList>(1 /* POST */,
                UrlBuilder.encodeUri(buider), ImageResponseList.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };

        VideoApplication.getInstance().addToRequestQueue(request);
    }
}
