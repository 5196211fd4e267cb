/*
 * Backs a list or grid of gift-related rows, where the APIKey given to the constructor decides
 * which row section is shown and how each item is bound. Callers fill the shared mList through the
 * add or refresh methods, each of which notifies observers so the view redraws. getView inflates
 * the given layout only when no tagged view can be reused, caches its children in a ViewHolder via
 * createHolder, and casts each item to Gift or User according to the key. The list must therefore
 * hold only the type that matches the key: Gift for the recent and my-gift keys, User for the
 * contributor key.
 */
package cn.gartatia.video.live.zone;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends BaseAdapter {

	/**
	 * Raw list shared by all modes that holds User or Gift objects; because it is public, outside
	 * edits bypass notifyDataSetChanged unless the caller triggers it.
	 */
	public List mList = new ArrayList();

	private Activity con;
	private APIKey api_key;
	private int layoutRes;

	public GiftListAdapter(FragmentActivity context, APIKey api_key, int res) {
		super();
		this.con = context;
		this.api_key = api_key;
		this.layoutRes = res;
	}

	/**
	 * Appends and redraws only for a non-empty list; null or empty input leaves the adapter
	 * unchanged and sends no notification.
	 */
	public void addUserItem(List<User> items) {
		if (items != null && items.size() > 0) {
			mList.addAll(items);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Same append rule as addUserItem, for the Gift items used by the recent and my-gift keys.
	 */
	public void addGiftItem(List<Gift> items) {
		if (items != null && items.size() > 0) {
			mList.addAll(items);
			notifyDataSetChanged();
		}
	}

	public void clearItem() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents; a null list is ignored, while an empty list clears the adapter and
	 * still notifies.
	 */
	public void refreshUI(List<User> list) {
		if (list == null)
			return;

		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void refreshGiftUI(List<Gift> list) {
		if (list == null)
			return;

		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id shifts when items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is treated like no view and re-inflated, so the
		// cast in the else branch only sees views this adapter tagged.
		if (convertView == null || convertView.getTag() == null) {
			// Inflating with a null parent means the layout root's own layout parameters are not
			// applied.
			convertView = LayoutInflater.from(con).inflate(layoutRes, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only these three keys bind data, and the key is fixed at construction, so every row of
		// one adapter takes the same branch.
		switch (api_key) {
		// Recent gifts: the list section shows the giver's name and avatar, the gift's time string
		// and the gift image.
		case APIKey_GetGift_Recent:
			holder.mItem_ListView.setVisibility(View.VISIBLE);
			holder.mItem_GridView.setVisibility(View.GONE);
			Gift gift = (Gift) getItem(position);

			holder.mName.setText(gift.giver.nickname);
			holder.mFace.setImageUrl(gift.giver.face_s, VideoApplication
					.getInstance().getImageLoader());
			holder.mDesc.setText(gift.timestr);

			holder.mGift.setVisibility(View.VISIBLE);
			holder.mGift.setImageUrl(gift.image, VideoApplication.getInstance()
					.getImageLoader());

			break;
		// Contributors: the description wraps the user's contribution in fixed prefix and unit
		// text, and the gift image is hidden because a User carries none.
		case APIKey_GetGift_Contributor:
			holder.mItem_ListView.setVisibility(View.VISIBLE);
			holder.mItem_GridView.setVisibility(View.GONE);
			User user = (User) getItem(position);

			holder.mName.setText(user.nickname);
			holder.mFace.setImageUrl(user.face_s, VideoApplication
					.getInstance().getImageLoader());
			holder.mDesc.setText("为您消费了" + user.contribution + "快币");

			holder.mGift.setVisibility(View.GONE);

			break;
		// My gifts: the grid section shows the gift image, its name and its count followed by a
		// unit suffix, so a count of 3 becomes "3个".
		case APIKey_GetGift_My:
			holder.mItem_ListView.setVisibility(View.GONE);
			holder.mItem_GridView.setVisibility(View.VISIBLE);
			Gift gift_my = (Gift) getItem(position);
			holder.mGift_GridView.setImageUrl(gift_my.image, VideoApplication
					.getInstance().getImageLoader());
			holder.mName_GridView.setText(gift_my.name);
			holder.mPrice_GridView.setText(gift_my.count+"个");

			break;
		}
		return convertView;
	}

	/**
	 * Looks up each child once per inflated view; views missing from the layout come back null,
	 * which is why the two image views are null-checked before their placeholders are set.
	 */
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();

		holder.mItem_ListView = (RelativeLayout) convertView
				.findViewById(R.id.rl_item_listview);
		holder.mItem_GridView = (RelativeLayout) convertView
				.findViewById(R.id.rl_item_gridview);

		holder.mName = (TextView) convertView.findViewById(R.id.tv_user_name);
		holder.mFace = (CircularImageView) convertView
				.findViewById(R.id.iv_user_face);
		if(holder.mFace != null){
			// The same drawable serves as the placeholder while loading and after a failed load.
			holder.mFace.setErrorImageResId(R.drawable.default_ovaled_my);
			holder.mFace.setDefaultImageResId(R.drawable.default_ovaled_my);
		}
		
		holder.mDesc = (TextView) convertView
				.findViewById(R.id.tv_time_or_contributor);
		holder.mGift = (NetworkImageView) convertView
				.findViewById(R.id.iv_gift);

		holder.mGift_GridView = (CircularImageView) convertView
				.findViewById(R.id.iv_gift_gridview);
		if(holder.mGift_GridView != null){
			holder.mGift_GridView.setErrorImageResId(R.drawable.default_ovaled_my);
			holder.mGift_GridView.setDefaultImageResId(R.drawable.default_ovaled_my);
		}
		holder.mName_GridView = (TextView) convertView
				.findViewById(R.id.tv_name_gridview);
		holder.mPrice_GridView = (TextView) convertView
				.findViewById(R.id.tv_price_gridview);

		return holder;
	}

	public static class ViewHolder {

		public RelativeLayout mItem_ListView;
		public RelativeLayout mItem_GridView;

		public TextView mName; // user_name
		public CircularImageView mFace; // user_face
		public TextView mDesc; // gift_time or user_contribution
		public NetworkImageView mGift; // gift

		public CircularImageView mGift_GridView;
		public TextView mName_GridView;
		public TextView mPrice_GridView;
	}

}
