/*
 * Groups the family membership calls: listing join applications, accepting or denying one,
 * applying to join, dismissing a family, leaving one and removing a member. All seven methods are
 * static and share one shape. The current account's uid and sig come first, then the call's own
 * keys; getParams adds UrlBuilder.getBaseParameters(), and the request is queued on the
 * application before the method returns. Every reply is parsed as FamilyBegResponce, so
 * result.application is the only payload field any of them can fill beyond what BaseResponseResult
 * defines.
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
import java.util.List;
import java.util.Map;

public class FamilyBegResponce extends BaseResponseResult{
    public FamilyBegResponceResult result = new FamilyBegResponceResult();

    public class FamilyBegResponceResult
    {
        /**
         * Empty rather than null on a fresh object, so the applicant list can be iterated before
         * any reply.
         */
        public List<User> application = new ArrayList<>();
    }

    /**
     * The argument order differs from the key order: pageNum and pageSize come first but are
     * appended after fid as pn and rn, so (2, 20, fid) sends fid, pn=2, rn=20.
     */
    public static void getFamilyBegList(int pageNum, int pageSize, String fid, SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_JOIN_APPLICATION)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("fid", fid);
        builder.appendQueryParameter("pn",""+pageNum);
        builder.appendQueryParameter("rn", ""+pageSize);

        GsonRequest<FamilyBegResponce> request = new GsonRequest<FamilyBegResponce>(1, UrlBuilder.encodeUri(builder), FamilyBegResponce.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * aid names the application being decided. Accept and deny send the same keys and differ only
     * in API key, so swapping the two calls would quietly flip the decision.
     */
    public static void acceptFamilyBegList(String aid, SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_ACCEPT_JOIN_APPLICATION)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("aid", aid);


        GsonRequest<FamilyBegResponce> request = new GsonRequest<FamilyBegResponce>(1, UrlBuilder.encodeUri(builder), FamilyBegResponce.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Mirror of acceptFamilyBegList, using APIKEY_DENY_JOIN_APPLICATION.
     */
    public static void denyFamilyBegList(String aid, SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_DENY_JOIN_APPLICATION)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("aid", aid);


        GsonRequest<FamilyBegResponce> request = new GsonRequest<FamilyBegResponce>(1, UrlBuilder.encodeUri(builder), FamilyBegResponce.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * message is appended as given, and Uri.Builder percent-encodes it, so spaces and non-ASCII
     * text survive in the query string.
     */
    public static void begJoinFamliy(String fid, String message, SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_APPLY_JOIN_FAMILY)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("fid", fid);
        builder.appendQueryParameter("message", message);

        GsonRequest<FamilyBegResponce> request = new GsonRequest<FamilyBegResponce>(1, UrlBuilder.encodeUri(builder), FamilyBegResponce.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends only fid beyond the account keys; nothing here checks whether the caller may dismiss
     * the family.
     */
    public static void dismissFamliy(String fid, SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_DISMISS_FAMILY)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("fid", fid);

        GsonRequest<FamilyBegResponce> request = new GsonRequest<FamilyBegResponce>(1, UrlBuilder.encodeUri(builder), FamilyBegResponce.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Same keys as dismissFamliy; only the API key tells the two calls apart.
     */
    public static void userLeaveFamliy(String fid, SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_USER_LEAVE_FAMILY)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("fid", fid);

        GsonRequest<FamilyBegResponce> request = new GsonRequest<FamilyBegResponce>(1, UrlBuilder.encodeUri(builder), FamilyBegResponce.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * kick_uid is the member to remove and is sent alongside, not instead of, the caller's own
     * uid.
     */
    public static void kickFamliy(String fid, String kick_uid, SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_KICK_FAMILY_MEMBER)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("fid", fid);
        builder.appendQueryParameter("kick_uid", kick_uid);

        GsonRequest<FamilyBegResponce> request = new GsonRequest<FamilyBegResponce>(1, UrlBuilder.encodeUri(builder), FamilyBegResponce.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }


}
