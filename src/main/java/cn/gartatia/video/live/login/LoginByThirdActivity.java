/*
 * Offers a login screen with buttons for three third-party platforms and one for phone login. Each
 * platform button hands the activity's shared Account to ThirdLoginHandler, and the server reply
 * comes back through responseListener. On error "0" the reply's sig, decoded txdata, isnew,
 * need_profile and user are stored on the AccountManager account. It then broadcasts
 * "action_login" and finishes, first saving the OAuth avatar for new accounts. The screen also
 * listens for "action_login", so a login finished on the phone screen closes it too; the receiver
 * is registered in onCreate and removed on success or in onDestroy.
 */
package cn.gartatia.video.live.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.aichang.aichangkey.ACkey;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginByThirdActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = LoginByThirdActivity.class.getName();
	private ProgressDialog progressDialog;
	

	/**
	 * Created once in onCreate and reused by every platform login; onLoginSuccess reads its OAuth
	 * user info for the avatar URL.
	 */
	Account account;
	
	/**
	 * Non-null only while registered, which lets registerLoginReceiver and unregisterLoginReceiver
	 * avoid a double register or a second unregister.
	 */
	private LoginReceiver loginReceiver;
	
	public static void start(Context context) {
		context.startActivity(new Intent(context, LoginByThirdActivity.class));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_by_third);
		initListeners();
		initAccount();
		// The receiver lets the action_login broadcast sent by SmsRegisterActivity after a phone
		// login close this screen as well.
		registerLoginReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Has no effect if onLoginSuccess already unregistered, because unregisterLoginReceiver
		// checks the field for null.
		unregisterLoginReceiver();
	}

	protected void initListeners() {
		initHeader();
		findViewById(R.id.login_layout_sina).setOnClickListener(this);
		findViewById(R.id.login_layout_qq).setOnClickListener(this);
		findViewById(R.id.login_layout_phone).setOnClickListener(this);
		findViewById(R.id.login_layout_weixin).setOnClickListener(this);
	}
	
	public void initHeader() {
		ImageView headBack = (ImageView) findViewById(R.id.head_back);
		headBack.setOnClickListener(this);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("登录");
		findViewById(R.id.head_right).setVisibility(View.GONE);
	}
	
	protected void initAccount()
	{
		account = new Account();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.login_layout_phone:
			// Opens the SMS screen in login mode; its success broadcast reaches LoginReceiver,
			// which finishes this activity.
			SmsRegisterActivity.start(this, APIKey.APIKey_Login);
			break;
			
		case R.id.login_layout_sina:
			// Platform codes passed to ThirdLoginHandler are 1 for the sina button, 2 for qq and 3
			// for weixin.
			loginByPlatform(1);
			MobclickAgent.onEvent(this, "register_by_sina");
			break;
		case R.id.login_layout_qq:
			loginByPlatform(2);
			MobclickAgent.onEvent(this, "register_by_qq");
			break;
		case R.id.login_layout_weixin:
			loginByPlatform(3);
			MobclickAgent.onEvent(this, "register_by_weixin");
			break;
		default:
			break;
		}
	}
	

	/**
	 * Each call makes a fresh progress dialog and handler; the listener is set on the shared
	 * account before startLogin so the server reply reaches responseListener.
	 */
	private void loginByPlatform(int platform) {
		progressDialog = UiUtil.createProgressDialog(this, null, "正在登录", false, true);
		ThirdLoginHandler handler=new ThirdLoginHandler(this, account, 100010, progressDialog);
		account.setListener(responseListener);
		handler.startLogin(platform);
	}
	
	public void onLoginSuccess() {
		// Unregistering before the broadcast keeps this activity's own receiver from finishing it
		// early, so the avatar branch below can run first.
		unregisterLoginReceiver();
		LoginByThirdActivity.this.sendBroadcast(new Intent("action_login")); 
		
		// Only a new account (isnew == 1) with a non-empty OAuth face URL downloads the avatar
		// before closing; every other case finishes at once.
		if(AccountManager.getAccount().isnew == 1 && account.mOAuthUserInfo != null &&
				!TextUtils.isEmpty(account.mOAuthUserInfo.face_url))
		{
			
			VideoApplication.getInstance().getImageLoader().get(account.mOAuthUserInfo.face_url, new ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {		
					// A failed download still closes the screen, leaving the face unchanged.
					LoginByThirdActivity.this.finish();
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// A null bitmap skips updateFace but the screen still finishes.
					if (response.getBitmap() != null) 
					{
						AccountManager.getAccount().updateFace(null, response.getBitmap());
					}
					LoginByThirdActivity.this.finish();
				}
			});
		}
		else
		{
			LoginByThirdActivity.this.finish();
		}
	}
	
	/**
	 * Handles the reply to the third-party login; the progress dialog is dismissed first for every
	 * reply, success or not.
	 */
	private SimpleRequestListener responseListener = new SimpleRequestListener() {

		@Override
		public void onResponse(Object response) {
			dismissProgress();
			// A reply that is not a JSONObject is dropped after the dialog closes, leaving the
			// screen open for another try.
			if (!(response instanceof JSONObject)) {
				return;
			}
			JSONObject json = (JSONObject) response;
			if (json != null) {

				LogUtil2.logDebug(TAG, "onResponse = " + json.toString());
				String error = json.optString("error");
				// An error value of "0" means success; any other value, including "" when the
				// field is missing, shows errmsg as a toast.
				if ("0".equalsIgnoreCase(error)) {
					JSONObject result = json
							.optJSONObject("result");
					if (result != null) {
						
						AccountManager.getAccount().sig = result.optString("sig", "");
						Gson gson = new Gson();
						// txdata is run through ACkey.decodestr before Gson parses it into TXArgs.
						AccountManager.getAccount().txargs = gson.fromJson(ACkey.decodestr(result.optString("txdata")), TXArgs.class);
						AccountManager.getAccount().isnew = result.optInt("isnew", 0);
						AccountManager.getAccount().need_profile = result.optInt("need_profile", 0);
						// The account fields are set before loginSuccess, and onLoginSuccess reads
						// isnew after it, so this order must hold.
						AccountManager.getAccount().loginSuccess(gson.fromJson(result.optString("user"), User.class));
						onLoginSuccess();

						ToastUtil.showReusableToast(LoginByThirdActivity.this, "授权成功");
					}
				} else {
					ToastUtil.showReusableToast(LoginByThirdActivity.this, json.optString("errmsg"));
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgress();
			// The dialog is closed first, then the base class shows the toast for the error type.
			super.onErrorResponse(error);
		}
		
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SnsService.onActivityResult(requestCode, resultCode, data, this);
	}
	
	void dismissProgress()
	{
		// Exceptions from dismiss are printed, not rethrown; clearing the field makes later calls
		// do nothing.
		try {
			if(progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void registerLoginReceiver()
	{
		// Any earlier receiver is removed first, so at most one is registered at a time.
		if(loginReceiver != null) 
			unregisterLoginReceiver();
		
		loginReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_login");

		registerReceiver(loginReceiver, filter);
	}
	
	public void unregisterLoginReceiver()
	{
		if(loginReceiver != null)
		{
			unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
	}
	
	private class LoginReceiver  extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Null or empty actions are ignored; only "action_login" closes the screen.
			if(!TextUtils.isEmpty(action)){
				if(action.equals("action_login")) 
				{
					LoginByThirdActivity.this.finish();
				}
			}
		}
		
	}
}
