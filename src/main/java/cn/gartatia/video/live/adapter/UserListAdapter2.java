/*
 * Generic user list whose row layout is passed in and whose behaviour depends on the host activity
 * and an optional APIKey. With the black-list key a row shows a shield toggle text; with any other
 * key it shows a follow button. Inside SearchActivity rows are taller and show the uid and a
 * gender icon. Follow and shield taps require login, call User.addOrDelAttention or addOrDelShield
 * with the Add or Del key chosen from the user's current flag, and flip that flag and redraw the
 * tapped view only after a "0" reply. Position tags on the avatar, follow and shield views link
 * clicks back to users.
 */
package cn.gartatia.video.live.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.SearchActivity;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.UserProfilePopup;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.zone.UserListActivity;
import cn.gartatia.video.live.zone.ZoneActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用用户列表适配器，通过传参的方式来区分列表类型
 */
public class UserListAdapter2 extends BaseAdapter implements View.OnClickListener {
	private static final String TAG = UserListAdapter2.class.getName();
	private List<User> users = new ArrayList<User>();

	/**
	 * Null with the two-argument constructor; only APIKey_GetBlackList changes the row controls.
	 */
	private APIKey apiKey = null; //加载用户列表用的APIKey，用于区分列表类型
	private FragmentActivity activity;
	/**
	 * The layout must contain user_face, user_nickname, user_shield_btn and user_attention_btn.
	 * The item_top_view and item_bottom_view dividers are optional, and item_user_parent,
	 * iv_gender_icon and tv_signature are used only in SearchActivity.
	 */
	private int layoutId = 0;

	/**
	 * 不区分用户列表的类型
	 */
	public UserListAdapter2(FragmentActivity activity, int layoutId) {
		this.activity = activity;
		this.layoutId = layoutId;
	}

	/**
	 * 带APIKey
	 */
	public UserListAdapter2(FragmentActivity activity, APIKey apiKey, int layoutId) {
		this.activity = activity;
		this.apiKey = apiKey;
		this.layoutId = layoutId;
	}

	public void clearUsers() {
		users.clear();
		notifyDataSetChanged();
	}

	public void appendUsers(List<User> users) {
		if (users != null && users.size() > 0) {
			this.users.addAll(users);
			this.notifyDataSetChanged();
		}
	}

