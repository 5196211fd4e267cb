/*
 * Sends analytics events through MobclickAgent, packing each event's fields into a String map
 * first. The three named events report an error string together with either title and image
 * strings or two int values converted to decimal text; onEvent sends a bare event id with no
 * attributes.
 */
package cn.gartatia.video.live.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMengUtils {
	public static void onEventPlayShow(Context c,String UM_error,String UM_ctitle,String UM_cimage){
		Map<String,String> map_value = new HashMap<String,String>();
		map_value.put("error", UM_error);
		map_value.put("ctitle", UM_ctitle);
		map_value.put("cimage", UM_cimage);
		MobclickAgent.onEvent(c, "playshow", map_value);
	}
	public static void onEventViewShow(Context c,String UM_error,int UM_block,int UM_started){
		Map<String,String> map_value = new HashMap<String,String>();
		map_value.put("error", UM_error);
		// String concatenation turns the ints into decimal text, so 0 is sent as "0" and -1 as
		// "-1".
		map_value.put("block", ""+UM_block);
		map_value.put("started", "" +UM_started);
		MobclickAgent.onEvent(c, "viewshow", map_value);
	}
	public static void onEventViewReplay(Context c,String UM_error,int UM_block,int UM_started){
		Map<String,String> map_value = new HashMap<String,String>();
		map_value.put("error", UM_error);
		map_value.put("block", ""+UM_block);
		map_value.put("started", "" + UM_started);
		MobclickAgent.onEvent(c, "viewreplay", map_value);
	}
	public static void onEvent(Context c, String eventId){
		MobclickAgent.onEvent(c, eventId);
	}
}
