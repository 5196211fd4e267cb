/*
 * Resolves the HTTP endpoint for each API key and loads remote configuration that can redirect
 * those endpoints and adjust a few global settings. initUrlConfig sends a signed POST to the
 * config endpoint. Its response listener copies the "global" values into static fields and
 * flattens every "queryurl" group into mUrls. urlForApiKey then looks up each endpoint in three
 * tiers: a server-sent URL in mUrls, then ApiUrlMap.endpointUrls, then a literal URL written into
 * its switch. Until a response arrives, callers get the static defaults.
 */
package cn.gartatia.video.live.config;

import android.net.Uri;
import android.text.TextUtils;

import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.ApiUrlMap;
import cn.gartatia.video.live.api.UrlUtill;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.http.HeaderJsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.util.LogUtil2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * All state is static and shared, so any code in the process sees the latest loaded configuration
 * without holding an instance.
 */
public class UrlConfig {

	/**
	 * Log tag used when parseUrlConfigItem reports each URL it stores.
	 */
	protected static final String TAG=UrlConfig.class.getName();

	/**
	 * Stays empty until setTag is called, and getTag maps empty to "0".
	 */
	private static String mTag="";
	/**
	 * Keeps its default of 10 until a successful config response arrives, and again whenever a
	 * "global" block lacks this key.
	 */
	public static int frontpage_refresh_interval = 10;
	/**
	 * Integer flag read from the server's "global" block, defaulting to 0 when the block or key is
	 * absent.
	 */
	public static int disable_advertisement = 0;
	
	/**
	 * Only queues the request and returns; the static fields and mUrls change later, inside the
	 * listener, so reads made before the response still see defaults.
	 */
	public static void initUrlConfig() {
		SimpleRequestListener listner = new SimpleRequestListener() {

			@Override
			public void onResponse(Object response) {
				JSONObject jo = (JSONObject) response;
				// A missing "error" field reads as -1, so only an explicit 0 counts as success;
				// any other response leaves all state untouched.
				if (jo.optInt("error", -1) == 0) {
					JSONObject config_obj = jo.optJSONObject("result");
					if(config_obj!=null&&config_obj.has("global")){
						JSONObject global = config_obj.optJSONObject("global");
						// Every successful response that has a "global" object resets both values,
						// using the defaults for any key the server leaves out.
						frontpage_refresh_interval = global.optInt("frontpage_refresh_interval", 10);
						disable_advertisement = global.optInt("disable_advertisement", 0);
					}
					// This "global" check must come first because config_obj is reassigned below
					// to the "queryurl" sub-object.
					if(config_obj!=null&&config_obj.has("queryurl")){
						config_obj = config_obj.optJSONObject("queryurl");
						if(config_obj!= null){
							Iterator<String> keys = config_obj.keys();
							while(keys.hasNext()){
								String key = keys.next();
								// Groups whose value is not a JSON object give null here and are
								// skipped.
								JSONObject obj = config_obj.optJSONObject(key);
								if(obj!=null){
									parseUrlConfigItem(obj, key);
								}
							}
						}
					}
				}
			}
		};
		
		// The config endpoint goes through the same lookup as every other key, so a "server" group
		// with a "getconfig" entry from an earlier response redirects this request.
		String url = UrlConfig.urlForApiKey(APIKey.APIKey_Get_Config);
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		// The signed URL string returned here replaces the unsigned one before the request is
		// built.
		url = UrlUtill.signUrl(uriBuilder);

		// method 1 = POST
		HeaderJsonRequest jsonObjRequest = new HeaderJsonRequest(1, url, null, listner, listner){
			@Override
			protected Map<String, String> getParams() {
				// The form body comes from UrlUtill.getParameter, evaluated when the request queue
				// asks for parameters rather than when the request is built.
				return UrlUtill.getParameter();
			}
		};
		// The request is handed to the application's shared queue, so the network call happens
		// apart from this method.
		VideoApplication.getInstance().addToRequestQueue(jsonObjRequest);
	}
	
