/*
 * Fetches the current account's exchange details and defines the reply: coin, score, cash and
 * wxgzh strings under result. getConversionMoneyInfo builds the request with uid and sig and
 * stores APIKEY_GET_EXCHANGE_INFO in api_key. It then queues the request, and getTag reports that
 * key.
 */
package cn.gartatia.video.live.model;

import android.net.Uri;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;

import java.io.Serializable;
import java.util.Map;

public class ConversionMoneyInfoResult extends BaseResponseResult implements Serializable {
       private static final long serialVersionUID = 2684030264681541021L;

       public class ConversionMoneyDetails
       {
           public String coin;
           public String score;
           public String cash;
           public String wxgzh;
       }

       /**
        * Starts at APIKey_Default and changes only when getConversionMoneyInfo runs on this same
        * instance.
        */
       public APIKey api_key = APIKey.APIKey_Default;

       public ConversionMoneyDetails result = new ConversionMoneyDetails();

       public APIKey getTag(){
              return api_key;
       }

       public void getConversionMoneyInfo(SimpleRequestListener listener)
       {
              Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_EXCHANGE_INFO)).buildUpon();
              builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
              builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
              GsonRequest<ConversionMoneyInfoResult> request = new GsonRequest<ConversionMoneyInfoResult>(1, UrlBuilder.encodeUri(builder), ConversionMoneyInfoResult.class, null, listener, listener) {
                     @Override
                     protected Map<String, String> getParams() {
                            return UrlBuilder.getBaseParameters();
                     }
              };
              // Set on the calling object, not on the parsed reply. This instance is never handed
              // to the request, so the object delivered to the listener does not get this value
              // from here.
              api_key = APIKey.APIKEY_GET_EXCHANGE_INFO;
              VideoApplication.getInstance().addToRequestQueue(request);
       }
}
