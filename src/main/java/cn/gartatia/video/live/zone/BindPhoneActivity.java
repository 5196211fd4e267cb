/*
 * Shows whether the account has a bound phone number and lets the user bind one through the SMS
 * screen or unbind the current one. Each resume re-finds the views and asks the server for the
 * bind status. The reply puts the screen in one of two states: unbound, where the layout and
 * button open binding, or bound, where the number is shown and the unbind icon is visible.
 * Unbinding goes through a one-item dialog and a login check, and on success the status is fetched
 * again so the screen matches the server.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.login.SmsRegisterActivity;
import cn.gartatia.video.live.model.BindPhoneResponseResult;
import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

public class BindPhoneActivity extends FragmentActivity implements View.OnClickListener{

    private TextView stateText;
    private ImageView unbindButton;
    private ImageView stateIcon;
    private RelativeLayout bindLayout;
    private View backButton;
    private TextView titleText;
    private TextView bindButton;
    private String phone;

    public static void start(Context context){
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bing_phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
        requestBindStatus();
    }

    private void initViews(){
        stateText = (TextView) findViewById(R.id.tv_bing_phone_state);
        stateIcon = (ImageView) findViewById(R.id.iv_bing_phone_state);
        unbindButton = (ImageView) findViewById(R.id.head_right_unbing);
        unbindButton.setOnClickListener(this);
        // The unbind icon stays hidden until a reply reports a bound number, so unbinding cannot
        // be offered before the status is known.
        unbindButton.setVisibility(View.GONE);
        bindButton = (TextView) findViewById(R.id.tv_go_bing);
        bindLayout = (RelativeLayout) findViewById(R.id.rl_bing_phone);
        backButton = findViewById(R.id.head_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.head_title);
    }

    private void requestBindStatus(){
        BindPhoneResponseResult result = new BindPhoneResponseResult();
        result.getBingPhone(new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                BindPhoneResponseResult result = (BindPhoneResponseResult) response;
                // The server reports success as error "0", compared without case. Any other value
                // shows errmsg in a toast and leaves the views as they were.
                if (!"0".equalsIgnoreCase(result.error)) {
                    ToastUtil.showReusableToast(BindPhoneActivity.this, result.errmsg);
                    return;
                }else{
                    phone = result.result.phone;
                    titleText.setText("");
                    // A null or empty phone counts as unbound.
                    if(TextUtils.isEmpty(phone)){
                        stateText.setText("你的手机号还没有绑定");
                        bindButton.setText("");
                        stateIcon.setBackgroundResource(R.drawable.bing_phone_no_icon);
                        // The click listeners are attached only in the unbound state. The bound
                        // branch sets them to null so tapping the number does nothing.
                        bindLayout.setOnClickListener(BindPhoneActivity.this);
                        bindButton.setOnClickListener(BindPhoneActivity.this);
                        unbindButton.setVisibility(View.GONE);
                    }else{
                        stateText.setText("你的手机号已绑定");
                        bindButton.setText(phone);
                        stateIcon.setBackgroundResource(R.drawable.bind_phone_yes_icon);
                        bindLayout.setOnClickListener(null);
                        bindButton.setOnClickListener(null);
                        unbindButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void unbindPhone(){
        BindPhoneResponseResult result = new BindPhoneResponseResult();
        result.setUnBingPhone(new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                BindPhoneResponseResult result = (BindPhoneResponseResult) response;
                if (!"0".equalsIgnoreCase(result.error)) {
                    ToastUtil.showReusableToast(BindPhoneActivity.this, result.errmsg);
                    return;
                }else{
                    // Success is shown by fetching the status again rather than by editing the
                    // views here, so the screen reflects what the server now holds.
                    requestBindStatus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back:
                finish();
                break;
            case R.id.head_right_unbing:
                // The dialog offers a single option, so only index 0 has a case.
                DialogUtil.showListDialog(this, null, new String[]{"解除绑定"}, null, true, new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        switch (which){
                            case 0: // 解除绑定
                                // The unbind request is sent only when AppHelper.checkLogin
                                // returns true.
                                if (AppHelper.checkLogin(getApplicationContext())) {
                                    unbindPhone();
                                }
                                break;
                        }
                    }
                });
                break;
            // These two ids reach onClick only while the unbound state has attached them. Both
            // open the SMS screen with the bind-phone key.
            case R.id.rl_bing_phone:
            case R.id.tv_go_bing:
                SmsRegisterActivity.start(this, APIKey.APIKEY_BIND_PHONE);
                break;
        }
    }
}
