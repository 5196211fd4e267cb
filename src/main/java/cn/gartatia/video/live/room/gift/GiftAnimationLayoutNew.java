/*
 * Runs the same gift flow as GiftAnimationLayout, but draws through a GiftAnimationView and keeps
 * a reference to its container. Construction adds that view to the activity's
 * live_gift_anim_layout and sets the container to half the window height, so the activity's layout
 * must already hold it. playGiftAnim fetches the gift image through Volley. Once a bitmap arrives,
 * it places the gift at a random spot and plays its sound from a per-gift cached file, downloading
 * the file first when it is absent. Non-precious gifts go to the view's addAnim with position,
 * pixel size and play time; precious gifts dim the view's background.
 */
package cn.gartatia.video.live.room.gift;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.util.SoundUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.Utils;
import cn.gartatia.video.live.util.ViewUtill;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.listener.SimpleDownloadManagerListener;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * @描述：礼物动画管理者
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GiftAnimationLayoutNew {
     public static final String TAG = GiftAnimationLayoutNew.class.getName();
     
     private FragmentActivity activity = null;
     
     private RelativeLayout live_gift_anim_layout;
     
     /**
      * This field is static and shared by every instance; each construction resets it to the
      * screen width.
      */
     public static int playAnimWidth = 0;

	private GiftAnimationView mGiftAnimationView;
	
	private SoundUtil mSoundUtil = null;

	/**
	 * Half the window height; it sizes the container and bounds the random y.
	 */
	private int playAnimHeight;
     
     public GiftAnimationLayoutNew(FragmentActivity activity) {
          this.activity = activity;
          initView();
     }

     private void initView() {
          playAnimWidth = ViewUtill.getScreenWidth();
          playAnimHeight = ViewUtill.getDisplayWindowsHeight(activity) / 2;
          if (mGiftAnimationView == null) {
               mGiftAnimationView = new GiftAnimationView(activity);
               // setLayerType exists from API 11; a software layer keeps this view off hardware
               // acceleration.
               if (Integer.parseInt(Build.VERSION.SDK) >= 11){
            	   mGiftAnimationView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            	}
               //礼物动画容器
               live_gift_anim_layout = (RelativeLayout) activity.findViewById(R.id.live_gift_anim_layout);
               //容器高度设为半屏
               ViewGroup.LayoutParams mLayoutParams = live_gift_anim_layout.getLayoutParams();
    			  mLayoutParams.height = playAnimHeight;
    			  live_gift_anim_layout.setLayoutParams(mLayoutParams);
               //添加动画视图
               live_gift_anim_layout.addView(mGiftAnimationView);
          }
     }
     
     /**
      * @描述：播放礼物动画
      * @param mGift
      * @param nikeName 
      */
     @SuppressLint("NewApi")
     public void playGiftAnim(final Gift mGift, final String nikeName) {
    	  // A null gift is ignored; if the image fails to load, neither the animation nor the
    	  // sound runs.
    	  if (mGift != null) {
    		  VideoApplication.getInstance().getImageLoader().get(mGift.image, new ImageLoader.ImageListener() {

    				@Override
    				public void onErrorResponse(VolleyError arg0) {
    					
    				}

    				@Override
    				public void onResponse(ImageLoader.ImageContainer response,
    						boolean isImmediate) {
    					// The loader first answers with a null bitmap for an uncached image and
    					// again once it arrives, so this check acts only on the real bitmap.
    					if (response.getBitmap() != null) {
    						//播放礼物飞翔动画
    			                playGiftAnim(mGift, response.getBitmap(), nikeName, mGiftAnimationView, mGiftAnimationView);
    			                //播放礼物音频
    			                playGiftSound(mGift);
    					}
    				}
    			  });
    	  }
     }
     
     /**
      * @描述：播放礼物音频
      * @param mGift
      */
     private void playGiftSound(Gift mGift) {
    	 if (mGift != null && !TextUtils.isEmpty(mGift.sound)) {
    		 if (mGift.withsound != 0) {
    			 // Created before any download begins, so the download callback can use it.
    			 if (mSoundUtil == null){
    				 mSoundUtil = new SoundUtil(activity);
    			 }
    			  File filePath = new File(Utils.getKshareRootPath(), "sound");
    			  // The cache file name is the gift id, inside the sound folder.
    			  File file = new File(filePath.getPath(), mGift.id);
    			  if (file.exists()) {
    				  mSoundUtil.playSound(activity, file.getPath(), mGift.getSoundType());
    			  } else {
    				  // This call plays nothing; playback happens in the download-completed
    				  // callback.
    				  downSoundFile(mGift.id, mGift.sound, file.getPath());
    			  }
    		 }
    	 }
	}
	
	/**
	 * @描述：下载声音文件
	 * @param fileName
	 * @param url
	 * @param soundPath
	 */
     private void downSoundFile(final String fileName, final String url, final String soundPath) {
		 DownloadManagerPro dm = new DownloadManagerPro(activity);
		 File file = new File(Utils.getKshareRootPath(), "sound");
	     dm.init(file.getAbsolutePath(), 12, new SimpleDownloadManagerListener() {
	    	 
	    	@Override
			public void OnDownloadCompleted(long taskId) {
	    		 try {
	    			 // Passes a null sound type, unlike the cached path, and any playback
	    			 // exception is swallowed.
	    			 mSoundUtil.playSound(activity, soundPath, null);
	    		 } catch (Exception e) {
	    			 
	    		 }
			}
	     });
	     // The task is named by the gift id, matching the file name playGiftSound looks for.
	     final int taskToekn = dm.addTask(fileName, url, true, false);
	     try {
			// If the download fails to start, only the stack trace is printed and the sound stays
			// unplayed.
			dm.startDownload(taskToekn);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
      * @描述：礼物动画
      * @param gift
      */
	@SuppressLint("NewApi")
     private void playGiftAnim(final Gift gift, final Bitmap bitmap, final String nikeName,
    		 final View room_precious_anim_layout, View room_vedio_layout) {
    	 //礼物的像素宽高
    	 int width = ViewUtill.dipToPixel(gift.width);
    	 int height = ViewUtill.dipToPixel(gift.height);
    	 int x, y;
    	 if (gift.ifprecious == 1) {
                 mGiftAnimationView.setBackgroundColor(mGiftAnimationView.getContext().getResources().getColor(R.color.black));
                 // Alpha is 150 of 255, and this class never restores the background.
                 mGiftAnimationView.getBackground().setAlpha(150);
             	  x = playAnimWidth;
            	  // The vertical range subtracts the gift height and a quarter of the view height:
            	  // 800 - 200 - 800 / 4 = 400 gives y in [0, 400).
            	  y = playAnimHeight - height - room_precious_anim_layout.getHeight() /4 ;
            	  if (x <=0) {
            		  x = playAnimWidth;
            	  }
            	  // nextInt needs a positive bound, so a range at zero or below widens to the full
            	  // half height.
            	  if (y <=0) {
            		  y = playAnimHeight;
            	  }
             	  x = new Random().nextInt(x);
             	  y = new Random().nextInt(y);
             	  // Pulls x back so the gift's right edge stays on screen.
             	  if(x > playAnimWidth - width) {
             		  x = playAnimWidth - width;
             	  }
    		 
    	 } else {
    		 // The free space after the gift's size is the bound, so a gift as wide as the screen
    		 // or as tall as half the window makes nextInt throw.
    		 x = playAnimWidth - width;
         	  y =  playAnimHeight - height;
         	  x = new Random().nextInt(x);
         	  y = new Random().nextInt(y);
         	  if(x > playAnimWidth - width) {
          		  x = playAnimWidth - width;
          	  }
                if(y > playAnimHeight - height) {
               	 y = playAnimHeight - height;
          	  }
              // Hands over the position, bitmap, pixel size and play time.
              mGiftAnimationView.addAnim(x, y, bitmap, width, height,gift.playtime);
    	 }
          // Logs the chosen coordinates for either branch.
          LogUtil2.logDebug(TAG, "xRange = " + x + "yRange = " + y);
     }
}
