/*
 * Lists the score-to-coin exchange options and performs an exchange. getConversionMoneyList
 * fetches result.exchange, a list of items with id, score and coin, plus the account's score, and
 * tags this instance with APIKEY_COIN_EXCHANGE_INFO. Each ConversionMoneyItem can send its own
 * exchange request, whose reply is parsed back into a ConversionMoneyItem. ConversionMoneyAdapter
 * displays these items along with their isSelected flag.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversionMoneyListResult extends BaseResponseResult implements Serializable {
      private static final long serialVersionUID = 2684030264681541021L;

      /**
       * Declared as a non-static inner class, so every instance belongs to an enclosing
       * ConversionMoneyListResult.
       */
      public class ConversionMoneyItem extends BaseResponseResult{
          public String id;
          public String score;
          public String coin;
          public boolean isSelected;

          /**
           * Sends the id argument as exchange_id and never reads the item's own id field, so the
           * caller supplies it, as in item.ConversionMoney(item.id, listener).
           */
          public void ConversionMoney(String id, SimpleRequestListener listener) {
              Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_SCORE_EXCHANGE_COIN)).buildUpon();
              builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
              builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
              builder.appendQueryParameter("exchange_id", id);
              GsonRequest<ConversionMoneyItem> request = new GsonRequest<ConversionMoneyItem>(1, UrlBuilder.encodeUri(builder), ConversionMoneyItem.class, null, listener, listener) {
                  @Override
                  protected Map<String, String> getParams() {
                      return UrlBuilder.getBaseParameters();
                  }
              };
              VideoApplication.getInstance().addToRequestQueue(request);
          }

      }

      public class ConversionMoneyInfo {
           /**
            * Empty on a fresh object, so passing it to the adapter's addItem does nothing until a
            * reply fills it.
            */
           public List<ConversionMoneyItem> exchange= new ArrayList<>();
           public String score;
      }

      public APIKey api_key = APIKey.APIKey_Default;

      public ConversionMoneyInfo result = new ConversionMoneyInfo();

      public APIKey getTag(){
            return api_key;
      }

      public void getConversionMoneyList(SimpleRequestListener listener)
      {
            Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_COIN_EXCHANGE_INFO)).buildUpon();
            builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
            builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
            GsonRequest<ConversionMoneyListResult> request = new GsonRequest<ConversionMoneyListResult>(1, UrlBuilder.encodeUri(builder), ConversionMoneyListResult.class, null, listener, listener) {
                @Override
                protected Map<String, String> getParams() {
                    return UrlBuilder.getBaseParameters();
                }
            };
            // Recorded only on this calling instance, before the request is queued; getTag returns
            // it.
            api_key = APIKey.APIKEY_COIN_EXCHANGE_INFO;
            VideoApplication.getInstance().addToRequestQueue(request);
       }
}