	// stores each entry of a "queryurl" group under "<group>_<key>"
	private static void parseUrlConfigItem(JSONObject jo,String name){
		// Worked example: group "liveshow" holding {"getshow2":"<url>"} is stored as
		// "liveshow_getshow2", which is the exact key urlForApiKey reads for APIKey_GetLiveShow.
		// Empty keys or values are never stored, so they cannot hide the built-in defaults. A
		// repeated key overwrites the earlier entry.
		if(jo instanceof JSONObject){
			Iterator<String> keys = jo.keys();
			while(keys.hasNext()){
				String key = keys.next();
				String value = jo.optString(key,"");
				if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)){
					mUrls.put(name+"_"+key,value);
					LogUtil2.logDebug(TAG, "key: "+name+"_"+key+": "+value);
				}
			}
		}
	}
	
	/**
	 * Returns "0" for a null or empty tag, so callers never receive an empty value.
	 */
	public static String getTag(){
		return (TextUtils.isEmpty(mTag)?"0":mTag);
	}
	
	public void setTag(String tag){
		mTag = tag;
	}
	
	public void updateConfig(){
		
	}
	
	/**
	 * Filled by parseUrlConfigItem and read by getConfigUrl; entries from each response overwrite
	 * matching keys but are never removed in this class.
	 */
	public static HashMap<String,String> mUrls = new HashMap<String,String>();
		
	/**
	 * Returns null only for keys not listed in the switch; every listed key ends with a non-empty
	 * URL because its literal fallback is used when both lookup tiers come back empty.
	 */
	public static String urlForApiKey(APIKey key) {
		String ret = null;

		// Each case follows one pattern. The config key is "<group>_<cmd>", and the literal
		// fallback applies only when getConfigUrl returns null or "".
		switch (key) {
		case APIKey_GetAttention_LiveShow:
			// For example, if mUrls lacks "liveshow_getfshow2" and ApiUrlMap has no entry either,
			// ret is empty and the literal getfshow2 URL is returned.
			ret = getConfigUrl("liveshow_getfshow2");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=getfshow2";
			}
			break;

		case APIKey_GetAttention_HistoryShow:
			ret = getConfigUrl("liveshow_getfhistory2");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=getfhistory2";
			}
			break;

		case APIKey_GetLiveShow:
			ret = getConfigUrl("liveshow_getshow2");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=getshow2";
			}
			break;

		case APIKey_GetHistoryShow:
			ret = getConfigUrl("liveshow_gethistory2");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=gethistory2";
			}
			break;

		case APIKey_GetUserShow:
			ret = getConfigUrl("liveshow_getusershow2");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=getusershow2";
			}
			break;
		case APIKey_Refresh_LiveShow:
			ret = getConfigUrl("liveshow_getlive");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=getlive";
			}
			break;
		case APIKey_GetActivityShow:
			ret = getConfigUrl("liveshow_getactivity");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=getactivity";
			}
			break;
		case APIKey_DelShow:
			ret = getConfigUrl("liveshow_delshow");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=delshow";
			}
			break;
		case APIKey_GetSmsCode:
			ret = getConfigUrl("validate_getsms");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/validate/validate.php?cmd=getsms";
			}
			break;
		case APIKey_Login:
			ret = getConfigUrl("register_login");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/register.php?cmd=login";
			}
			break;
		case APIKey_Out:
			ret = getConfigUrl("register_logout");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/register.php?cmd=logout";
			}
			break;
		case APIKey_CheckName:
			ret = getConfigUrl("register_checkname");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/register.php?cmd=checkname";
			}
			break;
		case APIKey_UpdateFace:
			ret = getConfigUrl("register_face");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/register.php?cmd=face";
			}
			break;
		case APIKey_UpdateInfo:
			ret = getConfigUrl("register_update");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/register.php?cmd=update";
			}
			break;
		case APIKey_GetFansList:
			ret = getConfigUrl("friend_getfans");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/friend.php?cmd=getfans";
			}
			break;
		case APIKey_GetAttentionList:
			ret = getConfigUrl("friend_getfollow");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/friend.php?cmd=getfollow";
			}
			break;
		case APIKey_AddAttention:
			ret = getConfigUrl("friend_addfollow");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/friend.php?cmd=addfollow";
			}
			break;
		case APIKey_DelAttention:
			ret = getConfigUrl("friend_delfollow");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/friend.php?cmd=delfollow";
			}
			break;
		case APIKey_GetUserInfo:
			ret = getConfigUrl("user_getuinfo");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/user.php?cmd=getuinfo";
			}
			break;
			
		case APIKey_GetLiveConfig:
			ret = getConfigUrl("liveshow_getsvrinfo");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=getsvrinfo";
			}
			break;
		case APIKey_GetRoomViewers:
			ret = getConfigUrl("liveshow_getclients");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=getclients";
			}
			break;
			
		case APIKey_GetShieldUsers:
			ret = getConfigUrl("friend_gethate");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/friend.php?cmd=gethate";
			}
			break;
		case APIKey_AddShield:
			ret = getConfigUrl("friend_addhate");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/friend.php?cmd=addhate";
			}
			break;
		case APIKey_DelShield:
			ret = getConfigUrl("friend_delhate");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/friend.php?cmd=delhate";
			}
			break;
		case APIKey_ReportRoom:
			ret = getConfigUrl("liveshow_report");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=report";
			}
			break;
		case APIKey_UploadRoomPic:
			ret = getConfigUrl("liveshow_updateimg");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=updateimg";
			}
			break;
		case APIKey_AddPlayReport:
			ret = getConfigUrl("liveshow_incview");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=incview";
			}
			break;
			
		case APIKey_USER_UPLOADIMAGE:
			ret = getConfigUrl("user_addimg");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=addimg";
			}
			break;
		case APIKey_USER_DELIMAGE:
			ret = getConfigUrl("user_delimg");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=delimg";
			}
			break;
		case APIKey_USER_GETIMAGE:
			ret = getConfigUrl("user_getimg");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/liveshow.php?cmd=getimg";
			}
			break;
		case APIKey_GetRecommend_Userlist:
			ret = getConfigUrl("user_getreco");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/user.php?cmd=getreco";
			}
			break;
		case APIKey_GetSeek_Userlist:
			ret = getConfigUrl("user_search");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/user.php?cmd=search";
			}
			break;
		case APIKEY_ISOPEN_NOTIFICATION:
			ret = getConfigUrl("user_setnotify");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/user.php?cmd=setnotify";
			}
			break;

		case APIKey_GetTophot_Billboard:
			ret = getConfigUrl("billboard_tophot");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/billboard.php?cmd=tophot";
			}
			break;
		case APIKey_GetToplevel_Billboard:

			ret = getConfigUrl("billboard_toplevel");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/billboard.php?cmd=toplevel";
			}
			break;
		case APIKey_GetGiftList:
			// Group "gift" plus command "gift_list" joins to "gift_gift_list"; underscores inside
			// a command name are kept as they are, because only one separator is added.
			ret = getConfigUrl("gift_gift_list");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/gift.php?cmd=gift_list";
			}
			break;
		case APIKey_GetGift_Recent:
			ret = getConfigUrl("gift_recent_gift");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/gift.php?cmd=recent_gift";
			}
			break;
		case APIKey_GetGift_Contributor:
			ret = getConfigUrl("gift_my_contributor");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/gift.php?cmd=my_contributor";
			}
			break;
		case APIKey_GetGift_My:
			ret = getConfigUrl("gift_my_gift");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/gift.php?cmd=my_gift";
			}
			break;
		case APIKEY_GETORDER_LIST:
			// Payment commands sit under the "trade" group, so the server overrides them through a
			// "trade" object in "queryurl".
			ret = getConfigUrl("trade_get_order_list");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/pay/trade.php?cmd=get_order_list";
			}
			break;
		case APIKey_Give_Gift:
			ret = getConfigUrl("gift_give_gift");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/gift.php?cmd=give_gift";
			}
			break;
		case APIKey_GetPrice_List:
			ret = getConfigUrl("user_mytreasure");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/user.php?cmd=mytreasure";
			}
			break;
		case APIKey_GetPay_Order:
			ret = getConfigUrl("trade_pay");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/pay/trade.php?cmd=pay";
			}
			break;
		case APIKey_GetCheck_Order:
			ret = getConfigUrl("trade_refresh_order_status");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/pay/trade.php?cmd=refresh_order_status";
			}

			break;

		case APIKey_Get_Level_Web_Show:
			ret = getConfigUrl("user_levelinfo");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/user.php?cmd=levelinfo";
			}

			break;

		// This is the key initUrlConfig uses to reach the configuration service itself.
		case APIKey_Get_Config:
			ret = getConfigUrl("server_getconfig");
			if(TextUtils.isEmpty(ret)){
				ret = "http://api.streamhub.example/liveshow/service/server.php?cmd=getconfig";
			}

			break;
		// Callers passing an unlisted key get null and must check for it before building a
		// request.
		default:
			return null;
		}

		return ret;
	}
	
	// server-provided URL first, then the built-in defaults
	private static String getConfigUrl(String key){
		// A server-sent URL always wins; the built-in map is consulted only when this entry is
		// missing or empty, and null comes back when neither source has the key.
		String ret = mUrls.get(key);
		if(TextUtils.isEmpty(ret)){
			ret = ApiUrlMap.endpointUrls.get(key);
		}
		return ret;
	}
}
