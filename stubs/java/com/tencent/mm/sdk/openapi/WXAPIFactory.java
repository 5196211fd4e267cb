// Stand-in for the WeChat SDK (not served): WeChat counts as installed; a sign-in request opens the app's <package>.wxapi.WXEntryActivity with an answer carrying a stand-in auth code, as WeChat would; shares succeed and send nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    /**
     * The app id and signature flag are ignored here; the real factory keeps the app id for
     * registering and sending.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandIn(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandIn(context);
    }

    private static class StandIn implements IWXAPI {
        private final Context context;

        StandIn(Context context) { this.context = context; }

        public boolean registerApp(String appId) { return true; }

        public void unregisterApp() {
        }

        public boolean isWXAppInstalled() { return true; }

        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("wx_type", req.getType())
                    .putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK)
                    .putExtra("wx_transaction", req.transaction);
            if (req instanceof SendAuth.Req) {
                intent.putExtra("wx_code", "standin-code")
                        .putExtra("wx_state", ((SendAuth.Req) req).state);
            }
            context.startActivity(intent);
            return true;
        }

        /**
         * Reads only the extras that sendReq above writes; the real handler parses the answer that
         * WeChat sends back.
         */
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_type")) return false;
            BaseResp resp;
            if (intent.getIntExtra("wx_type", 0) == 1) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("wx_code");
                auth.state = intent.getStringExtra("wx_state");
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra("wx_errcode", 0);
            resp.transaction = intent.getStringExtra("wx_transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
