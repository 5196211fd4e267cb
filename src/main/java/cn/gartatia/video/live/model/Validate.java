/*
 * Holds the phone-login form state and sends the two requests of SMS login: asking for a code and
 * logging in with it. Both read the public fields as they stand at call time, send a POST with the
 * base parameters as body, and report through the listener set by setListener. The APIKey of the
 * latest request is kept in api_key for getTag.
 */
package cn.gartatia.video.live.model;

import android.net.Uri;
import android.net.Uri.Builder;

import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.HeaderJsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.util.TokenUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;

import java.util.Map;

public class Validate {
	public String mId = "";

	public String mImage = "";

	public String mCode = "";

	public String mToken = "";
	/**
	 * Sent back unchanged by verifySmsCode; the caller must fill it in before logging in.
	 */
	public String smssid = "";

	public String uid = "";

	public String nickname = "";

	public String phone = "";

	/**
	 * The code the user typed, sent as "smscode" by verifySmsCode.
	 */
	public String smscode = "";


	private SimpleRequestListener requestListener;
	/**
	 * Overwritten by each request, so getTag only tells which of the two calls was made last.
	 */
	public APIKey api_key = APIKey.APIKey_Default;

	public void setListener(SimpleRequestListener listener) {
		requestListener = listener;
	}

	public APIKey getTag() {
		return api_key;
	}

	/**
	 * 获取手机验证码
	 * 
	 */
	public void getSmsCode() {
		Builder builder = Uri.parse(
				AppConfig.getApiUrl(APIKey.APIKey_GetSmsCode)).buildUpon();
		
		// Only the phone number goes in the URL, so phone must be set before this call.
		builder.appendQueryParameter("phone", phone);

		HeaderJsonRequest request = new HeaderJsonRequest(Method.POST,
				UrlBuilder.encodeUri(builder), null, requestListener,
				requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}

		};
		api_key = APIKey.APIKey_GetSmsCode;
		// A 5000 ms timeout with zero retries means a timed-out code request is not resent
		// automatically.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 
				0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VideoApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 验证码登录
	 * 
	 */
	public void verifySmsCode() {
		Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_Login))
				.buildUpon();
		builder.appendQueryParameter("type", "phone");// 参数以参考登录接口
		// The phone number serves as the login key, and the token is derived from that same
		// number.
		builder.appendQueryParameter("open_key", phone);
		builder.appendQueryParameter("token", TokenUtil.generateToken(phone));
		builder.appendQueryParameter("smssid", smssid);
		builder.appendQueryParameter("smscode", smscode);
		HeaderJsonRequest request = new HeaderJsonRequest(Method.POST,
				UrlBuilder.encodeUri(builder), null, requestListener,
				requestListener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}


		};
		api_key = APIKey.APIKey_Login;
		VideoApplication.getInstance().addToRequestQueue(request);
	}

}