	public void replaceUsers(List<User> users) {
		if (users != null) {
			this.users.clear();
			this.users.addAll(users);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		// The list is never null here, so an out-of-range position throws from List.get.
		return users == null ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = (User) getItem(position);
		UserListViewHolder viewHolder;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (UserListViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(layoutId, null);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		// 处理每个Item的分隔线显示
		updateDividers(position, viewHolder);
		viewHolder.nickname.setText(user.nickname);

		if (layoutId == R.layout.item_user && apiKey == null) {
		}

		viewHolder.face.setDefaultImageResId(R.drawable.default_ovaled);
		viewHolder.face.setErrorImageResId(R.drawable.default_ovaled);
		// Sets the placeholder at once so a recycled row does not keep the previous user's avatar
		// while the new one loads.
		viewHolder.face.setImageResource(R.drawable.default_ovaled);
		viewHolder.face.loadImage(user.face_s,
				VideoApplication.getInstance().getImageLoader());
		viewHolder.face.setTag(position);
		viewHolder.face.setOnClickListener(this);
		viewHolder.attentionBtn.setTag(position);
		viewHolder.attentionBtn.setOnClickListener(this);
		viewHolder.shieldBtn.setTag(position);
		viewHolder.shieldBtn.setOnClickListener(this);

		// Follow and shield state are redrawn on every bind because rows are recycled.
		updateAttentionIcon(viewHolder.attentionBtn, user);
		updateShieldText(viewHolder.shieldBtn, user);

		// Gender 1 shows the boy icon and any other value shows the girl icon.
		if(activity instanceof SearchActivity) {
			viewHolder.signature.setVisibility(View.VISIBLE);
			viewHolder.signature.setText("ID: " + user.uid);
			if(user.gender == 1) {
				viewHolder.genderIcon.setImageResource(R.drawable.gender_boy_big);
			} else {
				viewHolder.genderIcon.setImageResource(R.drawable.gender_girl_big);
			}
		}
		return convertView;
	}

	/**
	 * For three rows: row 0 hides the top divider and shows the bottom, row 1 shows both, row 2
	 * shows the top and hides the bottom. A single row takes the first branch and hides both.
	 * Layouts without both dividers are left as they are.
	 */
	private void updateDividers(int position, UserListViewHolder viewHolder) {
		if (viewHolder.bottomDivider != null && viewHolder.topDivider != null) {
			if (position == getCount() - 1) {
				viewHolder.topDivider.setVisibility(View.VISIBLE);
				viewHolder.bottomDivider.setVisibility(View.GONE);
				if (getCount() == 1) {
					// 只有一条数据
					viewHolder.topDivider.setVisibility(View.GONE);
				}
			} else if (position == 0) {
				viewHolder.topDivider.setVisibility(View.GONE);
				viewHolder.bottomDivider.setVisibility(View.VISIBLE);
				if (getCount() == 1) {
					// 只有一条数据
					viewHolder.bottomDivider.setVisibility(View.GONE);
				}
			} else {
				viewHolder.topDivider.setVisibility(View.VISIBLE);
				viewHolder.bottomDivider.setVisibility(View.VISIBLE);
			}
		}
	}

	private UserListViewHolder createViewHolder(View convertView) {
		UserListViewHolder holder = new UserListViewHolder();

		if (layoutId == R.layout.item_user && apiKey == null) {
		}

		//通用
		holder.face = (CircularImageView) convertView
				.findViewById(R.id.user_face);
		holder.nickname = (TextView) convertView
				.findViewById(R.id.user_nickname);
		holder.shieldBtn = (TextView) convertView
				.findViewById(R.id.user_shield_btn);
		holder.attentionBtn = (ImageView) convertView
				.findViewById(R.id.user_attention_btn);
		holder.itemParent = (RelativeLayout) convertView
				.findViewById(R.id.item_user_parent);

		holder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender_icon);
		holder.signature = (TextView) convertView.findViewById(R.id.tv_signature);

		if(activity instanceof SearchActivity) {
			holder.genderIcon.setVisibility(View.VISIBLE);
			holder.signature.setVisibility(View.VISIBLE);
			holder.nickname.getLayoutParams();
			// A 1080 px screen caps the nickname at 702 px; the row is set to 68 dp tall.
			int maxWidth = (int)(UiUtil.getScreenWidth() * 0.65);
			holder.nickname.setMaxWidth(maxWidth);

			android.view.ViewGroup.LayoutParams itemParams = holder.itemParent.getLayoutParams();
			itemParams.height = UiUtil.dpToPx(68);
			holder.itemParent.setLayoutParams(itemParams);
		}

		// Visibility is fixed when the holder is made; apiKey never changes per adapter, so
		// recycled rows stay correct.
		if (apiKey == APIKey.APIKey_GetBlackList) {
			holder.attentionBtn.setVisibility(View.GONE);
			holder.shieldBtn.setVisibility(View.VISIBLE);
		} else {
			holder.attentionBtn.setVisibility(View.VISIBLE);
			holder.shieldBtn.setVisibility(View.GONE);
		}
		holder.topDivider = convertView.findViewById(R.id.item_top_view);
		holder.bottomDivider = convertView.findViewById(R.id.item_bottom_view);
		return holder;
	}

	//更新加关注按钮的显示
	private void updateAttentionIcon(ImageView iv, User user) {
		if (user.isfollowed) {
			iv.setImageResource(R.drawable.btn_has_attention_big);
		} else {
			iv.setImageResource(R.drawable.btn_attention_big);
		}
	}

	//更新屏蔽按钮文字
	private void updateShieldText(TextView tv, User user) {
		if (user.ishate) {
			tv.setText("解除屏蔽");
		} else {
			tv.setText("屏蔽");
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.user_face:
			//页面内的点击后进入用户Profile
			if(activity instanceof UserListActivity
					|| activity instanceof SearchActivity) {
				User tmpUser = (User) getItem((Integer) v.getTag());
				if(tmpUser != null) {
					ZoneActivity.start(activity, tmpUser);
				}
			} else {
				User user = (User) users.get((Integer) v.getTag());
				if (user != null) {
					new UserProfilePopup(activity,
							activity.findViewById(R.id.row_item_panel), user).show();
				}
			}
			break;
		case R.id.user_attention_btn:
			// 关注或取消关注
			if (AppHelper.checkLogin(activity)) {
				final int index = (Integer) v.getTag();
				final User user = (User) users.get(index);
				if (user != null) {
					// Following oneself is refused locally before any request is made.
					if(user.uid.equalsIgnoreCase(AccountManager.getAccount().uid)) {
						ToastUtil.showReusableToast(activity, "不能关注自己");
						return;
					}
					// A followed user gets the Del key and anyone else the Add key. On success the
					// flag is flipped and the clicked view v is redrawn.
					User.addOrDelAttention(user.uid, user.isfollowed ? APIKey.APIKey_DelAttention
									: APIKey.APIKey_AddAttention,
							new SimpleRequestListener() {
								@Override
								public void onResponse(Object o) {
									BaseResponseResult result = (BaseResponseResult) o;
									if (!"0".equalsIgnoreCase(result.error)) {
										ToastUtil.showReusableToast(activity, result.errmsg);
									} else {
										user.isfollowed = !user.isfollowed;
										updateAttentionIcon((ImageView) v, user);
									}
								}
							});
				}
			}
			break;
		case R.id.user_shield_btn:
			//屏蔽或者解除屏蔽
			if (AppHelper.checkLogin(activity)) {
				final int index = (Integer) v.getTag();
				final User user = (User) users.get(index);
				if (user != null) {
					// A user with ishate true gets DelShield and the text changes back to "屏蔽";
					// otherwise AddShield and "解除屏蔽".
					User.addOrDelShield(user.uid, user.ishate ? APIKey.APIKey_DelShield
									: APIKey.APIKey_AddShield,
							new SimpleRequestListener() {
								@Override
								public void onResponse(Object o) {
									BaseResponseResult result = (BaseResponseResult) o;
									if (!"0".equalsIgnoreCase(result.error)) {
										ToastUtil.showReusableToast(activity, result.errmsg);
									} else {
										user.ishate = !user.ishate;
										updateShieldText((TextView) v, user);
									}
								}
							});
				}
			}
			break;
		}
	}

	/**
	 * The divider views may be null when the layout lacks them; updateDividers checks this.
	 */
	private static class UserListViewHolder {
		public ImageView attentionBtn;
		public CircularImageView face;
		public TextView nickname;
		public TextView shieldBtn;

        public RelativeLayout itemParent;

		public ImageView genderIcon;
		public TextView signature;

		View topDivider;
		View bottomDivider;
	}
}
