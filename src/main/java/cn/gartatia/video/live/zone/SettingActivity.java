/*
 * Settings screen showing login-dependent controls, the bound phone number, a push-notification
 * switch that is confirmed in a dialog and sent to the server, and logout. All views are wired in
 * onResume through initViews, after which the phone text is reset to its unbound placeholder and
 * fetched again, and the push state is repainted from the account's notified flag. The account
 * held by AccountManager is the shared state here: the push switch reads and flips its notified
 * field, and logout clears it.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.MainTabHostActivity;
import cn.gartatia.video.live.main.WelcomeActivity;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.BindPhoneResponseResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.sixin.MessageCenter;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.widget.ToggleButton;

import com.android.volley.VolleyError;

public class SettingActivity extends FragmentActivity implements View.OnClickListener {

    public static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Holds the latest phone response, whether it succeeded or not.
     */
    private BindPhoneResponseResult phoneInfo;
    private ToggleButton closeToggle;
    private TextView notifyStatusText;
    private ToggleButton attentionToggle;
    private TextView phoneNumberText;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so listeners are attached again and closeToggle is forced on each
        // time the screen returns.
        initViews();
        resetPhoneText();
        refreshNotifyState();
    }

    private void resetPhoneText() {
        // The placeholder stays until the request answers; a failed request leaves it in place.
        phoneNumberText.setText("未绑定");
        fetchBindPhone();
    }

    private void fetchBindPhone() {
        BindPhoneResponseResult result = new BindPhoneResponseResult();
        result.getBingPhone(new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(Object object) {
                super.onResponse(object);
                phoneInfo = (BindPhoneResponseResult) object;
                if (!"0".equalsIgnoreCase(phoneInfo.error)) {
                    ToastUtil.showReusableToast(SettingActivity.this, phoneInfo.errmsg);
                } else {
                    if (TextUtils.isEmpty(phoneInfo.result.phone)) {
                        phoneNumberText.setText("未绑定");
                    } else {
                        phoneNumberText.setText(phoneInfo.result.phone);
                    }
                }
            }
        });
    }

    protected void initViews() {
        // When logged out the logout button, the notify row and the linear container are hidden;
        // logging in shows them again.
        if (!AccountManager.getAccount().isLogin()) {
            (findViewById(R.id.btn_login_out)).setVisibility(View.GONE);
            (findViewById(R.id.rl_setnotify)).setVisibility(View.GONE);
            (findViewById(R.id.linear)).setVisibility(View.GONE);
        } else {
            (findViewById(R.id.btn_login_out)).setVisibility(View.VISIBLE);
            (findViewById(R.id.rl_setnotify)).setVisibility(View.VISIBLE);
            (findViewById(R.id.linear)).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.zone_my_shield_layout).setOnClickListener(this);
        findViewById(R.id.head_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_title)).setText("设置");
        findViewById(R.id.btn_login_out).setOnClickListener(this);
        findViewById(R.id.btn_about).setOnClickListener(this);
        findViewById(R.id.btn_bing_phone).setOnClickListener(this);

        phoneNumberText = (TextView) findViewById(R.id.tv_bing_phone_number);
        phoneNumberText.setOnClickListener(this);

        findViewById(R.id.btn_private).setOnClickListener(this);

        notifyStatusText = (TextView) findViewById(R.id.tv_setnotify);
        notifyStatusText.setOnClickListener(this);

        attentionToggle = (ToggleButton) findViewById(R.id.btn_notify_attention);
        closeToggle = (ToggleButton) findViewById(R.id.btn_notify_close);
        attentionToggle.setOnClickListener(this);
        closeToggle.setOnClickListener(this);

        attentionToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {

            }
        });
        closeToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
            }
        });
        // Forced on at every initViews; its click only flips it locally, and its change listener
        // is empty.
        closeToggle.setToggleOn(true);
    }

    private void refreshNotifyState() {
        // A notified value of 0 means push is off; any other value is treated as on and turns the
        // toggle on.
        if (AccountManager.getAccount().user.notified == 0) {
            notifyStatusText.setText("已关闭推送");
            attentionToggle.toggleOff();
        } else {
            notifyStatusText.setText("已开启推送");
            attentionToggle.toggleOn();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.btn_notify_attention:// 推送开关
            {
                // 我的关注推送关闭开启弹出框
                String string;
                // The prompt offers to enable push when it is off, and to disable it otherwise.
                if (AccountManager.getAccount().user.notified == 0) {
                    string = "确定开启?";
                } else {
                    string = "确定关闭?";
                }
                ((MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle("提示")
                        .setMessage((CharSequence) string)
                        .setNegativeButtonText(R.string.cancel)
                        .setPositiveButtonText("确认")
                        .show()).setDialogListener(new eu.inmite.android.lib.dialogs.ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int fragId) {
                        int e;
                        // The value sent is the opposite of the current state: 0 sends 1, anything
                        // else sends 0.
                        if (AccountManager.getAccount().user.notified == 0) {
                            e = 1;
                        } else {
                            e = 0;
                        }
                        // 请求服务器。开启关闭推送通知
                        User.getUserSetnotify(e, new SimpleRequestListener() {
                            @Override
                            public void onResponse(Object object) {
                                super.onResponse(object);
                                BaseResponseResult result = (BaseResponseResult) object;
                                if (!"0".equalsIgnoreCase(result.error)) {
                                    ToastUtil.showReusableToast(SettingActivity.this, result.errmsg);
                                } else {
                                    // The local flag is flipped only after the server reports
                                    // success, then the text and toggle are repainted from it.
                                    if (AccountManager.getAccount().user.notified == 0) {
                                        AccountManager.getAccount().user.notified = 1;
                                    } else {
                                        AccountManager.getAccount().user.notified = 0;
                                    }
                                    refreshNotifyState();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                            }
                        });
                    }

                    @Override
                    public void onNegativeButtonClicked(int fragId) {
                    }

                });
                break;
            }
            case R.id.btn_notify_close:
                closeToggle.toggle();
                break;
            case R.id.btn_bing_phone:
            case R.id.tv_bing_phone_number:
                BindPhoneActivity.start(this);
                break;
            case R.id.zone_my_shield_layout:
                Account account = AccountManager.getAccount();
                // Opens the blocked-user list for the current account, chosen by the blacklist API
                // key.
                UserListActivity.start(this, account.user, APIKey.APIKey_GetBlackList);
                break;
            case R.id.btn_about:
                AboutGartatiaActivity.start(this, null, null);
                break;
            case R.id.btn_private:
                // The privacy terms come from a text file bundled in the app's assets.
                AboutGartatiaActivity.startWithHardware(this, "隐私条款", "file:///android_asset/setting_private.txt", false);
                break;
            case R.id.btn_login_out:// 退出
            {
                ((MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle("提示").setMessage((CharSequence) "退出后您需要再次登录才能发布直播等账户信息，是否退出?")
                        .setNegativeButtonText(R.string.cancel)
                        .setPositiveButtonText("确认退出")
                        .show())
                        .setDialogListener(new eu.inmite.android.lib.dialogs.ISimpleDialogListener() {
                            @Override
                            public void onPositiveButtonClicked(int fragId) {
                                // Logout clears the account, stops the messaging service, sends
                                // the action_system_app broadcast only to receivers holding
                                // ROOM_PERMISSION, opens the welcome screen and closes this
                                // screen.
                                AccountManager.getAccount().loginOut();
                                stopService(new Intent(SettingActivity.this, MessageCenter.class));
                                Intent intent1 = new Intent("action_system_app");
                                sendBroadcast(intent1, MainTabHostActivity.ROOM_PERMISSION);
                                WelcomeActivity.startWelcome(SettingActivity.this, true);
                                finish();
                            }

                            @Override
                            public void onNegativeButtonClicked(int fragId) {
                            }

                        });
                break;
            }
        }
    }

}
