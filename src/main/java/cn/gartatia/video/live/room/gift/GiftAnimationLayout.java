/*
 * Shows gift animations and plays gift sounds on a live room screen. Construction adds a FlakeView
 * to the activity's live_gift_anim_layout container and shrinks that container to half the window
 * height, so the activity's layout must already be set. playGiftAnim loads the gift image through
 * Volley. Once a bitmap arrives, it picks a random spot and hands a Flake to the view: precious
 * gifts go to the second layer over a dimmed background, and others go to the normal layer. It
 * then plays the gift's sound, which is cached per gift id in a sound folder and downloaded on
 * first use.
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
public class GiftAnimationLayout {
     public static final String TAG = GiftAnimationLayout.class.getName();
     
     private FragmentActivity activity = null;
     
     /**
      * This field is static, so every instance shares it, and each construction overwrites it with
      * the screen width.
      */
     public static int playAnimWidth = 0;

	private FlakeView flakeView;
	
	private SoundUtil mSoundUtil = null;

	/**
	 * Half the window height; the container is sized to it, and it bounds the random y.
	 */
	private int playAnimHeight;
     
     public GiftAnimationLayout(FragmentActivity activity) {
          this.activity = activity;
          initView();
     }

     private void initView() {
          playAnimWidth = ViewUtill.getScreenWidth();
          playAnimHeight = ViewUtill.getDisplayWindowsHeight(activity) / 2;
          if (flakeView == null) {
               flakeView = new FlakeView(activity);
               // setLayerType exists from API 11; a software layer makes this view draw without
               // hardware acceleration.
               if (Integer.parseInt(Build.VERSION.SDK) >= 11){
            	   flakeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            	}
               //礼物动画容器
               RelativeLayout live_gift_anim_layout = (RelativeLayout) activity.findViewById(R.id.live_gift_anim_layout);
               //容器高度设为半屏
               ViewGroup.LayoutParams mLayoutParams = live_gift_anim_layout.getLayoutParams();
    			  mLayoutParams.height = playAnimHeight;
    			  live_gift_anim_layout.setLayoutParams(mLayoutParams);
               //添加动画视图
               live_gift_anim_layout.addView(flakeView);
          }
     }
     
     /**
      * @描述：播放礼物动画
      * @param mGift
      * @param nikeName 
      */
     @SuppressLint("NewApi")
     public void playGiftAnim(final Gift mGift, final String nikeName) {
    	  // A null gift does nothing, and a failed image load plays neither the animation nor the
    	  // sound.
    	  if (mGift != null) {
    		  VideoApplication.getInstance().getImageLoader().get(mGift.image, new ImageLoader.ImageListener() {

    				@Override
    				public void onErrorResponse(VolleyError arg0) {
    					
    				}

    				@Override
    				public void onResponse(ImageLoader.ImageContainer response,
    						boolean isImmediate) {
    					// Volley's ImageLoader answers at once with a null bitmap when the image
    					// is not cached, and again when it loads; this check lets only the real
    					// bitmap through.
    					if (response.getBitmap() != null) {
    						//播放礼物飞翔动画
    			                playGiftAnim(mGift, response.getBitmap(), nikeName, flakeView, flakeView);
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
    	 // A sound plays only when the gift has a sound URL and a nonzero withsound flag.
    	 if (mGift != null && !TextUtils.isEmpty(mGift.sound)) {
    		 if (mGift.withsound != 0) {
    			 // Created before any download starts, so the completion callback in downSoundFile
    			 // finds it set.
    			 if (mSoundUtil == null){
    				 mSoundUtil = new SoundUtil(activity);
    			 }
    			  File filePath = new File(Utils.getKshareRootPath(), "sound");
    			  // The cached copy sits in the sound folder, with the gift id as its file name.
    			  File file = new File(filePath.getPath(), mGift.id);
    			  if (file.exists()) {
    				  mSoundUtil.playSound(activity, file.getPath(), mGift.getSoundType());
    			  } else {
    				  // Nothing plays on this call; the sound plays when the download completes.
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
		 // A new download manager is set up for each missing sound, saving into the same sound
		 // folder.
		 DownloadManagerPro dm = new DownloadManagerPro(activity);
		 File file = new File(Utils.getKshareRootPath(), "sound");
	     dm.init(file.getAbsolutePath(), 12, new SimpleDownloadManagerListener() {
	    	 
	    	@Override
			public void OnDownloadCompleted(long taskId) {
	    		 try {
	    			 // Plays with a null sound type, unlike the cached path, and discards any
	    			 // playback exception.
	    			 mSoundUtil.playSound(activity, soundPath, null);
	    		 } catch (Exception e) {
	    			 
	    		 }
			}
	     });
	     // The task is named by the gift id, the same name playGiftSound checks for.
	     final int taskToekn = dm.addTask(fileName, url, true, false);
	     try {
			// If the download fails to start, the exception is only printed and no sound plays.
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
                 flakeView.setBackgroundColor(flakeView.getContext().getResources().getColor(R.color.black));
                 // Alpha is 150 of 255; nothing in this class clears this background afterwards.
                 flakeView.getBackground().setAlpha(150);
             	  x = playAnimWidth;
            	  // The vertical range leaves room for the gift and a quarter of the view height:
            	  // a half-window of 800, a gift of 200 and a view of 800 give 800 - 200 - 200 =
            	  // 400, so y falls in [0, 400).
            	  y = playAnimHeight - height - room_precious_anim_layout.getHeight() /4 ;
            	  if (x <=0) {
            		  x = playAnimWidth;
            	  }
            	  // Random.nextInt needs a positive bound, so a range that drops to zero or below
            	  // falls back to the full half height.
            	  if (y <=0) {
            		  y = playAnimHeight;
            	  }
             	  x = new Random().nextInt(x);
             	  y = new Random().nextInt(y);
             	  // Keeps the right edge on screen: with a 1080 screen and a 300 gift, x 900
             	  // becomes 780.
             	  if(x > playAnimWidth - width) {
             		  x = playAnimWidth - width;
             	  }
                 // The title is the sender's nickname plus a fixed suffix; playtime becomes the
                 // hold time, which Flake raises to at least 1000.
                 flakeView.addToSecondLayerFlake(Flake.createFlake(x, y, bitmap, nikeName + "赠送", gift.playtime, width, height));
    		 
    	 } else {
    		 // The bounds here are the space left after the gift's size, so the gift must be
    		 // narrower than the screen and shorter than half the window, or nextInt rejects the
    		 // bound.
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
              flakeView.addFlake(Flake.createFlake(x, y, bitmap, nikeName + "赠送", gift.playtime, width, height));
    	 }
          LogUtil2.logDebug(TAG, "xRange = " + x + "yRange = " + y);
     }
}
