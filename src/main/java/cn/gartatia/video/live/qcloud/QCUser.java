/*
 * Holds the identifier and signature a user needs for the live-video service, and can obtain them
 * by trading the app account's uid and sig with the server. exchangeQCUser builds a POST request
 * whose URL carries the account credentials and whose body holds the common base parameters,
 * queues it on the application-wide request queue and returns at once. When a successful reply
 * arrives, the decoded TX arguments are stored on the shared current account, saved to the account
 * database for a logged-in user, copied into this object's two fields and passed to the listener.
 */
package cn.gartatia.video.live.qcloud;

import android.net.Uri;

import cn.symetix.aichang.aichangkey.ACkey;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.db.AccountDatabase;
import cn.gartatia.video.live.http.HeaderJsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户类
 */
public class QCUser {
    private static final String TAG = "QCUser";

    /**
     * Both fields stay null after the no-argument constructor until an exchange succeeds, so
     * callers should wait for ExchangeListener.onOK before reading them.
     */
    private String             mIdentifier = null;
    private String             mUserSig    = null;

 
    public QCUser() {
        init(null, null);
    }

    public QCUser(String userid, String userSig) {
        init(userid, userSig);
    }

    private void init(String userid, String userSig) {
        mIdentifier = userid;
        mUserSig = userSig;
    }

    /**
     * The listener is called only on success. A server error shows a toast, and a null reply, a
     * non-JSON reply or a reply without a result object ends with no callback.
     */
    public void exchangeQCUser(Account account, final ExchangeListener listen) {
        Uri uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_TXLogin));
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("uid", account.uid);
        builder.appendQueryParameter("sig", account.sig);

        SimpleRequestListener mListen = new SimpleRequestListener() {

            @Override
            public void onResponse(Object response) {
                if (response == null)
                    return;
                JSONObject obj = null;
                if (response instanceof JSONObject) {
                    obj = (JSONObject) response;
                } else {
                    return;
                }
                LogUtil2.logDebug(TAG, "onResponse = " + obj.toString());
                // Only an error value of "0", compared ignoring case, counts as success.
                String error = obj.optString("error");
                if (!"0".equalsIgnoreCase(error)) {
                    // Error
                    ToastUtil.showToast(obj.optString("errmsg"));

                } else {
                    JSONObject result = obj.optJSONObject("result");
                    if (result != null) {
                        Gson gson = new Gson();
                        // The txdata text is passed through ACkey.decodestr before Gson maps it
                        // onto TXArgs.
                        TXArgs txargs = gson.fromJson(ACkey.decodestr(result.optString("txdata")), TXArgs.class);
                        // The account object is shared app-wide, so every later reader of
                        // AccountManager.getAccount() sees the new TX arguments.
                        AccountManager.getAccount().txargs = txargs;
                        if(AccountManager.getAccount().isLogin())
                        {
                            AccountDatabase.getInstance(VideoApplication.getInstance()).saveAccount(AccountManager.getAccount());
                        }
                      mIdentifier = txargs.getUser_identifier();
                      mUserSig = txargs.getUser_sig();
                        
                       if(listen != null)
                       {
                           listen.onOK(txargs);
                       }
                      
                    }
                   
                }
                
            }
        };
        // Both the response and error callbacks go to mListen. The overridden getParams supplies
        // the base parameters, while uid and sig travel in the URL query.
        HeaderJsonRequest req = new HeaderJsonRequest(Request.Method.POST, UrlBuilder.encodeUri(builder), null, mListen, mListen) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }

        };

        VideoApplication.getInstance().addToRequestQueue(req);
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getUserSig() {
        return mUserSig;
    }


    public interface ExchangeListener
    {
        public void onOK(TXArgs args);
    }

}
