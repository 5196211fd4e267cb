package cn.gartatia.video.live.model;

import android.net.Uri;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.MultipartRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AuthenticationResponse extends BaseResponseResult {

    /**
     * Sends identity verification as a multipart upload. The personal fields go in the query, and
     * the two images are sent as parts.
     */
    public static void Authentication(String smsid,String smscode, String name, String phone,String idnum, File face_image, File id_image, SimpleRequestListener requestListener) {

        String url;
        url = AppConfig.getApiUrl(APIKey.APIKEY_DO_AUTHENTICATION);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("smsid", smsid);
        builder.appendQueryParameter("smscode", smscode);
        builder.appendQueryParameter("name", name);
        builder.appendQueryParameter("phone", phone);
        builder.appendQueryParameter("idnum", idnum);

        // Keys and files are paired by index, so both arrays must keep the same order: face first,
        // then ID.
        String[] file_key = {"face_image","id_image"};
        List<File> file = new ArrayList<>();
        file.add(face_image);
        file.add(id_image);

        MultipartRequest jsonRequest
                = new MultipartRequest<>(UrlBuilder.encodeUri(builder),
                BaseResponseResult.class, requestListener, requestListener, file_key, file, null);
        VideoApplication.getInstance().addToRequestQueue(jsonRequest);
    }



}
