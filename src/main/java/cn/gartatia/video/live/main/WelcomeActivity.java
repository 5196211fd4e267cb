/*
 * Runs the launch screen: it either sends a logged-in user on to the main tabs or offers
 * third-party and phone login, with an optional guide flow. A saved boolean preference picks the
 * mode in onCreate. When it is set, a ViewFlipper holds the launch view at index 0 and a guide
 * view at index 1, and the guide is shown; a page selection in the guide stores true and enters
 * the main screen. Login results arrive in loginListener, which stores the session on the shared
 * account and broadcasts "action_login". The LoginReceiver registered in onCreate and removed in
 * onDestroy then picks the next screen from the isnew and need_profile flags.
 */
package cn.gartatia.video.live.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cn.symetix.aichang.aichangkey.ACkey;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.login.OAuthUserInfo;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.login.SmsRegisterActivity;
import cn.gartatia.video.live.login.SnsService;
import cn.gartatia.video.live.login.ThirdLoginHandler;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.PrefsUtil;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.UserGuideView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WelcomeActivity extends Activity implements View.OnClickListener, UserGuideView.OnPageSelectedListener {
    private ProgressDialog progressDialog;
    private static boolean showGuide;
    private ViewFlipper viewFlipper;
    private View launchView;
    /**
     * step starts at STATE_IDLE, so the first setStep(STATE_GUIDE) is what flips the ViewFlipper
     * to the guide.
     */
    public final int STATE_IDLE = 0;
    public final int STATE_GUIDE = 1;
    private int step = STATE_IDLE;
    private int guideStep = 0;
    long timestamp = 0L;

    public static void startWelcome(Context context, boolean show) {
        showGuide = show;
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }

    private LoginReceiver loginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onPageSelected writes true and onDestroy writes false.
        final boolean isGuid = PrefsUtil.getBoolean(this, "WELCOME_GUID_5.1", false);
        if (isGuid) {
            ///如果是引导首页
            setContentView(R.layout.act_welcome_container);
        } else {
            setContentView(R.layout.layout_launch);
            // A logged-in user gets a check on the shared session and no login buttons, since
            // checkLoginState moves on to the main screen.
            if (AccountManager.getAccount().isLogin()) {
                VideoApplication.getInstance().getQcSession().checkLogin();
                findViewById(R.id.rl_new_ui_buttom).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rl_new_ui_buttom).setVisibility(View.VISIBLE);
            }
        }
        LogUtil2.logDebug("WelcomeActivity", "uri = " + getIntent().getDataString());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if ("url".equals(key)) {
                    bundle.getString(key);
                }
            }
        }
        // The receiver is registered before any login can start, so the "action_login" broadcast
        // from onLoginComplete is not missed.
        registerLoginReceiver();
        checkLoginState(isGuid);
        if (isGuid) {
            viewFlipper = (ViewFlipper) findViewById(R.id.welcome_viewflipper_container);
            launchView = LayoutInflater.from(this).inflate(R.layout.layout_launch, null);
            final UserGuideView guideView = new UserGuideView(this);
            guideView.setListener(this);
            viewFlipper.addView(launchView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewFlipper.addView(guideView.getView(), 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            guideView.getView().findViewById(R.id.image_guide_end).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.clearImages();
                }
            });
            // guideStep is STATE_GUIDE here, and since step is still STATE_IDLE, setStep shows
            // child 1, the guide view.
            guideStep = STATE_GUIDE;
            setStep(guideStep);
        }
    }

    /**
     * Only acts in launch mode. A logged-in user enters the main screen after a 500 ms delay
     * posted on the main thread; otherwise the four login buttons and the privacy link are wired
     * to onClick.
     */
    private void checkLoginState(final boolean isGuid) {
        if (!isGuid) {
            if (AccountManager.getAccount().isLogin()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        enterMain();
                    }
                }, 500);
            } else {
                findViewById(R.id.iv_login_weixin).setOnClickListener(this);
                findViewById(R.id.iv_login_weibo).setOnClickListener(this);
                findViewById(R.id.iv_login_qq).setOnClickListener(this);
                findViewById(R.id.iv_login_phone).setOnClickListener(this);
                findViewById(R.id.private_contract).setOnClickListener(this);
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The guide flag is reset to false on every destroy, and the receiver is removed so it
        // does not outlive the activity.
        PrefsUtil.putBoolean(this, "WELCOME_GUID_5.1", false);
        unregisterLoginReceiver();
        super.onDestroy();

    }

    /**
     * STATE_IDLE goes straight to enterMain, which finishes this activity. STATE_GUIDE flips to
     * the guide view only when changing from another step, so repeat calls do not reset the
     * flipper.
     */
    public void setStep(int step) {
        if (step == STATE_IDLE) {
            enterMain();
        }
        if (step == STATE_GUIDE && this.step != STATE_GUIDE) {
            viewFlipper.setDisplayedChild(1);
        }
        this.step = step;
    }

    @Override
    public void onPageSelected(int index) {
        PrefsUtil.putBoolean(this, "WELCOME_GUID_5.1", true);
        setStep(STATE_IDLE);
    }

    /**
     * Fetches the app config, opens the main tabs and finishes, so back does not return here.
     */
    private void enterMain() {
        AppConfig.fetchConfig();
        MainTabHostActivity.start(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_weixin:
                // Platform codes passed to the login handler are 3 for iv_login_weixin, 1 for
                // iv_login_weibo and 2 for iv_login_qq, matching the analytics event sent with
                // each.
                startThirdPartyLogin(3);
                MobclickAgent.onEvent(this, "register_by_weixin");
                break;
            case R.id.iv_login_weibo:
                startThirdPartyLogin(1);
                MobclickAgent.onEvent(this, "register_by_sina");
                break;
            case R.id.iv_login_qq:
                startThirdPartyLogin(2);
                MobclickAgent.onEvent(this, "register_by_qq");
                break;
            case R.id.iv_login_phone:
                // Phone login goes to the SMS screen with the login API key.
                SmsRegisterActivity.start(this, APIKey.APIKey_Login);
                break;
            case R.id.private_contract:
                openPrivacy();
            default:
                break;
        }
    }

    /**
     * Shared with each ThirdLoginHandler. Its listener is set to loginListener, and
     * onLoginComplete reads its mOAuthUserInfo.
     */
    Account account = new Account();

    /**
     * Each call makes a new progress dialog and handler; loginListener dismisses the dialog when a
     * response or an error arrives.
     */
    private void startThirdPartyLogin(int platform) {
        progressDialog = UiUtil.createProgressDialog(this, null, "正在登录", false, true);
        ThirdLoginHandler thirdLoginHandler = new ThirdLoginHandler(this, account, 100010,
                progressDialog);
        account.setListener(loginListener);
        thirdLoginHandler.startLogin(platform);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to SnsService so login flows that return through an activity result can
        // finish.
        SnsService.onActivityResult(requestCode, resultCode, data, this);
    }

    /**
     * Nulls the field after dismissing so a second call does nothing; any exception from
     * dismissing is only printed.
     */
    void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SimpleRequestListener loginListener = new SimpleRequestListener() {
        @Override
        public void onResponse(Object obj) {
            // The dialog closes before the result is checked, on both success and error.
            dismissProgress();
            if (obj instanceof JSONObject) {
                JSONObject json = (JSONObject) obj;
                if (json == null) {
                    return;
                }
                // The error field, read as a string, must be "0"; anything else shows errmsg and
                // stops.
                if (!"0".equalsIgnoreCase(json.optString("error"))) {
                    ToastUtil.showReusableToast(WelcomeActivity.this, json.optString("errmsg"));
                } else {
                    JSONObject ojson = json.optJSONObject("result");
                    if (ojson != null) {

						/* 登陆获取的结果 */
                        AccountManager.getAccount().sig = ojson.optString("sig", "");
                        // Session values come from the result: sig, txargs parsed by Gson from the
                        // decoded txdata string, and the user passed to loginSuccess. The three
                        // flags below default to 0 when absent.
                        AccountManager.getAccount().txargs = new Gson().fromJson(
                                ACkey.decodestr(ojson.optString("txdata"))
                                , TXArgs.class
                        );
                        AccountManager.getAccount().loginSuccess(
                                new Gson().fromJson(
                                        ojson.optString("user")
                                        , User.class
                                )
                        );
                        AccountManager.getAccount().isnew = ojson.optInt("isnew", 0);
                        AccountManager.getAccount().need_profile = ojson.optInt("need_profile", 0);
                        AccountManager.getAccount().need_rebind = ojson.optInt("need_rebind", 0);

                        // need_rebind 1 shows a network-error toast and sets the SnsService and
                        // OAuthUserInfo statics for an exchange on the weixin platform. It copies
                        // the cached nickname, token and openId into the new_ fields and runs the
                        // platform-3 login again, whose response comes back through this same
                        // listener.
                        if (AccountManager.getAccount().need_rebind == 1) {
                            ToastUtil.showReusableToast(WelcomeActivity.this, "网络异常,请尝试重新登录");
                            SnsService.wxAppId = "YOUR_WX_APP_ID";
                            SnsService.wxAppSecret = "YOUR_WX_APP_SECRET";
                            SnsService.platform = "weixin";
                            OAuthUserInfo.weixin_exchange = "1";
                            OAuthUserInfo.new_nickname = OAuthUserInfo.nickname;
                            OAuthUserInfo.new_token = OAuthUserInfo.token_cache;
                            OAuthUserInfo.new_open_key = OAuthUserInfo.openId;
                            startThirdPartyLogin(3);
                            MobclickAgent.onEvent(WelcomeActivity.this, "register_by_weixin");
                        } else {
                            // onLoginComplete broadcasts "action_login"; LoginReceiver routes on
                            // it by the flags read above.
                            onLoginComplete();

                            ToastUtil.showReusableToast(WelcomeActivity.this, "授权成功");

                        }

                    }
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError err) {
            dismissProgress();
            super.onErrorResponse(err);
        }

    };

    /**
     * Broadcasts first so LoginReceiver routes to the next screen. For a new account whose OAuth
     * profile has a face URL, the image is also fetched and, once a bitmap arrives, passed to
     * updateFace. Volley's ImageLoader can call onResponse first with no bitmap while loading,
     * which the null check skips. A failed fetch is ignored.
     */
    public void onLoginComplete() {
        sendBroadcast(new Intent("action_login"));
        if (AccountManager.getAccount().isnew == 1 && account.mOAuthUserInfo != null && !TextUtils.isEmpty(account.mOAuthUserInfo.face_url)) {
            VideoApplication.getInstance().getImageLoader().get(account.mOAuthUserInfo.face_url, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                    if (arg0.getBitmap() != null) {
                        AccountManager.getAccount().updateFace(null, arg0.getBitmap());
                    }
                }
            });

        }
    }

    public void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }

    }

    /**
     * Unregisters any earlier receiver first so only one is registered at a time.
     */
    public void registerLoginReceiver() {
        if (loginReceiver != null) {
            unregisterLoginReceiver();
        }
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_login");
        registerReceiver(loginReceiver, filter);
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            // need_profile 0 with isnew 0 goes to the main screen, need_profile 1 goes to the
            // profile screen, and need_profile 0 with isnew 1 goes to the recommended users
            // screen. Any other combination, e.g. need_profile 2, leaves this screen open.
            if (!TextUtils.isEmpty(action) && action.equals("action_login")) {
                if (AccountManager.getAccount().need_profile == 0 && AccountManager.getAccount().isnew == 0) {
                    enterMain();
                    WelcomeActivity.this.finish();
                } else if (AccountManager.getAccount().need_profile == 1) {
                    UpdateUserInfoActivity.start(WelcomeActivity.this);
                    WelcomeActivity.this.finish();
                } else if (AccountManager.getAccount().need_profile == 0 && AccountManager.getAccount().isnew == 1) {
                    RecommendPublisherActivity.start(WelcomeActivity.this);
                    WelcomeActivity.this.finish();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, not auto-repeats, sends "action_system_app" to receivers
        // holding ROOM_PERMISSION and closes this screen; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            sendBroadcast(new Intent("action_system_app"), MainTabHostActivity.ROOM_PERMISSION);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openPrivacy() {
        startActivity(new Intent(this, PrivacyActivity.class));


    }
}
