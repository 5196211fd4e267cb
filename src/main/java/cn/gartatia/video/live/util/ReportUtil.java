/*
 * Asks the user to confirm a room report and, only when the dialog returns button code 102 (marked
 * as confirm by the existing comment), sends a signed POST carrying the current account's uid and
 * sig plus roomid and roomuid as query parameters. The body parameters come from
 * UrlUtill.getParameter(), the reply is parsed into BaseResponseResult, and the caller's listener
 * receives the outcome asynchronously.
 */
package cn.gartatia.video.live.util;

import android.app.Activity;
import android.net.Uri;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlUtill;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.UrlConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;

import com.android.volley.Request.Method;

import java.util.Map;

public class ReportUtil {
	public static void reportRoom(final Activity c,final String roomuid,final String roomid,final SimpleRequestListener requestListener){
		DialogUtil.showConfirmDialog(c, "确认要举报吗", new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int whichButton) {
            	 switch (whichButton) {
                 case 102:
                     //返回确定
                	 String apiname = UrlConfig.urlForApiKey(APIKey.APIKey_ReportRoom);
                     // All query parameters are appended before UrlUtill.signUrl receives this
                     // builder below to produce the final URL.
                     Uri.Builder uriBuider = Uri.parse(apiname).buildUpon();
                     uriBuider.appendQueryParameter("uid", AccountManager.getAccount().uid);
                     uriBuider.appendQueryParameter("sig", AccountManager.getAccount().sig);
                     uriBuider.appendQueryParameter("roomid", roomid);
                     uriBuider.appendQueryParameter("roomuid", roomuid);
                     GsonRequest<BaseResponseResult> gsonObjRequest; 
                     // requestListener is passed in both listener positions, so the one object
                     // receives whichever callback GsonRequest delivers.
                     gsonObjRequest= new GsonRequest<BaseResponseResult>(Method.POST,
                     		UrlUtill.signUrl(uriBuider), BaseResponseResult.class, null,
                     		requestListener, requestListener){
	                     // Volley calls getParams when it builds the body of a POST, so the body
	                     // parameters are read at send time, not when the dialog closes.
	                     @Override
	                     protected Map<String,String> getParams()
	                     	  {
	                    	 		return UrlUtill.getParameter();
	                    	  };
                     };
                     // The call returns at once; the result reaches requestListener later, after
                     // the shared queue runs the request.
                     VideoApplication.getInstance().addToRequestQueue(gsonObjRequest);
                     break;
                 // Any other button code sends nothing.
                 default:
                      break;
            	 }
            }
		});
	}
}
