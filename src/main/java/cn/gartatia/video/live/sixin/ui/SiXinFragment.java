/*
 * Shows one tab of the user message list, picked by Tag, and on the followed tab a header row that
 * sums up family messages. Creating the view registers a broadcast receiver and starts and binds
 * the MessageCenter service. All loading goes through initAdapterData, which does nothing until
 * the binder is connected; it then reads the binder's user groups, keeps personal and system
 * messages, splits users by peer_followed and hands the list for its Tag to SiXinUserAdapter.
 * Mark-read and delete actions call the binder and reload 500 ms later. The user and family popups
 * share one PopupWindow.
 */
package cn.gartatia.video.live.sixin.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.family.FamilyMessageActivity;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseUserResult;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.sixin.MessageCenter;
import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.sixin.db.UserSiXinMessageBean;
import cn.gartatia.video.live.sixin.filterutlis.SixinFilterUtils;
import cn.gartatia.video.live.util.DateUtil;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per tab. It is its own listener for row clicks and long clicks, header clicks,
 * popup buttons and pull-to-refresh, and, while its tab is visible, for the activity's ignore
 * button.
 */
public class SiXinFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.c {
    
    /** 类型 */
    private int Tag;
    /** 视图 */
    private ViewGroup container;
    /** 下拉列表 */
    private PullToRefreshListView mRefreshListView;
    /**
     * Inner list of mRefreshListView; the positions it reports include header rows, which
     * onItemClick and onItemLongClick subtract.
     */
    private ListView mListView;
    private SiXinUserAdapter siXinUserAdapter;

    
    /**
     * Family header row, inflated in initView but added to the list only once initHeadData finds
     * family messages.
     */
    private View mHeadView;
    private CircularImageView iv_family_logo;
    private TextView tv_family_name;
    private TextView tv_message;
    private TextView tv_time;
    private TextView tv_unread;
    
    /** 数据适配器 */
    private ArrayList<UserSiXinMessageBean> attentionList = null;
    /**
     * Both lists are null before the first load and rebuilt on every initAdapterData; the ignore
     * action and long clicks read them.
     */
    private ArrayList<UserSiXinMessageBean> noAttentionList = null;
    
    /** 空视图 */
    private TextView tv_no_result;

    /** 类型取值：已关注 / 未关注 */
    public static final int ATTENTION = 0;
    /**
     * Compared with Tag to choose which list is shown and which one the ignore action marks read.
     */
    public static final int NOATTENTION = 1;
    /** 消息中心服务 */
    private MessageCenter.MessageCenterBinder mMessageCenterBinder;

    /**
     * Tag is stored in the field, not in an arguments bundle, so only this instance carries it; a
     * default instance has Tag 0, the followed tab.
     */
    public static SiXinFragment newInstance(int tag) {
        SiXinFragment fragment = new SiXinFragment();
        fragment.Tag = tag;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent and kept in the container field, which initView
        // and the header code search.
        this.container = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_sixin, null);
        // 注册广播接收器
        registerBroadcastReceiver();

