/*
 * Persists small pieces of app state in two ways: Java serialization to private files in internal
 * storage, and SharedPreferences. Room passwords live as one string under "room_password" in the
 * "room_info" preferences, encoded as rid-password pairs joined by ';'; saveRoomPassword and
 * addRoomPassword write it, and getRoomPassword and getRoomPasswordMap read it back. The machine
 * level and the machine video level are stored as the ints 0, 1 and 2 in two separate preference
 * files, with isSet checks to tell an unset value from the High default. File I/O errors are
 * printed and swallowed, so callers get null or an empty list rather than an exception.
 */
package cn.gartatia.video.live.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.util.SystemDevice.MachineLever;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharedPreferencesUtil {
	private static String tag = SharedPreferencesUtil.class.getName();
	
	/**
	 * Writes object to a private file with the given name, replacing any earlier content; the
	 * object and everything it references must be Serializable, or writeObject throws and the
	 * error is only printed. The method returns null whether or not the write succeeded.
	 */
	public static Object saveObjectToFile(Context mActivity,Object object,String fileName) {  
        try {  
            FileOutputStream fos = mActivity.openFileOutput(fileName,  
                    Context.MODE_PRIVATE);  
            ObjectOutputStream out = new ObjectOutputStream(fos);  
            out.writeObject(object);
            out.close(); 
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {
            e.printStackTrace();
        }  
        return null;  
    }  
	
	/**
	 * Copies a serialized List<Integer> into a fresh list; a missing file, unreadable data or an
	 * unknown class leaves the list empty instead of failing. The file must have been written from
	 * a List, because the cast at the addAll line is not covered by any of the catch blocks.
	 */
	public static List<Integer> getEmojiRentlyFromFile(Context mActivity,String fileName) {  
		List<Integer> emojiRecentlyList = new ArrayList<Integer>(); 
        try {  
            FileInputStream fis = mActivity.openFileInput(fileName);  
            ObjectInputStream in = new ObjectInputStream(fis);  
            emojiRecentlyList.addAll((List<Integer>) in.readObject());  
            in.close();  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (OptionalDataException e){  
            e.printStackTrace();  
        } catch (ClassNotFoundException e) {
            e.printStackTrace();  
        } catch (IOException e) { 
            e.printStackTrace();  
        }  
        return emojiRecentlyList;  
    }
	
	/**
	 * Reads back whatever saveObjectToFile wrote under the same name; a null result means either
	 * nothing readable was found or null was saved, and the two cases cannot be told apart.
	 */
	public static Object getObjectFromFile(Context mActivity,String fileName) {  
    	Object mObject = null;
        try {  
            FileInputStream fis = mActivity.openFileInput(fileName);  
            ObjectInputStream in = new ObjectInputStream(fis);  
            mObject = in.readObject();  
            in.close();  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (OptionalDataException e){  
            e.printStackTrace();  
        } catch (ClassNotFoundException e) {
            e.printStackTrace();  
        } catch (IOException e) { 
            e.printStackTrace();  
        }  
        return mObject;  
    }
	
	
	/**
	 * Replaces the whole stored string with strMap's entries, encoded as key-value and joined by
	 * ';'. Example: {"12":"ab","34":"cd"} becomes "12-ab;34-cd", in HashMap iteration order. An
	 * empty map leaves prefText null, so nothing is written and the old value stays.
	 */
	public static void saveRoomPassword(Activity context,HashMap<String,String> strMap){
		 
		 SharedPreferences pref = context.getSharedPreferences("room_info", 0);
		 Editor editor = pref.edit();
		 String prefText = null;
		 Iterator<Map.Entry<String, String>> iter = strMap.entrySet().iterator();
		 while (iter.hasNext()) {
			 Map.Entry entry = iter.next();
			 // prefText is null before the first entry, so the first pair gets no leading ';'.
			 if(!TextUtils.isEmpty(prefText)){
				 prefText += (";" + entry.getKey() + "-" + entry.getValue());
			 }else{
				 prefText = (entry.getKey() + "-" + entry.getValue());
			 }
		 }
		 if(prefText != null){
			 LogUtil2.logDebug(tag, "saveRoomPassword" + prefText);
			 editor.putString("room_password", prefText);
			 editor.commit();
		 }
	 }
	 /**
	  * Returns the raw encoded string, or "" when nothing has been saved.
	  */
	 public static String getRoomPassword(Activity context){
		 SharedPreferences pref = context.getSharedPreferences("room_info", 0);
		 LogUtil2.logDebug(tag, "getRoomPassword" + pref.getString("room_password", ""));
		 return pref.getString("room_password", "");
	 }
	 /**
	  * Appends one pair without looking for an existing entry with the same rid. Example: stored
	  * "12-ab", then addRoomPassword("12","cd") stores "12-ab;12-cd", and getRoomPasswordMap
	  * yields 12=cd, because the later put overwrites the earlier one.
	  */
	 public static void addRoomPassword(Activity context,String rid,String password){
		 SharedPreferences pref = context.getSharedPreferences("room_info", 0);
		 String prefText = pref.getString("room_password", "");
		 if(!TextUtils.isEmpty(prefText)){
			 prefText+= (";" + rid + "-" + password);
		 }else{
			 // prefText is "" here, the getString default, so only rid-password is stored, with no
			 // separator.
			 prefText+= (rid + "-" + password);
		 }
		 Editor editor = pref.edit();
		 editor.putString("room_password", prefText);
		 LogUtil2.logDebug(tag, "addRoomPassword" + prefText);
		 editor.commit();
	 }
	 public static HashMap<String,String> getRoomPasswordMap(Activity context){
		 HashMap<String, String> strMap = new HashMap<String, String>();
		 SharedPreferences pref = context.getSharedPreferences("room_info", 0);
		 String prefText = pref.getString("room_password", "");
		 LogUtil2.logDebug(tag, "getRoomPasswordMap" + prefText);
		 if(!TextUtils.isEmpty(prefText)){
			 // Pairs are split on ';', then each pair on '-'; only pairs with exactly two parts
			 // are kept. Example: "12-ab;34-c-d;56-" yields only {12=ab}: "34-c-d" has three
			 // parts, and "56-" splits to one part because split drops trailing empty strings.
			 String[] strArray = prefText.split(";");
			 for(int i = 0;i < strArray.length;i++){
				 String[] password = strArray[i].split("-");
				 if(password.length == 2){
					 strMap.put(password[0], password[1]);
				 }
			 }
		 }
		 return strMap;
	 }
	 

	 /**
	  * Quality, Lever_Key and Video_Lever_Key are keys inside the preference files named by
	  * MachineVideoEncodeQuality, MachineLeverKey and MachineVideoLeverKey.
	  */
	 private static final String Quality = "quality";
	 private static final String Lever_Key = "lever_v3";
	 private static final String Video_Lever_Key = "video_lever_v3";
	 private static final String MachineRoomMonitor = "room_monitor";
	 private static final String MachineRoomVideo = "room_support_video";
	 private static final String MachineRoomVideoCut = "room_support_video_cut";
	 private static final String MachineRoomVideoAdjust = "room_support_video_adjust";
	 private static String MachineLeverKey = "machine_lever";
	 private static String MachineVideoLeverKey = "machine_lever_video";
	 private static String MachineVideoEncodeQuality = "machine_video_encode_quality_v1";
	 /**
	  * Stores High as 0, Mid as 1 and Low as 2, the same table getMachineLever reads back with;
	  * any other value hits default and is saved as 0, which reads back as High. A null lever
	  * throws NullPointerException at the switch.
	  */
	 public static void setMachineLever(MachineLever lever)
	 {
		 int lev = 0;
		 switch(lever)
		 {
		case High: lev = 0; break;
		case Mid:  lev = 1; break;
		case Low:  lev = 2; break;
		default: break;
		 }
		 
		  SharedPreferences pref = VideoApplication.getInstance().getSharedPreferences(MachineLeverKey, 0);
		  SharedPreferences.Editor editor = pref.edit();
		  editor.putInt(Lever_Key, lev);
		  editor.commit();
	 }
	 /**
	  * Stored as given, with no range check.
	  */
	 public static void setMachineVideoQuality(int quality)
	 {
		 
		  SharedPreferences pref = VideoApplication.getInstance().getSharedPreferences(MachineVideoEncodeQuality, 0);
		  SharedPreferences.Editor editor = pref.edit();
		  editor.putInt(Quality,quality);
		  editor.commit();
	 }
	 /**
	  * Returns -1 when no quality has been set.
	  */
	 public static int getMachineVideoQuality( )
	 {
		 SharedPreferences pref = VideoApplication.getInstance().getSharedPreferences(MachineVideoEncodeQuality, 0);
		 return pref.getInt(Quality, -1);
	 }
	 /**
	  * Needed because getMachineLever returns High both for a stored 0 and when nothing was ever
	  * stored.
	  */
	 public static boolean isSetMachineLever( )
	 {
		 SharedPreferences pref = VideoApplication.getInstance().getSharedPreferences(MachineLeverKey, 0);
		 return pref.contains(Lever_Key);
	 }
	 public static MachineLever getMachineLever( )
	 {
		 SharedPreferences pref = VideoApplication.getInstance().getSharedPreferences(MachineLeverKey, 0);
		 // A stored int other than 0, 1 or 2 keeps the High default set just below.
		 int lev =  pref.getInt(Lever_Key, 0 );
		 MachineLever ret = MachineLever.High;
		 switch(lev)
		 {
		 case 0 :ret = MachineLever.High; break;
		 case 1 : ret = MachineLever.Mid; break;
		 case 2 : ret = MachineLever.Low;break;
		 }
		 return ret;
	 }
	 
	 /**
	  * Uses the same 0/1/2 table as setMachineLever but a separate file and key, so the video
	  * level is independent of the machine level.
	  */
	 public static void setMachineVideoLever(MachineLever lever)
	 {
		 int lev = 0;
		 switch(lever)
		 {
		case High: lev = 0; break;
		case Mid:  lev = 1; break;
		case Low:  lev = 2; break;
		default: break;
		 }
		 
		  SharedPreferences pref = VideoApplication.getInstance().getSharedPreferences(MachineVideoLeverKey, 0);
		  SharedPreferences.Editor editor = pref.edit();
		  editor.putInt(Video_Lever_Key, lev);
		  editor.commit();
	 }
	 
	 public static boolean isSetMachineVideoLever( )
	 {
		 SharedPreferences pref = VideoApplication.getInstance().getSharedPreferences(MachineVideoLeverKey, 0);
		 return pref.contains(Video_Lever_Key);
	 }
	 /**
	  * Same decoding as getMachineLever; an unset or unknown value gives High, so use
	  * isSetMachineVideoLever to tell them apart.
	  */
	 public static MachineLever getMachineVideoLever( )
	 {
		 SharedPreferences pref = VideoApplication.getInstance().getSharedPreferences(MachineVideoLeverKey, 0);
		 int lev =  pref.getInt(Video_Lever_Key, 0 );
		 MachineLever ret = MachineLever.High;
		 switch(lev)
		 {
		 case 0 :ret = MachineLever.High; break;
		 case 1 : ret = MachineLever.Mid; break;
		 case 2 : ret = MachineLever.Low;break;
		 }
		 return ret;
	 }
	 
}
