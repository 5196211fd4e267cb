/*
 * Reports a live room to the server. showReportDialog asks the user to confirm and calls
 * reportRoom on the OK button. reportRoom builds the report URL from the account's credentials and
 * the room ids, wraps it in a GsonRequest and adds it to the application's request queue. It
 * returns nothing, so the listener is the only way the result comes back.
 */
package cn.gartatia.video.live.util;

import android.app.Activity;
import android.net.Uri;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;

import java.util.Map;

public class RoomReportUtil {

    public static void showReportDialog(final Activity context, final String roomUid,
            final String rid,
            final SimpleRequestListener listener) {

        DialogUtil.showConfirmDialog(context, "确认要举报吗", new DialogUtil.DialogCallback() {

            @Override
            public void onResult(int btnId) {
                // Only button id 102 sends the report; any other button does nothing here.
                switch (btnId) {
                    case 102: // OK button
                        reportRoom(roomUid, rid, listener);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    public static void reportRoom(String roomUid, String rid, SimpleRequestListener listener) {
        final Uri.Builder reportRoomUriBuilder = Uri.parse(
                AppConfig.getApiUrl(APIKey.APIKey_ReportRoom)).buildUpon();
        // uid and sig are read from the current account at call time, so they belong to whoever is
        // logged in when the user confirms.
        reportRoomUriBuilder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        reportRoomUriBuilder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        reportRoomUriBuilder.appendQueryParameter("roomid", rid);
        reportRoomUriBuilder.appendQueryParameter("roomuid", roomUid);

        // method 1 = POST
        GsonRequest<BaseResponseResult> reportRoomRequest = new GsonRequest<BaseResponseResult>(
                1, UrlBuilder.encodeUri(reportRoomUriBuilder),
                BaseResponseResult.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(reportRoomRequest);
    }
}
