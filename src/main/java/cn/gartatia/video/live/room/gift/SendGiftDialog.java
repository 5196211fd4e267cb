/*
 * Shows a bottom-anchored gift picker as an overlay added to the host activity's content view. It
 * loads the gift list from a local file cache or from the network, splits it into pages of eight
 * for a ViewPager, and sends the chosen gift to a user in a room. show() must run first, because
 * it builds the views, the slide-in animation and the data load in that order; finish() tears them
 * down and nulls most fields. Grid item clicks come back through onItemClick, which tracks a
 * single selected gift. The send button turns that selection into a giveGift request, optionally
 * after a price confirmation dialog.
 */
package cn.gartatia.video.live.room.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.GiftListResponse;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.PrefsUtil;
import cn.gartatia.video.live.util.SharedPreferencesUtil;
import cn.gartatia.video.live.util.Toaster;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.widget.FlowIndicator;
import cn.gartatia.video.live.zone.ChargeCrashActivity;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class SendGiftDialog implements View.OnClickListener, GiftAdapter.OnGiftItemClick {

	private static final String TAG = "SendGiftDailog";

    private FragmentActivity mActivity = null;
    private FrameLayout mPage;
	private TextView balanceTv;
    private User toUser = null;
    /**
     * Request object for the network fetch, created only when no cached list is found; finish()
     * nulls it.
     */
    private GiftListResponse mGifts = null;
    /**
     * Backing list for mAdapter; updateGiftList replaces its contents, and finish() clears and
     * nulls it.
     */
    private List<Gift> mGiftList = new ArrayList<Gift>();
    /**
     * Per-category lists, cleared and nulled in finish() together with mGiftList.
     */
    private List<Gift> mNormalGiftList = new ArrayList<Gift>();
    private List<Gift> mLevelGiftList = new ArrayList<Gift>();
    private List<Gift> mVipGiftList = new ArrayList<Gift>();
    private ViewPageAdapter mAdapter;
    /**
     * The per-category adapters are the ones clickGiftTypeView puts on the pager, while mAdapter
     * is built from the full list.
     */
    private ViewPageAdapter mNormalGiftAdapter;
    private ViewPageAdapter mLevelGiftAdapter;
    private ViewPageAdapter mVipGiftAdapter;
    /**
     * The one gift whose isSelected flag is set; onItemClick keeps this field and the flags in
     * step, and the send button does nothing while it is null.
     */
    private Gift selectGift;

    private ViewPager mViewPager;
    private FlowIndicator mFlowIndicator;
    private Animation animShow;
    private View mNormalBtn;
    private View mLevelBtn;
    private View mVipBtn;
    private TextView mNormalText;
    private TextView mLevelText;
    private TextView mVipText;
    private String mRoomId;
	/**
	 * Set once by finish(), so later finish() calls do nothing and updateGiftList ignores a list
	 * that arrives after teardown.
	 */
	private boolean finishing;
	/**
	 * Server error code that sendGift treats as an insufficient balance, opening the charge
	 * dialog.
	 */
	private String E_TREASURE_NOTENOUGH = "32";

    public SendGiftDialog(FragmentActivity activity, User toUser, String roomid) {
        mActivity = activity;
        this.toUser = toUser;
        this.mRoomId = roomid;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }
    
    /**
     * Relies on initView and initAnim having run: the first child of mPage is the bottom panel,
     * which slides up with animShow while the whole overlay fades in.
     */
    private void addViewToActivity() {
    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mActivity.addContentView(mPage, params);
		mPage.getChildAt(0).clearAnimation();
		mPage.getChildAt(0).startAnimation(animShow);
		mPage.clearAnimation();
		mPage.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.alpha_in));
    }
    
    /**
     * 显示礼物界面
     */
	public void show() {
		// 初始化界面
		initView();
		// 初始化动画
		initAnim();
		// 初始化数据
		initData();
		// 添加视图到activity中
		addViewToActivity();
		// gc
		System.gc();
	}

	/**
	 * Clears animations and child views, hides and drops the overlay, then empties and nulls the
	 * lists and adapters; after this, most view fields are null, so callbacks must check finishing
	 * before touching them.
	 */
	public void finish() {		
		if (!finishing) {
			finishing = true;
			mPage.getChildAt(0).clearAnimation();
			mPage.clearAnimation();
			mPage.removeAllViews();
			mPage.setVisibility(View.GONE);
			mPage = null;
			mViewPager = null;
			mFlowIndicator = null;
			mGifts = null;
			cleanGiftList();
			cleanViewPageAdapter();
			System.gc();
		}
	}

	private void cleanList(List<Gift> list) {
		if (list != null) {
			list.clear();			
		}
	}
	
	private void cleanGiftList() {
		cleanList(mGiftList);
		cleanList(mNormalGiftList);
		cleanList(mVipGiftList);
		cleanList(mLevelGiftList);
		mGiftList = null;
		mNormalGiftList = null;
		mVipGiftList = null;
		mLevelGiftList = null;
	}

	private void cleanAdapter(ViewPageAdapter adapter) {
		if (adapter != null) {
			adapter.clean();
		}
	}
	
	private void cleanViewPageAdapter() {
		cleanAdapter(mAdapter);
		cleanAdapter(mNormalGiftAdapter);
		cleanAdapter(mVipGiftAdapter);
		cleanAdapter(mLevelGiftAdapter);
		mAdapter = null;
		mNormalGiftAdapter = null;
		mVipGiftAdapter = null;
		mLevelGiftAdapter = null;
	}

	/**
	 * Wires the inflated panel: the send button, charge button and three category tabs all route
	 * to onClick, and page changes move the indicator.
	 */
	private void initGiftView(View container) {
        container.findViewById(R.id.gift_user_send_btn).setOnClickListener(this);
        container.findViewById(R.id.gift_charge).setOnClickListener(this);
        balanceTv = (TextView) container.findViewById(R.id.gift_user_gold_num);
        mViewPager = (ViewPager) container
                .findViewById(R.id.viewpage);
        mFlowIndicator = (FlowIndicator) container
                .findViewById(R.id.flow_indicator);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The indicator position follows the pager's page index, e.g. the second page
                // selects position 1.
                mFlowIndicator.setSeletion(arg0);
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        
        mNormalBtn = container.findViewById(R.id.normal_gift_btn);
        mNormalBtn.setOnClickListener(this);
        mVipBtn = container.findViewById(R.id.vip_gift_btn);
        mVipBtn.setOnClickListener(this);
        mLevelBtn = container.findViewById(R.id.level_gift_btn);
        mLevelBtn.setOnClickListener(this);
        mNormalText = (TextView) container.findViewById(R.id.normal_gift_text);
        mVipText = (TextView) container.findViewById(R.id.vip_gift_text);
        mLevelText = (TextView) container.findViewById(R.id.level_gift_text);
    }

	@SuppressLint("InflateParams")
	private void initView() {
        // pageview
    	mPage = new FrameLayout(mActivity);
    	mPage.setBackgroundResource(R.color.transparent);
    	// Clicks on the full-screen transparent backdrop reach onClick, which closes the dialog.
    	mPage.setOnClickListener(this);
    	
        LinearLayout llPage = new LinearLayout(mActivity){
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Consuming every touch keeps taps on the panel from falling through to the
				// backdrop and closing the dialog.
				return true;
			}};
    	llPage.setOrientation(LinearLayout.VERTICAL);
    	llPage.setBackgroundResource(R.color.transparent);
    	LayoutParams lpLl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	// Bottom gravity inside the full-screen frame anchors the panel to the screen's lower
    	// edge.
    	lpLl.gravity = Gravity.BOTTOM;
    	llPage.setLayoutParams(lpLl);
    	mPage.addView(llPage);
    	
        View root = LayoutInflater.from(mActivity).inflate(R.layout.sendgiftview, null);
        LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	// setMargins takes pixels, so this is a 15-pixel gap on each side of the panel.
    	lpWg.setMargins(15, 0, 15, 0);
    	root.setLayoutParams(lpWg);
    	llPage.addView(root);
    	
        initGiftView(root);
    }

    private void initAnim() {
        // The Y delta runs from 1.0 to 0 relative to the panel's own height, so the panel starts
        // one full height below its resting place and rises into view over 300 ms.
        animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animShow.setDuration(300);
    }

    /**
     * Called from the deferred load or the network callback, either of which may run after
     * finish(), hence the finishing guard.
     */
    private void updateGiftList(List<Gift> list) {
    	if (finishing) {
    		return;
    	}
    	
    	if (list != null && list.size() != 0) {

            mGiftList.clear();
            mGiftList.addAll(list);

            // Preselecting the first gift lets the send button work before the user taps any item.
            selectGift = mGiftList.get(0);
            selectGift.isSelected = true;
            
            // The old adapter's page lists are emptied before a new adapter replaces it on the
            // pager.
            cleanAdapter(mAdapter);
            mAdapter = null;
            mAdapter = new ViewPageAdapter(mGiftList);
            mViewPager.setAdapter(mAdapter);
    	}
    }
    
    /**
     * Resets all three tabs to unselected with black text, then highlights the tapped tab in white
     * and puts its adapter on the pager.
     */
    private void clickGiftTypeView(int id) {
    	ViewPageAdapter adapter = null;
    	mNormalBtn.setSelected(false);
    	mLevelBtn.setSelected(false);
    	mVipBtn.setSelected(false);
    	
    	mNormalText.setSelected(false);
    	mLevelText.setSelected(false);
    	mVipText.setSelected(false);
    	
    	mNormalText.setTextColor(mActivity.getResources().getColor(R.color.black));
    	mLevelText.setTextColor(mActivity.getResources().getColor(R.color.black));
    	mVipText.setTextColor(mActivity.getResources().getColor(R.color.black));
    	
        switch (id) {
            case R.id.normal_gift_btn:
            	mNormalBtn.setSelected(true);
            	mNormalText.setSelected(true);
            	mNormalText.setTextColor(mActivity.getResources().getColor(R.color.white));
                mViewPager.setAdapter(mNormalGiftAdapter);
                adapter = mNormalGiftAdapter;
            	break;
            case R.id.level_gift_btn:
            	mLevelBtn.setSelected(true);
            	mLevelText.setSelected(true);
            	mLevelText.setTextColor(mActivity.getResources().getColor(R.color.white));
            	mViewPager.setAdapter(mLevelGiftAdapter);
            	adapter = mLevelGiftAdapter;
            	break;
            case R.id.vip_gift_btn:
            	mVipBtn.setSelected(true);
            	mVipText.setSelected(true);
            	mVipText.setTextColor(mActivity.getResources().getColor(R.color.white));
            	mViewPager.setAdapter(mVipGiftAdapter);
            	adapter = mVipGiftAdapter;
            default:
            	break;
        }
        
        // The indicator shows only when there are several pages: 12 gifts make two pages, so it
        // shows two dots with the first selected. With eight or fewer gifts it is INVISIBLE, so it
        // still keeps its space in the layout.
        if (adapter != null) {        	
        	if (adapter.getCount() > 1) {
        		mFlowIndicator.setVisibility(View.VISIBLE);
        		mFlowIndicator.setCount(adapter.getCount());
        		mFlowIndicator.setSeletion(0);
        	} else {
        		mFlowIndicator.setVisibility(View.INVISIBLE);
        	}
        }
    }
    
    
	/**
	 * The Handler binds to the calling thread's looper, so the load runs on that thread after
	 * show() has returned and the overlay is attached.
	 */
	private void initData() {
    	new Handler().postAtTime(new Runnable() {
			@Override
			public void run() {
				// A cached list, written by simpleListener after a successful fetch, skips the
				// network request entirely.
				List<Gift> localgifts = (List<Gift>) SharedPreferencesUtil.getObjectFromFile(mActivity, GiftUtils.fileName);
	            if (localgifts == null) {
	                mGifts = new GiftListResponse();
	                mGifts.setListener(simpleListener);
	                mGifts.getGiftList();
	            } else {
	                updateGiftList(localgifts);
	            }
			}
        }, 500);
	}

    private SimpleRequestListener simpleListener = new SimpleRequestListener() {
        @Override
        public void onResponse(Object result) {
            GiftListResponse reponse = (GiftListResponse) result;
            // A non-"0" error shows the server's message and leaves the pager empty.
            if (!"0".equalsIgnoreCase(reponse.error)) {
                Toaster.showLong(getActivity(), reponse.errmsg);
                return;
            }

            // Drops the result if the host activity is gone or finishing.
            if (mActivity == null || mActivity.isFinishing()) {
            	return;
            }
            
            LogUtil2.logDebug(TAG, reponse.result.gift.toString());
            // Caching here means later dialogs read the list from the file in initData instead of
            // fetching it again.
            SharedPreferencesUtil.saveObjectToFile(getActivity(), reponse.result.gift, GiftUtils.fileName);
            updateGiftList(reponse.result.gift);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    };

    /**
     * Splits a gift list into pages of rows times columns items, each shown as a GridView with its
     * own GiftAdapter.
     */
    private class ViewPageAdapter extends PagerAdapter {

    	/**
    	 * rows * columns gives 8 gifts per page, and columns also sets the grid's column count.
    	 */
    	private int rows = 2;
    	private int columns = 4;
    	private int pageNum = 0;
    	private List<List<Gift>> mPageList = new ArrayList<List<Gift>>();
    	
    	
    	public ViewPageAdapter(List<Gift> list) {
    		initData(list);
    	}
    	
    	public void clean() {
    		if (mPageList != null) {
    			mPageList.clear();    			
    		}
    	}
    	
    	/**
    	 * Cuts the list into consecutive slices of 8. For 19 gifts, the passes give 0-8, 8-16 and
    	 * 16-19, and the loop stops because 19 - 19 is 0. An empty list still yields one empty
    	 * page, since the first pass runs before the check.
    	 */
    	private void initData(List<Gift> list) {
    		if (list != null) {
    			mPageList.clear();
    			pageNum = 0;
    			int end;
    			
    			do {
    				int start = 0;
    				
    				if (pageNum == 0) {    					
		    			start = 0;
		    			end = start + (rows * columns);
    				} else {
    					// start is reset to 0 on each pass, so this works out to pageNum * 8.
    					start += pageNum * rows * columns; 
    					end = start + (rows * columns);
    				}
    				
    				int len = list.size();
    				if (end > len) {
    					end = len;
    				}
    				
    				LogUtil2.logDebug(TAG, "ViewPageAdapter new len: " + list.size() + "; " + start + " - " + end);
    				
    				// subList returns a view backed by list, so the pages hold the same Gift
    				// objects whose isSelected flags onItemClick changes.
    				mPageList.add(list.subList(start, end));
    				pageNum++;
    				
    			} while (list.size() - end > 0);
    		}
    	}
		
    	@Override  
        public int getCount() {  
    		LogUtil2.logDebug(TAG, "PageAdapter size: " + mPageList.size());
            return mPageList.size();  
        }  
  
        @Override  
        public boolean isViewFromObject(View view, Object object) {
        	LogUtil2.logDebug(TAG, "PageAdapter isViewFromObject: " + view + "; " + object);
            return view.equals(object);  
        }  
  
        @Override  
        public void destroyItem(ViewGroup pager, int position, Object view) {
        	LogUtil2.logDebug(TAG, "PageAdapter destroyItem");
            // Removes the page view that instantiateItem added once the pager no longer needs it.
            pager.removeView((View) view);  
        }  
        
        @Override  
        public void finishUpdate(ViewGroup container) {
        	LogUtil2.logDebug(TAG, "PageAdapter finishUpdate");
            super.finishUpdate(container);  
        }  
          
        @Override  
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup group, int position) {  
        	LogUtil2.logDebug(TAG, "PageAdapter instantiateItem position : " + position);
        	
        	View view = group;
        	if (position < mPageList.size()) {  
	        	view = mActivity.getLayoutInflater().inflate(R.layout.item_page_gridview, null);  
	            GridView grid = (GridView) view.findViewById(R.id.page_grid);  
	            grid.setNumColumns(columns);
	            GiftAdapter adpter = new GiftAdapter(mActivity);
	            
	            LogUtil2.logDebug(TAG, "pageAdapter " + mPageList.get(position).size());
	            adpter.addItem(mPageList.get(position));  
	            grid.setAdapter(adpter);
	            // Grid item clicks go to GiftAdapter, which reports them to onItemClick on this
	            // dialog.
	            adpter.setOnGiftItemClick(SendGiftDialog.this);
	            grid.setOnItemClickListener(adpter);
	            group.addView(view);
        	}
            return view;  
        }  

        @Override  
        public void startUpdate(ViewGroup container) {
        	LogUtil2.logDebug(TAG, "PageAdapter startUpdate");
            super.startUpdate(container);
        }
   
        @Override  
        public Parcelable saveState() {
            return null;  
        } 
    };

    /**
     * Does nothing without a selected gift or an activity; on success nothing further is shown.
     */
    private void sendGift(Gift selectGift) {
        if (selectGift != null) {
            if (mActivity == null) {
            	return;
            }
            // Asks for one gift of this type for toUser in mRoomId with source "room". The last
            // argument joins the sender's account uid and the current time in milliseconds as
            // strings, e.g. uid 88 at time 1234 gives "881234".
            selectGift.giveGift(new SimpleRequestListener() {
                @Override
                public void onResponse(Object result) {
                    BaseResponseResult response = (BaseResponseResult) result;
                    if (!"0".equalsIgnoreCase(response.error)) {
                    	
                    	// For the insufficient-balance code, the charge dialog opens and the
                    	// server message is still toasted below.
                    	if (E_TREASURE_NOTENOUGH.equalsIgnoreCase(response.error)) {
                    		showChargePopupWindow(mActivity);
                    	}
                    	
                        Toaster.showLong(getActivity(), response.errmsg);
                        return;
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }
            }, toUser.uid, mRoomId, selectGift.id, 1, "room", cn.gartatia.video.live.account.AccountManager.getAccount().uid + System.currentTimeMillis());
        }
    }
    
    private void showDialogForSend(Gift selectGift) {
    }
    
    void closeProgress() {
    }
    
    /**
     * Static so that other screens can offer the same recharge prompt; the positive button opens
     * the charge screen.
     */
    public static void showChargePopupWindow(final Activity mActivity) {
        DialogUtil.showMessageDialog(mActivity, mActivity.getString(R.string.alert), "快币余额不足以致赠送失败，请充值", R.string.charge, R.string.cancel, new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int whichButton) {
                switch (whichButton) {
                	// 102: positive button
                	case 102:
                		ChargeCrashActivity.start2(mActivity);
						break;
					default:
						break;
				}
            }
        });
    }

    private void showBalance(Gift selectGift) {
    }
    
	@SuppressLint("DefaultLocale") 
    private String getBalanceString(int blance) {
    	// Formats a balance as the label text, e.g. 250 becomes "我的爱币: 250".
    	return String.format("我的爱币: %d", blance);
    }

    @Override
    public void onClick(View v) {

    	// A backdrop tap closes the dialog; the switch below still runs, but only a view whose id
    	// matches a case does anything there.
    	if (v.equals(mPage)) {
    		finish();
    	}
    	
        switch (v.getId()) {
            case R.id.gift_user_send_btn:
                if (selectGift != null) {
                	// The preference defaults to true, so the first send always asks for
                	// confirmation with the gift's price.
                	Boolean isNeedTrue =  PrefsUtil.getBoolean(mActivity, "send_gift_true", true);
        			if (isNeedTrue) {
        				LayoutInflater inflater = mActivity.getLayoutInflater();  
                		final View view = inflater.inflate(R.layout.dialog_send_gift_true, null);
                		TextView tip = (TextView) view.findViewById(R.id.tip_text);
                		tip.setText("本次购买将消耗您"+selectGift.price+"快币, 是否同意支付？");
        				 DialogUtil.showViewDialog(mActivity, "赠送礼物", view, R.string.ok, R.string.cancel, new DialogUtil.DialogCallback() {

             	             @Override
             	             public void onResult(int whichButton) {
             	            	 switch (whichButton) {
								// 102: positive button
								case 102:
									CheckBox select = (CheckBox) view.findViewById(R.id.tip_select);
			                        // Ticking the box stores false, so later sends skip this
			                        // dialog and call sendGift directly.
			                        PrefsUtil.putBoolean(mActivity, "send_gift_true", !select.isChecked()); 
			                        sendGift(selectGift);
									break;

								default:
									break;
								}
             	            	 
             	             }
             	         });
        			}else {
        				sendGift(selectGift);
					}
                      
                }
                break;
            case R.id.gift_charge:
            	ChargeCrashActivity.start2(mActivity);
                break;
            case R.id.normal_gift_btn:
            case R.id.level_gift_btn:
            case R.id.vip_gift_btn:
            	clickGiftTypeView(v.getId());
            	break;
            default:
            	break;
        }
    }

    @Override
    public void onItemClick(GiftAdapter adapter, View view, int position, long id,
    		Gift currentObject) {
    	// Moves the isSelected flag from the old gift to the tapped one, and re-tapping the
    	// current gift changes nothing.
    	if (currentObject != selectGift) {
	    	if (currentObject != null) {    		
	    		currentObject.isSelected = true;
	    	}
	    	if (selectGift != null) {
	    		selectGift.isSelected = false;		
	    	}
	    	
	    	selectGift = currentObject;
	    	// Only the grid adapter of the tapped page is refreshed.
	    	adapter.notifyDataSetChanged();
    	}
    	
	}
}
