/*
 * Builds a user's zone screen: a shared profile header sits above two pull-to-refresh grids, one
 * for the user's rooms (fetched in pages from the show API) and one for photos (two per row). The
 * fragment inflates its root once in onCreate and returns that same view from onCreateView.
 * setupViews then wires both grids, builds the header and attaches it to the room grid. Tapping
 * the live or photo count moves the header to the other grid, builds a new adapter there and
 * reloads from the top. A background task blurs the downloaded avatar into the header backdrop,
 * and a broadcast receiver raises the share count of the room the adapter marks as shared.
 */
package cn.gartatia.video.live.zone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.ZoneVideoAdapter;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.BaseResponseList;
import cn.gartatia.video.live.model.ImageResponseList;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserImage;
import cn.gartatia.video.live.model.UserResponseList;
import cn.gartatia.video.live.pulltorefresh.GridViewWithHeaderAndFooter;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase.Mode;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshGridViewWithHeaderAndFooter;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.BlurUtil;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageViewOperability;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements click, scroll and pull-to-refresh callbacks itself, so every listener registered with
 * this lands in the methods below; the account field must be assigned before onCreate runs.
 */
public class BaseZoneFragment extends Fragment implements OnClickListener, OnScrollListener,
		PullToRefreshBase.c {
	public static final String TAG = BaseZoneFragment.class.getName();
	/**
	 * Profile being shown; onCreate compares its user uid with the logged-in account, so a null
	 * account or user throws there.
	 */
	public Account account;
	public ViewGroup rootView;
	public View headerView;
	public PullToRefreshGridViewWithHeaderAndFooter liveRefreshView;
	public GridViewWithHeaderAndFooter liveGridView;
	private PullToRefreshGridViewWithHeaderAndFooter picRefreshView;
	private GridViewWithHeaderAndFooter picGridView;

	private RelativeLayout uploadingLayout;
	private PhotoAdapter photoAdapter;
	private ZoneVideoAdapter roomAdapter;
	/**
	 * Request helper for the photo list; setupViews creates it only if none was set, and it is
	 * reused for every photo fetch.
	 */
	private ImageResponseList imageList;
	/**
	 * Placeholder entry with no image_s, created only for the owner's zone; loadContent keeps it
	 * at index 0 so getView renders it as the add-photo tile.
	 */
	private UserImage addPhotoItem;

	public NetworkImageView levelImage;
	private TextView zoneIdText, signatureText, loveNumText, nicknameText;
	private CircularImageView avatarImage;
	private ImageView sexImage;
	public ImageView headRightIcon;
	public LinearLayout headInfoLayout;

	/**
	 * Blurred backdrop kept across header rebuilds so a tab switch can reuse it instead of
	 * downloading the avatar again.
	 */
	Drawable headBgDrawable = null;
	private MyNetworkImageViewOperability headBgImage;
	public View contributeLayout;
	private CircularImageView contributeImage1, contributeImage2,
			contributeImage3;

	/**
	 * True when the shown profile belongs to the logged-in user; it decides the edit icon, the
	 * add-photo tile and what ImageDetailActivity receives.
	 */
	public boolean isSelf;
	private GsonRequest<BaseResponseList> userRequest;
	private RequestQueue requestQueue;
	public ZoneBroadcastReceiver shareReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the host activity, which is attached by onCreate; onDestroyView pairs this with
		// unregisterShareReceiver.
		registerShareReceiver();
		isSelf = account.user.uid
				.equals(AccountManager.getAccount().user.uid);
		// Inflated with no parent and kept in a field, so every onCreateView returns this same
		// view; onDestroyView detaches it so it can be added again.
		rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.fragment_zone, null);
		uploadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_uploading);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate instead of inflating, so view state survives view
		// recreation.
		return rootView;
	}

	protected void setupViews(ViewGroup rootView) {
		// Each call creates a new Volley queue that every room request from this fragment goes
		// through.
		requestQueue = Volley.newRequestQueue(getActivity());
		liveRefreshView = (PullToRefreshGridViewWithHeaderAndFooter) rootView
				.findViewById(R.id.public_items_listview);
		liveRefreshView.setMode(Mode.BOTH);
		liveGridView = (GridViewWithHeaderAndFooter) liveRefreshView
				.getRefreshableView();
		liveRefreshView.setVisibility(View.VISIBLE);
		liveRefreshView.setOnRefreshListener(this);

		if (imageList == null) {
			imageList = new ImageResponseList();
		}

		if (isSelf) {
			addPhotoItem = new UserImage();
		}

		picRefreshView = (PullToRefreshGridViewWithHeaderAndFooter) rootView
				.findViewById(R.id.gv_pic);
		picRefreshView.setMode(Mode.BOTH);
		picGridView = (GridViewWithHeaderAndFooter) picRefreshView
				.getRefreshableView();
		// The photo grid starts hidden; loadContent uses the live grid's visibility to choose
		// which list to fetch, so visibility also serves as the tab state.
		picRefreshView.setVisibility(View.GONE);
		picRefreshView.setOnRefreshListener(this);

		// Must run before the adapter is built and the header is attached, because headerView is
		// null until initHeadView inflates it.
		initHeadView();

		roomAdapter = new ZoneVideoAdapter(getActivity(), isSelf, liveGridView);
		liveGridView.b(headerView);
		liveGridView.setAdapter(roomAdapter);
		liveGridView.setOnItemClickListener(roomAdapter);
		liveGridView.setOnScrollListener(this);
		// Marks the live tab as current and disables it so it cannot be tapped again, while the
		// photo tab stays tappable.
		headerView.findViewById(R.id.tv_zone_pic_num).setSelected(false);
		headerView.findViewById(R.id.tv_zone_live_num).setSelected(true);
		headerView.findViewById(R.id.tv_zone_pic_num).setEnabled(true);
		headerView.findViewById(R.id.tv_zone_live_num).setEnabled(false);

		rootView.findViewById(R.id.head_layout).setBackgroundColor(
				getResources().getColor(R.color.transparent));
		headRightIcon = (ImageView) rootView.findViewById(R.id.head_right);

		View messageLayout = rootView
				.findViewById(R.id.ll_message_parent);

		// When the logged-in uid matches the profile user's uid, the follow/message bar is hidden;
		// otherwise its four views route clicks to onClick.
		if (AccountManager.getAccount().uid
				.equalsIgnoreCase(account.user.uid)) {
			messageLayout.setVisibility(View.GONE);
		} else {
			messageLayout.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.rl_attention).setOnClickListener(this);
			rootView.findViewById(R.id.tv_attention).setOnClickListener(this);
			rootView.findViewById(R.id.tv_go_message).setOnClickListener(this);
			rootView.findViewById(R.id.rl_go_message).setOnClickListener(this);
		}

		// This check compares against account.uid, and a match hides the header right icon.
		if (AccountManager.getAccount().uid
				.equalsIgnoreCase(account.uid)) {
			headRightIcon.setVisibility(View.GONE);
		} else {
			headRightIcon.setOnClickListener(this);
		}
		headRightIcon.setOnClickListener(this);
	}

	/**
	 * Inflates a fresh header on every call (setup and both tab switches) and repoints all header
	 * fields at the new views.
	 */
	private void initHeadView() {
		headerView = getActivity().getLayoutInflater().inflate(
				R.layout.head_zone_new, null);
		if (isSelf) {
			headerView.findViewById(R.id.iv_zone_edit).setVisibility(
					View.VISIBLE);
			headerView.findViewById(R.id.iv_zone_edit).setOnClickListener(this);
		} else {
			headerView.findViewById(R.id.iv_zone_edit)
					.setVisibility(View.GONE);
		}

		headerView.findViewById(R.id.zone_my_fans_layout).setOnClickListener(
				this);
		headerView.findViewById(R.id.zone_my_attention_layout)
				.setOnClickListener(this);
		headerView.findViewById(R.id.tv_zone_live_num).setOnClickListener(
				this);
		headerView.findViewById(R.id.tv_zone_pic_num).setOnClickListener(this);
		headBgImage = (MyNetworkImageViewOperability) headerView
				.findViewById(R.id.zone_head_bg);
		contributeImage1 = (CircularImageView) headerView
				.findViewById(R.id.iv_zone_contribute_user1);
		contributeImage2 = (CircularImageView) headerView
				.findViewById(R.id.iv_zone_contribute_user2);
		contributeImage3 = (CircularImageView) headerView
				.findViewById(R.id.iv_zone_contribute_user3);

		contributeLayout = headerView.findViewById(R.id.rl_zone_contribute);

		// Viewers of someone else's zone see the contributor strip and can open the contribution
		// list; the owner gets neither.
		if (AccountManager.getAccount().uid
				.equalsIgnoreCase(account.user.uid)) {
			contributeLayout.setVisibility(View.GONE);
			contributeLayout.setOnClickListener(null);
		} else {
			contributeLayout.setVisibility(View.VISIBLE);
			contributeLayout.setOnClickListener(this);
		}
		headInfoLayout = (LinearLayout) headerView
				.findViewById(R.id.linearLayout1);
		avatarImage = (CircularImageView) headerView
				.findViewById(R.id.zone_userhead_image);
		loveNumText = (TextView) headerView.findViewById(R.id.live_love_num);
		zoneIdText = (TextView) headerView.findViewById(R.id.zone_id);
		sexImage = (ImageView) headerView.findViewById(R.id.user_sex);
		signatureText = (TextView) headerView
				.findViewById(R.id.tv_zone_head_user_signature);
		levelImage = (NetworkImageView) headerView
				.findViewById(R.id.iv_user_level);
		ViewGroup.LayoutParams signatureLayoutParams = signatureText.getLayoutParams();
		// Caps the signature at 80% of screen width, e.g. 864 px on a 1080 px wide screen.
		int maxWidth = (int) (UiUtil.getScreenWidth() * 0.8);
		signatureText.setMaxWidth(maxWidth);
		// Runs before nicknameText is looked up, so the nickname is filled later by updateCounts,
		// not here.
		updateUserInfo(account.user);
		nicknameText = (TextView) headerView.findViewById(R.id.tv_username);
	}

	/**
	 * Fills the header from a User; returns early until initHeadView has found the header text
	 * views. The follow label is read from rootView, not from the header.
	 */
	public void updateUserInfo(User user) {
		if (loveNumText == null || zoneIdText == null) {
			return;
		}
		// A followed user shows the followed label with no icon; otherwise the follow label gets
		// the add icon on its left.
		if (user.isfollowed) {
			((TextView) rootView.findViewById(R.id.tv_attention)).setText("已关注");
			((TextView) rootView.findViewById(R.id.tv_attention))
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
		} else {
			((TextView) rootView.findViewById(R.id.tv_attention)).setText("关注");
			((TextView) rootView.findViewById(R.id.tv_attention))
					.setCompoundDrawablesWithIntrinsicBounds(
							getActivity().getResources().getDrawable(
									R.drawable.zone_add_guanzhu_icon), null,
							null, null);
		}

		avatarImage.setErrorImageResId(R.drawable.default_ovaled_my);
		// Appends the same fixed query suffix that loadAvatar uses for the big avatar URL.
		avatarImage.a(user.face_b + "?ts=111",
				VideoApplication.getInstance().getSmallImageLoader());
		loveNumText.setText(user.favor + "");
		zoneIdText.setText("星光ID: " + user.uid);
		// Official accounts ("1") show the fixed official badge and load no URL; all others load
		// lvlimg with masonry_gray as both default and error image.
		if ("1".equals(user.official)) {
			levelImage.setDefaultImageResId(R.drawable.guangfang);
		} else {
			levelImage.setDefaultImageResId(R.drawable.masonry_gray);
			levelImage.setErrorImageResId(R.drawable.masonry_gray);
			levelImage.setImageUrl(user.lvlimg, VideoApplication.getInstance()
					.getImageLoader());
		}
		sexImage.setImageResource(genderToIcon(user.gender));
		signatureText.setText(user.signature);
		contributeImage1.setDefaultImageResId(R.drawable.def_shafa_icon);
		contributeImage2.setDefaultImageResId(R.drawable.def_shafa_icon);
		contributeImage3.setDefaultImageResId(R.drawable.def_shafa_icon);
		// Shows up to three contributor avatars in order; with two contributors the third slot
		// keeps the default icon, and entries past the third are ignored.
		if (user.contributor != null && user.contributor.size() > 0) {
			if (user.contributor.size() > 0) {
				contributeImage1.a(user.contributor.get(0).face_s,
						VideoApplication.getInstance().getImageLoader());

			}
			if (user.contributor.size() > 1) {
				contributeImage2.a(user.contributor.get(1).face_s,
						VideoApplication.getInstance().getImageLoader());

			}
			if (user.contributor.size() > 2) {
				contributeImage3.a(user.contributor.get(2).face_s,
						VideoApplication.getInstance().getImageLoader());

			}
		}
	}

	/**
	 * Maps 1 to the boy icon and 0 or 3 to the girl icon; any other value, such as 2, returns
	 * resource id 0.
	 */
	private int genderToIcon(int gender) {
		switch (gender) {
		case 1:
			return R.drawable.gender_boy_big;
		default:
			return 0;
		case 0:
		case 3:
			return R.drawable.gender_girl_big;
		}
	}

	/**
	 * 更新粉丝和关注数
	 */
	protected void updateCounts() {
		((TextView) headerView.findViewById(R.id.zone_my_fans_num))
				.setText(account.user.fans + "");
		((TextView) headerView.findViewById(R.id.zone_my_attention_num))
				.setText(account.user.follow + "");
		// Needs initHeadView to have run, since nicknameText and headerView come from it.
		nicknameText.setText(account.user.nickname);
	}

	/**
	 * Starts the avatar download whose result becomes the blurred header backdrop.
	 */
	protected void loadAvatar() {
		new AvatarLoadTask().execute(account.user.face_b + "?ts=111");
	}

	/**
	 * 异步加载bitmap
	 * 
	 */
	private class AvatarLoadTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs off the main thread; a null result means the download or decode failed.
			Bitmap result = downloadBitmap(params);
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the main thread, so the header view can be updated here.
			showHeadBg(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onProgress(values);
		}

		/**
		 * 执行下载图片方法
		 * 
		 * @param url
		 *            ：网址
		 * @return 带下载好图片的bitmap
		 */
		protected Bitmap downloadBitmap(String... url) {
			// Uses only the first URL, and returns null on any exception (bad URL, network
			// failure) or when decodeStream cannot decode the data.
			Bitmap bitmap = null;
			String strUrl = url[0];
			System.out.println(strUrl);
			InputStream iStream = null;
			try {
				iStream = new URL(strUrl).openStream();
				bitmap = BitmapFactory.decodeStream(iStream);
				iStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.i("下载face_b图片", e.getMessage());
			}
			return bitmap;
		}

		protected void onProgress(Integer... pro) {
			super.onProgressUpdate(pro);
		}

		protected void showHeadBg(Bitmap bitmap) {
			if (bitmap != null && !bitmap.isRecycled()) {
				// API 16 and below use BlurUtil.blurBitmap; newer versions use the RenderScript
				// variant.
				if (Build.VERSION.SDK_INT <= 16) {
					headBgDrawable = BlurUtil.blurBitmap(bitmap);
				} else {
					headBgDrawable = BlurUtil.blurBitmapRenderScript(bitmap);
				}
			}
			// A failed download falls back to the blurred default_ovaled resource, so the header
			// always gets some backdrop.
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getActivity()
						.getResources(), R.drawable.default_ovaled);
				headBgDrawable = BlurUtil.blurBitmapRenderScript(bitmap);
			}
			((MyNetworkImageViewOperability) headerView
					.findViewById(R.id.zone_head_bg))
					.setBackgroundDrawable(headBgDrawable);
		}
	}

	/**
	 * load request item from server
	 */
	private void loadContent(final Mode mode) {
		// The live grid's visibility picks the branch: rooms when it is shown, photos otherwise.
		if (liveRefreshView.getVisibility() == View.VISIBLE) {
			Uri.Builder uri = Uri.parse(
					AppConfig.getApiUrl(APIKey.APIKey_GetUserShow))
					.buildUpon();
			uri.appendQueryParameter("uid", account.uid);
			uri.appendQueryParameter("fuid", account.uid);
			uri.appendQueryParameter("sig", account.sig);
			// Rooms are requested in pages of 20.
			uri.appendQueryParameter("count", "20");

			// set before

			if (roomAdapter.rooms.size() == 0
					|| mode == Mode.PULL_DOWN_TO_REFRESH) {
				// The first page or a pull-down sends before=0. A pull-up sends the showid of the
				// last loaded room, e.g. rooms.get(19).showid after one page, so the next page
				// continues from there.
				uri.appendQueryParameter("before", "0");
			} else {
				uri.appendQueryParameter("before",
						roomAdapter.rooms.get(roomAdapter.rooms.size() - 1).showid);
			}

			userRequest = new GsonRequest<BaseResponseList>(Method.GET,
					UrlBuilder.encodeUri(uri), BaseResponseList.class, null,
					new SimpleRequestListener() {
						@Override
						public void onResponse(Object response) {
							BaseResponseList rooms = (BaseResponseList) response;
							// Both the success and error listeners call i() on the live refresh
							// view and hide the uploading layout before looking at the result.
							liveRefreshView.i();
							uploadingLayout.setVisibility(View.GONE);
							// An error code of "0" means success; any other code shows errmsg and
							// leaves the adapter's rooms unchanged.
							if (!"0".equalsIgnoreCase(rooms.error)) {
								ToastUtil.showReusableToast(getActivity(),
										rooms.errmsg);
							} else {
								// A pull-down replaces the room list and a pull-up appends to it;
								// any other mode changes nothing.
								switch (mode) {
								case PULL_DOWN_TO_REFRESH:
									roomAdapter.setRooms(rooms.getRoomsList()
											.getItems());
									break;
								case PULL_UP_TO_REFRESH:
									roomAdapter.addRooms(rooms.getRoomsList()
											.getItems());
									break;
								}
								onLoaded();
							}
						}

					}, new SimpleRequestListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							liveRefreshView.i();
							uploadingLayout.setVisibility(View.GONE);
							super.onErrorResponse(error);
						}
					});
			requestQueue.add(userRequest);
		} else {
			// The photo branch ignores mode: it always fetches the user's full image list and
			// replaces the adapter contents.
			imageList.getImageList(account.user.uid,
					new SimpleRequestListener() {
						@Override
						public void onResponse(Object response) {
							picRefreshView.i();
							ImageResponseList imagesRsp = (ImageResponseList) response;
							if (!"0".equalsIgnoreCase(imagesRsp.error)) {
								ToastUtil.showReusableToast(getActivity(),
										imagesRsp.errmsg);
							} else {
								// The add tile is taken out of the adapter's list and put at the
								// front of the new list, so the owner always sees it in the first
								// cell.
								if (addPhotoItem != null) {
									photoAdapter.images.remove(addPhotoItem);
									imagesRsp.result.image.add(0, addPhotoItem);
								}

								photoAdapter.setImages(imagesRsp.result.image);
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							picRefreshView.i();
						}
					});
		}
	}

	private void onLoaded() {
	}

	/**
	 * Pull gestures from either grid arrive here, and loadContent picks the list from grid
	 * visibility.
	 */
	@Override
	public void onPullDownToRefresh() {
		loadContent(Mode.PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh() {
		loadContent(Mode.PULL_UP_TO_REFRESH);
	}

	/**
	 * Handles header and bar clicks; the two count views switch tabs by moving the header between
	 * grids.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zone_contribute:
			ContributionGiftActivity.start(getActivity(), account.uid);
			break;
		case R.id.iv_zone_edit:
			EditUserInfoActivity.start(getActivity());
			break;
		case R.id.zone_my_fans_layout:
			UserListActivity.start(getActivity(), account.user,
					APIKey.APIKey_GetFansList);
			break;
		case R.id.zone_my_attention_layout:
			UserListActivity.start(getActivity(), account.user,
					APIKey.APIKey_GetAttentionList);
			break;

		case R.id.tv_zone_live_num:// 直播mode
			((ViewGroup) headerView.getParent()).removeView(headerView);
			picRefreshView.setVisibility(View.GONE);
			picGridView.d(headerView);
			liveRefreshView.setVisibility(View.VISIBLE);
			// Builds a fresh header, then reuses the cached blur if there is one or downloads the
			// avatar again.
			initHeadView();
			if (headBgDrawable != null) {
				((MyNetworkImageViewOperability) headerView
						.findViewById(R.id.zone_head_bg))
						.setBackgroundDrawable(headBgDrawable);
			} else {
				new AvatarLoadTask().execute(account.user.face_b + "?ts=111");
			}

			headerView.findViewById(R.id.tv_zone_pic_num).setSelected(false);
			headerView.findViewById(R.id.tv_zone_live_num).setSelected(true);
			headerView.findViewById(R.id.tv_zone_pic_num).setEnabled(true);
			headerView.findViewById(R.id.tv_zone_live_num).setEnabled(false);
			updateCounts();
			// The new adapter starts empty, and the pull-down load requests from before=0, so
			// switching tabs always reloads the first page.
			roomAdapter = new ZoneVideoAdapter(getActivity(), isSelf,
					liveGridView);
			liveGridView.b(headerView);
			liveGridView.setAdapter(roomAdapter);
			liveGridView.setOnItemClickListener(roomAdapter);
			liveGridView.setOnScrollListener(this);
			loadContent(Mode.PULL_DOWN_TO_REFRESH);
			break;

		case R.id.tv_zone_pic_num:
			// Mirrors the live switch for the photo grid, but uses the same order without removing
			// the header from its parent first.
			liveRefreshView.setVisibility(View.GONE);
			liveGridView.d(headerView);
			picRefreshView.setVisibility(View.VISIBLE);
			initHeadView();
			if (headBgDrawable != null) {
				((MyNetworkImageViewOperability) headerView
						.findViewById(R.id.zone_head_bg))
						.setBackgroundDrawable(headBgDrawable);
			} else {
				new AvatarLoadTask().execute(account.user.face_b + "?ts=111");
			}

			headerView.findViewById(R.id.tv_zone_pic_num).setSelected(true);
			headerView.findViewById(R.id.tv_zone_live_num).setSelected(false);
			headerView.findViewById(R.id.tv_zone_pic_num).setEnabled(false);
			headerView.findViewById(R.id.tv_zone_live_num).setEnabled(true);
			updateCounts();
			// Each switch to photos creates a new, empty PhotoAdapter that fills when the image
			// list response arrives.
			photoAdapter = new PhotoAdapter(getActivity());
			picGridView.b(headerView);
			picGridView.setAdapter(photoAdapter);
			picGridView.setOnScrollListener(this);
			loadContent(Mode.PULL_DOWN_TO_REFRESH);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Because onCreateView returns the same rootView, it must be detached from its old
		// container here or the next onCreateView would add a view that still has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		// Unregistering here matches the registration in onCreate, so the receiver lives only
		// while this fragment's view does.
		unregisterShareReceiver();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Public entry that reloads the currently visible list from the top.
	 */
	public void refresh() {
		onPullDownToRefresh();
	}

	/**
	 * Lays out images two per row; positions are rows, while image indices are position * 2 plus
	 * the column.
	 */
	private class PhotoAdapter extends BaseAdapter implements OnClickListener {
		public ArrayList<UserImage> images = new ArrayList<UserImage>();
		private Activity activity;
		/**
		 * -1 marks the row height as not yet computed; it is worked out once and reused for every
		 * row.
		 */
		private int itemHeight = -1;

		public PhotoAdapter(Activity activity) {
			this.activity = activity;
		}

		/**
		 * A null list is ignored, so the current images stay on screen.
		 */
		public void setImages(List<UserImage> images) {
			if (images != null) {
				this.images.clear();
				this.images.addAll(images);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Row count rounds up: 5 images give 3 rows, and 4 give 2.
			return images.size() % 2 > 0 ? images.size() / 2 + 1
					: images.size() / 2;
		}

		@Override
		public Object getItem(int p1) {
			return images.get(p1);
		}

		@Override
		public long getItemId(int p1) {
			return p1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			PhotoHolder holder;
			if (view == null || view.getTag() == null) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.photo_zone_list_item, null);
				holder = createHolder(view);
				view.setTag(holder);
			} else {
				holder = (PhotoHolder) view.getTag();
			}

			// each row shows two images
			ImageView[] imageViews = { holder.leftImage, holder.rightImage };
			for (int c = 0; c < 2; c++) {
				// Row 2 shows images 4 and 5; an index past the end hides that cell.
				final int index = position * 2 + c;
				if (index < images.size()) {
					imageViews[c].setVisibility(View.VISIBLE);
					UserImage image = images.get(index);
					if (image != null && !TextUtils.isEmpty(image.image_s)) {
						final ImageView imageView = imageViews[c];
						// The tag records which image this view was asked to show; the load
						// callback and the click handler both read it.
						imageView.setTag(new Integer(index));
						imageView.setImageDrawable(null);

						VideoApplication.getInstance().getImageLoader()
								.get(image.image_s, new ImageLoader.ImageListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
									}

									@Override
									public void onResponse(
											ImageLoader.ImageContainer response,
											boolean isImmediate) {
										// A recycled view may have been re-tagged for another
										// index by the time the bitmap arrives, so a bitmap is set
										// only when the tag still matches.
										if (response.getBitmap() != null
												&& imageView != null
												&& Integer.valueOf(index).equals(
														imageView.getTag())) {
											imageView.setImageBitmap(response
													.getBitmap());
										}
									}
								});
					} else {
						// An entry with no image_s gets tag -1 and the add_photo drawable, and
						// onClick treats a negative tag as the add action.
						imageViews[c].setTag(-1);
						imageViews[c].setImageDrawable(getResources()
								.getDrawable(R.drawable.add_photo));
					}

				} else {
					// INVISIBLE rather than GONE keeps the empty right cell taking space when the
					// image count is odd.
					imageViews[c].setVisibility(View.INVISIBLE);
				}
			}

			return view;
		}

		private PhotoHolder createHolder(View view) {
			PhotoHolder holder = new PhotoHolder();

			applyItemHeight(view);

			holder.leftImage = (ImageView) view.findViewById(R.id.imageview01);
			holder.leftImage.setOnClickListener(this);
			holder.rightImage = (ImageView) view.findViewById(R.id.imageview02);
			holder.rightImage.setOnClickListener(this);
			return holder;
		}

		private void applyItemHeight(View view) {
			// For example, 1080 px wide with 30 dp equal to 90 px gives (1080 - 90) / 2 = 495 px
			// per row.
			if (itemHeight < 0) {
				int screenWidth = UiUtil.getScreenWidth();
				int margin = UiUtil.dpToPx(30);
				itemHeight = (screenWidth - margin) / 2;
			}

			View layout = view.findViewById(R.id.photo_list_layout);
			ViewGroup.LayoutParams params = layout.getLayoutParams();

			params.height = itemHeight;
			layout.setLayoutParams(params);
		}

		class PhotoHolder {
			public ImageView leftImage, rightImage;
		}

		/**
		 * A non-negative tag opens the image viewer. Clicks work on a clone so the adapter's list
		 * keeps the add tile, and removing that tile shifts the index down one: tapping index 3
		 * opens position 2.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview01:
			case R.id.imageview02:
				Object tag = v.getTag();

				if (tag instanceof Integer) {
					int index = (Integer) tag;
					if (index >= 0) {
						ArrayList<UserImage> localList = (ArrayList<UserImage>) images
								.clone();
						if (addPhotoItem != null) {
							if (localList.remove(addPhotoItem)) {
								index--;
							}
						}
						if (localList.size() > 0) {
							ImageDetailActivity.launch(activity, localList,
									index, isSelf);
						}
					} else {
						// The count includes the add tile when present; above 60 a toast is shown
						// instead of opening the picker.
						if (images.size() > 60) {
							ToastHelper.showToast(activity, "照片不得超过60张!");
						} else {
							((ZoneActivity) getActivity()).showAvatarPicker();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Listens for the share-success action with the highest priority and registers on the host
	 * activity, so the activity must be attached when this is called.
	 */
	public void registerShareReceiver() {
		shareReceiver = new ZoneBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_share_success");
		filter.setPriority(Integer.MAX_VALUE);
		getActivity().registerReceiver(shareReceiver, filter);
	}

	/**
	 * The null check and reset make a second unregister call do nothing.
	 */
	public void unregisterShareReceiver() {
		if (shareReceiver != null) {
			getActivity().unregisterReceiver(shareReceiver);
			shareReceiver = null;
		}
	}

	public class ZoneBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil2.logDebug(TAG, "action = " + action);
			// The action is compared case-insensitively, and other actions are only logged.
			if ("action_share_success"
					.equalsIgnoreCase(action)) {
				onShareSuccess();
			}
		}
	}

	/**
	 * Applies a share to the room at the adapter's share position; a negative position or a null
	 * room at that spot does nothing.
	 */
	public void onShareSuccess() {
		if (roomAdapter == null || roomAdapter.rooms == null) {
			return;
		}

		if (roomAdapter.getSharePosition() < 0
				|| roomAdapter.rooms.get(roomAdapter.getSharePosition()) == null) {
			return;
		}
		Room currentRoom = roomAdapter.rooms.get(roomAdapter.getSharePosition());
		UserResponseList list = new UserResponseList();
		list.setListener(new SimpleRequestListener() {
			@Override
			public void onResponse(Object response) {
				super.onResponse(response);
			}
		});
		// Reports the share to the server, then increments sharecnt and refreshes the grid at
		// once, without waiting for the response.
		list.getShareSuccess(currentRoom.room, currentRoom.publisher.uid);

		currentRoom.sharecnt++;
		roomAdapter.notifyDataSetChanged();
	}

}
