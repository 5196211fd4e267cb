package cn.gartatia.video.live.sixin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.sixin.db.UserSiXinMessageBean;
import cn.gartatia.video.live.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for private-message conversations, one row per user with the latest message, time
 * and unread count.
 */
public class SiXinUserAdapter extends BaseAdapter {

	public List<UserSiXinMessageBean> mList;

	private Context con;

	public SiXinUserAdapter(Context _con) {
		mList = new ArrayList<UserSiXinMessageBean>();
		con = _con;
	}

	/**
	 * A null or empty list is ignored, so no redraw happens for it.
	 */
	public void addItem(List<UserSiXinMessageBean> list) {
		if (list != null && list.size() > 0) {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clearItem() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null or empty list leaves the old rows in place; use clearItem or refreshGiftUI to empty
	 * the list.
	 */
	public void refreshUI(List<UserSiXinMessageBean> list) {
		if (list != null && list.size() > 0) {
			mList.clear();
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Unlike refreshUI, an empty list here clears all rows; only null is ignored.
	 */
	public void refreshGiftUI(List<UserSiXinMessageBean> list) {
		if (list != null) {
			mList.clear();
			mList.addAll(list);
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a tag gets inflated again so the cast below cannot hit null.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.item_sixin_user, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserSiXinMessageBean item = (UserSiXinMessageBean) getItem(position);
		holder.user_face.loadImage(item.face, VideoApplication.getInstance()
				.getImageLoader());
		holder.tv_username.setText(item.nickname);
		// With no messages, the message, time and unread views keep whatever a recycled row showed
		// before.
		if(item.getSiXinMessageList().size() != 0) {
			int unread = 0;
			for(int i = 0;i<item.getSiXinMessageList().size();i++) {
				// Only an isread of exactly "0" counts as unread; null or other values count as
				// read.
				if("0".equals(item.getSiXinMessageList().get(i).isread)){
					unread ++;
				}
			}
			if(unread == 0) {
				holder.tv_unread.setVisibility(View.GONE);
			}else {
				holder.tv_unread.setVisibility(View.VISIBLE);
				holder.tv_unread.setText(unread + "");
			}
			// Index 0 is taken as the message to preview, so the list order decides which one
			// shows.
			if("image".equals(item.getSiXinMessageList().get(0).category)) {
				holder.tv_message.setText("[图片]");
			}else {
				holder.tv_message.setText(item.getSiXinMessageList().get(0).content);
			}
			// older than one day: show date and time, otherwise only the time
			if((VideoApplication.getCurrentTimeMillis() -
					Long.parseLong(item.getSiXinMessageList().get(0).timestamp) * 1000L) > 24 * 60 * 60 * 1000) {
				
				holder.tv_time.setText(DateUtil.formatDateTime(DateUtil.toDate(Long.parseLong(item.getSiXinMessageList().get(0).timestamp) * 1000L)));
				
			} else {
				holder.tv_time.setText(DateUtil.formatTime(DateUtil.toDate(Long.parseLong(item.getSiXinMessageList().get(0).timestamp) * 1000L)));
			}
		}
		
		return convertView;
	}

	private ViewHolder createHolder(View view) {

		ViewHolder vh = new ViewHolder();
		vh.user_face = (CircularImageView) view.findViewById(R.id.user_face);
		vh.user_face.setErrorImageResId(R.drawable.default_ovaled_my);
		vh.user_face.setDefaultImageResId(R.drawable.default_ovaled_my);
		vh.tv_username = (TextView) view.findViewById(R.id.tv_username);
		vh.tv_message = (TextView) view.findViewById(R.id.tv_message);
		vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
		vh.tv_unread = (TextView) view.findViewById(R.id.tv_unread);
		return vh;
	}

	public static class ViewHolder {
		public CircularImageView user_face;
		public TextView tv_username;
		public TextView tv_message;
		public TextView tv_time;
		public TextView tv_unread;
	}

}
