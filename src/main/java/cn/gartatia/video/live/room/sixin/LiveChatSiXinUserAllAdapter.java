/*
 * Shows private-message conversations as pages of a pager, one page per title, with page 0 listing
 * conversations whose first message has peer_followed "1" and page 1 those with "0". Each
 * instantiateItem call builds a pull-to-refresh list with a new SiXinUserAdapter and a new family
 * header view, and stores them in shared fields, so those fields refer to the page built most
 * recently. On page 0 a header summarising the account's family messages is added when such
 * messages exist. Taps and long presses on rows and on the header go to the FamilyListener, and
 * updateData or a pull refresh rebuilds the pages from the held lists.
 */
package cn.gartatia.video.live.room.sixin;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.room.presenter.LiveRoomContract3;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.sixin.db.UserSiXinMessageBean;
import cn.gartatia.video.live.sixin.filterutlis.SixinFilterUtils;
import cn.gartatia.video.live.sixin.ui.SiXinUserAdapter;
import cn.gartatia.video.live.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveChatSiXinUserAllAdapter extends PagerAdapter implements
        View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener {
    /**
     * Its length sets the page count and each entry is a tab label; pages past index 1 get no
     * rows.
     */
    public String[] titles;
    private PullToRefreshListView pullToRefreshListView;
    public ListView listView;
    private SiXinUserAdapter siXinAdapter;
    /**
     * Both lists are replaced on every refreshTab call, so they hold the split made for the page
     * refreshed last.
     */
    public ArrayList<UserSiXinMessageBean> followedList = null;
    public ArrayList<UserSiXinMessageBean> unfollowedList = null;
    private Activity activity;
    private LiveRoomContract3.FamilyListener chatListener;
    /**
     * Set to 1 when the family header is added to a list and back to 0 by clearFamilyHeader; no
     * other value is assigned.
     */
    public int familyHeaderShown = 0;
    private List<UserSiXinMessageBean> userMessages;
    private List<SixinBean> sixinMessages;

    private View familyHeaderView;
    private TextView unreadCountView;
    private CircularImageView familyLogoView;
    private TextView familyNameView;
    private TextView familyMessageView;
    private TextView familyTimeView;
    /**
     * This field and shownFamilyHeaderView remember where the header was actually added, because
     * familyHeaderView and listView are replaced each time a page is built.
     */
    private ListView familyHeaderList;
    private View shownFamilyHeaderView;

    public LiveChatSiXinUserAllAdapter(Activity activity,
                                       LiveRoomContract3.FamilyListener chatListener, String[] titles,
                                       List<UserSiXinMessageBean> userMessages,
                                       List<SixinBean> sixinMessages) {
        this.activity = activity;
        this.chatListener = chatListener;
        this.titles = titles;
        this.userMessages = userMessages;
        this.sixinMessages = sixinMessages;
    }

    /**
     * A null argument keeps the current list, and with both null nothing is redrawn; otherwise
     * notifyDataSetChanged makes the pages rebuild from the new data.
     */
    public void updateData(List<UserSiXinMessageBean> userMessages,
                           List<SixinBean> sixinMessages){
        if(userMessages !=null){
            this.userMessages = userMessages;
        }
        if(sixinMessages!=null){
            this.sixinMessages = sixinMessages;
        }
        if(userMessages !=null ||sixinMessages!=null ){
            this.notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Works because instantiateItem returns the page view itself as the key object.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.fragment_sixin, null);

        // The header must exist before refreshTab, since bindFamilyHeader does nothing while
        // familyHeaderView is null; listView and siXinAdapter are set before refreshTab for the
        // same reason, as both are used there.
        createFamilyHeader();
        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.public_items_listview);
        pullToRefreshListView.setOnRefreshListener(this);
        // BOTH lets either pull direction reach one of the two refresh callbacks below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = pullToRefreshListView.getRefreshableView();
        siXinAdapter = new SiXinUserAdapter(activity);
        listView.setAdapter(siXinAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refreshTab(position);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void refreshTab(int position) {
        followedList = new ArrayList<UserSiXinMessageBean>();
        unfollowedList = new ArrayList<UserSiXinMessageBean>();
        // The filtered result replaces the held list, so a later call filters an already filtered
        // list.
        userMessages = SixinFilterUtils.filterAllUserMsgType(userMessages,
                new String[]{"personal","system"});
        bindFamilyHeader(sixinMessages,position);
        if (userMessages != null) {
            // split conversations by whether the peer follows back ("1") or not ("0")
            for (int i = 0; i < userMessages.size(); i++) {
                // Only the first message of each conversation is read, so each conversation must
                // hold at least one message; a value other than "0" or "1" leaves the conversation
                // out of both tabs.
                if ("0".equals(userMessages.get(i).getSiXinMessageList().get(0).peer_followed)) {
                    unfollowedList.add(userMessages.get(i));
                } else if ("1".equals(userMessages.get(i).getSiXinMessageList().get(0).peer_followed)) {
                    followedList.add(userMessages.get(i));
                }
            }
            // For example, conversations flagged "1", "0", "1" give page 0 two rows and page 1 one
            // row.
            switch (position) {
                case 0:
                    siXinAdapter.refreshUI(followedList);
                    break;
                case 1:
                    siXinAdapter.refreshUI(unfollowedList);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Nothing is fetched here: the pages are rebuilt from the held lists and the refresh
        // indicator is closed at once.
        notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh() {
        notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }

    // forces every page to be recreated on notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // The position is the raw ListView index, which counts any header views, including the
        // family header when shown; returning true consumes the press so no item click follows.
        chatListener.onPositionRemoved(position);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Same raw ListView index as the long-press handler, header views included.
        chatListener.onPositionChanged(position);
    }
    private void createFamilyHeader(){
        // Inflated without a parent; the root element of this layout receives both click handlers,
        // which route back to this adapter.
        familyHeaderView = activity.getLayoutInflater().inflate(R.layout.item_sixin_family, null);
        familyHeaderView.findViewById(R.id.rl_head_parent).setOnClickListener(this);
        familyHeaderView.findViewById(R.id.rl_head_parent).setOnLongClickListener(this);
        familyLogoView = (CircularImageView)familyHeaderView.findViewById(R.id.iv_family_logo);
        familyNameView = (TextView)familyHeaderView.findViewById(R.id.tv_family_name);
        familyMessageView = (TextView)familyHeaderView.findViewById(R.id.tv_message);
        unreadCountView = (TextView)familyHeaderView.findViewById(R.id.tv_unread);
        familyTimeView = (TextView)familyHeaderView.findViewById(R.id.tv_time);
    }
    private  void bindFamilyHeader(List<SixinBean> messages, int position) {
        // The header is filled only for page 0, only for an account whose family id is non-empty
        // and not "0", and only after createFamilyHeader has run.
        if (messages != null&&!TextUtils.isEmpty(AccountManager.getAccount().user.family.id)
                &&!"0".equals(AccountManager.getAccount().user.family.id)&&familyHeaderView!=null&&position==0) {
            List<SixinBean> family = SixinFilterUtils.filterFamilyMessage(messages,AccountManager.getAccount().user.family.id);
            if(family!=null && family.size()>0){
                int unreadCount = 0;
                for (int j = 0;j<family.size();j++){
                    // A message counts as unread when isread is "0"; for example two such entries
                    // among five show a badge of 2.
                    if ("0".equals(family.get(j).isread)) {
                        unreadCount++;
                    }
                }
                if(unreadCount == 0){
                    unreadCountView.setVisibility(View.GONE);
                }else{
                    unreadCountView.setVisibility(View.VISIBLE);
                    unreadCountView.setText(""+unreadCount);
                }
                familyLogoView.setErrorImageResId(R.drawable.default_ovaled);
                // Logo, name and message text all come from the first entry of the filtered list,
                // with reserve3 used as the image URL and reserve2 as the name.
                familyLogoView.setImageUrl(family.get(0).reserve3, VideoApplication.getInstance().getImageLoader());
                familyNameView.setText(family.get(0).reserve2);
                // Image messages show a fixed placeholder after the sender name instead of their
                // content.
                if("image".equals(family.get(0).category)){
                    familyMessageView.setText(family.get(0).peer_name  +" : [图片]");
                }else{
                    familyMessageView.setText(family.get(0).peer_name  + " : " + family.get(0).content);
                }
                long currentTimeMillis = VideoApplication.getCurrentTimeMillis();
                // older than one day: show date and time, otherwise only the time
                if (currentTimeMillis - Long.parseLong(family.get(0).timestamp) * 1000 > 24 * 3600 * 1000) {
                    familyTimeView.setText(DateUtil.formatDateTime(DateUtil
                            .toDate(Long.parseLong(family.get(0).timestamp) * 1000)));
                } else {
                    familyTimeView.setText(DateUtil
                            .formatTime(DateUtil.toDate(Long.parseLong(family.get(0).timestamp) * 1000)));
                }
                // Adding only while the list has exactly one header view keeps a repeated bind on
                // the same list from adding the family header twice.
                if(listView.getHeaderViewsCount() == 1){
                    listView.addHeaderView(familyHeaderView);
                    familyHeaderList = listView;
                    shownFamilyHeaderView = familyHeaderView;
                    familyHeaderShown = 1;
                }
                // Setting the adapter again after addHeaderView lets the list pick up the header
                // it now holds.
                listView.setAdapter(siXinAdapter);
            }
        }
    }
    /**
     * This resets the flag even when no list or header exists yet. Only the header that was last
     * added to a list is removed.
     */
    public void clearFamilyHeader(){
        familyHeaderShown = 0;
        if(familyHeaderList!=null &&shownFamilyHeaderView!=null){
            familyHeaderList.removeHeaderView(shownFamilyHeaderView);
            // Clearing both references makes a second call remove nothing.
            familyHeaderList = null;
            shownFamilyHeaderView = null;
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the header's root view is registered with this listener, so this is the one id
            // handled.
            case R.id.rl_head_parent:
                // The selection is built from the logged-in account's family fields, not from the
                // displayed message.
                Family family = new Family();
                family.id = AccountManager.getAccount().user.family.id;
                family.name = AccountManager.getAccount().user.family.name;
                family.size = AccountManager.getAccount().user.family.size;
                family.logo = AccountManager.getAccount().user.family.logo;
                chatListener.onFamilySelected(family);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The header root is the only view registered for long clicks, so this always reports the
        // account's family id; returning true keeps a click from following.
        chatListener.onIdRemoved(AccountManager.getAccount().user.family.id);
        return true;
    }

}
