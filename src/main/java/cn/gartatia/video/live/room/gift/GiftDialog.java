/*
 * Shows a bottom dialog from which the user picks a gift and sends it to a target user, either in
 * a room or, when there is no room id, in a private letter. The dialog's view is built in a() and
 * loading starts in b(). loadGiftData takes the gift list from a file cache or from the network,
 * and it fetches the coin and coupon balance. setGiftList splits the list into pages of ten
 * through ViewPageAdapter, and each page's grid reports taps back to onGiftSelected. The send
 * button runs sendGift, whose reply updates the balance and sends broadcasts. releaseResources
 * stops the first-page gift timers and drops the lists and adapters.
 */
package cn.gartatia.video.live.room.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.GiftListResponse;
import cn.gartatia.video.live.model.TreasureInfoResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.LocalStore;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.SharedPrefsUtil;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.widget.FlowIndicator;
import cn.gartatia.video.live.zone.ChargeCrashActivity;

import com.android.volley.VolleyError;
import com.flyco.dialog.widget.base.BottomBaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own button clicks, and it also receives the gift taps forwarded by the
 * GiftListAdapter of every page.
 */
public class GiftDialog extends BottomBaseDialog<GiftDialog> implements View.OnClickListener, GiftListAdapter.OnGiftSelectListener {

    /**
     * Request object made only when no cached gift list exists; releaseResources drops it.
     */
    private GiftListResponse giftListResponse = null;
    /**
     * Backs currentAdapter; setGiftList refills it in place, and the pages of the adapter are
     * subList views of it.
     */
    private List<Gift> currentGifts = new ArrayList<>();
    private List<Gift> normalGifts = new ArrayList<>();
    private List<Gift> levelGifts = new ArrayList<>();
    private List<Gift> vipGifts = new ArrayList<>();

    private TextView chargeButton;
    private TextView coinText;
    private TextView couponText;
    private TextView sendButton;
    private ViewPager pager;
    private FlowIndicator indicator;  //FlowIndicator
    private View normalGiftButton;
    private View vipGiftButton;
    private View levelGiftButton;
    private TextView normalGiftText;
    private TextView vipGiftText;
    private TextView levelGiftText;

    private Activity activity;
    private User targetUser;
    private String roomId;
    private TextView receiverText;
    private String source;
    /**
     * Set on the first releaseResources call so that later calls return at once.
     */
    private boolean dismissed;

    /**
     * An empty or null roomId puts the dialog in letter mode: sendGift sends the "letter" flag and
     * the send path fires letter broadcasts.
     */
    public GiftDialog(Activity activity, User targetUser, String roomId, String source) {
        super(activity);

        this.activity = activity;
        this.targetUser = targetUser;
        this.roomId = roomId;
        this.source = source;
    }

    /**
     * Retargets the dialog at another receiver. Before a() has built the view, receiverText is
     * null, so only the stored fields change.
     */
    public void updateReceiver(User targetUser, String roomId, String source) {
        this.targetUser = targetUser;
        this.roomId = roomId;
        this.source = source;
        if (receiverText != null) {
            receiverText.setText("送给:" + targetUser.nickname);
        }
    }

