/*
 * Fetches the details of one show and holds them as a Room in result.showinfo. getShowInfo is
 * static, so no instance is needed. It sends uid, sig and the room id as rid in the query of a
 * method-0 request, and the parsed RoomInfoResponse goes to the listener.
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

public class RoomInfoResponse extends BaseResponseResult {
	public ResultResponse result = new ResultResponse();

	public class ResultResponse {
		public Room showinfo;
	}
	
	public static void getShowInfo(String roomid, SimpleRequestListener listener){
		String url = AppConfig.getApiUrl(APIKey.APIKEY_GET_SHOWINFO);
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("rid", roomid);
		
		// The empty anonymous body overrides nothing, so no getParams body is added and only the
		// query parameters are sent.
		GsonRequest <RoomInfoResponse> getRoomInfoRequest = new GsonRequest <RoomInfoResponse>(
				0, 
				UrlBuilder.encodeUri(builder),
				RoomInfoResponse.class, 
				null, 
				listener, 
				listener) {

		};
		
		VideoApplication.getInstance().addToRequestQueue(getRoomInfoRequest);
	}
}
