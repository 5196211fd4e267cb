/*
 * Submits identity verification for the account held by AccountManager in one multipart request.
 * The SMS id and code, name, phone and ID number go as text fields, and a face photo and an ID
 * photo go as files. The reply comes back as a plain BaseResponseResult.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationResponse extends BaseResponseResult {

    /**
     * Sends identity verification as a multipart upload. The personal fields and the two images
     * are sent as parts of the body, so they stay out of the URL.
     */
    public static void Authentication(String smsid,String smscode, String name, String phone,String idnum, File face_image, File id_image, SimpleRequestListener requestListener) {

        String url;
        url = AppConfig.getApiUrl(APIKey.APIKEY_DO_AUTHENTICATION);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // uid and sig still travel in the query string.
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        Map<String, String> params = new HashMap<String, String>();
        params.put("smsid", smsid);
        params.put("smscode", smscode);
        params.put("name", name);
        params.put("phone", phone);
        params.put("idnum", idnum);

        // Keys and files are paired by index, so face_image must come first in both the array and
        // the list.
        String[] file_key = {"face_image","id_image"};
        List<File> file = new ArrayList<>();
        file.add(face_image);
        file.add(id_image);

        // The same listener receives both the success and the error callbacks.
        MultipartRequest jsonRequest
                = new MultipartRequest<>(UrlBuilder.encodeUri(builder),
                BaseResponseResult.class, requestListener, requestListener, file_key, file, params);
        VideoApplication.getInstance().addToRequestQueue(jsonRequest);
    }



}
