/*
 * Sends a request that sets a family member's role; the class declares no fields of its own, so
 * the reply fills only inherited fields.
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

import java.util.Map;

public class FamilySetMemberRoleResponce extends BaseResponseResult {
	
	

	//-------------------------------------------------------------------------设置家族人员角色
	public static void SetMemberRole(final String familyId, final String memberUid,final String role, SimpleRequestListener listener) {
		// The query carries the caller's uid and sig, the family as fid, the member being changed
		// as muid, and the role text exactly as given.
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_SET_MEMBER_ROLE)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("fid", familyId);
		builder.appendQueryParameter("muid", memberUid);
		builder.appendQueryParameter("role", role);

		// getParams returns UrlBuilder.getBaseParameters(), and the request goes onto the
		// application's shared request queue.
		GsonRequest<FamilySetMemberRoleResponce> request = new GsonRequest<FamilySetMemberRoleResponce>(1, UrlBuilder.encodeUri(builder), FamilySetMemberRoleResponce.class, null, listener, listener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		
	  VideoApplication.getInstance().addToRequestQueue(request);
	}

	
}
