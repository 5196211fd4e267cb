/*
 * Phone-number screen that either binds a phone or logs in, depending on the static APIKey set in
 * start(). Requesting a code sends the phone through validate; the reply stores smssid and starts
 * a 60-second countdown on the request button. Submitting then either verifies the code for login
 * or sends phone, smssid and code to bind. A successful login fills the AccountManager account and
 * broadcasts action_login, which also closes LoginByThirdActivity; a successful bind just
 * finishes. Both SMS requests report through one SmsResponseListener that branches on
 * validate.getTag().
 */
package cn.gartatia.video.live.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.symetix.aichang.aichangkey.ACkey;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.model.BindPhoneResponseResult;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.Validate;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

public class SmsRegisterActivity extends FragmentActivity implements View.OnClickListener  {

    public static final String TAG = SmsRegisterActivity.class.getName();
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private Button smsButton;
    private TextView submitView;
    /**
     * Countdown length in seconds; remainingSeconds is reset to it each time a countdown ends.
     */
    private int countdownSeconds = 60;
    private int remainingSeconds = countdownSeconds;
    private Validate validate;
    private Handler handler;
    /**
     * Static, so it is shared by all instances and keeps the value from the last start() call;
     * initViews and onClick read it.
     */
    private static APIKey apiKey = null;
    
    /**
     * The mode travels in the static field, not in the intent, so it must be given here before
     * launching.
     */
    public static void start(Context context, APIKey apikey) {
        apiKey = apikey;
        Intent intent = new Intent(context, SmsRegisterActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_sms_register);
        
        initViews();
        initValidate();
    }
    
    private void initViews() {
        initHeader();
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        smsCodeEdit = (EditText) findViewById(R.id.sms_code_edit);
        smsButton = (Button) findViewById(R.id.re_get_sms_code_btn);
        smsButton.setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.register_longin_btn);
        submitView.setOnClickListener(this);
        
