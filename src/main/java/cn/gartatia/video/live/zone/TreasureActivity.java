/*
 * Shows the signed-in account's wealth screen. onCreate binds the three text views and click
 * handlers, then fetches treasure info through TreasureInfoResult; onRestart fetches again, so the
 * figures refresh whenever the activity returns from being stopped. A success response (error
 * equal to "0", ignoring case) fills the promotion, coin and coupon views, and any other code only
 * shows errmsg in a toast. The two row clicks open either the recharge screen or a coupon web page
 * built from the current account's uid and sig.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.SimpleWebView;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.TreasureInfoResult;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

/**
 * FileName : TreasureActivity.java
 * Description : 我的财富
 **/
public class TreasureActivity extends FragmentActivity implements View.OnClickListener {
    private Account account;
    private TextView promotionView;
    private TextView coinView;
    private TextView couponView;

    /**
     * Starts the screen with no extras, because all its data comes from AccountManager and the
     * server.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, TreasureActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_treasure);
        account = AccountManager.getAccount();
        initViews();
        loadTreasureInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadTreasureInfo();
    }

    private void initViews() {
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.rl_kuaibi).setOnClickListener(this);
        findViewById(R.id.rl_liquan).setOnClickListener(this);

        promotionView = (TextView) findViewById(R.id.tv_fanxin);
        coinView = (TextView) findViewById(R.id.tv_kuaibi_number);
        couponView = (TextView) findViewById(R.id.tv_liquan_number);
    }

    /**
     * Sets the header title and sends the request. The callback writes into the views bound by
     * initViews, so initViews must run first.
     */
    private void loadTreasureInfo(){
        ((TextView)findViewById(R.id.head_title)).setText("我的财富");

        TreasureInfoResult result = new TreasureInfoResult();
        result.getTreasureInfo(new SimpleRequestListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                TreasureInfoResult result = (TreasureInfoResult) response;
                // Any code other than "0" leaves the previous figures on screen and only shows the
                // server message.
                if (!"0".equalsIgnoreCase(result.error)){
                    ToastUtil.showReusableToast(TreasureActivity.this, result.errmsg);
                }else{
                    // An empty or null promotion hides its view instead of leaving a blank line.
                    if (TextUtils.isEmpty(result.result.promotion))
                        promotionView.setVisibility(View.GONE);
                    else{
                        promotionView.setVisibility(View.VISIBLE);
                        promotionView.setText(result.result.promotion);
                    }

                    // Appending "" turns the value into a string. If coin were a bare int, setText
                    // would treat it as a resource id instead.
                    coinView.setText(result.result.coin + "");
                    couponView.setText(result.result.coupon + "");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_back:
                finish();
                break;
            // 充值
            case R.id.rl_kuaibi:
                ChargeCrashActivity.start2(this);
                break;
            // 我的礼券
            case R.id.rl_liquan:
                // The URL carries uid and sig as query parameters, read from AccountManager at
                // click time. encodeUri yields the final string handed to the web view.
                Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_COUPON_INFO)).buildUpon();
                builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
                builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
                SimpleWebView.openPageDefault(this, "我的礼券", UrlBuilder.encodeUri(builder));
                break;
            default:
                break;
        }
    }
}
