/*
 * Feeds a ListView of private chat messages held as SixinBean items in mList, turning each item
 * into one of seven row kinds: a timestamp divider, or a text, image or gift bubble on the left
 * (showing the peer's avatar) or on the right (showing the signed-in account's avatar).
 * getItemViewType picks the kind from the bean's time, category and stype fields. getView inflates
 * the matching layout once, caches its child views in a holder stored as the row's tag, and
 * refills that holder when ListView recycles the row. Image bubbles are sized from dimensions
 * encoded in the content string and kept between bounds derived from the screen size. The adapter
 * is also the click listener: avatar taps build a profile from the bean kept in the view's tag,
 * image taps open a large-image dialog from the URL kept there, and every add or refresh method
 * ends with notifyDataSetChanged.
 */
package cn.gartatia.video.live.sixin.ui;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.BaseLiveActivity;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.util.DateUtil;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;
import cn.gartatia.video.live.zone.ZoneActivity;

import java.util.ArrayList;
import java.util.List;

public class SiXinMessageAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * View-type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1
	 * (0..6 here) because ListView keeps one recycle pool per id, and each id must map to exactly
	 * one layout and holder class, since a recycled row's tag is cast to the holder for its type.
	 */
	public static final int VALUE_RIGHT_GIFT = 5;
	public static final int VALUE_LEFT_GIFT = 2;

	public static final int VALUE_LEFT_IMAGE = 3;
	public static final int VALUE_RIGHT_IMAGE = 6;

	public static final int VALUE_RIGHT_TEXT = 4;
	public static final int VALUE_LEFT_TEXT = 1;
	public static final int VALUE_TIME_TIP = 0;

	/**
	 * Both factors use the screen height, so this is 1.0 on any screen; in the sizing code images
	 * with a height/width ratio of at least 1 (square or tall) take the first branch and wider
	 * images the second.
	 */
	float scaleSystem = UiUtil.getScreenHeight() * 1.0f / UiUtil.getScreenHeight() * 1.0f;

	/**
	 * 指定图片显示的最大高度;
	 */
	int maxHeight = UiUtil.getScreenHeight() / 14 * 3;

	/**
	 * 指定图片显示的最大宽度;
	 */
	int maxWidth = UiUtil.getScreenWidth() / 8 * 3;

	/**
	 * 指定图片显示的最小高度;
	 */
	int minHeight = UiUtil.getScreenHeight() / 14;

	/**
	 * 指定图片显示的最小宽度;
	 */
	int minWidth = UiUtil.getScreenWidth() / 8;

	/**
	 * Read by getCount, getItem, getItemViewType and getView; it is public, so code that changes
	 * it directly must call notifyDataSetChanged itself, and each item needs either a non-empty
	 * time or a category and stype that getView can render.
	 */
	public List<SixinBean> mList = new ArrayList<SixinBean>();
	/**
	 * Host activity: used to inflate rows, as the context for the big-image dialog and the profile
	 * screen, and checked in onClick to decide whether an avatar tap does anything.
	 */
	private FragmentActivity con;// Activity

	public SiXinMessageAdapter(FragmentActivity activity) {
		this.con = activity;
	}

	/**
	 * 添加数据以更新
	 * 
	 * @param mList
	 */
	public void addItem(List<SixinBean> mList) {
		// A null argument returns before the clear, so the current rows stay and no refresh is
		// sent.
		if (mList == null) {
			return;
		}

		// Clears the data first, adds the new list's items, and notifies even when there are none.
		this.mList.clear();
		if (mList.size() > 0) {
			this.mList.addAll(mList);
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加数据以更新
	 * 
	 * @param bean
	 */
	public void addItemBean(SixinBean bean) {
		// Appends one message after the existing ones, so it shows as the last row; null is
		// ignored without a refresh.
		if (bean == null) {
			return;
		}

		this.mList.add(bean);
		notifyDataSetChanged();
	}

	/**
	 * Removes every row and refreshes, leaving an empty list.
	 */
	public void clearItem() {
		this.mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Replaces all rows with the contents of response; null leaves the data untouched. Items are
	 * copied into mList with addAll, so later additions to response itself are not shown until the
	 * next call.
	 */
	public void refreshUI(List<SixinBean> response) {
		if (response == null) {
			return;
		}

		mList.clear();
		mList.addAll(response);
		notifyDataSetChanged();

	}

	/**
	 * Performs the same replacement as refreshUI: clear, copy in, notify.
	 */
	public void refreshGiftUI(List<SixinBean> response) {
		if (response == null) {
			return;
		}

		mList.clear();
		mList.addAll(response);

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
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type decides both which layout is inflated for a new row and which holder class a
		// recycled row's tag is cast to, so the two switches below must treat every type the same
		// way.
		SixinBean bean = mList.get(position);
		int type = getItemViewType(position);

		// A null convertView means ListView has no recycled row of this type, so the layout is
		// inflated and a holder is built and stored as the tag; otherwise the holder from the
		// existing tag is refilled with this bean's data.
		if (convertView == null) {

			switch (type) {
			case VALUE_TIME_TIP:
				ViewHolderTime timeTip = new ViewHolderTime();

				convertView = LayoutInflater.from(con).inflate(
						R.layout.item_sixin_time, null);

				timeTip.tvTimeTip = (TextView) convertView
						.findViewById(R.id.tv_time);
				// bean.time is parsed and multiplied by 1000, so it is treated as seconds; a
				// message more than 86400000 ms (24 hours) older than the app's current time shows
				// date and time, newer ones only the time. A non-numeric time throws
				// NumberFormatException.
				if (VideoApplication.getCurrentTimeMillis()
						- Long.parseLong(bean.time) * 1000 > 86400000) {
					timeTip.tvTimeTip
							.setText(DateUtil.formatDateTime(DateUtil
									.toDate(Long.parseLong(bean.time) * 1000)));
				} else {
					timeTip.tvTimeTip
							.setText(DateUtil.formatTime(DateUtil
									.toDate(Long.parseLong(bean.time) * 1000)));
				}

				// Storing the holder as the tag is what lets the recycled branch find these views
				// again; every type does this.
				convertView.setTag(timeTip);
				break;
			case VALUE_LEFT_TEXT:
				ViewHolderLeftText leftTextHolder = new ViewHolderLeftText();

				convertView = LayoutInflater.from(con).inflate(
						R.layout.item_sixin_message, null);

				leftTextHolder.ivLeftIcon = (CircularImageView) convertView
						.findViewById(R.id.user_face);
				// The bean itself becomes the avatar's tag so onClick can build the peer's profile
				// from peer_id, peer_face, peer_name and peer_followed.
				leftTextHolder.ivLeftIcon.setTag(bean);
				leftTextHolder.ivLeftIcon.setOnClickListener(this);
				// The loading placeholder and the error image are the same default avatar.
				leftTextHolder.ivLeftIcon
						.setErrorImageResId(R.drawable.default_ovaled_my);
				leftTextHolder.ivLeftIcon
						.setDefaultImageResId(R.drawable.default_ovaled_my);
				leftTextHolder.ivLeftIcon.loadImage(bean.peer_face, VideoApplication
						.getInstance().getImageLoader());
				
				leftTextHolder.btnLeftText = (TextView) convertView
						.findViewById(R.id.tv_message);
				
				// Text bubbles are capped at two thirds of the screen width so long messages wrap;
				// this is set only at inflation and carries over to recycled rows.
				leftTextHolder.btnLeftText.setMaxWidth(UiUtil.getScreenWidth()/3 * 2);
				
				leftTextHolder.btnLeftText.setText(bean.content);
				leftTextHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				// Only messages whose msg_type is "family" show the sender's name above the
				// bubble; both branches set the visibility, so a recycled row never keeps an
				// earlier name.
				if("family".equals(bean.msg_type)){
					leftTextHolder.tv_user_name.setVisibility(View.VISIBLE);
					leftTextHolder.tv_user_name.setText(bean.peer_name);
				}else{
					leftTextHolder.tv_user_name.setVisibility(View.GONE);
				}
				
				convertView.setTag(leftTextHolder);
				break;
			case VALUE_LEFT_IMAGE:
				ViewHolderLeftImage leftImageHolder = new ViewHolderLeftImage();

				convertView = LayoutInflater.from(con).inflate(
						R.layout.item_sixin_message_image, null);

				leftImageHolder.ivLeftIcon = (CircularImageView) convertView
						.findViewById(R.id.user_face);
				leftImageHolder.ivLeftIcon.setTag(bean);
				leftImageHolder.ivLeftIcon.setOnClickListener(this);
				leftImageHolder.ivLeftIcon
						.setErrorImageResId(R.drawable.default_ovaled_my);
				leftImageHolder.ivLeftIcon
						.setDefaultImageResId(R.drawable.default_ovaled_my);
				leftImageHolder.ivLeftIcon
						.loadImage(bean.peer_face, VideoApplication
								.getInstance().getImageLoader());
				leftImageHolder.ivLeftImage = (MyNetworkImageView) convertView
						.findViewById(R.id.iv_image);
				// content 由图片地址和宽高组成, 以"/////"分隔
				String[] content = new String(bean.content).split("/////");
				// The part after the separator must hold two numbers split by a comma and a space;
				// the first piece loses its leading character and the second its trailing one, so
				// a value like (640, 480) yields width 640 and height 480. A content without the
				// separator or in another format throws while the row is built.
				String[] wHs = content[1].split(", ");
				int width = Integer.parseInt(wHs[0].substring(1,
						wHs[0].length()));
				int height = Integer.parseInt(wHs[1].substring(0,
						wHs[1].length() - 1));
				// Height over width: 0.75 for an image 640 wide and 480 high, 4 for one 300 wide
				// and 1200 high.
				float imageScale = height * 1.0f / width * 1.0f;
				ViewGroup.LayoutParams layoutParams = leftImageHolder.ivLeftImage
						.getLayoutParams();

				// Large case: at least one side exceeds its maximum and both exceed their
				// minimums, so the image is scaled to fit inside maxWidth by maxHeight keeping its
				// ratio. With 1080x1920 bounds (max 405 wide, 411 high), an image 800 wide and 600
				// high has ratio 0.75; 405 * 0.75 = 303.75 is under 411, so it becomes 405 wide
				// and 303 high.
				if ((height > maxHeight || width > maxWidth)
						&& (!(height <= minHeight || width <= minWidth))) {
					// 就按比例大于指定的最大高度
					if (imageScale >= scaleSystem) {
						// For square or tall images: one 300 wide and 1200 high has ratio 4, and
						// 411 / 4 = 102.75 is below 405, so the height becomes 411 and the width
						// 102, which can fall below minWidth.
						if ((maxHeight / imageScale) >= maxWidth) {
							layoutParams.width = maxWidth;
							layoutParams.height = (int) (maxWidth * imageScale);

						} else {
							layoutParams.height = maxHeight;
							layoutParams.width = (int) (maxHeight / imageScale);

						}
					} else {
						if ((maxWidth * imageScale) >= maxHeight) {
							layoutParams.height = maxHeight;
							layoutParams.width = (int) (maxHeight / imageScale);
						} else {
							layoutParams.width = maxWidth;
							layoutParams.height = (int) (maxWidth * imageScale);
						}
					}
				} else if ((height < minHeight || width < minWidth)) {
					// Small case, reached when a side is under its minimum: the side that is
					// smaller relative to its minimum is raised to that minimum and the other
					// keeps its size, capped at its maximum, so the ratio is not kept. With
					// minimums 135 wide and 137 high, an image 1000 wide and 100 high gives 100 /
					// 137 = 0.73 against 1000 / 135 = 7.4, so the width is capped to 405 and the
					// height raised to 137.
					if (((height * 1.0f / minHeight) >= (width * 1.0f / minWidth))) {
						layoutParams.width = minWidth;
						if (height > maxHeight) {
							layoutParams.height = maxHeight;
						} else {
							layoutParams.height = height;
						}

					} else {

						if (width > maxWidth) {
							layoutParams.width = maxWidth;
						} else {
							layoutParams.width = width;
						}

						layoutParams.height = minHeight;
					}

				} else {
					// Any remaining image keeps its encoded pixel size.
					layoutParams.width = width;
					layoutParams.height = height;
				}

				// getLayoutParams returned the view's own object, changed in place above; setting
				// it back makes the view request a layout with the new size.
				leftImageHolder.ivLeftImage.setLayoutParams(layoutParams);

				leftImageHolder.ivLeftImage.loadImageUrl(
						content[0],
						VideoApplication.getInstance().getImageLoader());

				// The URL is kept as the tag and read back in onClick to open the large view.
				leftImageHolder.ivLeftImage.setOnClickListener(this);
				leftImageHolder.ivLeftImage.setTag(content[0]);

				convertView.setTag(leftImageHolder);
				break;
			case VALUE_LEFT_GIFT:
				ViewHolderLeftGift leftGiftHolder = new ViewHolderLeftGift();
				convertView = LayoutInflater.from(con).inflate(
						R.layout.item_sixin_message_gift, null);

				leftGiftHolder.ivLeftIcon = (CircularImageView) convertView
						.findViewById(R.id.user_face);
				leftGiftHolder.ivLeftIcon.setTag(bean);
				leftGiftHolder.ivLeftIcon.setOnClickListener(this);
				leftGiftHolder.ivLeftIcon
						.setErrorImageResId(R.drawable.default_ovaled_my);
				leftGiftHolder.ivLeftIcon
						.setDefaultImageResId(R.drawable.default_ovaled_my);
				leftGiftHolder.ivLeftIcon.loadImage(bean.peer_face, VideoApplication
						.getInstance().getImageLoader());
				leftGiftHolder.ivLeftImage = (CircularImageView) convertView
						.findViewById(R.id.iv_gift);
				leftGiftHolder.ivLeftImage.loadImage(bean.gift_image, VideoApplication
						.getInstance().getImageLoader());
				leftGiftHolder.tvLiftContent = (TextView) convertView
						.findViewById(R.id.tv_message);
				// The caption is the gift name after a fixed prefix meaning "sent a".
				leftGiftHolder.tvLiftContent.setText("送了一个" + bean.gift_name);
				convertView.setTag(leftGiftHolder);
				break;

			case VALUE_RIGHT_TEXT:
				ViewHolderRightText rightTextHolder = new ViewHolderRightText();

				convertView = LayoutInflater.from(con).inflate(
						R.layout.item_sixin_message_me, null);
				// Right-side avatars stand for the signed-in account, so a fresh bean filled from
				// AccountManager becomes the avatar tag and onClick opens the account's own
				// profile the same way it opens a peer's; peer_face stays unset on this bean.
				SixinBean be = new SixinBean();
				be.peer_id = AccountManager.getAccount().uid;
				be.peer_name = AccountManager.getAccount().nickname;
				be.peer_followed = AccountManager.getAccount().user.isfollowed?"1":"0";
				rightTextHolder.ivRightIcon = (CircularImageView) convertView
						.findViewById(R.id.user_face);
				rightTextHolder.ivRightIcon.setTag(be);
				rightTextHolder.ivRightIcon.setOnClickListener(this);
				rightTextHolder.ivRightIcon
						.setErrorImageResId(R.drawable.default_ovaled_my);
				rightTextHolder.ivRightIcon
						.setDefaultImageResId(R.drawable.default_ovaled_my);
				rightTextHolder.ivRightIcon.loadImage(
						AccountManager.getAccount().user.face_s,
						VideoApplication .getInstance()
								.getImageLoader());
				rightTextHolder.btnRightText = (TextView) convertView
						.findViewById(R.id.tv_message);
				
				rightTextHolder.btnRightText
						.setMaxWidth(UiUtil.getScreenWidth() / 3 * 2);
				
				rightTextHolder.btnRightText.setText(bean.content);
				rightTextHolder.ivRightState = (ImageView) convertView
						.findViewById(R.id.iv_send_state_error);
				// failure "1" shows the send-error icon and "0" hides it; any other value,
				// including null, leaves the icon as the layout or the last bound message left it.
				if ("1".equals(bean.failure)) {
					rightTextHolder.ivRightState.setVisibility(View.VISIBLE);
				} else if ("0".equals(bean.failure)) {
					rightTextHolder.ivRightState.setVisibility(View.GONE);
				}
				convertView.setTag(rightTextHolder);

				break;
			case VALUE_RIGHT_IMAGE:
				ViewHolderRightImage rightImageHolder = new ViewHolderRightImage();
				convertView = LayoutInflater.from(con).inflate(
						R.layout.item_sixin_message_image_me, null);

				SixinBean bd = new SixinBean();
				bd.peer_id = AccountManager.getAccount().uid;
				bd.peer_name = AccountManager.getAccount().nickname;
				bd.peer_followed = AccountManager.getAccount().user.isfollowed?"1":"0";
				rightImageHolder.ivRightIcon = (CircularImageView) convertView
						.findViewById(R.id.user_face);
				rightImageHolder.ivRightIcon.setTag(bd);
				rightImageHolder.ivRightIcon.setOnClickListener(this);
				rightImageHolder.ivRightIcon
						.setErrorImageResId(R.drawable.default_ovaled_my);
				rightImageHolder.ivRightIcon
						.setDefaultImageResId(R.drawable.default_ovaled_my);
				rightImageHolder.ivRightIcon
						.loadImage(AccountManager.getAccount().user.face_s,
								VideoApplication .getInstance()
										.getImageLoader());
				rightImageHolder.ivRightImage = (MyNetworkImageView) convertView
						.findViewById(R.id.iv_image);

				// Same content decoding and size limits as the left image row, applied to the
				// right-side image view.
				String[] ns = new String(bean.content).split("/////");
				String[] rightWH = ns[1].split(", ");
				int rWidth = Integer.parseInt(rightWH[0].substring(1,
						rightWH[0].length()));
				int rHeight = Integer.parseInt(rightWH[1].substring(0,
						rightWH[1].length() - 1));
				float rImageScale = rHeight * 1.0f / rWidth * 1.0f;
				ViewGroup.LayoutParams rlayoutParams = rightImageHolder.ivRightImage
						.getLayoutParams();
				if ((rHeight > maxHeight || rWidth > maxWidth)
						&& (!(rHeight <= minHeight || rWidth <= minWidth))) {
					if (rImageScale >= scaleSystem) {
						if ((maxHeight / rImageScale) >= maxWidth) {
							rlayoutParams.width = maxWidth;
							rlayoutParams.height = (int) (maxWidth * rImageScale);

						} else {
							rlayoutParams.height = maxHeight;
							rlayoutParams.width = (int) (maxHeight / rImageScale);

						}
					} else {
						if ((maxWidth * rImageScale) >= maxHeight) {
							rlayoutParams.height = maxHeight;
							rlayoutParams.width = (int) (maxHeight / rImageScale);
						} else {
							rlayoutParams.width = maxWidth;
							rlayoutParams.height = (int) (maxWidth * rImageScale);
						}
					}
				} else if ((rHeight < minHeight || rWidth < minWidth)) {
					if (((rHeight * 1.0f / minHeight) >= (rWidth * 1.0f / minWidth))) {
						rlayoutParams.width = minWidth;

						if (rHeight > maxHeight) {
							rlayoutParams.height = maxHeight;
						} else {
							rlayoutParams.height = rHeight;
						}

					} else {
						if (rWidth > maxWidth) {
							rlayoutParams.width = maxWidth;
						} else {
							rlayoutParams.width = rWidth;
						}

						rlayoutParams.height = minHeight;
					}

				} else {
					rlayoutParams.width = rWidth;
					rlayoutParams.height = rHeight;
				}

				rightImageHolder.ivRightImage.setLayoutParams(rlayoutParams);
				rightImageHolder.ivRightImage.loadImageUrl(
						ns[0],
						VideoApplication.getInstance().getImageLoader());
				rightImageHolder.ivRightImage.setOnClickListener(this);
				rightImageHolder.ivRightImage.setTag(ns[0]);

				convertView.setTag(rightImageHolder);
				break;
			case VALUE_RIGHT_GIFT:
				ViewHolderRightGift rightGiftHolder = new ViewHolderRightGift();

				convertView = LayoutInflater.from(con).inflate(
						R.layout.item_sixin_message_gift_me, null);
				SixinBean bd1 = new SixinBean();
				bd1.peer_id = AccountManager.getAccount().uid;
				bd1.peer_name = AccountManager.getAccount().nickname;
				bd1.peer_followed = AccountManager.getAccount().user.isfollowed?"1":"0";
				rightGiftHolder.ivRightIcon = (CircularImageView) convertView
						.findViewById(R.id.user_face);
				rightGiftHolder.ivRightIcon.setTag(bd1);
				rightGiftHolder.ivRightIcon.setOnClickListener(this);
				rightGiftHolder.ivRightIcon
						.setErrorImageResId(R.drawable.default_ovaled_my);
				rightGiftHolder.ivRightIcon
						.setDefaultImageResId(R.drawable.default_ovaled_my);
				rightGiftHolder.ivRightIcon
						.loadImage(AccountManager.getAccount().user.face_s,
								VideoApplication .getInstance()
										.getImageLoader());
				rightGiftHolder.ivRightState = (ImageView) convertView
						.findViewById(R.id.iv_send_state_error);
				if ("1".equals(bean.failure)) {
					rightGiftHolder.ivRightState.setVisibility(View.VISIBLE);
				} else if ("0".equals(bean.failure)) {
					rightGiftHolder.ivRightState.setVisibility(View.GONE);
				}
				rightGiftHolder.ivRightImage = (CircularImageView) convertView
						.findViewById(R.id.iv_gift);
				rightGiftHolder.ivRightImage.loadImage(bean.gift_image,
						VideoApplication.getInstance().getImageLoader());
				rightGiftHolder.tvRightContent = (TextView) convertView
						.findViewById(R.id.tv_message);
				rightGiftHolder.tvRightContent.setText("送了一个" + bean.gift_name);
				convertView.setTag(rightGiftHolder);

				break;
			default:
				break;
			}
		} else {
			Log.d("baseAdapter", "Adapter_:" + (convertView == null));
			// 新旧视图补差

			switch (type) {
			case VALUE_TIME_TIP:
				// Recycled rows: the tag set at inflation is cast back to this type's holder and
				// each field that depends on the bean is rewritten, because the view last showed
				// another message.
				ViewHolderTime timeTip = (ViewHolderTime) convertView.getTag();
				if (VideoApplication.getCurrentTimeMillis()
						- Long.parseLong(bean.time) * 1000 > 86400000) {
					timeTip.tvTimeTip
							.setText(DateUtil.formatDateTime(DateUtil
									.toDate(Long.parseLong(bean.time) * 1000)));
				} else {
					timeTip.tvTimeTip
							.setText(DateUtil.formatTime(DateUtil
									.toDate(Long.parseLong(bean.time) * 1000)));
				}

				convertView.setTag(timeTip);
				break;
			case VALUE_LEFT_TEXT:
				ViewHolderLeftText leftTextHolder = (ViewHolderLeftText) convertView
						.getTag();
				// Only the text, avatar, tag and name visibility are rebound; the maximum width
				// set at inflation still applies.
				leftTextHolder.btnLeftText.setText(bean.content);
				leftTextHolder.ivLeftIcon
						.loadImage(bean.peer_face, VideoApplication
								.getInstance().getImageLoader());
				leftTextHolder.ivLeftIcon.setTag(bean);
				leftTextHolder.ivLeftIcon.setOnClickListener(this);
				if("family".equals(bean.msg_type)){
					leftTextHolder.tv_user_name.setVisibility(View.VISIBLE);
					leftTextHolder.tv_user_name.setText(bean.peer_name);
				}else{
					leftTextHolder.tv_user_name.setVisibility(View.GONE);
				}

				break;
			case VALUE_LEFT_IMAGE:
				ViewHolderLeftImage leftImageHolder = (ViewHolderLeftImage) convertView
						.getTag();

				leftImageHolder.ivLeftIcon
						.loadImage(bean.peer_face, VideoApplication
								.getInstance().getImageLoader());
				leftImageHolder.ivLeftIcon.setTag(bean);
				leftImageHolder.ivLeftIcon.setOnClickListener(this);

				// Same decoding and limits as at inflation; the recycled view's layout params
				// still hold the previous image's size, so every branch below assigns both width
				// and height.
				String[] imgContent = new String(bean.content).split("/////");
				String[] wHs = imgContent[1].split(", ");
				int width = Integer.parseInt(wHs[0].substring(1,
						wHs[0].length()));
				int height = Integer.parseInt(wHs[1].substring(0,
						wHs[1].length() - 1));
				float imageScale = height * 1.0f / width * 1.0f;
				ViewGroup.LayoutParams layoutParams = leftImageHolder.ivLeftImage
						.getLayoutParams();
				if ((height > maxHeight || width > maxWidth)
						&& (!(height <= minHeight || width <= minWidth))) {
					// 就按比例大于指定的最大高度
					if (imageScale >= scaleSystem) {
						if ((maxHeight / imageScale) >= maxWidth) {
							layoutParams.width = maxWidth;
							layoutParams.height = (int) (maxWidth * imageScale);

						} else {
							layoutParams.height = maxHeight;
							layoutParams.width = (int) (maxHeight / imageScale);

						}
					} else {
						if ((maxWidth * imageScale) >= maxHeight) {
							layoutParams.height = maxHeight;
							layoutParams.width = (int) (maxHeight / imageScale);
						} else {
							layoutParams.width = maxWidth;
							layoutParams.height = (int) (maxWidth * imageScale);
						}
					}
				} else if ((height < minHeight || width < minWidth)) {
					if (((height * 1.0f / minHeight) >= (width * 1.0f / minWidth))) {
						layoutParams.width = minWidth;
						if (height > maxHeight) {
							layoutParams.height = maxHeight;
						} else {
							layoutParams.height = height;
						}

					} else {

						if (width > maxWidth) {
							layoutParams.width = maxWidth;
						} else {
							layoutParams.width = width;
						}

						layoutParams.height = minHeight;
					}

				} else {
					layoutParams.width = width;
					layoutParams.height = height;
				}

				leftImageHolder.ivLeftImage.setLayoutParams(layoutParams);
				leftImageHolder.ivLeftImage.loadImageUrl(
						imgContent[0],
						VideoApplication.getInstance().getImageLoader());

				leftImageHolder.ivLeftImage.setOnClickListener(this);
				leftImageHolder.ivLeftImage.setTag(imgContent[0]);

				break;
			case VALUE_LEFT_GIFT:
				ViewHolderLeftGift leftGiftHolder = (ViewHolderLeftGift) convertView
						.getTag();

				leftGiftHolder.ivLeftIcon
						.loadImage(bean.peer_face, VideoApplication
								.getInstance().getImageLoader());
				leftGiftHolder.ivLeftIcon.setTag(bean);
				leftGiftHolder.ivLeftIcon.setOnClickListener(this);

				leftGiftHolder.ivLeftImage.loadImage(bean.gift_image, VideoApplication
						.getInstance().getImageLoader());
				// The gift image and caption are both rebound, since the row may have shown a
				// different gift.
				leftGiftHolder.tvLiftContent.setText("送了一个" + bean.gift_name);

				break;

			case VALUE_RIGHT_TEXT:
				ViewHolderRightText rightTextHolder = (ViewHolderRightText) convertView
						.getTag();
				// The account's face is reloaded and a new account bean built on each bind, so the
				// avatar reflects current AccountManager data even on a reused row.
				rightTextHolder.ivRightIcon
						.loadImage(AccountManager.getAccount().user.face_s,
								VideoApplication .getInstance()
										.getImageLoader());

				SixinBean b = new SixinBean();
				b.peer_id = AccountManager.getAccount().uid;
				b.peer_name = AccountManager.getAccount().nickname;
				b.peer_followed = AccountManager.getAccount().user.isfollowed?"1":"0";
				rightTextHolder.ivRightIcon.setTag(b);
				rightTextHolder.ivRightIcon.setOnClickListener(this);

				rightTextHolder.btnRightText.setText(bean.content);
				// Same failure rule as at inflation: only "1" and "0" change the error icon.
				if ("1".equals(bean.failure)) {
					rightTextHolder.ivRightState.setVisibility(View.VISIBLE);
				} else if ("0".equals(bean.failure)) {
					rightTextHolder.ivRightState.setVisibility(View.GONE);
				}

				break;
			case VALUE_RIGHT_IMAGE:
				ViewHolderRightImage rightImageHolder = (ViewHolderRightImage) convertView
						.getTag();
				rightImageHolder.ivRightIcon
						.loadImage(AccountManager.getAccount().user.face_s,
								VideoApplication .getInstance()
										.getImageLoader());

				SixinBean b1 = new SixinBean();
				b1.peer_id = AccountManager.getAccount().uid;
				b1.peer_name = AccountManager.getAccount().nickname;
				b1.peer_followed = AccountManager.getAccount().user.isfollowed?"1":"0";
				rightImageHolder.ivRightIcon.setTag(b1);
				rightImageHolder.ivRightIcon.setOnClickListener(this);

				// Decoding and sizing repeat the left image logic with w, h and scale standing for
				// width, height and ratio.
				String[] imageContent = new String(bean.content)
						.split("/////");
				String[] whs = imageContent[1].split(", ");
				int w = Integer.parseInt(whs[0].substring(1, whs[0].length()));
				int h = Integer.parseInt(whs[1].substring(0, whs[1].length() - 1));
				float scale = h * 1.0f / w * 1.0f;
				ViewGroup.LayoutParams lp = rightImageHolder.ivRightImage.getLayoutParams();
				if ((h > maxHeight || w > maxWidth)
						&& (!(h <= minHeight || w <= minWidth))) {
					// 就按比例大于指定的最大高度
					if (scale >= scaleSystem) {
						if ((maxHeight / scale) >= maxWidth) {
							lp.width = maxWidth;
							lp.height = (int) (maxWidth * scale);

						} else {
							lp.height = maxHeight;
							lp.width = (int) (maxHeight / scale);

						}
					} else {
						if ((maxWidth * scale) >= maxHeight) {
							lp.height = maxHeight;
							lp.width = (int) (maxHeight / scale);
						} else {
							lp.width = maxWidth;
							lp.height = (int) (maxWidth * scale);
						}
					}
				} else if ((h < minHeight || w < minWidth)) {
					if (((h * 1.0f / minHeight) >= (w * 1.0f / minWidth))) {
						lp.width = minWidth;
						if (h > maxHeight) {
							lp.height = maxHeight;
						} else {
							lp.height = h;
						}

					} else {

						if (w > maxWidth) {
							lp.width = maxWidth;
						} else {
							lp.width = w;
						}

						lp.height = minHeight;
					}

				} else {
					lp.width = w;
					lp.height = h;
				}

				rightImageHolder.ivRightImage.setLayoutParams(lp);

				rightImageHolder.ivRightImage
						.loadImageUrl(imageContent[0],
								VideoApplication.getInstance().getImageLoader());
				rightImageHolder.ivRightImage.setOnClickListener(this);
				rightImageHolder.ivRightImage.setTag(imageContent[0]);

				break;
			case VALUE_RIGHT_GIFT:
				ViewHolderRightGift rightGiftHolder = (ViewHolderRightGift) convertView
						.getTag();

				rightGiftHolder.ivRightIcon
						.loadImage(AccountManager.getAccount().user.face_s,
								VideoApplication .getInstance()
										.getImageLoader());
				SixinBean b2 = new SixinBean();
				b2.peer_id = AccountManager.getAccount().uid;
				b2.peer_name = AccountManager.getAccount().nickname;
				b2.peer_followed = AccountManager.getAccount().user.isfollowed?"1":"0";
				rightGiftHolder.ivRightIcon.setTag(b2);
				rightGiftHolder.ivRightIcon.setOnClickListener(this);

				rightGiftHolder.ivRightImage.loadImage(bean.gift_image,
						VideoApplication.getInstance().getImageLoader());
				rightGiftHolder.tvRightContent.setText("送了一个" + bean.gift_name);
				// The error icon is updated after the gift content; other failure values leave it
				// unchanged.
				if ("1".equals(bean.failure)) {
					rightGiftHolder.ivRightState.setVisibility(View.VISIBLE);
				} else if ("0".equals(bean.failure)) {
					rightGiftHolder.ivRightState.setVisibility(View.GONE);
				}

				break;
			default:

				break;
			}
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Starts from VALUE_LEFT_TEXT, which is kept for any unknown category or an stype other
		// than "0" or "1".
		int mType = VALUE_LEFT_TEXT;

		SixinBean bean = mList.get(position);
		// Any bean with a non-empty time is a timestamp divider whatever its category, so message
		// beans must leave time empty. stype "0" places the bubble on the right, "1" on the left.
		if (TextUtils.isEmpty(bean.time)) {

			if ("gift".equals(bean.category)) {// 礼物类型
				if ("0".equals(bean.stype)) { // 发送者
					mType = VALUE_RIGHT_GIFT;
				} else if ("1".equals(bean.stype)) { // 接受者
					mType = VALUE_LEFT_GIFT;
				}
			} else if ("text".equals(bean.category)) {
				if ("0".equals(bean.stype)) {
					mType = VALUE_RIGHT_TEXT;
				} else if ("1".equals(bean.stype)) {
					mType = VALUE_LEFT_TEXT;
				}
			} else if ("image".equals(bean.category)) {
				if ("0".equals(bean.stype)) {
					mType = VALUE_RIGHT_IMAGE;
				} else if ("1".equals(bean.stype)) {
					mType = VALUE_LEFT_IMAGE;
				}
			}

		} else {
			mType = VALUE_TIME_TIP;
		}

		return mType;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct type ids (0 to 6), since ListView sizes its recycle
		// pools from it.
		return 7;
	}

	/**
	 * Holders cache the child views found at inflation so recycled rows skip findViewById; each is
	 * stored as its row's tag and cast back by type.
	 */
	class ViewHolderTime {
		private TextView tvTimeTip;
	}

	class ViewHolderLeftText {
		private CircularImageView ivLeftIcon;
		private TextView tv_user_name;
		private TextView btnLeftText;
	}

	class ViewHolderLeftImage {
		private CircularImageView ivLeftIcon;
		private MyNetworkImageView ivLeftImage;
	}

	class ViewHolderLeftGift {
		private CircularImageView ivLeftIcon;
		private CircularImageView ivLeftImage;
		private TextView tvLiftContent;
	}

	class ViewHolderRightText {
		private CircularImageView ivRightIcon;
		private ImageView ivRightState;
		private TextView btnRightText;
	}

	class ViewHolderRightImage {
		private CircularImageView ivRightIcon;
		private MyNetworkImageView ivRightImage;
	}

	class ViewHolderRightGift {
		private CircularImageView ivRightIcon;
		private ImageView ivRightState;
		private CircularImageView ivRightImage;
		private TextView tvRightContent;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, so every avatar shares user_face and both bubble
		// image layouts share iv_image.
		switch (v.getId()) {
		case R.id.user_face:
			// The tag is the peer's bean on left rows and the account bean on right rows; taps are
			// ignored when the uid is empty or equals the fixed id 1000000.
			SixinBean bean = (SixinBean) v.getTag();
			User user = new User();
			user.uid = bean.peer_id;
			user.face_s = bean.peer_face;
			user.nickname = bean.peer_name;
			user.isfollowed = "1".equals(bean.peer_followed);
			
			if(user == null || TextUtils.isEmpty(user.uid) || "1000000".equals(user.uid)){
				break;
			}
			// Only when hosted by SiXinUserChatActiity does an avatar tap open ZoneActivity; under
			// BaseLiveActivity or any other host nothing happens.
			if(con instanceof SiXinUserChatActiity){
				
				ZoneActivity.startFromChat(con, user,true);
				
			}else if(con instanceof BaseLiveActivity){
			}
			break;
		case R.id.iv_image:
			// The tag is the image URL stored when the row was bound.
			String url = (String) v.getTag();
			DialogUtil.showBigImage(con, url);
			break;
		default:
			break;
		}
	}
}
