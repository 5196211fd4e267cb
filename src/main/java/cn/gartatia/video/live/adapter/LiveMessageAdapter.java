/*
 * Backs a list view with an in-memory list of users, showing one chat-message row per user with
 * the user's fans value after a fixed prefix. Callers add or remove users through the item
 * methods, which refresh the attached view. Each inflated row is tagged with a holder, so a
 * recycled row that still carries its tag is reused without inflating again.
 */
package cn.gartatia.video.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageAdapter extends BaseAdapter implements ListAdapter{
	private final static String TAG = LiveMessageAdapter.class.getName();
	/**
	 * Public and read directly by getCount and getItem, so list positions are indexes into this
	 * list.
	 */
	public List<User> mList;
	private Activity activity;
	
	public LiveMessageAdapter(Activity c) {
		mList = new ArrayList<User>();
		activity = c;
	}

	/**
	 * Unlike the other item methods, this does not notify the view, so old rows stay on screen
	 * until a later change triggers a refresh.
	 */
	public void clearItem() {
		this.mList.clear();
	}

	/**
	 * Null users are ignored, and there is no duplicate check, so the same user added twice shows
	 * two rows.
	 */
	public void addItem(User user) {
		if (user != null) {
			mList.add(user);
			notifyDataSetChanged();
		}
	}
	/**
	 * List.remove uses equals and drops only the first match; null is ignored.
	 */
	public void removeItem(User user) {
		if (user != null) {
			synchronized (mList) {
				mList.remove(user);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The id is the position, so ids shift whenever an earlier item is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = (User)getItem(position);
		ViewHolder holder = null;
		// A recycled view without a tag is treated like no view at all and is inflated again.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Inflating with a null parent means the root layout parameters in the row layout are
			// not applied by a parent.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_live_chat_message, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		// The nickname label is looked up on the row itself on every call.
		TextView textView = (TextView)convertView.findViewById(R.id.live_chat_message_nickname);
		textView.setText("位图。。"+user.fans);
		return convertView;
	}
	
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mTitle = (TextView)convertView.findViewById(R.id.video_title);
		holder.videoCover = (CircularImageView)convertView.findViewById(R.id.video_cover);
		holder.mFace = (CircularImageView)convertView.findViewById(R.id.video_user_face);
		holder.mName = (TextView)convertView.findViewById(R.id.video_user_name);
		holder.mLocation = (TextView)convertView.findViewById(R.id.video_user_location);
		holder.mPeopleNum = (TextView)convertView.findViewById(R.id.video_people_num);
		return holder;
	}

	private static class ViewHolder {
		public TextView mTitle;
		public CircularImageView videoCover;
		public CircularImageView mFace;
		public TextView mName;
		public TextView mLocation;
		public TextView mPeopleNum;
		
	}
	
	
}
