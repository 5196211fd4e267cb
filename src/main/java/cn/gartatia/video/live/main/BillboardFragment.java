/*
 * Shows one user ranking, chosen by an APIKey. Each time its view is created, the fragment fetches
 * the list, fills a three-slot podium header with the first three users and hands the full list to
 * a BillboardAdapter below it. The key drives every switch here: the title and back-button host in
 * initViews, the request in loadData and the background in updateTopThree, so it must be set
 * before onCreateView. Tapping a podium image or a list row opens ZoneActivity for that user.
 * Scrolling switches the title bar between an opaque white look and a transparent one.
 */
package cn.gartatia.video.live.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserResponseList;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.zone.ZoneActivity;

import com.android.volley.VolleyError;

/**
 * 排行榜Fragment
 */
public class BillboardFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener {
	/**
	 * Selects the ranking; set by newInstance or restored from the arguments, and read by every
	 * switch in this class.
	 */
	private APIKey apiKey;
	private ViewGroup rootView;
	private PullToRefreshListView pullRefreshListView;
	private ListView listView;
	private RelativeLayout headView;
	private BillboardAdapter adapter;
	/**
	 * Survives view recreation. After a successful response its user list backs both the podium
	 * header and the header-image clicks.
	 */
	private UserResponseList userResponseList;

	/**
	 * Podium slots for ranks one to three, filled from list indexes 0, 1 and 2.
	 */
	private CircularImageView headImage1, headImage2, headImage3;
	private TextView nicknameView1, nicknameView2, nicknameView3;
	private TextView descView1, descView2, descView3;

	private View mainLayout;

