/*
 * Backs a leaderboard list. It holds User rows and recycles row views through ViewHolder tags,
 * binding avatar, level icon, name, a count line chosen by api_key, rank change, gender and rank
 * number for each row. addItem appends, refreshUI replaces and clearItem empties the list, and
 * each one notifies the view. The adapter is also the click listener for every row's follow
 * button. A click finds the user through the position stored in the button's tag and sends an add
 * or remove request; on success it flips the user's isfollowed flag and redraws that button.
 */
package cn.gartatia.video.live.main;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.Toaster;
import cn.gartatia.video.live.util.Utils;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BillboardUserListAdapter
 * @Description: 排行榜用户列表Adapter
 */
public class BillboardUserListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Rows in display order; a row's index here is its shown rank minus one.
	 */
	private List<User> mList = new ArrayList<User>();
	private Activity con = null;
	/**
	 * Layout inflated for each new row; it must contain every id looked up in createHolder.
	 */
	private int layoutRes = -1;
	// 判断视图类型是：粉丝榜、角色榜
	private APIKey api_key;

	public static class ViewHolder {
		public View mBottomView;
		public View mTopView;
		public TextView mRanking;
		public CircularImageView mFace;
		public ImageView mGender;
		public TextView mName;
		public TextView mFans;
		public ImageView mAttention;
		public NetworkImageView mLevel;
		public ImageView iv_Ranking_change;
		public TextView tv_Ranking_change;

	}

	public BillboardUserListAdapter(FragmentActivity c, int layoutRes, APIKey api_key) {
		this.con = c;
		this.layoutRes = layoutRes;
		this.api_key = api_key;
	}

	/**
	 * Appends rows; a null or empty list changes nothing and triggers no redraw.
	 */
	public void addItem(List<User> list) {
		if (list != null && list.size() > 0) {
			mList.addAll(list);

			this.notifyDataSetChanged();
		}
	}

	public void clearItem() {
		mList.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces all rows; a null list keeps the old rows, while an empty list clears them.
	 */
	public void refreshUI(List<User> list) {
		if (list != null) {
			mList.clear();
			mList.addAll(list);

			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public User getItem(int position) {
		// Returns null past the end instead of throwing, and getView then skips binding for that
		// position.
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		User user = getItem(position);

		ViewHolder holder = null;

		// Untagged views are inflated fresh and given a new holder; tagged views reuse theirs, so
		// findViewById runs only once per row view.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(con).inflate(layoutRes, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		if (user != null) {
			// Every field is rebound on each call because a recycled view still shows the previous
			// row; the follow button's tag gets this position so onClick can find the user.
			processTopBottom(position, holder);
			// 关注其他人
			holder.mAttention.setTag(position);
			setFollowState(holder.mAttention, user);
			holder.mAttention.setOnClickListener(this);
			// 头像
			holder.mFace.setImageUrl(user.face_s, VideoApplication.getInstance().getImageLoader());
			
			// 等级
			holder.mLevel.setImageUrl(user.levelicon, VideoApplication.getInstance().getImageLoader());

			// 昵称
			holder.mName.setText(user.nickname);
			
			// 粉丝、经验值描述
			switch (api_key) {
			case APIKey_GetTophot_Billboard:
				// 粉丝榜，数量为粉丝
				holder.mFans.setText("粉丝:" + user.fans);
				break;
			case APIKey_GetToplevel_Billboard:
				// 角色榜，数量为经验值
				holder.mFans.setText("经验值:" + user.experience);
				break;

			default:
				break;
			}
			

			// Ranking_change
			if (user.rankup == 0) {
				holder.iv_Ranking_change.setVisibility(View.GONE);
				holder.tv_Ranking_change.setVisibility(View.GONE);
			} else if (user.rankup > 0) {
				holder.iv_Ranking_change.setVisibility(View.VISIBLE);
				holder.tv_Ranking_change.setVisibility(View.VISIBLE);
				holder.iv_Ranking_change.setImageResource(R.drawable.billboard_ranking_up);
				holder.tv_Ranking_change.setTextColor(Color.parseColor("#f56378"));
			} else {
				holder.iv_Ranking_change.setVisibility(View.VISIBLE);
				holder.tv_Ranking_change.setVisibility(View.VISIBLE);
				holder.iv_Ranking_change.setImageResource(R.drawable.billboard_ranking_down);
				holder.tv_Ranking_change.setTextColor(Color.parseColor("#44ccb7"));
			}
			// Shows the size of the move without its sign; for example, rankup -3 shows "3" next
			// to the down arrow. When rankup is 0 both views are hidden, so the text is not seen.
			holder.tv_Ranking_change.setText("" + Math.abs(user.rankup));

			// 性别
			holder.mGender.setImageResource(switchSex(user.gender));

			// 排名
			if (position < 3) {
				// Only ranks 1 to 3 reach here, so the text is one digit and the bold-italic span
				// over character 0 covers all of it.
				SpannableString msp = new SpannableString("" + (position + 1));
				msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.mRanking.setTextColor(Color.parseColor("#ff0000"));
				holder.mRanking.setTextSize(20);
				holder.mRanking.setText(msp);
			} else {
				holder.mRanking.setTextColor(Color.parseColor("#66000000"));
				holder.mRanking.setTextSize(15);
				holder.mRanking.setText("" + (position + 1));
			}
		}
		return convertView;
	}

	/**
	 * Hides the top view on the first row and the bottom view on the last row, and both when the
	 * list has one row; middle rows show both. Returns early when the layout lacks either view.
	 */
	private void processTopBottom(int postion, ViewHolder holder) {
		if (holder.mBottomView == null || holder.mTopView == null)
			return;

		if (postion == getCount() - 1) {
			// 尾部
			holder.mTopView.setVisibility(View.VISIBLE);
			holder.mBottomView.setVisibility(View.GONE);
			if (getCount() == 1) {
				holder.mTopView.setVisibility(View.GONE);
			}
		} else if (postion == 0) {
			// 头部
			holder.mTopView.setVisibility(View.GONE);
			holder.mBottomView.setVisibility(View.VISIBLE);
			if (getCount() == 1) {
				holder.mBottomView.setVisibility(View.GONE);
			}
		} else {
			holder.mTopView.setVisibility(View.VISIBLE);
			holder.mBottomView.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Maps gender codes to icons: 1 gives the boy icon, 0 and 3 give the girl icon, and any other
	 * code returns resource id 0.
	 */
	private int switchSex(int gender) {
		switch (gender) {
		case 0: // 不设置
			return R.drawable.gender_girl_big;
		case 1:
			return R.drawable.gender_boy_big;
		case 3: // 保密
			return R.drawable.gender_girl_big;
		}

		return 0;
	}

	private void setFollowState(ImageView v, User user) {
		if (user.isfollowed) {
			v.setImageResource(R.drawable.btn_has_attention_big);
		} else {
			v.setImageResource(R.drawable.btn_attention_big);
		}
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mBottomView = convertView.findViewById(R.id.item_bottom_view);
		holder.mTopView = convertView.findViewById(R.id.item_top_view);
		holder.mAttention = (ImageView) convertView.findViewById(R.id.user_attention_btn);
		holder.mRanking = (TextView) convertView.findViewById(R.id.tv_billboard_ranking);
		holder.mName = (TextView) convertView.findViewById(R.id.tv_user_name);
		// 宽度
		int width = (int) (UiUtil.getScreenWidth() * 0.45);
		holder.mName.setMaxWidth(width);
		holder.mGender = (ImageView) convertView.findViewById(R.id.iv_user_sex);
		holder.mFans = (TextView) convertView.findViewById(R.id.tv_user_fans);
		holder.mFace = (CircularImageView) convertView.findViewById(R.id.iv_billboard_user_face);
		holder.mFace.setErrorImageResId(R.drawable.default_ovaled_my);
		holder.mFace.setDefaultImageResId(R.drawable.default_ovaled_my);

		holder.mLevel = (NetworkImageView) convertView.findViewById(R.id.iv_user_level);
		holder.mLevel.setErrorImageResId(R.drawable.masonry_gray);
		holder.mLevel.setDefaultImageResId(R.drawable.masonry_gray);

		holder.iv_Ranking_change = (ImageView) convertView.findViewById(R.id.iv_ranking_change);
		holder.tv_Ranking_change = (TextView) convertView.findViewById(R.id.tv_ranking_change);

		return holder;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.user_attention_btn:
			// Does nothing unless loginCheckTip passes; the user comes from the position stored in
			// the button's tag during getView.
			if (Utils.loginCheckTip(con)) {
				final User user = mList.get((Integer) v.getTag());
				if (user != null) {
					// Uids are compared ignoring case to stop users from following themselves.
					if (user.uid.equalsIgnoreCase(AccountManager.getAccount().uid)) {
						Toaster.showLong(con, "不能关注自己");
					} else {
						// 添加或取消关注
						User.addOrDelAttention(user.uid, user.isfollowed ? APIKey.APIKey_DelAttention : APIKey.APIKey_AddAttention, new SimpleRequestListener() {
							@Override
							public void onResponse(Object response) {
								BaseResponseResult result = (BaseResponseResult) response;
								// Error "0" means success; otherwise errmsg is shown and
								// isfollowed stays unchanged. On success the flag is flipped on
								// the same User object held in mList, so later rebinds show the
								// new state, and the clicked button is redrawn at once.
								if (!"0".equalsIgnoreCase(result.error)) {
									Toaster.showLong(con, result.errmsg);
								} else {
									// 关注状态,并更新视图
									user.isfollowed = !user.isfollowed;
									setFollowState((ImageView) v, user);
								}
							}
						});
					}

				}
			}

			break;
		}
	}
}
