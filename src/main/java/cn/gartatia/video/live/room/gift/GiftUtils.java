/*
 * Keeps the gift catalogue in a static map keyed by gift id, filled on first lookup from a list
 * saved to a file. When no saved list exists, a lookup starts a server request and returns without
 * the gift. A successful response saves the list and empties the map, so the next lookup reloads
 * it from the file.
 */
package cn.gartatia.video.live.room.gift;

import android.content.Context;

import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.GiftListResponse;
import cn.gartatia.video.live.util.SharedPreferencesUtil;
import cn.gartatia.video.live.util.LogUtil2;

import java.util.HashMap;
import java.util.List;

/**
 * @描述：礼物管理者工具类
 */
public class GiftUtils {
	
	/**
	 * The name of the saved list file, shared by loading and saving.
	 */
	public static String fileName = "gift_classic_file";
	
	public static HashMap<String,Gift> mHashGifts = null;
	
  public static GiftListResponse.GiftList mGifts = null;
  

  /**
   * @描述：从本地缓存加载礼物表，缓存为空时向服务器请求
   */
  private static void InitGifts() {
	 
		  if (mHashGifts ==null) {
			  mHashGifts = new HashMap<String, Gift>() ;
		  }
		  // An empty map, including one cleared by resetHash, triggers a reload.
		  if( mHashGifts.size() == 0) {
			  
	 List<Gift> list = (List<Gift>) SharedPreferencesUtil.getObjectFromFile(VideoApplication.getInstance(), fileName);
	   if(list ==null || list.size()<=0){
		   // The request is asynchronous: the map stays empty for this lookup, and each lookup
		   // repeats the request until a list is saved.
		   initGiftList(VideoApplication.getInstance());
	   }else {
	    for (int i=0;i<list.size();i++) {
	    	 Gift gift =list.get(i);
	    	 // Null entries are skipped, and a repeated id keeps the later gift.
	    	 if (gift !=null){
	    		 mHashGifts.put(gift.id, gift);
	    	 }
	      }
		  }
		  
		  }
  }

  public static void resetHash() {
	  if (mHashGifts !=null) {
		  // Clearing the map rather than dropping it lets the next lookup reload from the file.
		  mHashGifts.clear();
	  }
  }
  
  public static Gift getGift(String gid) {
	  InitGifts();
	  // Returns null for an unknown id or while the list is still loading.
	  Gift mgift= mHashGifts.get(gid);
	  return mgift;
  }
  /**
   * @描述：初始化礼物列表
   */
  public static void initGiftList(final Context context) {
  GiftListResponse mGiftListResponse = new GiftListResponse();
  mGiftListResponse.setListener(new SimpleRequestListener() {
          
          @Override
          public void onResponse(Object object) {
               GiftListResponse response = (GiftListResponse) object;
               // Only an error code of "0" counts as success; any other response saves nothing.
               if ("0".equalsIgnoreCase(response.error)){
            	   LogUtil2.logDebug("response",response.result.gift.toString());
    					SharedPreferencesUtil.saveObjectToFile(context, response.result.gift, fileName);
    					// Emptying the map makes the next getGift read the newly saved list.
    					GiftUtils.resetHash();
               }
    }
});
  mGiftListResponse.getGiftList();
}
}
