/*
 * Assorted view helpers: building a progress dialog, showing and hiding the soft keyboard, reading
 * screen size and density, converting dp to pixels, formatting durations, measuring a detached
 * view and swapping fragments. Screen values come from the default display of the application's
 * WindowManager. getContentHeight combines these values with the activity's decor view and a
 * status bar height read by reflection.
 */
package cn.gartatia.video.live.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.gartatia.video.live.app.VideoApplication;

import java.lang.reflect.Field;

public class UiUtil {
	public static ProgressDialog createProgressDialog(
			final Context context, 
			CharSequence title,
			CharSequence message, 
			boolean indeterminate,
			boolean cancelable) {

		// The dialog is returned unshown, so the caller must show and dismiss it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(true);
		return dialog;
	}

	public static void hideSoftKeyboard(Context context, View v) {
		if (v != null) {
			// A null view skips the call. The view's window token tells the input method which
			// window to hide the keyboard from, and with no focused view nothing is hidden.
			InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(final Activity activity) {
		InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			inputMgr.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
	

	public static void showSoftKeyboard(Activity activity, View v) {
		InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null) {
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
			inputMgr.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		}
	}
	
	public static void showKeyboard(final Activity activity) {
		InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			inputMgr.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
		}
	}
	
	public static void toggleSoftKeyboard(Context context) {
		InputMethodManager inputMgr = (InputMethodManager)context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMgr != null) {
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);	
		}
	}

	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) VideoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public static int getScreenHeight() {
		WindowManager wm = (WindowManager) VideoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}
	
	//状态栏的高度
    private static int getStatusBarHeight(){   
        int statusBarHeight = 0;            
         try {            
            // Reads the framework's internal status_bar_height resource id by reflection and then
            // resolves it to pixels. Any failure along the way returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");            
            Object obj = c.newInstance();     
            Field field = c.getField("status_bar_height");     
            int status_bar_height = Integer.parseInt(field.get(obj).toString());   
            statusBarHeight = VideoApplication.getInstance().getResources().getDimensionPixelSize(status_bar_height);            
         } catch (Exception e) {            
            e.printStackTrace();        
         }        
         return statusBarHeight;
    }
    
	public static int getContentHeight(Activity activity) {
	    int height = getScreenHeight();
	    if(activity != null && activity.getWindow() != null 
	                    && activity.getWindow().getDecorView() != null){
	        // Before the first layout the decor view height is 0, which the check below catches.
	        height = activity.getWindow().getDecorView().getHeight();
	    }
	    // A zero or oversized height falls back to screen height minus status bar height. For
	    // example, a 1920 screen with decor height 0 and a 72 status bar gives 1848. If reflection
	    // failed, the status bar counts as 0.
	    if(height <= 0  || height > getScreenHeight()){
	        height = getScreenHeight() - getStatusBarHeight();
	    }

		// A non-positive result falls back to the full screen height.
		return height > 0? height: getScreenHeight();
	}

	public static float getScreenDensity() {
		WindowManager wm = (WindowManager) VideoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	  /**
     * Converts dp to pixel.
     *
     * @param dp display independent pixel
     * @return pixel
     */
    public static int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28. This overload uses the system density.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int dpToPx(Context context, float value) {
        float densScale = context.getResources().getDisplayMetrics().density;
        return (int) (value * densScale + 0.5f);
    }

    public static String formatDuration(long millionSeconds){
    	// Milliseconds are truncated to whole seconds. For 3,725,000 ms: 3725 s splits into 62 min
    	// and 5 s, then 1 h and 2 min, giving "01:02:05". For 65,000 ms there are no hours, giving
    	// "01:05". Hours are not capped, so 100 h prints three digits.
    	long allSeconds = millionSeconds / 1000;
    	long allMinutes = allSeconds / 60;
    	long seconds = allSeconds % 60;
    	long hours = allMinutes / 60;
    	long minutes = allMinutes % 60;
    	String text= "";
    	if(hours > 0){
    		text = String.format("%02d:%02d:%02d", hours,minutes,seconds);
    	}else{
    		text = String.format("%02d:%02d", minutes,seconds); 
    	}
    	return text;
    }

    public static void measureView(View child) {  
        // Lets the view report its size before it is attached to a parent. Missing layout params
        // default to match-parent width and wrap-content height.
        ViewGroup.LayoutParams p = child.getLayoutParams();  
        if (p == null) {  
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        }  
        // With a parent spec of 0, a fixed width becomes an exact spec, while match and wrap leave
        // the width unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);  
        int lpHeight = p.height;  
        int childHeightSpec;  
        // Only a positive fixed height is exact. Wrap or match height is measured unconstrained,
        // which gives the view's full content height.
        if (lpHeight > 0) {  
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,View.MeasureSpec.EXACTLY);  
        } else {  
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
        }  
        child.measure(childWidthSpec, childHeightSpec);  
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment,int viewId){
        FragmentTransaction ft = null;
        // 触发replace(...)的执行
        ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(viewId, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss does not throw after the activity has saved its state, but the
        // change can be lost if the activity is restored.
        ft.commitAllowingStateLoss();
        // 立即执行replace(...)
        fragment.getFragmentManager().executePendingTransactions();

    }

}
