/*
 * Builds the shared query parameters for API requests and attaches them to URLs before signing.
 * initBaseParameters fills the static baseParameter map from the app version, device data and
 * manifest meta-data. signUrl, getBaseParameter and getParameter each call it first, so callers
 * need no setup step for that map. signUrl adds a timestamp and the shared parameters to a
 * Uri.Builder, then passes the built Uri to ACkey.httpencode. authParam is filled only by
 * initAutheParameters.
 */
package cn.gartatia.video.live.api;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.symetix.aichang.aichangkey.ACkey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.util.SystemDevice;
import cn.gartatia.video.live.util.LogUtil2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * url封装
 * 
 */
public class UrlUtill {
	/** 公共参数map **/
	public static Map<String, String> baseParameter = new LinkedHashMap<String, String>();
	/** 签名所需的参数 **/
	public static Map<String, String> authParam = new HashMap<String, String>();
    
	/**
	 * getParameter copies whatever this has put, so it must run first for these entries to appear
	 * in that result.
	 */
	public static void initAutheParameters(){
	    authParam.put("__API__[charset]", "utf-8");
	    authParam.put("__API__[output]",  "json");
	    authParam.put("__API__[app_key]", "YOUR_APP_KEY");
	    authParam.put("__API__[app_secret]", "YOUR_APP_SECRET");
	}
	
	/**
	 * 动态加载参数
	 *
	 */
	public static void initBaseParameters() {
	    LogUtil2.logDebug("UrlUtil", "initBaseParameters");
		// The size check fills the map only once per process, so later calls keep the first values
		// even if the device id changes.
		if (baseParameter.size() == 0) {
			Bundle data = VideoApplication.getApplicationMetaData();
			
			VideoApplication.getInstance();
			String curver = VideoApplication.getPackInfo();//版本号
			baseParameter.put("ver", curver);
			baseParameter.put("os", "android");
			baseParameter.put("machine", SystemDevice.getInstance()
					.getMachine());
			// Market becomes "no_market" when the meta-data bundle or its channel entry is
			// missing.
			if (data != null && data.getString("UMENG_CHANNEL") != null) {
				baseParameter.put("market", data.getString("UMENG_CHANNEL"));// 市场来源
			} else {
				baseParameter.put("market", "no_market");
			}
			// A null or empty device id is sent as "0".
			if(TextUtils.isEmpty(SystemDevice.getInstance().deviceId)){
			    baseParameter.put("devid", "0");
			}else{
			    baseParameter.put("devid", SystemDevice.getInstance().deviceId);
			}
		}
	}

	/**
	 * 拆分字符串工具类
	 * @param strURL
	 * 要拆分的字符串
	 */
	public static String[] UrlProgress(String strURL) {
		String[] ret = null;
		if ((strURL != null) && (strURL.length() >= 4)) {
			int index = strURL.lastIndexOf("/");
			if ((index <= 0) || (index > strURL.length() - 2)) {
				return null;
			}
			ret = new String[2];
			ret[0] = strURL.substring(0, index);
			ret[1] = strURL.substring(index + 1);
			System.out.println("ret_0: " + ret[0]);
			System.out.println("ret_1: " + ret[1]);
		}else{
			return null;
		}
		return ret;
	}
	
	/**
	 * @return the baseParameter
	 */
	public static Map<String, String> getBaseParameter() {
		initBaseParameters();
		return baseParameter;
	}

	public static long getSystemtime() {
		return System.currentTimeMillis();
	}

	/**
	 * 普通的签名
	 *
	 */
	public static String signUrl(Uri.Builder builder) {
		// The time parameter is appended before the shared parameters, so it comes first among the
		// added keys.
		builder.appendQueryParameter("time", "" + getSystemtime());
		initBaseParameters();
		if(null!=baseParameter&&baseParameter.size()>0){
			Iterator<Map.Entry<String, String>> it=baseParameter.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> entry=it.next();
				System.out.println("key= "+entry.getKey()+" and value= "+entry.getValue());
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		Uri uri = builder.build();
		uri.toString();
		try {
			// If encoding throws, the unsigned URI string is returned instead.
			return ACkey.httpencode(uri);
		} catch (Exception e) {
			return uri.toString();
		}
	}

	/**
	 * 获得签名用的参数
	 *
	 */
    public static Map<String, String> getParameter() {
		Map<String, String> param = new HashMap<String, String>();
		initBaseParameters();
		// Only authParam entries are copied; base parameters are initialised and logged but not
		// put into the result.
		param.putAll(authParam);
		LogUtil2.logDebug("UrlUtil", "baseParameter: " + baseParameter + "; ver: " + baseParameter.get("ver"));
		return param;
	}
}
