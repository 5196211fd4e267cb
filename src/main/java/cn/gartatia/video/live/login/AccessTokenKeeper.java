/*
 * Saves and reloads OAuth credentials (token, open id and expiry) in private SharedPreferences.
 * Each login provider has its own store, named by the constants below. Each save writes the keys
 * "token", "open_id" and "expires_in" and commits synchronously. The matching get reads the same
 * keys back into a new OAuthUserInfo, so a save and its get must use the same store name. Nothing
 * is cached: every call opens the store through the Context it is given.
 */
package cn.gartatia.video.live.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences文件存储帮助类
 * 
 */
public class AccessTokenKeeper {
	
	/**
	 * Empties every key of the named store, not just the credential keys; commit blocks until the
	 * write finishes, and its boolean result is ignored.
	 */
	public static void clear(Context context, String preferences_name){
		SharedPreferences pref = context.getSharedPreferences(preferences_name, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	
	public static final String QQWEIBO_PREFERENCES_NAME = "com_qqweibo_sdk_android";
	/**
	 * Reads all three fields from mOAuthUserInfo, so a null argument fails before anything is
	 * written; the keys must match those read in getWeiBoQQAuthUserInfo.
	 */
	public static void saveQQWeiBoOAuthUserInfo(Context context,OAuthUserInfo mOAuthUserInfo) {
		
		SharedPreferences pref = context.getSharedPreferences(QQWEIBO_PREFERENCES_NAME, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit(); 
		editor.putString("token", mOAuthUserInfo.getToken()); 
		editor.putLong("expires_in", mOAuthUserInfo.getExpire_in()); 
		editor.putString("open_id", mOAuthUserInfo.getOpenId());
		editor.commit(); 
	}
	
	/**
	 * When nothing was saved, the result is still a non-null object with empty token and open id
	 * and an expiry of 0, so callers must test the fields rather than the reference.
	 */
	public static OAuthUserInfo getWeiBoQQAuthUserInfo(Context context){
		OAuthUserInfo mOAuthUserInfo = new OAuthUserInfo();
		
		SharedPreferences pref = context.getSharedPreferences(QQWEIBO_PREFERENCES_NAME, 
				Context.MODE_PRIVATE);
		mOAuthUserInfo.setToken(pref.getString("token", ""));
		mOAuthUserInfo.setExpire_in(pref.getLong("expires_in", 0));
		mOAuthUserInfo.setOpenId(pref.getString("open_id", ""));
		return mOAuthUserInfo;
	}
	
	public static final String QQ_PREFERENCES_NAME = "com_qq_sdk_android";
	public static OAuthUserInfo getQQAuthUserInfo(Context context){
		OAuthUserInfo mOAuthUserInfo = new OAuthUserInfo();
		
		SharedPreferences pref = context.getSharedPreferences(QQ_PREFERENCES_NAME, 
				Context.MODE_PRIVATE);
		mOAuthUserInfo.setToken(pref.getString("token", ""));
		mOAuthUserInfo.setOpenId(pref.getString("open_id", ""));
		mOAuthUserInfo.setExpire_in(pref.getLong("expires_in", 0));
		return mOAuthUserInfo;
	}
	
	public static void saveQQOAuthUserInfo(Context context ,OAuthUserInfo mOAuthUserInfo) {
		
		SharedPreferences pref = context.getSharedPreferences(QQ_PREFERENCES_NAME, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit(); 
		editor.putString("token", mOAuthUserInfo.getToken()); 
		editor.putString("open_id", mOAuthUserInfo.getOpenId());
		editor.putLong("expires_in", mOAuthUserInfo.getExpire_in()); 
		editor.commit();
	}
	
	public static final String SINA_PREFERENCES_NAME = "com_sina_sdk_android";
	public static OAuthUserInfo getSinaAuthUserInfo(Context context){
		OAuthUserInfo mOAuthUserInfo = new OAuthUserInfo();
		
		SharedPreferences pref = context.getSharedPreferences(SINA_PREFERENCES_NAME, 
				Context.MODE_PRIVATE);
		mOAuthUserInfo.setToken(pref.getString("token", ""));
		mOAuthUserInfo.setOpenId(pref.getString("open_id", ""));
		mOAuthUserInfo.setExpire_in(pref.getLong("expires_in", 0));
		return mOAuthUserInfo;
	}
	
	public static void saveSinaOAuthUserInfo(Context context ,OAuthUserInfo mOAuthUserInfo) {
		
		SharedPreferences pref = context.getSharedPreferences(SINA_PREFERENCES_NAME, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit(); 
		editor.putString("token", mOAuthUserInfo.getToken()); 
		editor.putString("open_id", mOAuthUserInfo.getOpenId());
		editor.putLong("expires_in", mOAuthUserInfo.getExpire_in()); 
		editor.commit();
	}
	
}
