/*
 * Keeps app-wide settings that come from the server and turns each APIKey into the endpoint URL to
 * call. fetchConfig sends one POST to the config endpoint with the account's uid and sig, and its
 * response listener updates the static fields and flattens every "queryurl" group into
 * configValues. getApiUrl then maps each APIKey to a lookup key of the form "<group>_<name>".
 * lookupConfigValue checks configValues first and ApiUrlMap.endpointUrls second, and the switch
 * falls back to a built-in URL when both give nothing. All state is static and shared by every
 * caller, so until a successful response has been processed, lookups use ApiUrlMap or the
 * fallbacks and the fields keep their initial defaults.
 */
package cn.gartatia.video.live.config;

import android.net.Uri;
import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.ApiUrlMap;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.http.HeaderJsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.util.LogUtil2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppConfig {

	/**
	 * Log tag, used by cacheQueryUrl for each cached entry.
	 */
	protected static final String TAG = AppConfig.class.getName();
	
	/**
	 * Stays null until a response with error 0 and a "global" object has been processed. After
	 * that it holds "share_url", or the built-in default when that key is absent.
	 */
	public static String shareUrl;
	private static String cachedUrl = "";
	/**
	 * Starts at 10. A processed "global" object without "frontpage_refresh_interval" also resets
	 * it to 10, because the response default matches the initial value.
	 */
	public static int frontpageRefreshInterval = 10;
	/**
	 * Starts at 0 and is replaced from "disable_advertisement" whenever "global" is processed.
	 * When the key is missing, the value goes back to 0.
	 */
	public static int disableAdvertisement = 0;
	
	/**
	 * Endpoint URLs from the server, keyed "<group>_<name>". For example, queryurl
	 * {"liveshow":{"getshow":U}} stores U under "liveshow_getshow", the key read by the
	 * APIKey_GetLiveShow case. Entries are only added or overwritten, never removed, so a later
	 * fetch does not clear keys the server has dropped.
	 */
	public static HashMap<String, String> configValues = new HashMap<String, String>();
	
	/**
	 * Asynchronous: it returns as soon as the request is queued, and every state change happens
	 * later in onResponse. Only a successful response changes anything. Nothing in this class
	 * reacts to an error response.
	 */
	public static void fetchConfig(){
		SimpleRequestListener requestListener = new SimpleRequestListener() {
			
			@Override
			public void onResponse(Object response) {
				// Assumes the listener is always given a JSONObject. Any other response type would
				// fail this cast.
				JSONObject jsonObject = (JSONObject) response;
				
				// A response without an "error" field reads as -1. Only an explicit 0 applies the
				// settings; any other code leaves all state as it was.
				int error = jsonObject.optInt("error", -1);
				if(error == 0){
					JSONObject result = jsonObject.optJSONObject("result");
					
					// Each setting inside "global" falls back to its own default on its own. A
					// partial object still overwrites all three fields.
					if(result != null && result.has("global")){
						JSONObject global = result.optJSONObject("global");
						frontpageRefreshInterval = global.optInt("frontpage_refresh_interval", 10);
						disableAdvertisement = global.optInt("disable_advertisement", 0);
						shareUrl = global.optString("share_url", "http://share.vendor.example/web/share/index.php");
					}
					
					// Each member of "queryurl" is meant to be an object holding one group of
					// endpoints. Members that are not objects give null from optJSONObject and are
					// skipped below.
					if(result != null && result.has("queryurl")){
						JSONObject queryurls = result.optJSONObject("queryurl");
						if(queryurls != null){
							Iterator<String> queryurlKeys = queryurls.keys();
							while(queryurlKeys.hasNext()){
								String queryurlKey = queryurlKeys.next();
								JSONObject queryurlObject = queryurls.optJSONObject(queryurlKey);
								if(queryurlObject != null){
									// The group name becomes the prefix of every key stored from
									// this object, for example group "friend" with entry "getfans"
									// becomes "friend_getfans".
									cacheQueryUrl(queryurlObject, queryurlKey);
								}
							}
						}
					}
				}
			}
		};
		
		// The config endpoint is resolved through the same lookup as every other endpoint. A
		// "server_getconfig" URL cached from an earlier response therefore sends later fetches to
		// that address instead of the fallback.
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_Get_Config)).buildUpon();
		// uid and sig travel as query parameters on the URL, while the base parameters below go in
		// the request body. appendQueryParameter encodes each value.
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		
		// request method 1 (POST)
		HeaderJsonRequest request = new HeaderJsonRequest(1,UrlBuilder.encodeUri(builder), null, requestListener, requestListener){
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}
		};
		// Hands the request to the application's shared queue, which runs it and later calls
		// requestListener with the result.
		VideoApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * Copies each non-empty name/value pair of one "queryurl" group into configValues under
	 * "<queryurlKey>_<name>". An empty value is skipped rather than stored, so an earlier
	 * non-empty URL for that key stays in place. optString stores non-string values in their
	 * string form.
	 */
	private static void cacheQueryUrl(JSONObject jsonObject,String queryurlKey){
		// The parameter is already typed as JSONObject, so this test only rejects null.
		if (jsonObject instanceof JSONObject) {
			
			Iterator<String> it = ((JSONObject) jsonObject).keys();
			
			while (it.hasNext()) {

	            String key = it.next();
	            String value = jsonObject.optString(key, "");
	            // An empty key would give a lookup key ending in "_", and an empty value could not
	            // be told apart from a missing one, because lookupConfigValue treats both the
	            // same.
	            if(TextUtils.isEmpty(key)||TextUtils.isEmpty(value)){
	            	continue;
	            }
	            // With queryurlKey "gift" and key "give_gift", the stored key is "gift_give_gift",
	            // the key used by the APIKey_Give_Gift case.
	            configValues.put(queryurlKey +"_"+ key, value);
	             // Logs every stored pair at debug level, URL included, each time a config
	             // response is processed.
	             LogUtil2.logDebug(TAG, "key: "+queryurlKey +"_"+ key + ": " + value);
	        }
		}
	}
	
	/**
	 * Each case resolves a URL in up to three steps: the server value cached in configValues, then
	 * ApiUrlMap.endpointUrls, then the URL written in that case. The result can be null only for
	 * APIKEY_HOT_SONG, which has no fallback, and for any APIKey without a case here. fetchConfig
	 * passes its result straight to Uri.parse.
	 */
	public static String getApiUrl(APIKey key){
		String url = null;
		switch (key) {
		
		// The pattern for every case: the lookup key is the server group name and command joined
		// by "_", and TextUtils.isEmpty catches both null and "" from the lookup before the
		// fallback is used.
		case APIKey_GetAttention_LiveShow:
			url = lookupConfigValue("liveshow_getfshow");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=getfshow";
			}
			break;
		case APIKey_GetAttention_HistoryShow:
			url = lookupConfigValue("liveshow_getfhistory");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=getfhistory";
			}
			break;
		case APIKey_GetLiveShow:
			url = lookupConfigValue("liveshow_getshow");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=getshow";
			}
			break;
		case APIKey_GetNewShow:
			url = lookupConfigValue("liveroom_getnewshow");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveroom.php?cmd=getnewshow";
			}
			break;
		case APIKey_GetHistoryShow:
			url = lookupConfigValue("liveshow_gethistory");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=gethistory";
			}
			break;
		case APIKey_GetUserShow:
			url = lookupConfigValue("liveshow_getusershow");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=getusershow";
			}
			break;
		case APIKey_Refresh_LiveShow:
			url = lookupConfigValue("liveshow_getlive");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=getlive";
			}
			break;
		case APIKey_GetActivityShow:
			url = lookupConfigValue("liveshow_getactivity");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=getactivity";
			}
			break;
			
		case APIKey_DelShow:
			url = lookupConfigValue("liveshow_delshow");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=delshow";
			}
			break;
			
		// Used for sending SMS codes, as the lookup key shows. Like every case here, the value
		// cached from the server wins over the URL below.
		case APIKey_GetSmsCode:
			url = lookupConfigValue("validate_getsms");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/validate/validate.php?cmd=getsms";
			}
			break;
		case APIKey_Login:
			url = lookupConfigValue("register_login");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/register.php?cmd=login";
			}
			break;
		case APIKey_Out:
			url = lookupConfigValue("register_logout");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/register.php?cmd=logout";
			}
			break;
		case APIKey_CheckName:
			url = lookupConfigValue("register_checkname");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/register.php?cmd=checkname";
			}
			break;
		case APIKey_UpdateFace:
			url = lookupConfigValue("register_face");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/register.php?cmd=face";
			}
			break;
		case APIKey_UpdateInfo:
			url = lookupConfigValue("register_update");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/register.php?cmd=update";
			}
			break;
		case APIKey_GetFansList:
			url = lookupConfigValue("friend_getfans");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/friend.php?cmd=getfans";
			}
			break;
		case APIKey_GetAttentionList:
			url = lookupConfigValue("friend_getfollow");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/friend.php?cmd=getfollow";
			}
			break;
		case APIKey_AddAttention:
			url = lookupConfigValue("friend_addfollow");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/friend.php?cmd=addfollow";
			}
			break;
		case APIKey_DelAttention:
			url = lookupConfigValue("friend_delfollow");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/friend.php?cmd=delfollow";
			}
			break;
		case APIKey_GetUserInfo:
			url = lookupConfigValue("user_getuinfo");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/user.php?cmd=getuinfo";
			}
			break;
		case APIKey_GetUserBaseInfo:
			url = lookupConfigValue("user_getubaseinfo");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/user.php?cmd=getubaseinfo";
			}
			break;
		case APIKey_GetLiveConfig:
			url = lookupConfigValue("server_getsvrinfo");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/server.php?cmd=getsvrinfo";
			}
			break;
		case APIKey_GetRoomViewers:
			url = lookupConfigValue("liveshow_getclients");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=getclients";
			}
			break;
		// Both keys share one lookup key and one fallback, so they always resolve to the same URL.
		case APIKey_GetBlackList:
		case APIKey_GetShieldUsers:
			url = lookupConfigValue("friend_gethate");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/friend.php?cmd=gethate";
			}
			break;
		case APIKey_AddShield:
			url = lookupConfigValue("friend_addhate");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/friend.php?cmd=addhate";
			}
			break;
		case APIKey_DelShield:
			url = lookupConfigValue("friend_delhate");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/friend.php?cmd=delhate";
			}
			break;
		case APIKey_ReportRoom: 
			url = lookupConfigValue("liveshow_report");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=report";
			}
			break;
		case APIKey_UploadRoomPic:
			url = lookupConfigValue("liveshow_updateimg");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=updateimg";
			}
			break;
		case APIKey_AddPlayReport: 
			url = lookupConfigValue("liveshow_incview");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=incview";
			}
			break;
		case APIKey_USER_UPLOADIMAGE:
			url = lookupConfigValue("user_addimg");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=addimg";
			}
			break;
		case APIKey_USER_DELIMAGE:
			url = lookupConfigValue("user_delimg");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=delimg";
			}
			break;
		case APIKey_USER_GETIMAGE:
			url = lookupConfigValue("user_getimg");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=getimg";
			}
			break;
		case APIKey_GetRecommend_Userlist:
			url = lookupConfigValue("user_getreco");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/user.php?cmd=getreco";
			}
			break;
		case APIKey_GetSeek_Userlist:
			url = lookupConfigValue("user_search");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/user.php?cmd=search";
			}
			break;
		case APIKEY_ISOPEN_NOTIFICATION:
			url = lookupConfigValue("user_setnotify");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/user.php?cmd=setnotify";
			}
			break;
		case APIKey_GetBillboardList:
			url = lookupConfigValue("billboard_banglist");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/billboard.php?cmd=banglist";
			}
			break;
		case APIKey_GetTophot_Billboard:
			url = lookupConfigValue("billboard_tophot");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/billboard.php?cmd=tophot";
			}
			break;
		case APIKey_GetToplevel_Billboard:
			url = lookupConfigValue("billboard_toplevel");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/billboard.php?cmd=toplevel";
			}
			break;
		case APIKey_GetToprich_Billboard:
			url = lookupConfigValue("billboard_toprich");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/billboard.php?cmd=toprich";
			}
			break;
		case APIKey_GetTopcharm_Billboard:
			url = lookupConfigValue("billboard_topcharm");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/billboard.php?cmd=topcharm";
			}
			break;	
		case APIKey_GetGiftList:
			url = lookupConfigValue("gift_gift_list");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/gift.php?cmd=gift_list";
			}
			break;	
		case APIKey_GetGift_Recent:
			url = lookupConfigValue("gift_recent_gift");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/gift.php?cmd=recent_gift";
			}
			break;
		case APIKey_GetGift_Contributor:
			url = lookupConfigValue("gift_my_contributor");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/gift.php?cmd=my_contributor";
			}
			break;	
		case APIKey_GetGift_My:
			url = lookupConfigValue("gift_my_gift");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/gift.php?cmd=my_gift";
			}
			break;	
		case APIKEY_GETORDER_LIST:
			url = lookupConfigValue("trade_get_order_list");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/pay/trade.php?cmd=get_order_list";
			}
			break;
		case APIKEY_SHARE_SUCCESS:
			url = lookupConfigValue("liveshow_share");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=share";
			}
			break;
		case APIKey_Give_Gift:
			url = lookupConfigValue("gift_give_gift");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/gift.php?cmd=give_gift";
			}
			break;
		case APIKey_GetPrice_List:
			url = lookupConfigValue("user_mytreasure");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/user.php?cmd=mytreasure";
			}
			break;
		case APIKey_GetPay_Order:
			url = lookupConfigValue("trade_pay");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/pay/trade.php?cmd=pay";
			}
			break;
		case APIKey_GetCheck_Order:
			url = lookupConfigValue("trade_refresh_order_status");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/pay/trade.php?cmd=refresh_order_list";
			}
			break;		
		case APIKey_Get_Level_Web_Show:
			url = lookupConfigValue("user_levelinfo");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/user.php?cmd=levelinfo";
			}
			break;	
		// The endpoint that fetchConfig itself calls. Its lookup key follows the same pattern, so
		// the server can move it through the "server" group.
		case APIKey_Get_Config:
			url = lookupConfigValue("server_getconfig");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/server.php?cmd=getconfig";
			}
			break;	
		case APIKey_Get_ReplayFiles:
			url = lookupConfigValue("liveshow_replayfile");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/liveshow.php?cmd=replayfile";
			}
			break;	
		case APIKey_TXLogin:
			url = lookupConfigValue("register_txlogin");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/register.php?cmd=txlogin";
			}
			break;
		
		case APIKey_PLAY_DICE:
			url = lookupConfigValue("game_play_dice");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/game.php?cmd=play_dice";
			}
			break;
			
		case APIKey_PLAY_GAMBLE:
			url = lookupConfigValue("game_play_gamble");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/game.php?cmd=play_gamble";
			}
			break;
			
		case APIKey_GET_BANNER:
			url = lookupConfigValue("banner_get_banner");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/banner.php?cmd=get_banner";
			}
			break;
			
		case APIKEY_BIND_PHONE:
			url = lookupConfigValue("register_bind_phone");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/register.php?cmd=bind_phone";
			}
			break;
			
		case APIKEY_UNBIND_PHONE:
			url = lookupConfigValue("register_unbind_phone");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/register.php?cmd=unbind_phone";
			}
			break;
			
		case APIKEY_GET_BIND_PHONE:
			url = lookupConfigValue("register_get_bind_phone");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/register.php?cmd=get_bind_phone";
			}
			break;
			
		case APIKEY_GET_USER_FORTUNE:
			url = lookupConfigValue("money_get_user_fortune");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/money.php?cmd=get_user_fortune";
			}
			break;

		case APIKEY_GET_EXCHANGE_INFO:
			url = lookupConfigValue("money_get_exchange_info");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/money.php?cmd=get_exchange_info";
			}
			break;

		case APIKEY_COIN_EXCHANGE_INFO:
			url = lookupConfigValue("money_coin_exchange_info");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/money.php?cmd=coin_exchange_info";
			}
			break;
			
		case APIKEY_SCORE_EXCHANGE_COIN:
			url = lookupConfigValue("money_score_exchange_coin");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/money.php?cmd=score_exchange_coin";
			}
			break;
			
		case APIKEY_COIN_EXCHANGE_RECORD:
			url = lookupConfigValue("money_coin_exchange_record");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/money.php?cmd=coin_exchange_record";
			}
			break;
			
		// From this case on, the fallback URLs start with a space, and the lookup result is used
		// without change when it is non-empty.
		case APIKEY_GETMSGSVR:
			url = lookupConfigValue("server_getmsgsvr");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/server.php?cmd=getmsgsvr";
			}
			break;
			
		case APIKEY_BARRAGE_TIOS:
			url = lookupConfigValue("liveroom_barrage_tips");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/liveroom.php?cmd=barrage_tips";
			}
			break;
			
		case APIKEY_BARRAGE:
			url = lookupConfigValue("liveroom_barrage");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/liveroom.php?cmd=barrage";
			}
			break;
			
		case APIKEY_GET_GIFT_FLOW:
			url = lookupConfigValue("gift_gift_flow");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/gift.php?cmd=gift_flow";
			}
			break;
		case APIKEY_GET_LIVE_CONTRIBUTORS:
			url = lookupConfigValue("liveroom_contributors");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/liveroom.php?cmd=contributors";
			}
			break;
		case APIKEY_GET_ALL_CONTRIBUTORS:
			url = lookupConfigValue("user_contributors");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/user.php?cmd=contributors";
			}
			break;
		case APIKEY_GET_SHOWINFO:
			url = lookupConfigValue("liveshow_getshowinfo");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/liveshow.php?cmd=getshowinfo";
			}
			break;
		case APIKEY_UPLOAD_COVER:
			url = lookupConfigValue("liveroom_upload_cover");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/liveroom.php?cmd=upload_cover";
			}
			break;
			
		// The "recommend" group is read only here, so a server change to that group affects only
		// APIKEY_GET_RECO_USER.
		case APIKEY_GET_RECO_USER:
			url = lookupConfigValue("recommend_get_reco_user");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/recommend.php?cmd=get_reco_user";
			}
			break;
			
		case APIKEY_ADDFOLLOWS:
			url = lookupConfigValue("friend_addfollows");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/friend.php?cmd=addfollows";
			}
			break;
			
		case APIKEY_GET_RECO_FAMILY:
			url = lookupConfigValue("family_get_reco_family");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=get_reco_family";
			}
			break;

		case APIKEY_GET_SEARCH_FAMILY:
			url = lookupConfigValue("family_search_family");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=search_family";
			}
			break;
			
		case APIKEY_GET_ORDERED_FAMILY:
			url = lookupConfigValue("family_get_ordered_family");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=get_ordered_family";
			}
			break;
			
		// The family cases all read the "family" group, each with its own command name as the
		// second half of the lookup key.
		case APIKEY_CREATE_NEW_FAMILY:
			url = lookupConfigValue("family_create_new_family");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=create_new_family";
			}
			break;
			
		case APIKEY_GET_FAMILY_INFO:
			url = lookupConfigValue("family_get_family_info");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=get_family_info";
			}
			break;	
			
		case APIKEY_GET_FAMILY_MEMBERS:
			url = lookupConfigValue("family_get_family_members");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=get_family_members";
			}
			break;	
			
		case APIKEY_GET_JOIN_APPLICATION:
			url = lookupConfigValue("family_get_join_application");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=get_join_application";
			}
			break;	
			
		case APIKEY_ACCEPT_JOIN_APPLICATION:
			url = lookupConfigValue("family_accept_join_application");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=accept_join_application";
			}
			break;	
			
		case APIKEY_DENY_JOIN_APPLICATION:
			url = lookupConfigValue("family_deny_join_application");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=deny_join_application";
			}
			break;	
			
		case APIKEY_UPDATE_FAMILY_INFO:
			url = lookupConfigValue("family_update_family_info");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=update_family_info";
			}
			break;	
			
		case APIKEY_SET_MEMBER_ROLE:
			url = lookupConfigValue("family_set_member_role");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=set_member_role";
			}
			break;	
			
		case APIKEY_APPLY_JOIN_FAMILY:
			url = lookupConfigValue("family_apply_join_family");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=apply_join_family";
			}
			break;
			
		case APIKEY_DISMISS_FAMILY:
			url = lookupConfigValue("family_dismiss_family");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=dismiss_family";
			}
			break;
			
		case APIKEY_USER_LEAVE_FAMILY:
			url = lookupConfigValue("family_user_leave_family");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=user_leave_family";
			}
			break;
			
		case APIKEY_KICK_FAMILY_MEMBER:
			url = lookupConfigValue("family_kick_family_member");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/family.php?cmd=kick_family_member";
			}
			break;
		// Both prize cases read the "prize" group, and each falls back to its own command on the
		// same service.
		case APIKEY_GET_PRIZE_STATUS:
			url = lookupConfigValue("prize_get_prize_status");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/prize.php?cmd=get_prize_status";
			}
			break;
		
		case APIKEY_DRAW_TASK_PRIZE:
			url = lookupConfigValue("prize_draw_task_prize");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/prize.php?cmd=draw_task_prize";
			}
			break;
		
		case APIKEY_CHECK_NOTICE:
			url = lookupConfigValue("user_check_notice");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/user.php?cmd=check_notice";
			}
			break;
		
		case APIKEY_LIVE_META:
			url = lookupConfigValue("liveroom_live_meta");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/liveroom.php?cmd=live_meta";
			}
			break;
		
		case APIKEY_GET_AUTH_INFO:
			url = lookupConfigValue("register_get_auth_info");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/register.php?cmd=get_auth_info";
			}
			break;
		
		case APIKEY_CHECK_LIVE_AUTH:
			url = lookupConfigValue("register_check_live_auth");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/register.php?cmd=check_live_auth";
			}
			break;
			
		case APIKEY_DO_AUTHENTICATION:
			url = lookupConfigValue("register_do_authentication");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/register.php?cmd=do_authentication";
			}
			break;
			
		case APIKEY_UPLOAD_LETTER_IMAGE:
			url = lookupConfigValue("utility_upload_letter_image");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/utility.php?cmd=upload_letter_image";
			}
			break;
			
		case APIKEY_LIKE_SHOW:
			url = lookupConfigValue("liveshow_like_show");
			if(TextUtils.isEmpty(url)){
				url = " http://api.vendor.example/app/service/liveshow.php?cmd=like_show";
			}
			break;
			
		// Unlike the cases just above, this fallback has no leading space.
		case APIKEY_COUPON_INFO:
			url = lookupConfigValue("user_coupon_info");
			if(TextUtils.isEmpty(url)){
				url = "http://api.vendor.example/app/service/user.php?cmd=coupon_info";
			}
			break;
			
		// No built-in fallback: the result is whatever lookupConfigValue returns, which may be
		// null when neither map has "hot_song".
		case APIKEY_HOT_SONG:
			url = lookupConfigValue("hot_song");
			break;
		// Keys without a case leave url null. Callers must handle that before parsing or
		// requesting it.
		default:
			break;
		}
		
		return url;
	}
	
	/**
	 * Values fetched from the server take priority over ApiUrlMap.endpointUrls, and an empty or
	 * missing cached value falls through to the map. The result is null when neither map holds the
	 * key. cacheQueryUrl never stores "", so an empty result can only come from endpointUrls.
	 */
	private static String lookupConfigValue(String key){
		String value = configValues.get(key);
		if(TextUtils.isEmpty(value)){
			value = ApiUrlMap.endpointUrls.get(key);
		}
		return value;
		
	}
}
