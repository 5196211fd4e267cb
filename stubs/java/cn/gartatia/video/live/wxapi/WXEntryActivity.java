// Stand-in for the WeChat SDK's entry activity (not served): turns WeChat's sign-in answer into the "weixin_login_action" broadcast with extra "user_info" (an authorisation for a stand-in user) that ThirdLoginHandler waits for; a share's answer into the "action_share_success" broadcast.
package cn.gartatia.video.live.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.gartatia.video.live.login.OAuthUserInfo;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this);
        finish();
    }

    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        if (resp instanceof SendMessageToWX.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            sendBroadcast(new Intent("action_share_success"));
        }
        if (!(resp instanceof SendAuth.Resp)) return;
        Intent intent = new Intent("weixin_login_action");
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            OAuthUserInfo info = new OAuthUserInfo();
            info.setOpenId("wx-standin-user");
            info.setToken(((SendAuth.Resp) resp).code);
            info.setExpire_in(7200);
            info.setNickname("wx-standin-user");
            intent.putExtra("user_info", info);
        }
        sendBroadcast(intent);
    }
}