        // 启动消息中心服务
        getActivity().startService(new Intent(getActivity(), MessageCenter.class));
        // 绑定消息中心服务
        getActivity().bindService(new Intent(getActivity(), MessageCenter.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        
        // With no family id on the account, the user info is fetched, and the callback fills
        // mFamily and reloads. Otherwise the account's family is copied at once. initHeadData
        // returns while the id is empty, so no header is built before mFamily is filled.
        if (TextUtils.isEmpty(AccountManager.getAccount().user.family.id)) {
            User.getUserInfo(AccountManager.getAccount().user.uid, new SimpleRequestListener() {
                @Override
                public void onResponse(Object response) {
                    BaseResponseUserResult info = (BaseResponseUserResult) response;
                    // An error other than "0" shows errmsg and leaves mFamily empty, so no family
                    // header appears.
                    if (!"0".equalsIgnoreCase(info.error)) {
                        ToastUtil.showReusableToast(getActivity(), info.errmsg);
                        return;
                    }
                    mFamily.id = info.result.family.id;
                    mFamily.name = info.result.family.name;
                    mFamily.size = info.result.family.size;
                    mFamily.logo = info.result.family.logo;
                    initAdapterData();
                }
            });
        }else {
            mFamily.id = AccountManager.getAccount().user.family.id;
            mFamily.name = AccountManager.getAccount().user.family.name;
            mFamily.size = AccountManager.getAccount().user.family.size;
            mFamily.logo = AccountManager.getAccount().user.family.logo;
        }
        
        initView();
        initData();
        return this.container;
    }
    
    /** 消息中心服务连接对象 */
    public ServiceConnection mServiceConnection= new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder cleared, initAdapterData does nothing until the service connects
            // again.
            mMessageCenterBinder = null;
            
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessageCenterBinder = (MessageCenter.MessageCenterBinder) service;
            // First real load: any earlier call from onStart or the broadcast found no binder and
            // returned.
            initAdapterData();
        }
    };
    
    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment starts, once the binder exists.
        initAdapterData();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // registerBroadcastReceiver drops the receiver of an earlier view, so this unregisters the
        // last one; one unbindService drops every binding made with mServiceConnection.
        getActivity().unbindService(mServiceConnection);
        // 取消广播接收器注册
        unregisterUpdateUIReceiver();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initHeadView();
        tv_no_result = (TextView) this.container.findViewById(R.id.tv_no_result);
        mRefreshListView = (PullToRefreshListView) this.container.findViewById(R.id.public_items_listview);
        // 关联
        mRefreshListView.setOnRefreshListener(this);
        // Both directions are enabled; pull-down reloads before calling i(), while pull-up only
        // calls i().
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 构建
        mListView = mRefreshListView.getRefreshableView();
        siXinUserAdapter = new SiXinUserAdapter(getActivity());
        mListView.setAdapter(siXinUserAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
    }
   
    /** 数据适配器填充数据 */
    public void initAdapterData() {
        if (mMessageCenterBinder != null ) {
            // Both lists are rebuilt from scratch on each call, so a user appears in at most one
            // of them and stale entries vanish.
            attentionList = new ArrayList<UserSiXinMessageBean>();
            noAttentionList = new ArrayList<UserSiXinMessageBean>();
            List<UserSiXinMessageBean> user_SiXinList = mMessageCenterBinder.getUserSiXinList();
            // The header is refreshed from all beans first; initHeadData returns early on the
            // not-followed tab.
            initHeadData(mMessageCenterBinder.getAllSiXinBeanList());
            if (user_SiXinList != null) {
                // Only personal and system messages remain, and the filter drops users left with
                // none, so get(0) below always has an element.
                List<UserSiXinMessageBean> list = (List<UserSiXinMessageBean>) SixinFilterUtils.
                        filterAllUserMsgType(user_SiXinList, new String[] {"personal", "system"});
                for (int i = 0; i < list.size(); i++) {
                        // The first remaining message decides the tab: peer_followed "0" goes to
                        // the not-followed list, "1" to the followed list, and any other value to
                        // neither.
                        if ("0".equals(list.get(i).getSiXinMessageList().get(0).peer_followed)) {
                            noAttentionList.add(list.get(i));
                        } else if ("1".equals(list.get(i).getSiXinMessageList().get(0).peer_followed)) {
                            attentionList.add(list.get(i));
                        }
                  }
                // The adapter is cleared before refreshUI gets the list that matches Tag.
                switch (Tag) {
                case ATTENTION:
                    siXinUserAdapter.clearItem();
                    siXinUserAdapter.refreshUI(attentionList);
                    break;
                case NOATTENTION:
                    siXinUserAdapter.clearItem();
                    siXinUserAdapter.refreshUI(noAttentionList);
                    break;
                }
            }

        }
    }
    
    
    /**
     * Clicking the header's rl_head_parent opens the family screen and long-clicking it opens the
     * family popup; both are handled by this fragment.
     */
    private void initHeadView() {
        mHeadView = getActivity().getLayoutInflater().inflate(R.layout.item_sixin_family, null);
        mHeadView.findViewById(R.id.rl_head_parent).setOnClickListener(this);
        mHeadView.findViewById(R.id.rl_head_parent).setOnLongClickListener(this);
        iv_family_logo = (CircularImageView) mHeadView.findViewById(R.id.iv_family_logo);
        tv_family_name = (TextView) mHeadView.findViewById(R.id.tv_family_name);
        tv_message = (TextView) mHeadView.findViewById(R.id.tv_message);
        tv_unread = (TextView) mHeadView.findViewById(R.id.tv_unread);
        tv_time = (TextView) mHeadView.findViewById(R.id.tv_time);
       
    }
    
    /**
     * Builds the header only for Tag 0 with a family id that is neither empty nor "0", and only
     * after initView has made mHeadView; otherwise the header is left as it was.
     */
    private void initHeadData(List<SixinBean> beanList) {
      if (beanList != null) {
          if (TextUtils.isEmpty(mFamily.id)
                  || "0".equals(mFamily.id)
                  || mHeadView == null
                  || Tag != 0) {
              return;
          }
          // filterFamilyMessage returns a filtered copy; the service's full list is left as it is.
          List<SixinBean> mbeanList = SixinFilterUtils.filterFamilyMessage(beanList, mFamily.id);
          if (mbeanList == null || mbeanList.size() <= 0) {
              return;
          } 
          // Counts beans whose isread is "0". Example: family beans with isread "0", "1", "0" give
          // 2, so the badge shows "2"; a count of 0 hides it.
          int mTureIsRead=0;
          for (int i = 0; i < mbeanList.size(); i++) {
              if ("0".equals(mbeanList.get(i).isread)) {
                  mTureIsRead++;
              }
          }
          if (mTureIsRead == 0) {
              tv_unread.setVisibility(View.GONE);
          }else {
              tv_unread.setVisibility(View.VISIBLE);
              tv_unread.setText(""+mTureIsRead);
          }
          iv_family_logo.setErrorImageResId(R.drawable.default_ovaled);
          // Logo, name, message and time all come from the first bean of the filtered list, with
          // reserve3 as the image address and reserve2 as the family name.
          iv_family_logo.loadImage(mbeanList.get(0).reserve3, VideoApplication.getInstance().getImageLoader());
          tv_family_name.setText(mbeanList.get(0).reserve2);
          // An image message shows "[图片]" after the sender's name instead of its content.
          if ("image".equals(mbeanList.get(0).category)) {
              tv_message.setText(mbeanList.get(0).peer_name+" : " +"[图片]");
          } else {
              tv_message.setText(mbeanList.get(0).peer_name+" : " +mbeanList.get(0).content);
          }
          // timestamp is in seconds and is multiplied by 1000 to compare with the current
          // milliseconds. Example: a message 30 hours old is 108,000,000 ms behind, more than
          // 86,400,000, so date and time are shown; one 2 hours old shows only the time. A
          // non-numeric timestamp throws NumberFormatException.
          if (VideoApplication.getCurrentTimeMillis() - Long.parseLong(mbeanList.get(0).timestamp) * 1000L > 24* 3600 * 1000L) {
              tv_time.setText(DateUtil.formatDateTime(DateUtil.toDate(Long.parseLong(mbeanList.get(0).timestamp) * 1000L))); 
          } else {
              tv_time.setText(DateUtil.formatTime(DateUtil.toDate(Long.parseLong(mbeanList.get(0).timestamp) * 1000L)));
          }
          /** 头部添加家族消息*/
          if (mListView.getHeaderViewsCount() == 1) {
              // Added only while the list holds exactly one header, so later refreshes don't add
              // the family row a second time.
              mListView.addHeaderView(mHeadView);
          }
          // The adapter is set again after adding the header, so the list shows the new header row
          // with it.
          mListView.setAdapter(siXinUserAdapter);
      }
    }

    @Override
    public void onPullDownToRefresh() {
        // Reloads from the binder before calling i() on the refresh view.
        initAdapterData();
        mRefreshListView.i();
    }

    @Override
    public void onPullUpToRefresh() {
        // Nothing more is loaded on pull-up; only i() is called.
        mRefreshListView.i();
    }

    // 广播接收器
    public SiXinBroadcastReceiver mBroadcastReceiver;
    /**
     * Reloads only for the "action_letter_messsage" action, compared without regard to case.
     */
    public class SiXinBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_letter_messsage".equalsIgnoreCase(intent.getAction())) {
                initAdapterData();
            }
        }
    }

    /**
     * 注册广播接收器
     * 收到私信消息时刷新列表
     */
    public void registerBroadcastReceiver(){
        // Any earlier receiver is dropped first, so a second call never leaves two registered on
        // the activity.
        unregisterUpdateUIReceiver();
        mBroadcastReceiver = new SiXinBroadcastReceiver(); 
        IntentFilter myIntentFilter = new IntentFilter();
        // The top priority only affects the order among receivers of an ordered broadcast.
        myIntentFilter.setPriority(Integer.MAX_VALUE);
        myIntentFilter.addAction("action_letter_messsage");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 解绑广播
     */
    public void unregisterUpdateUIReceiver() {
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            // Cleared after unregistering, so a second call skips unregisterReceiver, which throws
            // for a receiver that is not registered.
            mBroadcastReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            /** 点击忽略 全部已读*/
            case R.id.tv_ignore:
                // The activity routes its ignore button here for the visible tab. Every user in
                // this tab's current list is marked read; the followed tab also marks the family's
                // messages when it has a valid id.
                switch (Tag) {
                case ATTENTION:
                    mMessageCenterBinder.updataSiXinList_isread(attentionList, "1");
                
                    /** 忽略家族消息*/
                    if (!TextUtils.isEmpty(mFamily.id) && !"0".equals(mFamily.id)) {
                        mMessageCenterBinder.updataSiXinFamily_isread(mFamily.id,  "1");
                    } 
                    
                    break;
                case NOATTENTION:
                    mMessageCenterBinder.updataSiXinList_isread(noAttentionList, "1");
                    break;
                }
                // The reload runs 500 ms after the binder calls above, on a new Handler, rather
                // than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initAdapterData();
                    }
                }, 500);
                break;
                
            // A header row click opens the family message screen with mFamily.
            case R.id.rl_head_parent:
                FamilyMessageActivity.launch(getActivity(), mFamily);
                break;
                
            /** 当前用户消息全部标记已读*/
            case R.id.tv_ignore_message:
                // The bean comes from the tag that showPopupWindow set on this button.
                UserSiXinMessageBean mBean = (UserSiXinMessageBean) v.getTag();
                mMessageCenterBinder.updataSiXinUser_isread(mBean.uid, "1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initAdapterData();
                    }
                }, 500);
                // The popup is closed after each action; it is null only if no popup was ever
                // shown.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
                
            /** 删除当前用户消息*/
            case R.id.tv_delete_message:
                UserSiXinMessageBean mDeBean = (UserSiXinMessageBean) v.getTag();
                // Deletes by uid; the delayed reload then reads the user list again from the
                // binder.
                mMessageCenterBinder.deleteSiXinUser(mDeBean.uid);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initAdapterData();
                    }
                }, 500);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions start with the header rows, so the adapter index is position minus
        // getHeaderViewsCount(). A click on a header leaves mUser without a uid, and no chat
        // opens.
        User mUser = new User();
         if (position >= mListView.getHeaderViewsCount()) {
             UserSiXinMessageBean mUserBean = siXinUserAdapter.mList.get(position-mListView.getHeaderViewsCount());
             mUser.uid = mUserBean.uid;
             mUser.face_s = mUserBean.face;
             mUser.nickname = mUserBean.nickname;
             mUser.isfollowed = "1".equals(mUserBean.followed) ? true : false;
        }
         if (mUser != null && !TextUtils.isEmpty(mUser.uid)) {
             SiXinUserChatActiity.launch(getActivity(), mUser);
         }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The followed tab subtracts the current header count. The not-followed tab, which never
        // gets the family header, subtracts a fixed 1. No popup is shown when no bean was found,
        // since showPopupWindow returns on null.
        UserSiXinMessageBean mBean = null;
        switch (Tag) {
        case ATTENTION:
            mBean = attentionList.get(position-mListView.getHeaderViewsCount());
            break;
        case NOATTENTION:
            mBean = noAttentionList.get(position-1);
            break;
        }
        showPopupWindow(view,mBean);
        return true;
    }
    /**
     * Filled field by field in onCreateView or its callback and never replaced, so the header, the
     * ignore action and the family popup all read the same object.
     */
    private Family mFamily = new Family();
    @Override
    public boolean onLongClick(View v) {
        // Only the family header row opens a popup; the long click is consumed either way.
        if (v.getId() == R.id.rl_head_parent) {
            showPopupWindow_Family(mHeadView,mFamily.id);
        }
        return true;
    }
    
    /** PopupWindow 相关*/
    private PopupWindow popupWindow;
    private View mPopupView;
    private AnimationSet animationSet;
    /**
     * 显示PopupWindow
     */
    protected void showPopupWindow(View anchor, UserSiXinMessageBean mBean) {
        if (anchor == null || mBean == null) {
            return;
        }
        if (popupWindow == null) {
            mPopupView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popup_window_sixin_user_manager, null);
            // Focusable, so the window takes touches and the back key while shown.
            popupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 透明度变化
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            // 尺寸变化
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            // 设置动画集
            this.animationSet = new AnimationSet(true);
            this.animationSet.addAnimation(alphaAnimation);
            this.animationSet.addAnimation(scaleAnimation);

        }
        // 家族弹窗会替换这两个按钮的监听，每次显示时重新关联
        mPopupView.findViewById(R.id.tv_ignore_message).setOnClickListener(this);
        mPopupView.findViewById(R.id.tv_delete_message).setOnClickListener(this);
        // The bean rides on both buttons as a tag for onClick.
        mPopupView.findViewById(R.id.tv_ignore_message).setTag(mBean);
        mPopupView.findViewById(R.id.tv_delete_message).setTag(mBean);
        mPopupView.startAnimation(this.animationSet);
        // With a background drawable set, a touch outside closes the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // x moves right by a third of the screen width and y moves up by the anchor's height, so
        // the popup lies over the pressed row instead of below it.
        popupWindow.showAsDropDown(anchor, UiUtil.getScreenWidth()/3, -anchor.getHeight());
    }
    
    /**
     * Reuses the shared window but replaces both button listeners with ones bound to fid, so the
     * next user popup must set them back.
     */
    protected void showPopupWindow_Family(View anchor, final String fid) {
        if (anchor == null || TextUtils.isEmpty(fid)) {
            return;
        }
        if (popupWindow == null) {
            mPopupView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.popup_window_sixin_user_manager, null);
            popupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 透明度变化
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            // 尺寸变化
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            // 设置动画集
            this.animationSet = new AnimationSet(true);
            this.animationSet.addAnimation(alphaAnimation);
            this.animationSet.addAnimation(scaleAnimation);
        }
        // Marks every message of the family read, then reloads and closes like the user actions.
        mPopupView.findViewById(R.id.tv_ignore_message).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mMessageCenterBinder.updataSiXinFamily_isread(fid, "1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initAdapterData();
                    }
                }, 500);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        mPopupView.findViewById(R.id.tv_delete_message).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mMessageCenterBinder.deleteSiXinFamily(fid);
                // The header row is removed at once; if the reload then finds no family messages,
                // initHeadData returns before adding it back.
                mListView.removeHeaderView(mHeadView);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initAdapterData();
                    }
                }, 500);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        mPopupView.startAnimation(this.animationSet);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(anchor, UiUtil.getScreenWidth()/3, -anchor.getHeight());
    }
}