	/**
	 * The key is kept in a field and in the arguments Bundle, so it is restored when the system
	 * recreates the fragment.
	 */
	public static BillboardFragment newInstance(APIKey tempKey) {
		BillboardFragment fragment = new BillboardFragment();
		fragment.apiKey = tempKey;
		Bundle args = new Bundle();
		args.putSerializable("apiKey", tempKey);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to the arguments Bundle when the field is empty, as after the system rebuilds
		// the fragment through its no-argument constructor.
		if (apiKey == null && getArguments() != null) {
			apiKey = (APIKey) getArguments().getSerializable("apiKey");
		}
		rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.fragment_billboard, null);
		// initViews must run before loadData, because the response listener uses
		// pullRefreshListView and adapter.
		initViews();
		loadData();
		return rootView;
	}

	private void initViews() {
		// The back button's listener is the host activity cast to the class that matches the key,
		// so each key needs its own host activity type; for example, a hot key hosted by another
		// billboard activity throws ClassCastException.
		switch (apiKey) {
		case APIKey_GetTophot_Billboard:
			rootView.findViewById(R.id.head_back).setOnClickListener(
					(BillboardTopHotActivity) getActivity());
			((TextView) rootView.findViewById(R.id.tv_title)).setText("红人榜");
			break;
		case APIKey_GetToplevel_Billboard:
			rootView.findViewById(R.id.head_back).setOnClickListener(
					(BillboardTopLevelActivity) getActivity());
			((TextView) rootView.findViewById(R.id.tv_title)).setText("巅峰榜");
			break;
		case APIKey_GetToprich_Billboard:
			rootView.findViewById(R.id.head_back).setOnClickListener(
					(BillboardTopRichActivity) getActivity());
			((TextView) rootView.findViewById(R.id.tv_title)).setText("富豪榜");
			break;
		case APIKey_GetTopcharm_Billboard:
			rootView.findViewById(R.id.head_back).setOnClickListener(
					(BillboardTopCharmActivity) getActivity());
			((TextView) rootView.findViewById(R.id.tv_title)).setText("魅力榜");
			break;

		// An unmatched key leaves the title text and the back button without a listener.
		default:
			break;
		}
		mainLayout = rootView.findViewById(R.id.main_layout);
		pullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.public_items_listview);
		pullRefreshListView.setOnRefreshListener(this);
		// Only the pull-up gesture is enabled, and onPullUpToRefresh merely ends the animation.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		listView = pullRefreshListView.getRefreshableView();

		// The header is inflated and added before setAdapter, because ListView on older platforms
		// rejects addHeaderView after an adapter is set; it also shifts row positions by one,
		// which onItemClick undoes.
		initHeadView();
		listView.addHeaderView(headView);

		adapter = new BillboardAdapter(getActivity(),
				R.layout.item_billboard_user, apiKey);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	private void initHeadView() {
		headView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.billboard_listview_head, null);
		nicknameView1 = (TextView) headView
				.findViewById(R.id.tv_billboard_user_nickname1);
		nicknameView2 = (TextView) headView
				.findViewById(R.id.tv_billboard_user_nickname2);
		nicknameView3 = (TextView) headView
				.findViewById(R.id.tv_billboard_user_nickname3);

		descView1 = (TextView) headView.findViewById(R.id.tv_billboard_user_desc1);
		descView2 = (TextView) headView.findViewById(R.id.tv_billboard_user_desc2);
		descView3 = (TextView) headView.findViewById(R.id.tv_billboard_user_desc3);

		headImage1 = (CircularImageView) headView
				.findViewById(R.id.iv_billboard_userhead_image1);
		// The same placeholder drawable is given as both the default and the error image.
		headImage1.setErrorImageResId(R.drawable.default_ovaled_my);
		headImage1.setDefaultImageResId(R.drawable.default_ovaled_my);
		// All three images route to onClick, which tells them apart by view id.
		headImage1.setOnClickListener(this);
		headImage2 = (CircularImageView) headView
				.findViewById(R.id.iv_billboard_userhead_image2);
		headImage2.setErrorImageResId(R.drawable.default_ovaled_my);
		headImage2.setDefaultImageResId(R.drawable.default_ovaled_my);
		headImage2.setOnClickListener(this);
		headImage3 = (CircularImageView) headView
				.findViewById(R.id.iv_billboard_userhead_image3);
		headImage3.setErrorImageResId(R.drawable.default_ovaled_my);
		headImage3.setDefaultImageResId(R.drawable.default_ovaled_my);
		headImage3.setOnClickListener(this);
	}

	private void loadData() {
		// Created once and kept, so each rebuilt view replaces the listener on the same object.
		if (userResponseList == null) {
			userResponseList = new UserResponseList();
		}
		userResponseList.setListener(new SimpleRequestListener() {
			@Override
			public void onResponse(Object response) {
				// The refresh indicator is finished on success and failure alike.
				pullRefreshListView.onRefreshComplete();
				UserResponseList temp = (UserResponseList) response;
				// Success requires the error field to equal "0". Any other value, or null, shows
				// errmsg in a toast and leaves the header and adapter unchanged.
				if (!"0".equalsIgnoreCase(temp.error)) {
					ToastUtil.showReusableToast(getActivity(), temp.errmsg);
				} else {
					// The fetched list is copied into the kept object before updateTopThree reads
					// it; the adapter then receives the full list, top three included.
					userResponseList.setUserList(temp.getUserList());
					updateTopThree();
					adapter.setUsers(userResponseList.getUserList().getUsers());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				pullRefreshListView.onRefreshComplete();
			}
		});
		// Sends the request that matches the key, and the reply comes back through the listener
		// set above. An unmatched key sends nothing.
		switch (apiKey) {
		case APIKey_GetTophot_Billboard:
			userResponseList.getTophotBillboard();
			break;
		case APIKey_GetToplevel_Billboard:
			userResponseList.getToplevelBillboard();
			break;
		case APIKey_GetToprich_Billboard:
			userResponseList.getToprichBillboard();
			break;
		case APIKey_GetTopcharm_Billboard:
			userResponseList.getTopcharmBillboard();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the background before checking the list, so it changes even when the list is empty.
	 * Then it fills only as many slots as there are users: with two users, slots one and two are
	 * set and slot three keeps its earlier content.
	 */
	private void updateTopThree() {
		switch (apiKey) {
		case APIKey_GetTophot_Billboard:
			mainLayout.setBackgroundResource(R.drawable.billboard_tophot_bg);
			break;
		case APIKey_GetToplevel_Billboard:
			mainLayout.setBackgroundResource(R.drawable.billboard_toplevel_bg);
			break;
		case APIKey_GetToprich_Billboard:
			mainLayout.setBackgroundResource(R.drawable.billboard_toprich_bg);
			break;
		case APIKey_GetTopcharm_Billboard:
			mainLayout.setBackgroundResource(R.drawable.billboard_topcharm_bg);
			break;
		default:
			break;
		}
		if (userResponseList == null
				|| userResponseList.getUserList().getUsers() == null
				|| userResponseList.getUserList().getUsers().size() == 0) {
			return;
		}
		User user;
		// 第一名
		if (userResponseList.getUserList().getUsers().size() > 0) {
			user = userResponseList.getUserList().getUsers().get(0);
			headImage1.loadImage(
					user.face_s,
					VideoApplication.getInstance().getImageLoader());
			nicknameView1.setText(user.nickname);
			descView1.setText(user.subtitle);
		}
		// 第二名
		if (userResponseList.getUserList().getUsers().size() > 1) {
			user = userResponseList.getUserList().getUsers().get(1);
			headImage2.loadImage(
					user.face_s,
					VideoApplication.getInstance().getImageLoader());
			nicknameView2.setText(user.nickname);
			descView2.setText(user.subtitle);
		}
		// 第三名
		if (userResponseList.getUserList().getUsers().size() > 2) {
			user = userResponseList.getUserList().getUsers().get(2);
			headImage3.loadImage(
					user.face_s,
					VideoApplication.getInstance().getImageLoader());
			nicknameView3.setText(user.nickname);
			descView3.setText(user.subtitle);
		}
	}

	@Override
	public void onPullDownToRefresh() {
	}

	@Override
	public void onPullUpToRefresh() {
		// Ends the pull-up gesture at once; no further data is requested.
		pullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// On every scroll callback this reads the first podium image's on-screen position. When
		// its top is above 10% of the screen height (below 192 px on a 1920 px screen), the bar
		// turns white with a black title and the dark back icon. Otherwise it is transparent with
		// a white title and the white icon.
		int[] location = new int[2];
		headImage1.getLocationOnScreen(location);
		if (location[1] < UiUtil.getScreenHeight() * 0.1) {
			rootView.findViewById(R.id.rl_head_parent).setBackgroundColor(
					Color.parseColor("#ffffff"));
			((TextView) rootView.findViewById(R.id.tv_title)).setTextColor(Color
					.parseColor("#000000"));
			((ImageView) rootView.findViewById(R.id.head_back))
					.setImageResource(R.drawable.btn_back);
		} else {
			rootView.findViewById(R.id.rl_head_parent).setBackgroundColor(
					getResources().getColor(R.color.transparent));
			((TextView) rootView.findViewById(R.id.tv_title)).setTextColor(Color
					.parseColor("#ffffff"));
			((ImageView) rootView.findViewById(R.id.head_back))
					.setImageResource(R.drawable.btn_back_white);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions include the header row, so position 1 maps to adapter index 0. The header
		// itself gives -1, which the range check drops.
		if (adapter.getCount() == 0) {
			return;
		}
		int realPosition = position - listView.getHeaderViewsCount();
		if (realPosition < adapter.getCount() && realPosition >= 0) {
			User user = adapter.getUser(realPosition);
			if (user != null) {
				ZoneActivity.start(getActivity(), user);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each podium image opens the user at its rank's index, and only when the list holds at
		// least that many users.
		switch (v.getId()) {
		case R.id.iv_billboard_userhead_image1:
			if (userResponseList != null
					&& userResponseList.getUserList().getUsers().size() > 0) {
				ZoneActivity.start(getActivity(), userResponseList
						.getUserList().getUsers().get(0));
			}
			break;
		case R.id.iv_billboard_userhead_image2:
			if (userResponseList != null
					&& userResponseList.getUserList().getUsers().size() > 1) {
				ZoneActivity.start(getActivity(), userResponseList
						.getUserList().getUsers().get(1));
			}
			break;
		case R.id.iv_billboard_userhead_image3:
			if (userResponseList != null
					&& userResponseList.getUserList().getUsers().size() > 2) {
				ZoneActivity.start(getActivity(), userResponseList
						.getUserList().getUsers().get(2));
			}
			break;
		default:
			break;
		}
	}
}
