/*
 * Shows the current user's withdrawable balance and directs withdrawals elsewhere. The balance is
 * fetched on create and again on every restart. One server reply fills four text views and stores
 * the WeChat public account name. Taps on the cash rows open a dialog that names that account.
 * Taps on the coin rows open the conversion screen. The name is null until the first successful
 * reply, so a tap before then shows "null" inside the dialog text.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.ConversionMoneyInfoResult;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * Acts as its own click listener for the back button and for both pairs of withdraw rows, routing
 * each by view id in onClick.
 */
public class WithdrawActivity extends FragmentActivity implements View.OnClickListener {

    private TextView rmbNumber;
    private TextView kuaibiNumber;
    private TextView rmbNumberRight;
    private TextView kuaibiNumberRight;
    /**
     * Public account name from the last successful balance reply, shown in the withdraw dialog.
     */
    private String wechatGzh;
    public static void start(Context context) {
        context.startActivity(new Intent(context, WithdrawActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initViews();
        loadConversionInfo();
    }

    /**
     * Reloads on return from another screen, such as the conversion screen, so the balance shown
     * is current.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadConversionInfo();
    }

    private void initViews() {
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.rl_top1).setOnClickListener(this);
        findViewById(R.id.rl_top2).setOnClickListener(this);
        rmbNumber = (TextView) findViewById(R.id.tv_rmb_number);
        kuaibiNumber = (TextView) findViewById(R.id.tv_kuaibi_number);
        rmbNumberRight = (TextView) findViewById(R.id.tv_rmb_number_right);
        kuaibiNumberRight = (TextView) findViewById(R.id.tv_kuaibi_number_right);
        findViewById(R.id.ll_get_money_kuaibi).setOnClickListener(this);
        findViewById(R.id.ll_get_money_rmb).setOnClickListener(this);
    }

    /**
     * Sends one request; the title is set here as well, so it is rewritten on each reload.
     */
    private void loadConversionInfo() {
        ((TextView)findViewById(R.id.head_title)).setText("提现");
        ConversionMoneyInfoResult result = new ConversionMoneyInfoResult();
        result.getConversionMoneyInfo(new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object result) {
                super.onResponse(result);
                ConversionMoneyInfoResult responseResult = (ConversionMoneyInfoResult) result;
                // The server marks success with error "0", compared ignoring case; any other code
                // only shows the server's message and leaves the views unchanged.
                if (!"0".equalsIgnoreCase(responseResult.error)) {
                    ToastUtil.showReusableToast(WithdrawActivity.this, responseResult.errmsg);
                } else {
                    rmbNumber.setText(responseResult.result.score);
                    // Integer division truncates, so a score of "250" shows 2 here while the
                    // left-hand views show the raw "250".
                    rmbNumberRight.setText((Integer.parseInt(responseResult.result.score) / 100) + "");
                    kuaibiNumber.setText(responseResult.result.score);
                    kuaibiNumberRight.setText(responseResult.result.score);
                    wechatGzh = responseResult.result.wxgzh;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
            // Both the top row and the bottom cash row open the same dialog; its listener has
            // empty callbacks, so confirming only closes it.
            case R.id.rl_top1:
            case R.id.ll_get_money_rmb:
                String tips = "请关注微信公众号\"" + wechatGzh +"\"进行自助提现.";
                ((MyDialogFragment) MyDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle("如何提现")
                        .setMessage((CharSequence) tips)
                        .setPositiveButtonText("确认")
                        .show()).setDialogListener(new ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int i) {
                    }

                    @Override
                    public void onNegativeButtonClicked(int i) {
                    }
                });
                break;
            // The coin rows skip the dialog and go straight to the conversion screen.
            case R.id.ll_get_money_kuaibi:
            case R.id.rl_top2:
                ConversionMoneyActivity.start(this);
                break;
        }
    }
}
