/*
 * Shows the signed-in user's own profile page (avatar, gender icon, level badge, name, ID, top
 * three contributor avatars, balances, coupon count and identity-verification status) and sends
 * taps on its rows to other screens. The view tree is inflated once in onCreate and the same root
 * is handed back from every onCreateView, so the widget fields bound there stay valid when the
 * fragment's view is rebuilt. Each onResume first paints from the cached account, then asks the
 * server for fresh user info; on success the account object is updated in place and the page is
 * painted again. Every paint also fires a verification-status request whose answer sets that row's
 * text, its color and whether the row is clickable.
 */
package cn.gartatia.video.live.zone;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.family.FamilyActivity;
import cn.gartatia.video.live.family.FamilyRecoActivity;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.SimpleWebView;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.AuthInfoResponse;
import cn.gartatia.video.live.model.BaseResponseUserResult;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.reward.PrizeActivity;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.PrefsUtil;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

public class MyZoneFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = MyZoneFragment.class.getName();

	/**
	 * Fetched once in onCreate; loadUserInfo updates this same object through loginSuccess, so
	 * later paints and the family click read the refreshed data, while some click cases fetch the
	 * account from AccountManager again instead.
	 */
	private Account account;

	private ViewGroup rootView;

	private CircularImageView faceImage;
	private ImageView sexImage;
	private NetworkImageView levelImage;
	private TextView nameText;
	private TextView zoneIdText;

	private CircularImageView contributorFace1;
	private CircularImageView contributorFace2;
	private CircularImageView contributorFace3;

	private TextView goldText;
	private TextView proceedsText;
	private TextView levelText;
	private TextView authText;
	private TextView rewardText;
	private ImageView couponIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent so onCreateView can return the same tree each time;
		// onDestroyView detaches it from its old container so it can be attached again.
		rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_my_zone, null);
		account = AccountManager.getAccount();
		bindViews(rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Painting before the request shows cached data at once, and loadUserInfo repaints once
		// the server answers.
		refreshUserInfo();
		loadUserInfo(account.uid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	protected void bindViews(ViewGroup root) {
		root.findViewById(R.id.zone_user_info).setOnClickListener(this);
		root.findViewById(R.id.zone_gold_layout).setOnClickListener(this);
		root.findViewById(R.id.zone_proceeds_layout).setOnClickListener(this);
		root.findViewById(R.id.rl_zone_contribute).setOnClickListener(this);
		root.findViewById(R.id.zone_level_layout).setOnClickListener(this);
		root.findViewById(R.id.zone_reward_layout).setOnClickListener(this);
		root.findViewById(R.id.zone_family_layout).setOnClickListener(this);
		root.findViewById(R.id.zone_setting_layout).setOnClickListener(this);

		faceImage = (CircularImageView) root.findViewById(R.id.iv_user_face);
		sexImage = (ImageView) root.findViewById(R.id.iv_user_sex);
		levelImage = (NetworkImageView) root.findViewById(R.id.iv_user_level);
		nameText = (TextView) root.findViewById(R.id.tv_user_name);
		zoneIdText = (TextView) root.findViewById(R.id.tv_zone_id);

		contributorFace1 = (CircularImageView) root.findViewById(R.id.iv_zone_contribute_user1);
		contributorFace2 = (CircularImageView) root.findViewById(R.id.iv_zone_contribute_user2);
		contributorFace3 = (CircularImageView) root.findViewById(R.id.iv_zone_contribute_user3);

		goldText = (TextView) root.findViewById(R.id.tv_zone_gold_num);
		proceedsText = (TextView) root.findViewById(R.id.tv_zone_proceeds_num);
		levelText = (TextView) root.findViewById(R.id.tv_zone_level_num);
		authText = (TextView) root.findViewById(R.id.tv_zone_authentication);
		rewardText = (TextView) root.findViewById(R.id.tv_zone_reward_num);

		couponIcon = (ImageView) root.findViewById(R.id.iv_liquan_icon);

	}

	private void refreshUserInfo() {
		// The fallback drawables are set before each load so a missing or failing avatar URL still
		// shows the default oval.
		faceImage.setDefaultImageResId(R.drawable.default_ovaled_my);
		faceImage.setErrorImageResId(R.drawable.default_ovaled_my);
		// When face_time is stored its value is appended as a ts query parameter, e.g. face_s +
		// "?ts=1700" for a stored 1700, so a changed value gives a new URL and the image loader
		// cannot reuse an image cached under the old one; without the key the bare URL is loaded.
		if (PrefsUtil.hasKey(getActivity(), "face_time")) {
			long ts = PrefsUtil.getLong(getActivity(), "face_time", 0L);

			faceImage
					.loadImageUrl(account.user.face_s + "?ts=" + ts
							, VideoApplication.getInstance().getImageLoader());
		} else {
			faceImage
					.loadImageUrl(account.user.face_s
							, VideoApplication.getInstance().getImageLoader());
		}
		sexImage.setImageResource(getGenderIcon(account.user.gender));
		// An empty lblimg makes the badge load lvlimg with the gray placeholder; otherwise lblimg
		// is loaded with its own placeholder.
		if (TextUtils.isEmpty(account.user.lblimg)) {
			levelImage.setErrorImageResId(R.drawable.masonry_gray);
			levelImage.setDefaultImageResId(R.drawable.masonry_gray);
			levelImage.setImageUrl(account.user.lvlimg, VideoApplication.getInstance().getImageLoader());
		} else {
			levelImage.setDefaultImageResId(R.drawable.guangfang);
			levelImage.setErrorImageResId(R.drawable.guangfang);
			levelImage.setImageUrl(account.user.lblimg, VideoApplication.getInstance().getImageLoader());
		}
		nameText.setText(account.user.nickname);
		zoneIdText.setText("星河ID: " + account.user.uid);

		contributorFace1.setDefaultImageResId(R.drawable.def_shafa_icon);
		contributorFace2.setDefaultImageResId(R.drawable.def_shafa_icon);
		contributorFace3.setDefaultImageResId(R.drawable.def_shafa_icon);
		// Each slot is loaded only when the list is long enough; with two contributors slots 1 and
		// 2 load, and slot 3 gets no load call at all.
		if (account.user.contributor != null && account.user.contributor.size() > 0) {

			if (account.user.contributor.size() > 0)
				contributorFace1.loadImageUrl(account.user.contributor.get(0).face_s, VideoApplication.getInstance().getImageLoader());
			if (account.user.contributor.size() > 1)
				contributorFace2.loadImageUrl(account.user.contributor.get(1).face_s, VideoApplication.getInstance().getImageLoader());
			if (account.user.contributor.size() > 2)
				contributorFace3.loadImageUrl(account.user.contributor.get(2).face_s, VideoApplication.getInstance().getImageLoader());
		}

		// An empty balance leaves the text unchanged. Whatever the layout or an earlier call set
		// stays on screen.
		if (!TextUtils.isEmpty(account.user.user_balance))
			goldText.setText(account.user.user_balance + "快币");
		if (!TextUtils.isEmpty(account.user.user_score))
			proceedsText.setText(account.user.user_score + "鱼丸");
		// Set unconditionally, so a level of 0 shows as "0级".
		levelText.setText(account.user.level + "级");
		// A positive count shows the icon and text, e.g. 3 gives "领取3礼券"; zero or less hides the
		// icon and clears the text, so a count that has dropped since the last paint is wiped.
		if (account.user.prize_coupon > 0) {
			couponIcon.setVisibility(View.VISIBLE);
			rewardText.setText("领取" + account.user.prize_coupon + "礼券");
		} else {
			couponIcon.setVisibility(View.GONE);
			rewardText.setText("");
		}

		// Sent on every paint, which is twice per resume when loadUserInfo succeeds.
		AuthInfoResponse.getAuthInfo(new SimpleRequestListener() {
			@Override
			public void onResponse(Object object) {
				super.onResponse(object);
				final AuthInfoResponse response = (AuthInfoResponse) object;
				// An error code of "0" (compared ignoring case) means success; anything else shows
				// the server's message and leaves the row as it was.
				if (!"0".equalsIgnoreCase(response.error)) {
					ToastUtil.showReusableToast(getActivity(), response.errmsg);
				} else {
					// Status 2 (verified) and 1 (under review) remove the row's click listener; 0
					// (not verified) and 3 (failed, shown in red) attach this fragment so onClick
					// opens AuthenticationActivity. bindViews never wires this row, so it is
					// clickable only after a 0 or 3 reply; other values change nothing.
					switch (response.result.idnum_auth_status) {
					case 2:
						authText.setTextColor(Color.parseColor("#828282"));
						authText.setText("已认证");
						rootView.findViewById(R.id.zone_authentication_layout).setOnClickListener(null);
						break;
					case 1:
						authText.setTextColor(Color.parseColor("#828282"));
						authText.setText("审核中");
						rootView.findViewById(R.id.zone_authentication_layout).setOnClickListener(null);
						break;
					case 0:
						authText.setTextColor(Color.parseColor("#828282"));
						authText.setText("未认证");
						rootView.findViewById(R.id.zone_authentication_layout).setOnClickListener(MyZoneFragment.this);
						break;
					case 3:
						authText.setTextColor(Color.parseColor("#fa5e69"));
						authText.setText("认证失败");
						rootView.findViewById(R.id.zone_authentication_layout).setOnClickListener(MyZoneFragment.this);
						break;
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});
	}

	/**
	 * Maps 0 and 3 to the girl icon and 1 to the boy icon; any other value returns 0, which is
	 * passed to setImageResource as is.
	 */
	private int getGenderIcon(int gender) {
		int icon = 0;
		switch (gender) {
		case 0:
		case 3:
			icon = R.drawable.gender_girl_big;
			break;
		case 1: // 男
			icon = R.drawable.gender_boy_big;
			break;
		}
		return icon;
	}

	/**
	 * On a success reply the result is fed to loginSuccess on the shared account and the page is
	 * repainted; an error reply shows its message. No error override exists, so network failures
	 * get only SimpleRequestListener's default handling.
	 */
	public void loadUserInfo(String uid) {
		User.getUserInfo(uid, new SimpleRequestListener() {
			@Override
			public void onResponse(Object object) {
				final BaseResponseUserResult userResponse = (BaseResponseUserResult) object;
				if (!"0".equalsIgnoreCase(userResponse.error)) {
					ToastUtil.showReusableToast(getActivity(), userResponse.errmsg);
				} else {
					account.loginSuccess(userResponse.result);
					refreshUserInfo();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {

		// The settings row is handled here and returns before the switch.
		if (view.getId() == R.id.zone_setting_layout) {
			SettingActivity.start(getActivity());
			return;
		}
		switch (view.getId()) {
		case R.id.zone_user_info:
			ZoneActivity.start(getActivity(), AccountManager.getAccount().user);
			break;
		case R.id.zone_gold_layout:
			TreasureActivity.start(getActivity());
			break;
		case R.id.zone_proceeds_layout:
			WithdrawActivity.start(getActivity());
			break;
		case R.id.rl_zone_contribute:

			GiftActivity.start(getActivity());
			break;
		case R.id.zone_level_layout: {
			// Builds the level page URL from the configured API address plus uid and sig query
			// parameters of the current account, e.g. base?uid=42&sig=abc, and encodes it with
			// UrlBuilder before opening it in the web view.
			Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_Get_Level_Web_Show)).buildUpon();
			builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
			builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
			SimpleWebView.openPageDefault(getActivity(), "我的等级", UrlBuilder.encodeUri(builder));
			break;
		}
		case R.id.zone_reward_layout:
			PrizeActivity.start(getActivity());
			break;
		case R.id.zone_family_layout:
			// An empty family id or "0" means the user has no family and opens the recommendation
			// screen; otherwise id, name, size and logo are copied into a new Family for the
			// family page. account.user.family must not be null here.
			if (TextUtils.isEmpty(account.user.family.id) || "0".equals(account.user.family.id)) {
				FamilyRecoActivity.launch(getActivity());
			} else {
				Family tempInfo = new Family();
				tempInfo.id = account.user.family.id;
				tempInfo.name = account.user.family.name;
				tempInfo.size = account.user.family.size;
				tempInfo.logo = account.user.family.logo;
				FamilyActivity.start(getActivity(), tempInfo, true);
			}
			break;
		case R.id.zone_authentication_layout:
			AuthenticationActivity.start(getActivity());
			break;
		case R.id.zone_setting_layout:
			SettingActivity.start(getActivity());
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the cached root from its old parent lets the next onCreateView return it
		// without it still being attached elsewhere.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
	}

}