        // Only the bind and login keys change the title and button text; any other key keeps the
        // layout's text.
        if (APIKey.APIKEY_BIND_PHONE.equals(apiKey)) {
            TextView headTitle = (TextView) findViewById(R.id.head_title);
            headTitle.setText("手机号绑定");
            submitView.setText("绑定");
        } else if (APIKey.APIKey_Login.equals(apiKey)) {
            TextView headTitle = (TextView) findViewById(R.id.head_title);
            headTitle.setText("手机登录");
            submitView.setText("登录");
        }
    }
    
    private void initValidate() {
        validate = new Validate();
        validate.setListener(new SmsResponseListener());
    }
    
    public void initHeader() {
        findViewById(R.id.head_back).setOnClickListener(this);
    }
    
    /**
     * The first tick runs at once; one handler is created and then reused, and the button stays
     * unclickable until the countdown resets it.
     */
    protected void startCountdown() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(countdownRunnable);
        smsButton.setClickable(false);
    }
    
    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showToast(this, R.string.phone_edit_hint);
            return;
        }
        
        // Only the length is checked: exactly 11 characters after trimming pass, while 10 or 12
        // show phone_error.
        if (phone.length() != 11) {
            ToastHelper.showToast(this, R.string.phone_error);
            return;
        }
        
        // The phone is stored on validate before the request; the reply arrives in
        // SmsResponseListener.
        validate.phone = phone;
        validate.getSmsCode();
    }
    
    private void submitSmsCode() {
        String smsCode = smsCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            ToastHelper.showToast(this, R.string.sms_code_edit_hint);
            return;
        }
        
        validate.smscode = smsCode;
        validate.verifySmsCode();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_back:
            finish();
            break;
        case R.id.re_get_sms_code_btn:
            requestSmsCode();
            // Focus moves to the code field even when requestSmsCode rejected the phone.
            smsCodeEdit.setFocusable(true);
            smsCodeEdit.setFocusableInTouchMode(true);
            smsCodeEdit.requestFocus();
            break;
        case R.id.register_longin_btn:
            // Both fields are checked again on submit with the same rules as requestSmsCode and
            // submitSmsCode.
            String phone = phoneEdit.getText().toString().trim();
            String smsCode = smsCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastHelper.showToast(this, R.string.phone_edit_hint);
                return;
            }
            
            if (phone.length() != 11) {
                ToastHelper.showToast(this, R.string.phone_error);
                return;
            }
            
            if (TextUtils.isEmpty(smsCode)) {
                ToastHelper.showToast(this, R.string.sms_code_edit_hint);
                return;
            }
            // With any other apiKey, submit does nothing after the checks pass.
            if (APIKey.APIKEY_BIND_PHONE.equals(apiKey)) {
                this.bindPhone();
            } else if (APIKey.APIKey_Login.equals(apiKey)) {
                submitSmsCode();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sends the smssid from the earlier code reply with the phone and code read again from the
     * fields; error "0" finishes the screen, and any other value shows errmsg.
     */
    private void bindPhone() {
        BindPhoneResponseResult bindPhoneResult = new BindPhoneResponseResult();
        String phone = phoneEdit.getText().toString().trim();
        String smsCode = smsCodeEdit.getText().toString().trim();
        bindPhoneResult.setBingPhone(phone, validate.smssid, smsCode,
                new SimpleRequestListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }

                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        BindPhoneResponseResult bindPhoneResult = (BindPhoneResponseResult) response;
                        if (!"0".equalsIgnoreCase(bindPhoneResult.error)) {
                            ToastUtil
                                    .showReusableToast(
                                            SmsRegisterActivity.this,
                                            bindPhoneResult.errmsg);
                        } else {
                            SmsRegisterActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * The broadcast lets LoginByThirdActivity's receiver close that screen as well.
     */
    public void finishWithLogin() {
        sendBroadcast(new Intent("action_login"));
        finish();
    }
    
    /**
     * Each run counts down one second and reposts itself after 1000 ms. Starting at 60, the first
     * run shows "59s"; the run that reaches 0 still reposts, and the next run resets to 60 and
     * re-enables the button, about 60 seconds after the start.
     */
    private Runnable countdownRunnable = new Runnable() {
        
        @Override
        public void run() {
            // The loop stops if the handler or button is missing.
            if (handler != null && smsButton != null) {
                if (remainingSeconds > 0) {
                    remainingSeconds--;
                    smsButton.setText(remainingSeconds + "s后重新获取");
                    handler.postDelayed(countdownRunnable, 1000);
                } else {
                    remainingSeconds = countdownSeconds;
                    smsButton.setClickable(true);
                    smsButton.setText("获取验证码");
                }
            }
        }
    };
    
    class SmsResponseListener extends SimpleRequestListener {
        
        @Override
        public void onResponse(Object response) {
            JSONObject json = (JSONObject) response;
            if (json != null) {
                LogUtil2.logDebug(TAG, "onResponse = " + json.toString());
                String error = json.optString("error");
                if ("0".equalsIgnoreCase(error)) {
                    JSONObject result = json
                            .optJSONObject("result");
                    if (result != null) {
                        // The tag tells which request this reply answers: a code request stores
                        // smssid and starts the countdown, and a login stores the account data and
                        // then finishes with the broadcast.
                        switch (validate.getTag()) {
                        case APIKey_GetSmsCode:
                            validate.smssid = result.optString("smssid");
                            startCountdown();
                            break;
                        case APIKey_Login:
                            // Follows the same order as the third-party login: sig, decoded
                            // txdata, isnew and need_profile are set before loginSuccess gets the
                            // parsed user.
                            AccountManager.getAccount().setSig(result.optString("sig", ""));
                            Gson gson = new Gson();
                            AccountManager.getAccount().setTXArgs(gson.fromJson(ACkey.decodestr(result.optString("txdata")), TXArgs.class));
                            AccountManager.getAccount().isnew = result.optInt("isnew", 0);
                            AccountManager.getAccount().need_profile = result.optInt("need_profile", 0);
                            AccountManager.getAccount().loginSuccess(gson.fromJson(result.optString("user"), User.class));
                            finishWithLogin();
                            break;
                        default:
                            break;
                        }
                    }
                } else {
                    // A non-"0" error shows errmsg for either request; no countdown starts, so the
                    // code button stays clickable.
                    ToastHelper.showToast(SmsRegisterActivity.this, json.optString("errmsg"));
                }
            }
        }
    }
}
