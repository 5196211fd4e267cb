/*
 * Fetches the people in a family and carries the reply. getFamilyUserList sends uid, sig and the
 * family id as fid, and queues a GsonRequest that reports UrlBuilder.getBaseParameters() from
 * getParams. The listener then receives an instance of this class.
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
import java.util.Map;

public class FamilyUserListResponce extends BaseResponseResult{
	

	public FamilyUserListResponceResult result = new FamilyUserListResponceResult();
	
	/**
	 * Splits the reply into the family's master, a single User, and the member list. Both fields
	 * start out as an empty User and an empty list.
	 */
	public class FamilyUserListResponceResult{
		public User master = new User();
		public ArrayList<User> member = new ArrayList<User>();
	}
	
	
	//-------------------------------------------------------------------------查家族角色列表
	public static void getFamilyUserList(final String familyId, SimpleRequestListener listener) {
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_FAMILY_MEMBERS)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("fid", familyId);
		GsonRequest<FamilyUserListResponce> request = new GsonRequest<FamilyUserListResponce>(1, UrlBuilder.encodeUri(builder), FamilyUserListResponce.class, null, listener, listener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};

		VideoApplication.getInstance().addToRequestQueue(request);

	}
	


}
