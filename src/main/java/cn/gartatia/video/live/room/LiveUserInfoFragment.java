/*
 * Shows the room's anchor details and its viewer list in one ListView, building the whole view
 * tree in onCreate and returning it from onCreateView. Header data is bound twice, into an in-list
 * header and a floating copy; onScroll shows the copy once the in-list header's top section
 * scrolls out of sight. setRoom rebinds both headers and fetches up to 25 viewers into
 * RoomUserAdapter, then a footer reports how many more and how many anonymous viewers there are.
 * anchorMode decides whether the footer and headers offer title editing or reporting. Follow and
 * report actions call the server and update the room held in BaseLiveActivity.mRoom.
 */
package cn.gartatia.video.live.room;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.RoomUserAdapter;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserResponseList;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.share.ShareDialog;
import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.RoomReportUtil;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.zone.DialogZone;

@SuppressLint("InflateParams")
public class LiveUserInfoFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

	private static final String TAG = LiveUserInfoFragment.class.getName();
    private ViewGroup rootView;
    private RoomUserAdapter adapter;
    private ListView listView;
    /**
     * Starts as BaseLiveActivity.mRoom and is replaced by setRoom; bindHeader and the follow and
     * share actions read it.
     */
    public Room room;
    /**
     * Blank spacer header; resizeHeadView sets the height of its inner view.
     */
    private View headView;
    /**
     * In-list header with the anchor details; its top section, headerContent, is the part whose
     * height onScroll measures.
     */
    private View headerView;
    /**
     * Floating copy of the header, laid out in rootView outside the list, with its own top section
     * hidden.
     */
    private View floatHeaderView;
    private Handler handler;
    /**
     * Set only through newInstance; true shows title editing and the crop-cancel button, false
     * shows the report button.
     */
    private boolean anchorMode;
    /**
     * Makes setRoom resize the spacer header only on its first call.
     */
    private boolean firstLoad = true;
    /**
     * A single request object reused by every loadViewers call.
     */
    private UserResponseList viewerRequest;
    private View footerView;
    private TextView titleView;
    /**
     * The top section of headerView; onScroll compares the header's offset with this height.
     */
    private View headerContent;

    public static LiveUserInfoFragment newInstance(boolean anchorMode) {
    	LiveUserInfoFragment f = new LiveUserInfoFragment();
    	f.anchorMode = anchorMode;
        return f;
    }
    
	/**
	 * The view tree is built here so it exists before setRoom can be called. room is taken from
	 * BaseLiveActivity.mRoom before initViews because bindHeader reads room while the headers are
	 * set up.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_live_user_info, null);
        room = BaseLiveActivity.mRoom;
        initViews();
        if (handler == null) {
            handler = new Handler();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }
    
    @SuppressLint("InflateParams")
	public void initViews() {
    	listView = (ListView) rootView.findViewById(R.id.live_user_info_listview);
    	headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_live_user_info, null);
    	headView.setEnabled(false);
    	headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head1_live_user_info, null);
    	headerContent = headerView.findViewById(R.id.head_live_user_info);
    	floatHeaderView = rootView.findViewById(R.id.head_afloat_user_info);
    	// The floating copy hides its top section; it stands in for the list header only after
    	// that section has scrolled away.
    	floatHeaderView.findViewById(R.id.head_live_user_info).setVisibility(View.GONE);
    	// Must run before resizeHeadView, because bindHeader assigns and measures titleView, which
    	// resizeHeadView reads.
    	updateHeaders();
    	resizeHeadView();
    	listView.addHeaderView(headView);
    	listView.addHeaderView(headerView);
    	
    	// 显示其他观众
    	footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer2_live_user_info, null);
    	listView.addFooterView(footerView);
    	
    	View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_live_user_info, null);
    	// Viewers get the report button; only the anchor gets the title edit button and the
    	// crop-cancel button, which closes the crop layout.
    	if (!anchorMode) {
    		footer.findViewById(R.id.list_foot_divider).setVisibility(View.VISIBLE);
    		footer.findViewById(R.id.report_btn).setVisibility(View.VISIBLE);
    		footer.findViewById(R.id.report_btn).setOnClickListener(this);
    		rootView.findViewById(R.id.btn_live_title_edit).setVisibility(View.GONE);
    	} else {
    		footer.findViewById(R.id.list_foot).setVisibility(View.VISIBLE);
    		rootView.findViewById(R.id.btn_live_title_edit).setOnClickListener(this);
    		getActivity().findViewById(R.id.live_crop_cancel).setOnClickListener(this);
    	}
    	
    	listView.addFooterView(footer);
    	
    	adapter = new RoomUserAdapter(getActivity());
    	listView.setAdapter(adapter);
    	listView.setOnScrollListener(this);
    }

	/**
	 * Binds the same room data into both header copies; titleView ends up pointing at the floating
	 * copy's title, the one bound last.
	 */
	private void updateHeaders() {
		bindHeader(headerView);
    	bindHeader(floatHeaderView);
	}
	
	/**
	 * Sets the spacer's height to the content height minus the list's top and the header plus
	 * title heights. Example: content 1800, list top 100, header 500 and title 60 give 1140. Any
	 * exception leaves the height unchanged.
	 */
	private void resizeHeadView(){
		try {
			UiUtil.measureView(headerView);
			View headListview = headView.findViewById(R.id.listview_head);
			ViewGroup.LayoutParams params = headListview.getLayoutParams();
			int offsetHeight = headerView.getMeasuredHeight() + titleView.getMeasuredHeight();
			params.height = UiUtil.getContentHeight(getActivity()) - listView.getTop() - offsetHeight;
			
			headListview.setLayoutParams(params);
		} catch (Exception e) {
		}
	}

    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
	/**
	 * Does nothing until onCreate has created the adapter or when room is null. Otherwise it
	 * rebinds both headers, resizes the spacer on the first call only, and reloads viewers.
	 */
	public void setRoom(Room room) {
    	if (adapter != null && room != null) {
    		this.room = room;
    		updateHeaders();
    		if (firstLoad) {
    		    firstLoad = false;
    		    resizeHeadView();
    		}
    		loadViewers();
    	}
    }
    
	/**
	 * Asks for one page of 25 viewers for room.room. The listener is replaced on each call. On
	 * error code "0" the list is replaced and the footer counts updated; any other code shows
	 * errmsg as a toast.
	 */
	private void loadViewers() {
    	if (viewerRequest == null) {
    		viewerRequest = new UserResponseList();
    	}
    	
    	if (room == null) {
    		// Falls back to the room shared by the activity when none has been set yet.
    		room = BaseLiveActivity.mRoom;
    	}
    	
    	viewerRequest.getUserList().rn = 25;
        viewerRequest.setListener(new SimpleRequestListener() {
	
			@Override
			public void onResponse(Object result) {
				final UserResponseList response = (UserResponseList) result;
				if("0".equalsIgnoreCase(response.error)){
					adapter.setUsers(response.getUserList().getUsers());
					updateViewerCount(response);
				}else{
					ToastUtil.showReusableToast(getActivity(), response.errmsg);
				}
			}
		});
    	viewerRequest.geViewerList(room.room);
    }
    
	/**
	 * Shows the more-viewers button, the count and the divider, then fills them by total and
	 * anonymous. Example: total 40, 25 listed and 3 anonymous give count 15 and a label naming the
	 * 3 anonymous viewers. With total of 25 or less and no anonymous viewers all three views are
	 * hidden, and their texts are set to empty strings.
	 */
	private void updateViewerCount(UserResponseList response) {
		if (footerView != null) {
			TextView moreBt = (TextView) footerView.findViewById(R.id.surplus_user_btn);
			TextView numBt = (TextView) footerView.findViewById(R.id.surplus_user_num_btn);
			View divider = footerView.findViewById(R.id.list_foot_divider);
			moreBt.setVisibility(View.VISIBLE);
			numBt.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			String btnName = "";
			String btnNumName = "";
			// 匿名数大于0, 人数不超过25
			if (response.getUserList().total <= 25 && response.getUserList().anonymous > 0) {
				btnNumName = "" + (response.getUserList().total - adapter.getCount());
				btnName = "更多观众(" + response.getUserList().anonymous + "匿名观众)";
			// 匿名数等于0，人数不超过25
			} else if (response.getUserList().total <= 25 && response.getUserList().anonymous <= 0) {
				moreBt.setVisibility(View.GONE);
				numBt.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			// 匿名数大于0,人数大于25
			} else if (response.getUserList().total > 25 && response.getUserList().anonymous > 0) {
				btnNumName = "" + (response.getUserList().total - adapter.getCount());
				btnName = "更多观众(" + response.getUserList().anonymous + "匿名观众)";
			// 匿名数等于0,人数大于25
			} else if (response.getUserList().total > 25 && response.getUserList().anonymous <= 0) {
				btnNumName = "" + (response.getUserList().total - adapter.getCount());
				btnName = "更多观众";
			}
			
			moreBt.setText(btnName);
			numBt.setText(btnNumName);
		}
    }
	
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        	// 举报
        	case R.id.report_btn:
                // Reports the publisher of the shared room. On success the clicked button stops
                // being clickable and reads as reported, so it cannot be sent twice from this
                // view.
                RoomReportUtil.showReportDialog(getActivity(), BaseLiveActivity.mRoom.publisher.uid, BaseLiveActivity.mRoom.room, new SimpleRequestListener() {
					@Override
					public void onResponse(Object result) {
						BaseResponseResult response = (BaseResponseResult) result;
						if("0".equalsIgnoreCase(response.error)){
                            v.setClickable(false);
                            ((TextView)v).setText("已举报");
						}else{
							ToastUtil.showReusableToast(getActivity(), response.errmsg);
						}						
					}
				});
        		break;
        	
        	case R.id.live_crop_cancel:
        		((BaseLiveActivity) getActivity()).mFragmentAdapter.chatFragment.toggleCropLayout();
        		break;

        	// 改变主题
        	case R.id.btn_live_title_edit:
        	// The plain and red title-edit buttons both open the same editor.
        	case R.id.btn_live_title_edit_red:
        		enterTitleEdit();
        		break;
        	// 看空间
        	case R.id.live_user_info_face:
        		// bindHeader tags the avatar with room.publisher, so this opens the anchor's zone
        		// dialog.
        		User user = (User) v.getTag();
                if(user != null){
                	final DialogZone dialog = DialogZone.show(getActivity(), user);
                	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        	// When the zone dialog closes, a follow change made there for the
                        	// publisher is copied to the shared room and to the follow button in
                        	// the activity's view.
                        	if(BaseLiveActivity.mRoom != null && dialog.user != null && dialog.user.uid.equalsIgnoreCase(BaseLiveActivity.mRoom.publisher.uid)){
                        		BaseLiveActivity.mRoom.publisher.isfollowed = dialog.user.isfollowed;
                        		updateFollowButton((ImageView) getActivity().findViewById(R.id.live_user_info_attention), BaseLiveActivity.mRoom.publisher.isfollowed);
                        	}
                        }
					});
                    dialog.show(getActivity().getSupportFragmentManager(), "");
                }
        		break;
        	
        	// 关注
        	case R.id.live_user_info_attention:
        		boolean login = AppHelper.checkLogin(getActivity());
        		// Acts only when logged in and not already following. On success the shared room
        		// is marked followed, both header copies show the followed icon, and the clicked
        		// view's listener is removed so it cannot resend.
        		if(login && room.publisher != null && !room.publisher.isfollowed){
        			User.addOrDelAttention(room.publisher.uid, APIKey.APIKey_AddAttention, new SimpleRequestListener() {
    					@Override
    					public void onResponse(Object result) {
    						BaseResponseResult response = (BaseResponseResult) result;
    						if("0".equalsIgnoreCase(response.error)){
                                BaseLiveActivity.mRoom.publisher.isfollowed = true;
                                ((ImageView)headerView.findViewById(R.id.live_user_info_attention)).setImageResource(R.drawable.btn_has_attention_live_user_info);
                                ((ImageView)floatHeaderView.findViewById(R.id.live_user_info_attention)).setImageResource(R.drawable.btn_has_attention_live_user_info);
                                v.setOnClickListener(null);
    						}else{
    							ToastUtil.showReusableToast(getActivity(), response.errmsg);
    						}						
    					}
    				});
        		}
        		break;
        	
        	// 分享
        	case R.id.live_share_btn:
        		// The share dialog is built from this fragment's room and the current account's
        		// uid.
        		new ShareDialog(room, getActivity(), AccountManager.getAccount().uid).show();
        		break;
        	default:
        		break;
        }
    }
    
    /**
     * Also re-registers the click listener, which a successful follow request removes from the
     * clicked button.
     */
    private void updateFollowButton(ImageView v, boolean followed) {
        if (followed) {
            v.setImageResource(R.drawable.btn_has_attention_live_user_info);
        } else {
            v.setImageResource(R.drawable.btn_attention_live_user_info);
        }
        v.setOnClickListener(this);
    }
    
    /**
     * Shows the live pager again and hides the title editor and its cancel button.
     */
    public void showLiveView() {
    	UiUtil.hideKeyboard(getActivity());
    	getActivity().findViewById(R.id.live_pager).setVisibility(View.VISIBLE);
    	getActivity().findViewById(R.id.live_start_layout).setVisibility(View.GONE);
    	getActivity().findViewById(R.id.room_edit_cancel).setVisibility(View.GONE);
    }

   	/**
   	 * Turns the activity into a title editor: pager and bottom bar hidden, cancel button routed to
   	 * the activity, and the current title filled in with the cursor at its end. The start button
   	 * is relabeled as done, then the keyboard opens and the field takes focus.
   	 */
   	private void enterTitleEdit() {
        getActivity().findViewById(R.id.live_pager).setVisibility(View.GONE);
        getActivity().findViewById(R.id.room_edit_cancel).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.room_edit_cancel).setOnClickListener((BaseLiveActivity)getActivity());
        getActivity().findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        
        EditText titleView = (EditText) getActivity().findViewById(R.id.room_publish_title);
        titleView.setText(room.title);
        titleView.setHint("赶紧加上 你的标题！");
        titleView.setSelection(titleView.getText().length());

        ((Button)getActivity().findViewById(R.id.room_start_live)).setText("完成");

        getActivity().findViewById(R.id.live_start_layout).setVisibility(View.VISIBLE);

        UiUtil.showKeyboard(getActivity());
        titleView.requestFocus();
    }
   	
    // 填充主播头信息
    private void bindHeader(View headerView) {
    	// A replay room hides the second header section; any other room type shows it.
    	headerView.findViewById(R.id.head1_live_user_info).setVisibility(View.VISIBLE);
    	if("replay".equalsIgnoreCase(room.type)){
    		headerView.findViewById(R.id.head2_live_user_info).setVisibility(View.GONE);
    	}else{
    		headerView.findViewById(R.id.head2_live_user_info).setVisibility(View.VISIBLE);
    	}
    	
        // The follow button is kept for viewers who are logged out or are not the publisher, and
        // hidden when the logged-in user is the publisher. Only the followed icon is set here, so
        // an unfollowed header keeps whatever icon it already has.
        if (!AccountManager.getAccount().isLogin() || (room == null || !room.publisher.uid.equalsIgnoreCase(AccountManager.getAccount().uid))) {
        	if(room.publisher.isfollowed){
        		((ImageView)headerView.findViewById(R.id.live_user_info_attention)).setImageResource(R.drawable.btn_has_attention_live_user_info);
        	}
            headerView.findViewById(R.id.live_user_info_attention).setOnClickListener(this);
        } else {
            headerView.findViewById(R.id.live_user_info_attention).setVisibility(View.GONE);
        }
        
        // The red title-edit button works only in anchor mode; viewers never see it.
        if(anchorMode){
        	headerView.findViewById(R.id.btn_live_title_edit_red).setOnClickListener(this);
        } else {
        	headerView.findViewById(R.id.btn_live_title_edit_red).setVisibility(View.GONE);
        }
        
        headerView.findViewById(R.id.live_share_btn).setOnClickListener(this);
        
        // 设置观众人数
        TextView viewerCountView = (TextView) headerView.findViewById(R.id.live_user_num);
        try{
        	// Raises the shown viewer count to at least the number of listed viewers, for example
        	// usercnt "3" with 5 rows becomes "5". A non-numeric count or any other exception
        	// leaves usercnt unchanged.
        	if(Integer.valueOf(room.usercnt) < adapter.getCount()){
        		room.usercnt = "" + adapter.getCount();
        	}
        } catch (Exception e) {
        }
        viewerCountView.setText(room.usercnt + "个直播观众");
        
        // The location line is hidden when empty and otherwise shown with its text.
        if(TextUtils.isEmpty(room.location)){
        	((TextView)headerView.findViewById(R.id.live_location)).setVisibility(View.GONE);
        }else{
        	((TextView)headerView.findViewById(R.id.live_location)).setVisibility(View.VISIBLE);
            ((TextView)headerView.findViewById(R.id.live_location)).setText(room.location);
        }
        
        titleView = (TextView) headerView.findViewById(R.id.live_title);
        titleView.setText(room.title);
        
        // Measuring with an unspecified size gives titleView a measured height for resizeHeadView
        // to use.
        titleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        
        // 跳转按钮
        headerView.findViewById(R.id.live_right_move_btn).setOnClickListener((BaseLiveActivity)getActivity());
        
        TextView nickname = (TextView) headerView.findViewById(R.id.live_user_info_nickname);
        nickname.setText(room.publisher.nickname);
        
        CircularImageView userFace = (CircularImageView) headerView.findViewById(R.id.live_user_info_face);
        userFace.setImageResource(R.drawable.default_ovaled_my);
        userFace.loadImage(room.publisher.face_s, VideoApplication.getInstance().getImageLoader());
        // The publisher stored as the tag is read back by onClick to open the zone dialog.
        userFace.setTag(room.publisher);
        userFace.setOnClickListener(this);
        
        // Gender 1 shows the boy icon; every other value shows the girl icon.
        if (room.publisher.gender == 1) {
        	((ImageView)headerView.findViewById(R.id.zone_user_sex)).setImageResource(R.drawable.gender_boy_big);
        } else {
        	((ImageView)headerView.findViewById(R.id.zone_user_sex)).setImageResource(R.drawable.gender_girl_big);
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// headerTop becomes negative as the header scrolls up. Example: with a 300 px top section,
		// a top of -300 or lower shows the floating header, and anything higher hides it.
		float headerTop =headerView.getTop();
		LogUtil2.logDebug(TAG, "headerTop ="+headerTop);
		LogUtil2.logDebug(TAG, "headerTop  head_live_user_info.getHeight()="+headerContent.getHeight());
		if(headerTop <= -(headerContent.getHeight())){
			floatHeaderView.setVisibility(View.VISIBLE);
		}else{
			floatHeaderView.setVisibility(View.GONE);
		}
	}
}
