/*
 * Shows another user's profile card as a dialog fragment and routes its buttons to follow, block,
 * report, reply, message and gift actions. The static show() creates the card and records it in
 * currentInstance, and many handlers close the card through that shared reference. onCreateView
 * runs initDialog, initViews and then loadUserInfo, in that order, because each step uses the
 * views or fields the one before it set. The card has two layouts: the profile (dialog_layout1)
 * and a pager of fan and follow lists (dialog_layout2), swapped by showPage and
 * restoreProfileLayout. What the reply, message and gift buttons do depends on which room activity
 * hosts the card.
 */
package cn.gartatia.video.live.zone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.BaseResponseUserResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomActivity;
import cn.gartatia.video.live.room.LiveRoomPublisherActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.room.NewHistoryRoomActivity;
import cn.gartatia.video.live.room.gift.GiftDialog;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.RoomReportUtil;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class DialogZone extends DialogFragment implements View.OnClickListener {

	/**
	 * The profile on show; loadUserInfo replaces it with the server copy, and the follow and block
	 * handlers flip its flags in place.
	 */
	public User user;
	public static final String TAG = DialogZone.class.getName();
	/**
	 * Host given to the private constructor; the type checks and casts in onClick and initViews
	 * use this reference, while some branches use getActivity().
	 */
	private FragmentActivity activity;
	/**
	 * When set before the view is built, initDialog installs this on the root view instead of the
	 * default handler that cancels the dialog.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Receives follow changes, and receives reply, message and gift requests only when the host is
	 * LiveRoomPublisherActivity or LiveRoomUserActivity.
	 */
	private ZoneActionListener actionListener;

	// layout
	private View rootView;

	/**
	 * Built on the first showPage call and reused afterwards, so the list fragments are created
	 * once per card.
	 */
	private UserFragmentAdapter userFragmentAdapter;

	/**
	 * Static, so every card shown over LiveRoomActivity reuses one GiftDialog and only changes its
	 * receiver.
	 */
	public static GiftDialog sharedGiftDialog;


	private LinearLayout headRbGroupLayout;
	private TextView attentionButton;
	private TextView giftButton;
	private TextView reportAndBlockView;
	private NetworkImageView levelImage;

	private ImageView shieldView;
	
	/**
	 * Callbacks for hosts that handle actions themselves; onFollowChanged fires only after the
	 * server accepts the change.
	 */
	public interface ZoneActionListener {
		public void onFollowChanged(User user);

		public void onGift(User user);

		public void onMessage(User user);

		public void onReply(String username);
	}

	/**
	 * The card most recently created by show(); dismissInstance, the reply, message and gift
	 * handlers, and updateAttentionText all act on this reference rather than on this.
	 */
	public static DialogZone currentInstance;

	/**
	 * Closes any card still showing, then creates and records a new one; it does not display it,
	 * so the caller must show the returned fragment.
	 */
	public static DialogZone show(FragmentActivity activity, User user) {
		dismissInstance();
		currentInstance = new DialogZone(activity, user);
		return currentInstance;
	}

	/**
	 * Cancels and forgets the recorded card only while its dialog is showing; if it is not
	 * showing, currentInstance keeps its value.
	 */
	public static void dismissInstance() {
		if (currentInstance != null && currentInstance.getDialog() != null && currentInstance.getDialog().isShowing()) {
			currentInstance.getDialog().cancel();
			currentInstance = null;
		}
	}

	private ViewPager viewPager;
	private LinearLayout headRbGroup;

	/**
	 * Keeps the fans/follows tab highlight in step when the user swipes the pager instead of
	 * tapping a tab.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			selectPageTab(arg0);

		}

	};
	/**
	 * Set by the host and called from onCancel, so it fires on every cancel, whether from tapping
	 * outside, the root view or a handler.
	 */
	private DialogInterface.OnCancelListener cancelListener;

	private ImageView topBgView;

	/**
	 * Private so cards are made through show(), which also records currentInstance.
	 */
	private DialogZone(FragmentActivity activity, User user) {
		this.activity = activity;
		this.user = user;
	}

	/**
	 * Used only when the system recreates the card. Such a card has no user and closes itself,
	 * with an empty view in which its restored lists find no place.
	 */
	public DialogZone() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A card rebuilt by the system has no user; setShowsDialog(false) before dismiss keeps the
		// fragment from trying to show a dialog around the placeholder view.
		if (user == null) {
			setShowsDialog(false);
			dismiss();
			return new FrameLayout(inflater.getContext());
		}
		// rootView must be assigned before initDialog, because initDialog attaches the click
		// listener to it.
		rootView = inflater.inflate(R.layout.dialog_zone, container);
		initDialog();
		initViews(rootView);
		// Runs last because bindUserData writes into views that initViews looked up, such as
		// levelImage, shieldView and topBgView.
		loadUserInfo();
		return rootView;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
	}

	public void setZoneActionListener(ZoneActionListener listener) {
		actionListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Requests a window with no title and a transparent background, and lets a tap outside or on
	 * the root view cancel the card.
	 */
	public void initDialog() {
		final Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

		dialog.setCanceledOnTouchOutside(true);

		// If the dialog is already showing at this point it is cancelled and no root listener is
		// installed; otherwise the root listener is wired and the keyboard is hidden.
		if (dialog.isShowing()) {
			dialog.cancel();
		} else {
			if (clickListener != null) {
				rootView.setOnClickListener(clickListener);
			} else {
				rootView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
			UiUtil.hideKeyboard(activity);
		}
	}

	/**
	 * Forwards the cancel to the host listener, if one was set.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		};
	}

	private void initViews(View rootView) {
		// Viewing your own card hides the bottom action bar, because following, messaging and
		// gifting yourself make no sense.
		if (user != null && user.uid.equals(AccountManager.getAccount().uid)) {
			rootView.findViewById(R.id.view_buttom).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll_buttom_btn).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.view_buttom).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_buttom_btn).setVisibility(View.VISIBLE);
		}
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		headRbGroup = (LinearLayout) rootView.findViewById(R.id.head_rb_group);
		headRbGroupLayout = (LinearLayout) rootView.findViewById(R.id.head_rb_group_linearlayout);
		attentionButton = (TextView) rootView.findViewById(R.id.zone_attention_btn);
		rootView.findViewById(R.id.zone_huifu_btn).setOnClickListener(this);
		rootView.findViewById(R.id.zone_sixin_btn).setOnClickListener(this);
		giftButton = (TextView) rootView.findViewById(R.id.tv_gave_gift_btn);
		giftButton.setOnClickListener(this);
		shieldView = (ImageView) rootView.findViewById(R.id.zone_shield);
		reportAndBlockView = (TextView) rootView.findViewById(R.id.tv_jubao_and_lahei);

		// The block/report icon and text are hidden on your own card as well; restoreProfileLayout
		// applies the same rule again when it returns from the list pages.
		if(user.uid.equals(AccountManager.getAccount().uid)){
			shieldView.setVisibility(View.GONE);
			reportAndBlockView.setVisibility(View.GONE);
		} else {
			shieldView.setVisibility(View.VISIBLE);
			reportAndBlockView.setVisibility(View.VISIBLE);
		}
		
		rootView.findViewById(R.id.zone_attention_layout).setOnClickListener(this);
		rootView.findViewById(R.id.zone_fans_layout).setOnClickListener(this);
		rootView.findViewById(R.id.zone_close).setOnClickListener(this);
		if (activity instanceof HistoryRoomActivity || activity instanceof LiveRoomActivity) {
			rootView.findViewById(R.id.zone_enter_btn).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.zone_enter_btn).setVisibility(View.GONE);
			rootView.findViewById(R.id.zone_enter_btn).setOnClickListener(this);
		}
		topBgView = (ImageView) rootView.findViewById(R.id.zone_user_top_bg);
		topBgView.setOnClickListener(this);

		levelImage = (NetworkImageView) rootView.findViewById(R.id.iv_user_level);
		levelImage.setErrorImageResId(R.drawable.masonry_gray);
		levelImage.setDefaultImageResId(R.drawable.masonry_gray);

		View dialogBg = rootView.findViewById(R.id.dialog_zone_bg);
		ViewGroup.LayoutParams layoutParams = dialogBg.getLayoutParams();
		// The card takes 17/20 of the screen width in integer math; for example, 1080 px gives
		// 1080 * 17 / 20 = 918 px.
		layoutParams.width = UiUtil.getScreenWidth() * 17 / 20;
		dialogBg.setLayoutParams(layoutParams);
	}

	/**
	 * Fills the card at once from the user passed in, then fetches fresh data by uid and fills it
	 * again. An error value other than "0" only shows the server message, and the cached data
	 * stays on screen.
	 */
	protected void loadUserInfo() {
		bindUserData();
		User.getUserInfo(user.uid, new SimpleRequestListener() {
			@Override
			public void onResponse(Object in) {
				BaseResponseUserResult r = (BaseResponseUserResult) in;
				if (!"0".equalsIgnoreCase(r.error)) {
					ToastUtil.showCenteredLongToast(r.errmsg);
				} else {
					// Replaces the whole object, so isfollowed and ishate now come from the server
					// copy.
					user = r.result;
					bindUserData();
				}
			}
		});
	}

	/**
	 * Called both before and after the network refresh and again after a follow change, so every
	 * step here sets a value outright and can be repeated.
	 */
	private void bindUserData() {

		CircularImageView headView = (CircularImageView) rootView.findViewById(R.id.zone_userhead_image);
		headView.setErrorImageResId(R.drawable.default_ovaled_my);
		headView.setDefaultImageResId(R.drawable.default_ovaled_my);
		headView.loadImageUrl(user.face_s, VideoApplication.getInstance().getImageLoader());
		headView.setOnClickListener(this);

		TextView nameView = (TextView) rootView.findViewById(R.id.zone_user_nickname);
		nameView.setText(user.nickname);

		// A label image, when present, takes the place of the level image in the same view.
		if (TextUtils.isEmpty(user.lblimg)) {
			levelImage.setImageUrl(user.lvlimg, VideoApplication.getInstance().getImageLoader());
		} else {
			levelImage.setImageUrl(user.lblimg, VideoApplication.getInstance().getImageLoader());
		}

		TextView starView = (TextView) rootView.findViewById(R.id.zone_user_like_num);
		TextView uidView = (TextView) rootView.findViewById(R.id.myzone_id);
		// Concatenating with "" turns the numeric count into text; if setText received an int it
		// would be treated as a resource id.
		starView.setText(user.favor + "");
		uidView.setText("ID: " + user.uid);

		TextView signView = (TextView) rootView.findViewById(R.id.zone_user_sign);
		// An empty or null signature falls back to a fixed default line.
		if (TextUtils.isEmpty(user.signature)) {
			signView.setText("人生没有彩排,每一天都是现场直播");
		} else {
			signView.setText(user.signature);
		}
		TextView fansView = (TextView) rootView.findViewById(R.id.zone_fans_num);
		fansView.setText(user.fans + "");

		TextView attentionsView = (TextView) rootView.findViewById(R.id.zone_attention_num);
		attentionsView.setText(user.follow + "");

		((TextView) rootView.findViewById(R.id.btn_fans_list)).setText("粉丝");
		((TextView) rootView.findViewById(R.id.btn_attentions_list)).setText("关注");
		updateAttentionText(user);

		attentionButton.setOnClickListener(this);

		shieldView.setOnClickListener(this);
		reportAndBlockView.setOnClickListener(this);

		// Gender 1 selects the boy background and icon; any other value, including unknown,
		// selects the girl versions.
		if (user.gender == 1) {
			topBgView.setImageResource(R.drawable.bg_dialog_top_boy);
			((ImageView) rootView.findViewById(R.id.zone_user_sex)).setImageResource(R.drawable.gender_boy_big);
		} else {
			topBgView.setImageResource(R.drawable.bg_dialog_top_girl);
			((ImageView) rootView.findViewById(R.id.zone_user_sex)).setImageResource(R.drawable.gender_girl_big);
		}
	}

	/**
	 * Dispatches by view id; several ids change meaning with the layout that is showing or with
	 * the host activity.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.zone_user_top_bg:
			restoreProfileLayout();
			break;

		case R.id.zone_shield:
		case R.id.tv_jubao_and_lahei:
			// While the list layout is showing, showPage has turned the shield icon into a back
			// arrow, so a tap only returns to the profile.
			if (rootView.findViewById(R.id.dialog_layout1).getVisibility() == View.GONE) {
				restoreProfileLayout();
				break;
			}

			// 拉黑/举报
			final String[] messages;
			// The chosen string array depends on the block state; in the callback, index 0 is the
			// block or unblock entry and index 1 is report.
			if (user.ishate) {
				messages = getResources().getStringArray(R.array.dialog_zone_more1);
			} else {
				messages = getResources().getStringArray(R.array.dialog_zone_more);
			}
			
			
			DialogUtil.showListDialog(getActivity(), null, messages, null, false, new DialogUtil.DialogCallback() {
				
				@Override
				public void onResult(int index) {
					switch (index) {
					case 0:
						if(AppHelper.checkLogin(activity)){
							if (user.uid.equalsIgnoreCase(AccountManager.getAccount().uid)) {
								ToastUtil.showReusableToast(activity, "不能拉黑自己");
								break;
							}
							
							// Unblocking runs at once, while blocking first asks for confirmation;
							// blockUser picks the add or delete call from the same flag.
							if(user.ishate){
								blockUser(v);
							} else {
								MyDialogFragment build = (MyDialogFragment) MyDialogFragment.createBuilder(activity,activity.getSupportFragmentManager())
										.setMessage("确定拉黑此人？")
										.setNegativeButtonText(R.string.cancel)
										.setPositiveButtonText("拉黑")
										.show();
								build.setDialogListener(new ISimpleDialogListener() {
									
									@Override
									public void onPositiveButtonClicked(int requestCode) {
										blockUser(v);
									}
									
									@Override
									public void onNegativeButtonClicked(int requestCode) {
									}
								});
							}
							
						}
						break;
					case 1:
						// Reporting needs a login, is refused for your own uid, and is always
						// confirmed first.
						if(AppHelper.checkLogin(activity)){
							if (user.uid.equalsIgnoreCase(AccountManager.getAccount().uid)) {
								ToastUtil.showReusableToast(activity, "不能举报自己");
								break;
							}
							
							MyDialogFragment build = (MyDialogFragment) MyDialogFragment.createBuilder(activity,activity.getSupportFragmentManager())
									.setMessage("确定举报此人？")
									.setNegativeButtonText(R.string.cancel)
									.setPositiveButtonText("举报")
									.show();
							build.setDialogListener(new ISimpleDialogListener() {
								
								@Override
								public void onPositiveButtonClicked(int requestCode) {
									reportUser(v);
								}
								
								@Override
								public void onNegativeButtonClicked(int requestCode) {
								}
							});
							
						}

						break;
					default:
						break;
					}
					
				}
			});

			break;
		case R.id.zone_close:
			// Closes through the shared instance; this clears currentInstance only if the dialog
			// is showing.
			dismissInstance();
			break;
		case R.id.zone_userhead_image:
			// The large avatar is shown only when a big-face URL exists, and the card closes first
			// so the image is not covered.
			if(!TextUtils.isEmpty(user.face_b)){
				dismissInstance();
				DialogUtil.showBigFace(getActivity(), user.face_b);
			}
			break;
		case R.id.zone_fans_layout:
			// Page 0 is the fan list and page 1 the follow list, matching selectPageTab and the
			// tab buttons.
			showPage(0);
			break;
		case R.id.zone_attention_layout:
			showPage(1);
			break;
		case R.id.zone_attention_btn:
			if(AppHelper.checkLogin(activity)){
				if (user.uid.equalsIgnoreCase(AccountManager.getAccount().uid)) {
					ToastUtil.showReusableToast(activity, "不能关注自己");
					break;
				}
					// The API key follows the current state: already followed sends delete,
					// otherwise add. On success the flag flips and the fan count changes locally,
					// so 10 fans become 11 after a follow and go back to 10 after an unfollow,
					// without a new fetch.
					User.addOrDelAttention(user.uid, user.isfollowed ? APIKey.APIKey_DelAttention : APIKey.APIKey_AddAttention, new SimpleRequestListener() {

						@Override
						public void onResponse(Object in) {
							BaseResponseResult r = (BaseResponseResult) in;
							if (!"0".equalsIgnoreCase(r.error)) {
								ToastUtil.showReusableToast(activity, r.errmsg);
							} else {
								user.isfollowed = !user.isfollowed;
								if (user.isfollowed) {
									user.fans++;
								} else {
									user.fans--;
								}
								updateAttentionText(user);
								bindUserData();
								if (actionListener != null) {
									actionListener.onFollowChanged(user);
								}
							}
						}
					});
			}
			break;
		case R.id.zone_huifu_btn:
			// Playback hosts refuse replies; LiveRoomActivity gets "@nickname " put into its chat
			// input directly, while the other two live hosts pass the nickname to actionListener.
			if (getActivity() instanceof HistoryRoomActivity) {
				ToastHelper.showToast(getActivity(), "回放不支持回复");
			} else if (getActivity() instanceof NewHistoryRoomActivity){
				ToastHelper.showToast(getActivity(), "回放不支持回复");
			}else if (getActivity() instanceof LiveRoomActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能回复自己");
				} else{
					// The card is cancelled before the login check, so it closes even if
					// checkLogin turns the user away.
					currentInstance.getDialog().cancel();
					if (AppHelper.checkLogin(getActivity())) {
						((LiveRoomActivity) activity).mFragmentAdapter.chatFragment.replyText = "@" + user.nickname + " ";
						((LiveRoomActivity) activity).mFragmentAdapter.chatFragment.showReplyInput();
					}
				}
			} else if (getActivity() instanceof LiveRoomPublisherActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能回复自己");
				} else {
					currentInstance.getDialog().cancel();
					if (actionListener != null) {
						actionListener.onReply(user.nickname);
					}
				}
			} else if (getActivity() instanceof LiveRoomUserActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能回复自己");
				} else {
					currentInstance.getDialog().cancel();
					if (actionListener != null) {
						actionListener.onReply(user.nickname);
					}
				}
			}
			break;

		case R.id.zone_sixin_btn:
			// Both playback hosts and LiveRoomActivity open private chat in their own chat
			// fragment; the publisher and user room hosts hand the user to
			// actionListener.onMessage instead.
			if (getActivity() instanceof HistoryRoomActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能给自己发消息");
				} else{
					currentInstance.getDialog().cancel();
					if (AppHelper.checkLogin(getActivity())) {
						((HistoryRoomActivity) activity).mFragmentAdapter.chatFragment.openPrivateChat(user);
					}
				}
			} else if (getActivity() instanceof NewHistoryRoomActivity){
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能给自己发消息");
				} else{
					currentInstance.getDialog().cancel();
					if (AppHelper.checkLogin(getActivity())) {
						((NewHistoryRoomActivity) activity).mFragmentAdapter.chatFragment.openPrivateChat(user);
					}
				}
			} else if (getActivity() instanceof LiveRoomActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能给自己发消息");
				} else{
					currentInstance.getDialog().cancel();
					if (AppHelper.checkLogin(getActivity())) {
						((LiveRoomActivity) activity).mFragmentAdapter.chatFragment.privateChatFromZone = true;
						((LiveRoomActivity) activity).mFragmentAdapter.chatFragment.openPrivateChat(user);
					}
				}
			} else if (getActivity() instanceof LiveRoomPublisherActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能给自己发消息");
				} else{
					currentInstance.getDialog().cancel();
					if (actionListener != null) {
						actionListener.onMessage(user);
					}
				}
			} else if (getActivity() instanceof LiveRoomUserActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能给自己发消息");
				} else{
					currentInstance.getDialog().cancel();
					if (actionListener != null) {
						actionListener.onMessage(user);
					}
				}
			}

			break;

		case R.id.tv_gave_gift_btn:
			// Gifts are refused during playback; LiveRoomActivity opens the shared GiftDialog only
			// when its static room is loaded, and the other live hosts use actionListener.onGift.
			if (getActivity() instanceof HistoryRoomActivity) {
				ToastHelper.showToast(getActivity(), "回放不支持送礼");
			}else if (getActivity() instanceof NewHistoryRoomActivity){
				ToastHelper.showToast(getActivity(), "回放不支持送礼");
			}else if (getActivity() instanceof LiveRoomActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能给自己送礼");
				} else{
					currentInstance.getDialog().cancel();
					if (AppHelper.checkLogin(getActivity())) {
						if (LiveRoomActivity.mRoom != null) {
							// The first gift sets up the shared dialog; later ones only point it
							// at the new receiver and the current room and publisher.
							if (sharedGiftDialog == null) {
								sharedGiftDialog = new GiftDialog(getActivity(), user, LiveRoomActivity.mRoom.room, LiveRoomActivity.mRoom.publisher.uid);
							} else {
								sharedGiftDialog.updateReceiver(user, LiveRoomActivity.mRoom.room, LiveRoomActivity.mRoom.publisher.uid);
							}
							sharedGiftDialog.show();
						}
					}
				}
			} else if (getActivity() instanceof LiveRoomPublisherActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能给自己送礼");
				} else{
					currentInstance.getDialog().cancel();
					if (actionListener != null) {
						actionListener.onGift(user);
					}
				}
			} else if (getActivity() instanceof LiveRoomUserActivity) {
				if (user.uid.equals(AccountManager.getAccount().uid)) {
					ToastHelper.showToast(getActivity(), "不能给自己送礼");
				} else{
					currentInstance.getDialog().cancel();
					if (actionListener != null) {
						actionListener.onGift(user);
					}
				}
			}
		
			break;
		case R.id.zone_enter_btn:
			ZoneActivity.start(getActivity(), user);
			break;
		// The tab buttons move the pager and set the highlight right away; the pager listener will
		// also call selectPageTab when the page changes.
		case R.id.btn_fans_list:
			viewPager.setCurrentItem(0);
			selectPageTab(0);
			break;
		case R.id.btn_attentions_list:
			viewPager.setCurrentItem(1);
			selectPageTab(1);
			break;
		}
	}

	/**
	 * Reverses showPage: shows the name, level and avatar again, puts back the block/report icon,
	 * and swaps the layouts. It does nothing while the profile layout is already visible.
	 */
	private void restoreProfileLayout() {
		if (rootView.findViewById(R.id.dialog_layout1).getVisibility() == View.GONE) {
			rootView.findViewById(R.id.zone_user_nickname).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.iv_user_level).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.zone_user_layout2_nickname).setVisibility(View.GONE);
			rootView.findViewById(R.id.zone_userhead_image).setVisibility(View.VISIBLE);
			shieldView.setImageResource(R.drawable.jubao_laihei_icon);
			
			// Shield and report controls stay hidden on your own card, matching initViews.
			if(user.uid.equals(AccountManager.getAccount().uid)){
				shieldView.setVisibility(View.GONE);
				reportAndBlockView.setVisibility(View.GONE);
			} else {
				shieldView.setVisibility(View.VISIBLE);
				reportAndBlockView.setVisibility(View.VISIBLE);
			}
			
			rootView.findViewById(R.id.dialog_layout1).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.dialog_layout2).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends add or delete shield according to the current flag, and flips ishate only when the
	 * server returns "0", so the next menu shows the other action.
	 */
	private void blockUser(View v){
		User.addOrDelShield(user.uid, user.ishate ? APIKey.APIKey_DelShield : APIKey.APIKey_AddShield, new SimpleRequestListener() {

			@Override
			public void onResponse(Object in) {
				BaseResponseResult r = (BaseResponseResult) in;
				if (!"0".equalsIgnoreCase(r.error)) {
					ToastUtil.showReusableToast(activity, r.errmsg);
				} else {
					user.ishate = !user.ishate;
				}
			}
		});
	}

	/**
	 * Reports through the room-report call with the user's uid and a null second argument; success
	 * only shows a toast, and the card and user data stay unchanged.
	 */
	private void reportUser(View v){
		RoomReportUtil.reportRoom(user.uid, null, new SimpleRequestListener() {
			public void onErrorResponse(VolleyError arg0) {
				super.onErrorResponse(arg0);
			};
			
			@Override
			public void onResponse(Object in) {
				super.onResponse(in);
				BaseResponseResult r = (BaseResponseResult) in;
				if (!"0".equalsIgnoreCase(r.error)) {
					ToastUtil.showReusableToast(activity, r.errmsg);
				} else {
					ToastHelper.showToast(activity, "举报成功");
				}
			};
		});
		
	}

	/**
	 * Checks currentInstance rather than this fragment, so the label changes only while the
	 * recorded card is added and its dialog is showing. Any exception in the check or update is
	 * caught and ignored.
	 */
	private void updateAttentionText(User user) {
		try {
			if (currentInstance != null && currentInstance.isAdded() && currentInstance.getDialog() != null && currentInstance.getDialog().isShowing()) {
				if (user.isfollowed) {
					attentionButton.setText("取消关注");
				} else {
					attentionButton.setText("+关注");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the profile header, turns the shield into a back arrow, and switches to the list
	 * layout. The adapter is made once and re-attached only the first time, while the page
	 * listener and tab clicks are set on every call.
	 */
	private void showPage(final int page) {
		rootView.findViewById(R.id.zone_user_nickname).setVisibility(View.GONE);
		rootView.findViewById(R.id.iv_user_level).setVisibility(View.GONE);
		rootView.findViewById(R.id.zone_user_layout2_nickname).setVisibility(View.GONE);
		rootView.findViewById(R.id.zone_userhead_image).setVisibility(View.GONE);

		shieldView.setImageResource(R.drawable.dialog_back_btn);
		reportAndBlockView.setVisibility(View.GONE);
		if (userFragmentAdapter == null) {
			userFragmentAdapter = new UserFragmentAdapter(getChildFragmentManager(), user);
			viewPager.setAdapter(userFragmentAdapter);
		}
		viewPager.setOnPageChangeListener(pageChangeListener);

		rootView.findViewById(R.id.dialog_layout1).setVisibility(View.GONE);
		rootView.findViewById(R.id.dialog_layout2).setVisibility(View.VISIBLE);


		rootView.findViewById(R.id.btn_fans_list).setOnClickListener(this);
		rootView.findViewById(R.id.btn_attentions_list).setOnClickListener(this);
		// The page switch is posted 100 ms later on this thread's Handler, after the layout swap
		// and adapter attachment above, and is skipped if the pager is gone.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (viewPager != null) {
					viewPager.setCurrentItem(page);
					selectPageTab(page);
				}
			}
		}, 100);
	}

	/**
	 * Position 0 highlights the fans controls; any other position highlights the follows controls,
	 * so only pages 0 and 1 have distinct tabs.
	 */
	private void selectPageTab(int position) {
		if (position == 0) {
			headRbGroup.findViewById(R.id.head_rb_0).setSelected(true);
			headRbGroup.findViewById(R.id.head_rb_1).setSelected(false);
			headRbGroupLayout.findViewById(R.id.btn_attentions_list).setSelected(false);
			headRbGroupLayout.findViewById(R.id.btn_fans_list).setSelected(true);
		} else {
			headRbGroup.findViewById(R.id.head_rb_0).setSelected(false);
			headRbGroup.findViewById(R.id.head_rb_1).setSelected(true);
			headRbGroupLayout.findViewById(R.id.btn_attentions_list).setSelected(true);
			headRbGroupLayout.findViewById(R.id.btn_fans_list).setSelected(false);
		}
	}

}
