/*
 * Fetches one page of the current account's score-to-coin exchange history. getConversionRecord
 * appends uid and sig, then pn and rn from its page arguments, adds the base parameters through
 * getParams and queues the request. The reply fills result with rn, pn and a record list whose
 * entries hold coin, score and time strings. The call also stores APIKEY_COIN_EXCHANGE_RECORD in
 * api_key on this instance.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversionRecordResult extends BaseResponseResult {
       private static final long serialVersionUID = 2349230264681541021L;

       public class RecordItem
       {
           public String coin;
           public String score;
           public String time;
       }
       public class RecordResult
       {
              public String rn;
              public String pn;
              /**
               * Empty rather than null on a fresh object.
               */
              public List<RecordItem> record = new ArrayList<>();
       }
       public APIKey api_key = APIKey.APIKey_Default;

       public RecordResult result = new RecordResult();

       public void getConversionRecord(int pageNum, int pageSize, SimpleRequestListener listener)
       {
              Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_COIN_EXCHANGE_RECORD)).buildUpon();
              builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
              builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
              // The numbers become text by concatenation, so pageNum 1 and pageSize 10 give pn=1
              // and rn=10; in the reply, pn and rn come back as strings.
              builder.appendQueryParameter("pn", ""+pageNum);
              builder.appendQueryParameter("rn", ""+pageSize);
              GsonRequest<ConversionRecordResult> request = new GsonRequest<ConversionRecordResult>(1, UrlBuilder.encodeUri(builder), ConversionRecordResult.class, null, listener, listener) {
                     @Override
                     protected Map<String, String> getParams() {
                            return UrlBuilder.getBaseParameters();
                     }
              };
              api_key = APIKey.APIKEY_COIN_EXCHANGE_RECORD;
              VideoApplication.getInstance().addToRequestQueue(request);
       }
}
