/*
 * Adapts a list of Gift objects to rows and reports taps to an OnGiftSelectListener. getView
 * reuses row views through a GiftViewHolder kept in the view tag. It then uses ontime,
 * getLimit_Number and count_down to decide whether each gift may be clicked and whether a cooldown
 * ring or a limit count is shown. The derived isClick flag, and the isSelected flag set by
 * onItemClick, are written back onto the Gift objects themselves, so they persist between redraws.
 */
package cn.gartatia.video.live.room.gift;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.adapter.ArrayListAdapter;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.widget.CircleProgressView;

import com.android.volley.toolbox.NetworkImageView;

public class GiftListAdapter extends ArrayListAdapter<Gift> implements
        AdapterView.OnItemClickListener
{
    
    /**
     * Stays null until setOnGiftSelectListener is called, and until then onItemClick ignores taps.
     */
    private OnGiftSelectListener clickListener = null;
    private Activity activity;
    
    public GiftListAdapter(Activity activity)
    {
        super(activity);
        this.activity = activity;
    }
    public void setOnGiftSelectListener(OnGiftSelectListener listener)
    {
        clickListener = listener;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GiftViewHolder holder;
        // A view without a holder tag is treated as fresh and inflated again.
        if (convertView != null && convertView.getTag() != null)
        {
            holder = (GiftViewHolder) convertView.getTag();
        }
        else
        {
            convertView = inflater.inflate(R.layout.item_gift_v3, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        }
        
        Gift Gift = (Gift) getItem(position);
        // ontime 0 means no restriction: the gift is clickable and neither indicator is shown.
        // Values other than 0 and 1 leave isClick and both indicators untouched.
        if (Gift.ontime == 0)
        {
            Gift.isClick = true;
            holder.progressView.setVisibility(View.GONE);
            holder.limitView.setVisibility(View.GONE);
        }
        else if (Gift.ontime == 1)
        {
            //按限量来
            if (Gift.getLimit_Number() <= 0)
            {
                //无限量了
                if (Gift.count_down <= 0)
                {
                    // With no limit left and no countdown running, the gift stays clickable and
                    // the limit view shows the remaining number, which here is zero or negative.
                    Gift.isClick = true;
                    holder.progressView.setVisibility(View.GONE);
                    holder.limitView.setVisibility(View.VISIBLE);
                    holder.limitView.setText(Gift.getLimit_Number() + "");
                }
                else
                {
                    // A running countdown disables the gift and also clears its selection.
                    // Example: period 60 and count_down 25 draw the ring at 25 of 60, and the item
                    // cannot be clicked.
                    Gift.isClick = false;
                    Gift.isSelected = false;
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setMaxProgress(Gift.period);
                    holder.progressView.setProgress(Gift.count_down);
                    holder.limitView.setVisibility(View.GONE);
                }
            }
            else
            {
                // A positive limit takes precedence over the countdown: the gift is clickable and
                // shows its remaining count.
                Gift.isClick = true;
                holder.progressView.setVisibility(View.GONE);
                holder.limitView.setVisibility(View.VISIBLE);
                holder.limitView.setText(Gift.getLimit_Number() + "");
            }
        }
        holder.nameView.setText(Gift.name);
        holder.valueView.setText(Gift.abbr);
        if (TextUtils.isEmpty(holder.imageView.getImageURL()))
        {
            holder.imageView.setImageUrl(Gift.image,
                    VideoApplication.getInstance().getImageLoader());
        }
        holder.imageView.setVisibility(View.VISIBLE);
        // The background follows isSelected, which onItemClick sets and the countdown branch above
        // clears.
        holder.selectBgView.setSelected(Gift.isSelected);
        return convertView;
    }
    
    private GiftViewHolder createViewHolder(View view)
    {
        GiftViewHolder holder = new GiftViewHolder();
        holder.imageView = view.findViewById(R.id.gift_item_image);
        holder.selectBgView = view.findViewById(R.id.iv_select_bg);
        holder.progressView = view.findViewById(R.id.circleProgressbar);
        holder.limitView = view.findViewById(R.id.tv_limit_number);
        holder.nameView = view.findViewById(R.id.gift_item_name);
        holder.valueView = view.findViewById(R.id.gift_item_value);
        return holder;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        // Positions at or beyond getCount, and taps made while no listener is set, are ignored.
        if (position < this.getCount() && clickListener != null)
        {
            Gift Gift = (Gift) getItem(position);
            if (Gift != null)
            {
                // Only the tapped gift is flagged here, and other gifts keep their flags. getView
                // draws the new state on the next redraw.
                Gift.isSelected = true;
                clickListener
                        .onGiftSelected(this, view, position, id, Gift);
            }
        }
    }
    
    private static class GiftViewHolder
    {
        public NetworkImageView imageView;
        public ImageView selectBgView;
        public TextView nameView;
        public TextView valueView;
        public TextView limitView;
        public CircleProgressView progressView;
    }
    
    public interface OnGiftSelectListener
    {
        void onGiftSelected(GiftListAdapter adapter, View view, int position,
                            long id, Gift Gift);
    }
}