    /**
     * Inflates the layout, caches every widget the other methods use, wires the click listeners
     * and prepares sendAnimation. onClick, selectTab, setGiftList and updateBalance read these
     * fields.
     */
    @Override
    public View a() {
        View view = LayoutInflater.from(activity).inflate(R.layout.sendgiftview, null);
        sendButton = (TextView) view.findViewById(R.id.gift_user_send_btn);
        sendButton.setOnClickListener(this);

        receiverText = (TextView) view.findViewById(R.id.tv_gave_to_username);
        // Clears any click listener, so the receiver label is display only.
        receiverText.setOnClickListener(null);
        receiverText.setVisibility(View.VISIBLE);
        receiverText.setText("送给: " + targetUser.nickname);

        chargeButton = (TextView) view.findViewById(R.id.gift_charge);
        chargeButton.setOnClickListener(this);

        coinText = (TextView) view.findViewById(R.id.tv_kuaibi_number);
        couponText = (TextView) view.findViewById(R.id.tv_coupon_number);
        //ViewPager
        pager = (ViewPager) view.findViewById(R.id.viewpage);
        indicator = (FlowIndicator) view.findViewById(R.id.flow_indicator);  //FlowIndicator
        // Keeps the indicator dot on the same page as the pager after each swipe.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int posiotion) {
                indicator.setSeletion(posiotion);  //FlowIndicator
            }
        });

        normalGiftButton = view.findViewById(R.id.normal_gift_btn);
        normalGiftButton.setOnClickListener(this);
        vipGiftButton = view.findViewById(R.id.vip_gift_btn);
        vipGiftButton.setOnClickListener(this);
        levelGiftButton = view.findViewById(R.id.level_gift_btn);
        levelGiftButton.setOnClickListener(this);
        normalGiftText = (TextView) view.findViewById(R.id.normal_gift_text);
        vipGiftText = (TextView) view.findViewById(R.id.vip_gift_text);
        levelGiftText = (TextView) view.findViewById(R.id.level_gift_text);

        // Slides from one full own height below (a Y offset of 1.0 relative to itself) up to its
        // resting place, over 300 ms.
        sendAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        sendAnimation.setDuration(300);
        return view;
    }

    /**
     * Forwards dismissal to closeListener. When gifts are already present, the existing pages are
     * only refreshed; otherwise the list and the balance are loaded.
     */
    @Override
    public void b() {

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (closeListener != null) {
                    closeListener.closeDialog();
                }
            }
        });

        // A non-empty currentGifts is only ever set in setGiftList, together with currentAdapter,
        // so the adapter is non-null here. After releaseResources the list is null and loading
        // runs again.
        if (currentGifts != null && currentGifts.size() != 0) {
            currentAdapter.notifyDataSetChanged();
        } else {
            loadGiftData();
        }

        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (currentGifts != null && currentGifts.size() > 0) {
                    if (currentAdapter != null) {

                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Sending is refused with a toast when the target uid equals the logged-in account's
            // uid.
            case R.id.gift_user_send_btn:
                //不能送给自己
                if (targetUser.uid.equals(AccountManager.getAccount().uid)) {
                    ToastHelper.showToast(activity, "不能给自己送礼");
                    return;
                }

                // With nothing selected the tap does nothing.
                if (selectedGift != null) {
                    // CycleInterpolator(1) swings the scale out and back to its start within 200
                    // ms. The button is disabled for that time so that repeated taps are blocked.
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(sendButton).scaleXBy(0.1f).scaleYBy(0.1f).setDuration(200).setInterpolator(new CycleInterpolator(1)).setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
                            sendButton.setEnabled(false);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                            sendButton.setEnabled(true);
                        }

                    }).start();

                    // The request goes out at once; it does not wait for the animation.
                    sendGift(selectedGift);

                    // In letter mode a start broadcast follows the send request.
                    if (TextUtils.isEmpty(roomId)) {
                        Intent intent = new Intent("action_letter_messsage_send_gift_start");
                        activity.sendBroadcast(intent);
                        return;
                    }
                }

                break;

            case R.id.gift_charge:
                ChargeCrashActivity.start2(activity);
                break;
            case R.id.normal_gift_btn:
            case R.id.level_gift_btn:
            case R.id.vip_gift_btn:
                // All three tab buttons share selectTab, which switches on the view id.
                selectTab(v.getId());
                break;
        }
    }

    /**
     * Tears down in a fixed order: first the timers, then the dismissal, then the data, and last
     * the listener.
     */
    public void releaseResources() {
        if (dismissed) {
            return;
        }
        dismissed = true;

        // finishAllGifts reads the adapter's first page, so it must run before releaseAdapters
        // clears the pages.
        if (currentAdapter != null) {
            currentAdapter.finishAllGifts();
        }
        this.dismiss();

        //free resources
        pager = null;
        indicator = null;
        giftListResponse = null;
        clearGiftLists();
        releaseAdapters();

        if (closeListener != null) {
            closeListener.closeDialog();
        }
    }

    /**
     * 加载礼物列表
     */
    public void loadGiftData() {

        // Runs on the looper of the thread that calls this method. A cached list is used when one
        // exists, and otherwise a network request is made.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // Once giftListListener has saved a list under GIFT_FILE_KEY, this read returns it
                // and no request is made.
                List<Gift> list = (List<Gift>) LocalStore.loadObjectFromFile(activity, GiftCache.GIFT_FILE_KEY);
                if (list == null) {
                    giftListResponse = new GiftListResponse();
                    giftListResponse.setListener(giftListListener);
                    giftListResponse.getGiftList();
                } else {
                    setGiftList(list);
                }
            }
        }, 500);

        //查询快币和礼券余额
        TreasureInfoResult treasureInfoResult = new TreasureInfoResult();
        // The balance query runs alongside the gift list load. An error of "0" means success.
        treasureInfoResult.getTreasureInfo(new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                TreasureInfoResult TreasureInfoResult = (TreasureInfoResult) response;
                // Every non-zero error shows errmsg. Code "32" (insufficient balance, as
                // sendGift's note says) also opens the charge prompt first.
                if (!"0".equalsIgnoreCase(TreasureInfoResult.error)) {
                    if ("32".equalsIgnoreCase(TreasureInfoResult.error)) {
                        showBalanceInsufficient(activity);
                    }
                    ToastUtil.showReusableToast(activity, TreasureInfoResult.errmsg);
                    return;
                } else {
                    int coin = TreasureInfoResult.result.coin;
                    int coupon = TreasureInfoResult.result.coupon;
                    //刷新页面
                    updateBalance(coin, coupon);
                }
            }
        });
    }

    /**
     * 清空列表
     */
    private void clearGiftLists() {
        // Each list is emptied and then set to null.
        currentGifts.clear();
        normalGifts.clear();
        vipGifts.clear();
        levelGifts.clear();

        currentGifts = null;
        normalGifts = null;
        vipGifts = null;
        levelGifts = null;
    }

    /**
     * 释放adapter资源
     */
    private void releaseAdapters() {
        // Each adapter's page lists are cleared before all four references are dropped.
        clearAdapter(currentAdapter);
        clearAdapter(normalAdapter);
        clearAdapter(vipAdapter);
        clearAdapter(levelAdapter);

        currentAdapter = normalAdapter = levelAdapter = vipAdapter = null;
    }

    /**
     * Static, so it can be called without a dialog instance. Only action 102 from the message
     * dialog opens the charge screen; any other result is ignored.
     */
    public static void showBalanceInsufficient(final Activity activity) {
        DialogUtil.showMessageDialog(activity, activity.getString(R.string.alert), "当前余额不足 ,充值才能继续送礼,是否去充值?",
                R.string.charge, R.string.cancel, new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int action) {
                        switch (action) {
                            case 102:
                                ChargeCrashActivity.start2(activity);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    /**
     * 更新余额
     *
     * @param coinNum   快币  余额
     * @param couponNum 礼券余额
     */
    private void updateBalance(int coinNum, int couponNum) {
        // The views are null until a() has run. A reply that arrives earlier skips the update.
        if (coinText != null) {
            coinText.setText("快币: " + coinNum);
        }
        if (couponText != null) {
            couponText.setText("礼券: " + couponNum);
        }
    }

    /**
     * Handles the network gift list. On success it writes the list to the file cache and then
     * shows it. Error responses fall to the base listener's handling.
     */
    private SimpleRequestListener giftListListener = new SimpleRequestListener() {
        @Override
        public void onResponse(Object response) {
            GiftListResponse response_ = (GiftListResponse) response;
            if (!"0".equalsIgnoreCase(response_.error)) {
                ToastUtil.showReusableToast(activity, response_.errmsg);
                return;
            } else {

                // If the activity is gone or finishing, nothing is cached or shown.
                if (activity != null && !activity.isFinishing()) {
                    LogUtil2.logDebug("SendGiftDailog", response_.result.gift.toString());

                    LocalStore.saveObjectToFile(activity, response_.result.gift, GiftCache.GIFT_FILE_KEY);

                    setGiftList(response_.result.gift);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    };

    /**
     * Replaces the shown gifts with a new list, builds a fresh ViewPageAdapter for them and
     * preselects the first gift that can be clicked.
     */
    private void setGiftList(List<Gift> gifts) {
        // The cache read or the network reply can land after the dialog closes. Such data is
        // dropped, and so is an empty list.
        if (!this.isShowing() || gifts == null || gifts.size() == 0) {
            return;
        }

        currentGifts.clear();
        currentGifts.addAll(gifts);

        // The old adapter's page lists are cleared before it is replaced.
        clearAdapter(currentAdapter);
        currentAdapter = null;
        currentAdapter = new ViewPageAdapter(currentGifts);
        pager.setAdapter(currentAdapter);

        // Example: for [A (isClick false), B (true), C (true)], B becomes selectedGift and
        // lastGift and is marked selected. If no gift can be clicked, the previous selection
        // stays.
        for (int i = 0; i < currentGifts.size(); i++) {
            if (currentGifts.get(i).isClick) {
                selectedGift = currentGifts.get(i);
                selectedGift.isSelected = true;
                lastGift = selectedGift;
                return;
            }
        }
    }

    /**
     * 清理adapter
     */
    private void clearAdapter(ViewPageAdapter adapter) {
        if (adapter != null) {
            adapter.clearPages();
        }
    }

    /**
     * Rebuilt for each send from the account uid and the current time, then passed to giveGift.
     */
    public String sendKey;

    /**
     * The gift the send button sends. Only gifts with isClick true are ever stored here.
     */
    public Gift selectedGift;

    /**
     * Assigned together with selectedGift on every selection.
     */
    public Gift lastGift;

    /**
     * currentAdapter is the adapter built by setGiftList and attached to the pager.
     */
    private ViewPageAdapter currentAdapter, normalAdapter, levelAdapter, vipAdapter;

    private Animation sendAnimation;

    //标示选择
    @Override
    public void onGiftSelected(GiftListAdapter parent, View view, int position, long id, Gift gift) {
        // Example: A is selected and B (clickable) is tapped, so B is marked, A is unmarked and B
        // becomes selectedGift and lastGift. A tap on a non-clickable gift changes nothing but
        // still refreshes the tapped grid.
        if (gift != selectedGift) {
            if (gift != null && gift.isClick) {
                gift.isSelected = true;
            }

            if (selectedGift != null && gift.isClick) {
                selectedGift.isSelected = false;
            }

            if (gift.isClick) {
                selectedGift = gift;
                lastGift = gift;
            }
            parent.notifyDataSetChanged();
        }
    }

    /**
     * Splits a gift list into pages of rows × columns gifts. Each page is a GridView with its own
     * GiftListAdapter, and on the first page the free limited-time gifts get their remaining uses
     * and timers.
     */
    public class ViewPageAdapter extends PagerAdapter {
        List<GiftListAdapter> gridAdapters;
        /**
         * 2 × 5 = 10 gifts per page; columns also sets the grid's column count.
         */
        private int rows = 2, columns = 5;
        private int pageIndex = 0;
        /**
         * Holds subList views that share storage with the list given to the constructor.
         */
        private List<List<Gift>> pages = new ArrayList<List<Gift>>();

        public ViewPageAdapter(List<Gift> list) {
            buildPages(list);
        }


        public void clearPages() {
            if (pages != null) {
                pages.clear();
            }
        }

        /**
         * Example: 23 gifts give the pages [0,10), [10,20) and [20,23). The loop runs while gifts
         * remain after len. Because it is a do-while, an empty list still gives one empty page,
         * and exactly 10 gifts give one page.
         */
        private void buildPages(List<Gift> list) {
            //paging data
            if (list != null) {
                int len = list.size();

                pages.clear();
                pageIndex = 0;

                int fromIndex = 0;
                do {
                    if (pageIndex == 0) {
                        fromIndex = 0;
                        len = fromIndex + rows * columns;
                    } else {
                        fromIndex = pageIndex * rows * columns + 0;
                        len = fromIndex + rows * columns;
                    }
                    if (len > list.size()) {
                        len = list.size();
                    }

                    LogUtil2.logDebug("SendGiftDailog", "ViewPageAdapter new len: " + list.size() + "; " + fromIndex + " - " + len);

                    pages.add(list.subList(fromIndex, len));
                    pageIndex++;
                } while ((list.size() - len) > 0);

                // One GiftListAdapter per page, at the same index as the page. Each one reports
                // taps to this dialog.
                gridAdapters = new ArrayList<GiftListAdapter>(pages.size());
                for (int i = 0; i < pages.size(); i++) {
                    GiftListAdapter adapter = new GiftListAdapter(activity);
                    gridAdapters.add(i, adapter);
                    adapter.addItem(pages.get(i));
                    adapter.setOnGiftSelectListener(GiftDialog.this);
                }

                // Only first-page gifts with ontime 1 are handled. With no stored send time and no
                // stored count the gift starts at 3 free uses; otherwise it takes the stored
                // count. list.get(i) is the same gift as firstPageGifts.get(i), because page 0
                // starts at index 0.
                List<Gift> firstPageGifts = pages.get(0);
                for (int i = 0; i < firstPageGifts.size(); i++) {
                    if (firstPageGifts.get(i).ontime == 1) {
                        if (firstPageGifts.get(i).period != 0) {
                        }
                        long time = System.currentTimeMillis();
                        long sendTime = (long) SharedPrefsUtil.getSharedValue(activity, "time_limit_gift" + firstPageGifts.get(i).id, 0l);
                        int Number = (int) SharedPrefsUtil.getSharedValue(activity, "time_limit_gift_number" + firstPageGifts.get(i).id, 0);
                        if (sendTime == 0 && Number == 0) {
                            list.get(i).setLimit_Number(3);
                        } else {
                            list.get(i).setLimit_Number(Number);
                        }
                    }
                }
            }
        }

        /**
         * Each page counts once, so the pager shows pages.size() pages.
         */
        @Override
        public int getCount() {
            LogUtil2.logDebug("SendGiftDailog", "PageAdapter size: " + pages.size());
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            LogUtil2.logDebug("SendGiftDailog", "PageAdapter isViewFromObject: " + arg0 + "; " + arg1);
            // instantiateItem returns the page view itself as the key, so equality identifies the
            // page.
            return arg0.equals(arg1);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil2.logDebug("SendGiftDailog", "PageAdapter destroyItem");
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {

            LogUtil2.logDebug("SendGiftDailog", "PageAdapter finishUpdate");
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // and that reruns the first-page timer setup in instantiateItem.
            return POSITION_NONE;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil2.logDebug("SendGiftDailog", "PageAdapter instantiateItem position : " + position);

            View view = container;
            if (position >= pages.size()) {

            } else {

                // Every page inflates a new grid layout and binds the adapter stored for its
                // index.
                view = activity.getLayoutInflater().inflate(R.layout.item_page_gridview, null);

                GridView gv = (GridView) view.findViewById(R.id.page_grid);
                gv.setNumColumns(columns);

                List<Gift> gifts1 = pages.get(position);

                GiftListAdapter adapter = gridAdapters.get(position);
                if (gv.getAdapter() == null) {
                    gv.setAdapter(adapter);
                }
                gv.setOnItemClickListener(adapter);

                //定时器
                if (position == 0) {
                    // Only the first page sets up gift handlers and free-use timers. A handler is
                    // created only when the gift has none yet.
                    for (int i = 0; i < gifts1.size(); i++) {
                        if (gifts1.get(i).getHandler() == null) {
                            gifts1.get(i).initGiftHandler(activity, adapter, currentAdapter);
                        }
                        //限免礼物
                        if (gifts1.get(i).ontime == 1) {
                            // The stored send time is in milliseconds. Subtracting it and dividing
                            // by 1000 gives the seconds since the last send, which are compared
                            // with period.
                            long currentTime = System.currentTimeMillis();                   //当前时间
                            long sendTime = (long) SharedPrefsUtil.getSharedValue(activity, "time_limit_gift" + gifts1.get(i).id, 0l);          //上次送礼时间
                            if (gifts1.get(i).period != 0) {
                            }
                            //免费次数达到上限
                            if (gifts1.get(i).getLimit_Number() >= 3) {
                                // A count of 3 or more is clamped to 3, and no timer is started.
                                gifts1.get(i).setLimit_Number(3);
                            } else if (gifts1.get(i).getLimit_Number() == 0) {          //免费次数达到0
                                int SS = (int) ((currentTime - sendTime) / 1000);
                                int PP = (int) (gifts1.get(i).period - ((currentTime - sendTime) / 1000));

                                if (PP < 0) {
                                    gifts1.get(i).startCountDown(1);
                                } else {
                                    gifts1.get(i).startCountDown(PP);
                                }

                            } else {
                                // With 1 or 2 uses left, a use is added back when the period ends.
                                // Example: period 600 and 200 s elapsed give
                                // delayAddLimit(400000), the remaining seconds times 1000; an
                                // overdue period adds it at 0.
                                int PP = (int) (gifts1.get(i).period - ((currentTime - sendTime) / 1000));

                                if (PP < 0) {
                                    gifts1.get(i).delayAddLimit(0);
                                } else {
                                    gifts1.get(i).delayAddLimit(PP * 1000);
                                }

                            }
                        }
                    }
                }
                // The view is added to the container only after its grid and timers are set up.
                container.addView(view);
            }
            return view;
        }

        @Override
        public void startUpdate(ViewGroup container) {

            LogUtil2.logDebug("SendGiftDailog", "PageAdapter startUpdate");
            super.startUpdate(container);
        }

        @Override
        public Parcelable saveState() {

            // Returns no state, so the pager keeps nothing from this adapter when it saves its
            // state.
            return null;
        }

        /**
         * Stops only the first-page gifts, the only ones whose handlers instantiateItem sets up.
         * It needs pages to be filled, so it has to run before clearPages.
         */
        public void finishAllGifts(){
            List<Gift> firstPageGifts = pages.get(0);
            if(firstPageGifts!=null){
                for (Gift gift: firstPageGifts) {
                    gift.finishGift();
                }
            }
        }
    }


    /**
     * Resets all three tabs to unselected with black text, then highlights the chosen tab in white
     * and puts its adapter on the pager.
     */
    private void selectTab(int selectedId) {
        normalGiftButton.setSelected(false);
        levelGiftButton.setSelected(false);
        vipGiftButton.setSelected(false);

        normalGiftText.setSelected(false);
        levelGiftText.setSelected(false);
        vipGiftText.setSelected(false);

        normalGiftText.setTextColor(activity.getResources().getColor(R.color.black));
        levelGiftText.setTextColor(activity.getResources().getColor(R.color.black));
        vipGiftText.setTextColor(activity.getResources().getColor(R.color.black));

        ViewPageAdapter adapter = null;
        switch (selectedId) {
            case R.id.normal_gift_btn:
                normalGiftButton.setSelected(true);
                normalGiftText.setSelected(true);

                normalGiftText.setTextColor(activity.getResources().getColor(R.color.white));
                pager.setAdapter(normalAdapter);
                adapter = normalAdapter;

                break;
            case R.id.level_gift_btn:
                levelGiftButton.setSelected(true);
                levelGiftText.setSelected(true);

                levelGiftText.setTextColor(activity.getResources().getColor(R.color.white));
                pager.setAdapter(levelAdapter);
                adapter = levelAdapter;

                break;
            case R.id.vip_gift_btn:
                vipGiftButton.setSelected(true);
                vipGiftText.setSelected(true);

                vipGiftText.setTextColor(activity.getResources().getColor(R.color.white));
                pager.setAdapter(vipAdapter);
                adapter = vipAdapter;

                break;
        }

        // With a null adapter the pager has been given null and the indicator is left as it was.
        // With more than one page the dots are shown and reset to the first; with one page they
        // are hidden.
        if (adapter != null) {
            if (adapter.getCount() > 1) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setCount(adapter.getCount());  //FlowIndicator
                indicator.setSeletion(0);  //FlowIndicator
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * 送礼
     *
     * @param gift 一个礼物
     */
    private void sendGift(final Gift gift) {
        // roomFlag is "letter" when roomId is empty and "room" otherwise. The request always sends
        // a quantity of 1.
        sendKey = AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis();
        String roomFlag = TextUtils.isEmpty(roomId) ? "letter": "room";
        if (gift != null && activity != null) {
            //限免礼物 免费次数用完时不送
            if (gift.ontime == 1) {
                // A free limited gift's count is clamped to at most 3. At 0 or below the send
                // stops silently; otherwise one use is deducted before the request is sent,
                // whatever its outcome.
                if (gift.getLimit_Number() > 3) {
                    gift.setLimit_Number(3);
                }

                if (gift.getLimit_Number() <= 0) {
                    return;
                }
                //扣减免费次数
                gift.minusGift();
            }
            // The reply is checked like the balance query: "0" means success, and "32" opens the
            // charge prompt before errmsg is shown.
            gift.giveGift(new SimpleRequestListener() {
                @Override
                public void onResponse(Object response) {
                    Gift gift2 = (Gift) response;
                    if (!"0".equalsIgnoreCase(gift2.error)) {
                        //余额不足
                        if ("32".equalsIgnoreCase(gift2.error)) {
                            showBalanceInsufficient(activity);
                        }
                        ToastUtil.showReusableToast(activity, gift2.errmsg);
                        return;
                    } else {
                        //刷新页面
                        updateBalance(gift2.result.balance, gift2.result.coupon);

                        if (TextUtils.isEmpty(roomId)) {
                            Intent intent = new Intent("action_letter_messsage_send_gift_succeed");
                            activity.sendBroadcast(intent);
                        }


                        //如果是特效礼物
                        if (!TextUtils.isEmpty(gift.effects) && (gift.effects.equals("airplane") || gift.effects.equals("barge") || gift.effects.equals("car") ||
                                gift.effects.equals("roadster") || gift.effects.equals("ring") || gift.effects.equals("mooncake") || gift.effects.equals("midautumn"))) {
                            //关闭对话框
                            GiftDialog.this.dismiss();

                        }

                    }
                }

                // The error broadcast is sent in both room and letter mode, unlike the start and
                // success broadcasts, which are sent only in letter mode.
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    //send gift error
                    Intent intent = new Intent("action_letter_messsage_send_gift_error");
                    activity.sendBroadcast(intent);

                }

            }, targetUser.uid, roomId, gift.id, 1, roomFlag, sendKey);

        }

    }

    /**
     * Called by the dismiss listener installed in b() and again at the end of releaseResources.
     */
    private CloseListener closeListener;

    public void setCloseListener(CloseListener priceListener) {
        this.closeListener = priceListener;
    }

    public interface CloseListener {
        void closeDialog();
    }

}
