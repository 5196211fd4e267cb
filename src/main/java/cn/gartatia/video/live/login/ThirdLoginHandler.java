/*
 * Runs a third-party login. startLogin asks SnsService for an OAuth result, which is packed into a
 * JSON string and passed to Account.exchange with a provider label and the push client id. Type 1
 * results and all errors are posted to mHandler, which does the exchange or forwards the error to
 * the account's listener on the looper of the thread that built this object. For type 3 the result
 * arrives as a broadcast, so a receiver is registered before the login starts and removed once a
 * result or a cancellation arrives. The ProgressDialog passed in is shown just before each
 * exchange.
 */
package cn.gartatia.video.live.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.util.LogUtil2;

import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginHandler {
	private final String TAG = ThirdLoginHandler.class.getSimpleName();

	public static final int ACCOUNT_EXCHANGE = 100010; // 游客登录时的SDK登录
	public static final int ACCOUNT_BIND = 100011; // 登录后的SDK绑定
	protected static final int ACCOUNT_ERROR = 1000001110; // 社交登录后发生异常
	protected static final int SINA_ACCOUNT_EXCHANGE = 1; // 新浪sdk登录
	private int handlerType = ACCOUNT_EXCHANGE;
	private Account account;
	private Activity activity;

	private ProgressDialog mProgress;

	public ThirdLoginHandler(Activity activity, Account account, int handlerTpye, ProgressDialog mProgress) {
		this.activity = activity;
		this.account = account;

		this.handlerType = handlerTpye;
		this.mProgress = mProgress;
	}

	/**
	 * 第三方登录渠道
	 * 
	 * @param typeInt
	 */
	public void startLogin(int typeInt) {
		// Type 3 results come back through a broadcast, so the receiver must exist before
		// SnsService starts the login; registering replaces any earlier receiver.
		if (typeInt == 3) {
			registerAuthBroadcastReceiver(activity);
		}
		SnsService.doLoginByThird(activity, typeInt, oauthListene);
	}

	/**
	 * Queues the work on mHandler, so it runs on the looper mHandler is bound to, whichever thread
	 * calls this.
	 */
	private void handleMessage(int what, Object obj) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessage(message);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This path builds its own JSON, putting the open id under "uid" where the shared path
			// uses "openId", and labels the exchange "sina".
			case SINA_ACCOUNT_EXCHANGE:
				OAuthUserInfo userInfo = (OAuthUserInfo) msg.obj;
				JSONObject json = new JSONObject();
				try {
					json.put("uid", userInfo.getOpenId());
					json.put("token", userInfo.getToken());
					json.put("expire_in", userInfo.getExpire_in());

					String third_sina_auth = json.toString();

					showProgress();
					// 登录SDK账号
					account.exchange(userInfo, third_sina_auth, "sina", PushManager.getInstance().getClientid(ThirdLoginHandler.this.activity));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			// msg.obj carries the error text from onError; nothing is reported when account or its
			// listener is null.
			case ACCOUNT_ERROR:
				if (account != null && account.getListener() != null) {
					account.getListener().onErrorResponse(new VolleyError((String) msg.obj));
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	private SnsService.OauthCallbackListener oauthListene = new SnsService.OauthCallbackListener() {

		@Override
		public void onComplete(OAuthUserInfo userInfo, int oauthType) {

			try {
				// Stores the OAuth result on the account before the exchange; an empty nickname
				// leaves the account's previous nickname in place.
				account.mOAuthUserInfo = userInfo;
				// 保存昵称
				if (!TextUtils.isEmpty(userInfo.getNickname())) {
					account.nickname = userInfo.getNickname();
				}
				JSONObject json = new JSONObject();
				json.put("token", userInfo.getToken());
				json.put("openId", userInfo.getOpenId());
				json.put("expire_in", userInfo.getExpire_in());

				String third_auth = json.toString();

				String account_type;

				// Unknown oauthType values fall back to "qq_login"; type 3 also drops the
				// broadcast receiver, because its result has now arrived.
				switch (oauthType) {

				case 2: // QQ
					account_type = "qq_login";
					break;
				case 3: // 微信
					account_type = "weixin";
					unregisterAuthBroadcastReceiver(activity);
					break;
				// Type 1 returns early, so the JSON built above is discarded and the exchange runs
				// later on mHandler.
				case 1: // 新浪微博
					handleMessage(SINA_ACCOUNT_EXCHANGE, userInfo);
					return;

				default:
					account_type = "qq_login";
					break;
				}

				showProgress();
				// 登录SDK账号
				account.exchange(userInfo, third_auth, account_type, PushManager.getInstance().getClientid(ThirdLoginHandler.this.activity));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(String errorMsg, int oauthType) {
			handleMessage(ACCOUNT_ERROR, errorMsg);
		}
	};

	private void showProgress() {
		// 显示 ProgressDialog
		if (mProgress != null && !mProgress.isShowing()) {
			mProgress.show();
		}
	}

	private class AuthBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "user_info" extra counts as cancel or failure: the receiver unregisters
			// itself and reports "Auth cancel" through the normal error path to mHandler.
			if ("weixin_login_action".equals(intent.getAction())) {
				OAuthUserInfo userInfo = (OAuthUserInfo) intent.getSerializableExtra("user_info");
				if (userInfo != null) {
					LogUtil2.logDebug("SnsService", "AuthBroadcastReceiver userInfo = " + userInfo.toString());
					oauthListene.onComplete(userInfo, 3);
				} else {
					// 登录取消或失败
					unregisterAuthBroadcastReceiver(activity);
					oauthListene.onError("Auth cancel", 3);
				}

			}
		}
	}

	private AuthBroadcastReceiver mAuthBroadcastReceiver;

	public void registerAuthBroadcastReceiver(Context context) {
		// Only one receiver is kept: an earlier one is unregistered first, so the context never
		// holds two at once.
		if (mAuthBroadcastReceiver != null) {
			unregisterAuthBroadcastReceiver(context);
		}
		mAuthBroadcastReceiver = new AuthBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("weixin_login_action");
		context.registerReceiver(mAuthBroadcastReceiver, filter);
	}

	public void unregisterAuthBroadcastReceiver(Context context) {
		// The null check makes a second call a no-op, for example when both the cancel branch and
		// onComplete try to unregister.
		if (mAuthBroadcastReceiver != null) {
			context.unregisterReceiver(mAuthBroadcastReceiver);
			mAuthBroadcastReceiver = null;
		}
	}
}
