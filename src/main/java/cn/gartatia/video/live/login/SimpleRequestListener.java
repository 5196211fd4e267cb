/*
 * Base Volley listener that turns request errors into toasts and leaves onResponse empty for
 * subclasses to override.
 */
package cn.gartatia.video.live.login;

import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.Serializable;

public class SimpleRequestListener implements Response.ErrorListener, Response.Listener, Serializable{
	
	private static final long serialVersionUID = 14807546712L;

	@Override
	public void onErrorResponse(VolleyError error) {
		try {
			// Each error type maps to a toast: no connection, server error with its HTTP status,
			// timeout, or the error's own message otherwise; auth and parse failures show nothing,
			// and any exception while building the toast is printed and swallowed.
			if (error instanceof NoConnectionError) {

				ToastUtil.showCenteredLongToast("手机未连接到网络");
			} else if (error instanceof ServerError) {
				ToastUtil.showCenteredLongToast("服务器内部错误，错误码:"
						+ error.networkResponse.statusCode);
			} else if (error instanceof AuthFailureError) {

			} else if (error instanceof ParseError) {

			} else if (error instanceof TimeoutError) {

				ToastUtil.showCenteredLongToast("网路连接超时，请稍后再试");
			} else {
				ToastUtil.showCenteredLongToast(error.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(Object response) {
		
	}

}
