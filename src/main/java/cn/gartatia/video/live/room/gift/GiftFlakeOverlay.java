/*
 * Creates a FlakeView and adds it to the activity's live_gift_anim_layout, resizing that layout to
 * one third of the content height. All of this runs from the constructor, so the activity's layout
 * must already be inflated when an instance is built.
 */
package cn.gartatia.video.live.room.gift;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.util.SoundUtil;
import cn.gartatia.video.live.util.UiUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GiftFlakeOverlay
{
    public static final String CLASS_NAME =
            GiftFlakeOverlay.class.getName();
    public static int screenWidth;
    private FragmentActivity activity;
    private int layoutHeight;
    private FlakeView flakeView;
    private SoundUtil soundUtil = null;

    public GiftFlakeOverlay(FragmentActivity activity)
    {
        this.activity = activity;
        this.setupFlakeView();
    }

    private void setupFlakeView()
    {
        // screenWidth is static, so the most recently built overlay sets the value read through
        // the class.
        screenWidth = UiUtil.getScreenWidth();
        // Example: a content height of 1800 px gives an animation area 600 px tall, and integer
        // division drops any remainder.
        layoutHeight = UiUtil.getContentHeight(activity) / 3;
        if (flakeView == null)
        {
            flakeView = new FlakeView(activity);
            int sdk = Integer.parseInt(Build.VERSION.SDK);
            if (sdk >= Build.VERSION_CODES.HONEYCOMB)
            {
                // Software layers are only requested from Honeycomb on, where setLayerType exists.
                flakeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            RelativeLayout animLayout =
                    activity.findViewById(R.id.live_gift_anim_layout);
            ViewGroup.LayoutParams params = animLayout.getLayoutParams();
            params.height = layoutHeight;
            animLayout.setLayoutParams(params);
            animLayout.addView(flakeView);
        }
    }
}
