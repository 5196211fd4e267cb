/*
 * Binds a list of gifts to item views that show an icon, a name and a price, and also serves as
 * the item click listener for its list. Each bound row reuses its views through a holder kept in
 * the view tag. Icons load by URL through the application's shared Volley image loader. A click
 * marks the clicked gift selected and hands it to the callback registered with setOnGiftItemClick.
 * Only that gift's flag changes, and no views are refreshed here.
 */
package cn.gartatia.video.live.room.gift;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.adapter.ArrayListAdapter;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Gift;

import com.android.volley.toolbox.NetworkImageView;

public class GiftAdapter extends ArrayListAdapter<Gift> implements
          AdapterView.OnItemClickListener {

     /**
      * Stays null until it is set; while it is null, clicks are ignored.
      */
     private OnGiftItemClick onGiftItemClick = null;
     private static class ViewHolder {
          public NetworkImageView mGiftIcon;
          public TextView mGiftName;
          public TextView mGiftValue;
     }

     public GiftAdapter(Activity context) {
          super(context);
     }

     public void setOnGiftItemClick(OnGiftItemClick onGiftItemClick) {
          this.onGiftItemClick = onGiftItemClick;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolder holder;
          // A recycled view without a holder tag is inflated afresh rather than cast.
          if (convertView == null || convertView.getTag() == null) {
               // With a null root, the layout_ attributes on the item's root element have no
               // parent to apply to.
               convertView = mInflater.inflate(R.layout.item_gift_v3, null);
               holder = createHolder(convertView);
               convertView.setTag(holder);
          } else {
               holder = (ViewHolder) convertView.getTag();
          }
          Gift gift = (Gift) getItem(position);
          holder.mGiftName.setText(gift.name);
          // The price is shown with a fixed currency suffix.
          holder.mGiftValue.setText(gift.price+"快币");
          holder.mGiftIcon.setImageUrl(gift.image, VideoApplication.getInstance().getImageLoader());
          // Set on every bind so a recycled icon never keeps the previous gift's selected state.
          holder.mGiftIcon.setSelected(gift.isSelected);
          return convertView;
     }

     private ViewHolder createHolder(View convertView) {
          ViewHolder holder = new ViewHolder();
          holder.mGiftIcon = (NetworkImageView) convertView.findViewById(R.id.gift_item_image);
          holder.mGiftName = (TextView) convertView.findViewById(R.id.gift_item_name);
          holder.mGiftValue = (TextView) convertView.findViewById(R.id.gift_item_value);
          return holder;
     }

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position,
               long id) {
          // Positions past the end of the data are ignored, as are clicks when no callback is set.
          if (position < getCount() && onGiftItemClick != null) {
               Gift model = (Gift) getItem(position);
               model.isSelected = true;
               onGiftItemClick.onItemClick(this,view, position, id,model);
          }
     }

     public interface OnGiftItemClick{
          void onItemClick(GiftAdapter adapter,View view, int position, long id ,Gift model);
     }

}
