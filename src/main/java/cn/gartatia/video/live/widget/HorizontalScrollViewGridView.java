/*
 * Builds an emoji picker panel: a row of six section buttons above a ViewPager whose pages are
 * 7-column grids of up to 28 emoji ids, with a FlowIndicator marking the current page. show()
 * inflates the layout, wires the buttons and pager, and fills the first section. It must run
 * before any click, because the adapter and the views are assigned only there. Each button click
 * calls ViewPageAdapter.initData, which rebuilds the shared itemLists and pageList, then sets the
 * adapter again so the pager redraws. Tapping an emoji forwards the event to the caller's listener
 * and records the id in the application's recently used list.
 */
package cn.gartatia.video.live.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.emoji.ImageAdapter;
import cn.gartatia.video.live.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji表情UI初始化
 */ 
public class HorizontalScrollViewGridView implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public final static String TAG = HorizontalScrollViewGridView.class
			.getName();

	public static String emojiRecentlyFileName = "emoji_recently_classic_file";

	private Activity context;
	private ViewPageAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	private View emoji_recently_btn, emoji_btn_1, emoji_btn_2, emoji_btn_3,
			emoji_btn_4, emoji_btn_5;
	private ViewPager viewpage; // 用来放置表情的viewPager
	private FlowIndicator flow_indicator;
	
	private int sectionTotalNum = 5;// 表情分类数
	/**
	 * Page capacity. The adapter constructor reassigns it to rows × columns, 4 × 7 = 28, and
	 * onItemClick passes it along with each recently used emoji.
	 */
	private int pagerTotalNum = 28; // GridView列数×行数
	/**
	 * Emoji ids of the current section. initList replaces it, and for sections 1 to 5 it is a
	 * subList view of emojiList rather than a copy.
	 */
	private List<Integer> itemLists = new ArrayList<Integer>();
	private List<Integer> emojiList;
	/**
	 * Pages of the current section, each a subList view of itemLists holding at most 28 ids;
	 * initData clears and rebuilds it.
	 */
	private List<List<Integer>> pageList = new ArrayList<List<Integer>>();

	/**
	 * Half-open [start, end) index ranges into emojiList for sections 1 to 5. Section n uses row n
	 * - 1, and initList clamps end to emojiList's size.
	 */
	int[][] intArray = { { 0, 112 }, { 112, 180 }, { 180, 300 }, { 300, 370 }, { 370, 471 } };
	
	public HorizontalScrollViewGridView(Activity context, List<Integer> emojiList) {
		this.context = context;
		this.emojiList = emojiList;
	}

	/**
	 * 设置表情
	 */
	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	public View show(AdapterView.OnItemClickListener onItemClickListener) {
		// Kept so that onItemClick can forward grid taps to the caller.
		this.onItemClickListener = onItemClickListener;

		LayoutInflater inflater = context.getLayoutInflater();

		View view = inflater.inflate(R.layout.emotion_grid, null);

		emoji_recently_btn = view.findViewById(R.id.emoji_recently_btn);
		emoji_recently_btn.setOnClickListener(this);
		emoji_btn_1 = view.findViewById(R.id.emoji_btn_1);
		emoji_btn_1.setOnClickListener(this);
		emoji_btn_2 = view.findViewById(R.id.emoji_btn_2);
		emoji_btn_2.setOnClickListener(this);
		emoji_btn_3 = view.findViewById(R.id.emoji_btn_3);
		emoji_btn_3.setOnClickListener(this);
		emoji_btn_4 = view.findViewById(R.id.emoji_btn_4);
		emoji_btn_4.setOnClickListener(this);
		emoji_btn_5 = view.findViewById(R.id.emoji_btn_5);
		emoji_btn_5.setOnClickListener(this);

		viewpage = (ViewPager) view.findViewById(R.id.viewpage);
		flow_indicator = (FlowIndicator) view
				.findViewById(R.id.flow_indicator);

		// Keeps the indicator's selected dot in step with the page the user swipes to.
		viewpage.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				flow_indicator.setSeletion(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Placeholder count; initData below sets the real count or hides the indicator.
		flow_indicator.setCount(1);

		// Created only after flow_indicator is assigned, because initData resets and resizes the
		// indicator.
		adapter = new ViewPageAdapter();
		// Opens on the recently used section when it has entries, otherwise on section 1, and
		// highlights the matching button.
		if (VideoApplication.getInstance().getEmojiRecentlyList().size() > 0) {
			adapter.initData(0);
			emoji_recently_btn.setBackgroundColor(view
					.getContext()
					.getResources()
					.getColor(R.color.color_c4c4c4));
		} else {
			adapter.initData(1);
			emoji_btn_1.setBackgroundColor(view
					.getContext()
					.getResources()
					.getColor(R.color.color_c4c4c4));
		}
		viewpage.setAdapter(adapter);
		
		return view;
	}

	/**
	 * 初始化数据列表
	 */
	private void initList(int sectionNum) {
		// Section 0 copies the recently used list, so later additions to it do not alter the pages
		// already built.
		if (sectionNum == 0) {
			itemLists = new ArrayList<Integer>(VideoApplication.getInstance()
					.getEmojiRecentlyList());
		} else if ((sectionNum - 1) < intArray.length) {
			int len = intArray[sectionNum - 1][1];
			LogUtil2.logDebug(TAG, "ViewPageAdapter new len: " + len);
			// Clamps the end so a shorter emojiList still works. For example, with 150 ids,
			// section 2 takes indices 112 to 150, which is 38 emojis.
			if (len > emojiList.size()) {
				len = emojiList.size();
			}
			int start = intArray[sectionNum - 1][0];
			itemLists = emojiList.subList(start, len);
		}
	}

	@Override
	public void onClick(View view) {
		// Each section button reloads the adapter's data and then sets the adapter again, so the
		// ViewPager drops its old pages and starts from page 0. The clicked button gets the
		// selected colour and the other five get the normal colour.
		switch (view.getId()) {
		case R.id.emoji_recently_btn:
			adapter.initData(0);
			viewpage.setAdapter(adapter);
			view.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_c4c4c4));
			emoji_btn_1.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_2.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_3.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_4.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_5.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			break;

		case R.id.emoji_btn_1:
			adapter.initData(1);
			viewpage.setAdapter(adapter);
			view.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_c4c4c4));
			emoji_recently_btn.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_2.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_3.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_4.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_5.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			break;

		case R.id.emoji_btn_2:
			adapter.initData(2);
			viewpage.setAdapter(adapter);
			view.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_c4c4c4));
			emoji_btn_1.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_recently_btn.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_3.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_4.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_5.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			break;

		case R.id.emoji_btn_3:
			adapter.initData(3);
			viewpage.setAdapter(adapter);
			view.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_c4c4c4));
			emoji_btn_1.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_2.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_recently_btn.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_4.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_5.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			break;

		case R.id.emoji_btn_4:
			adapter.initData(4);
			viewpage.setAdapter(adapter);
			view.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_c4c4c4));
			emoji_btn_1.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_2.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_3.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_recently_btn.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_5.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			break;

		case R.id.emoji_btn_5:
			adapter.initData(5);
			viewpage.setAdapter(adapter);
			view.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_c4c4c4));
			emoji_btn_1.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_2.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_3.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_btn_4.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			emoji_recently_btn.setBackgroundColor(view.getContext().getResources()
					.getColor(R.color.color_f7f7f7));
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Notifies the caller first. It then records the tapped id, read as an Integer from the
		// grid's ImageAdapter, in the application's recently used list, passing the 28-item page
		// size.
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(parent, view, position, id);
		}
		VideoApplication.getInstance().addEmojiRecentlyList(
				(Integer) parent.getAdapter().getItem(position),
				pagerTotalNum);
	}

	// 手动实现ViewPageAdapter的方法
	private class ViewPageAdapter extends PagerAdapter {

		/**
		 * Grid shape of every page: 4 rows of 7 columns, so a page holds 28 emojis.
		 */
		private int rows = 4;
		private int columns = 7;
		private int pageNum = 0;

		public ViewPageAdapter() {
			// Ties the outer page size to this adapter's grid shape.
			pagerTotalNum = rows * columns;
		}

		/**
		 * Rebuilds pageList for a section. It moves the indicator back to the first dot, loads
		 * itemLists through initList, then slices the list into 28-item pages.
		 */
		public void initData(int sectionNum) {
			flow_indicator.setSeletion(0);
			initList(sectionNum);
			pageList.clear();

			pageNum = 0;
			int start;
			int len;
			// A do-while, so an empty section still yields one empty page and the pager shows a
			// blank grid. For 68 items, the loop cuts 0–28, 28–56 and 56–68, and stops once no
			// items remain past len.
			do {
				// Both branches give start = pageNum × 28; only the last page's end gets clamped
				// to the list size.
				if (pageNum == 0) {
					start = 0;
					len = start + (rows * columns);
				} else {
					start = pageNum * rows * columns;
					len = start + (rows * columns);
				}
				if (len > itemLists.size()) {
					len = itemLists.size();
				}

				LogUtil2.logDebug(TAG, "ViewPageAdapter new len: " + itemLists.size()+ "; " + start + " - " + len);
				pageList.add(itemLists.subList(start, len));
				pageNum ++;
			} while ((itemLists.size() - len) > 0);
			
			// 表情页面数大于1时才这是页面显示样式
			if (pageList.size() > 1) {
				flow_indicator.setVisibility(View.VISIBLE);
				flow_indicator.setCount(pageList.size());
			} else {
				flow_indicator.setVisibility(View.GONE);
			}
		}

		@Override
		public int getCount() {
			LogUtil2.logDebug(TAG, "PageAdapter size: " + pageList.size());
			// One pager page for each entry in pageList.
			return pageList.size();
		}

		// 判断当前要显示的View是否相同
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			LogUtil2.logDebug(TAG, "PageAdapter isViewFromObject: " + view + "; " + obj);
			// instantiateItem returns the page view itself as its key, so matching a view to a key
			// is plain equality.
			return view.equals(obj);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			LogUtil2.logDebug(TAG, "PageAdapter destroyItem");
			// The object is the page view that instantiateItem added, so removing it frees that
			// page.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			LogUtil2.logDebug(TAG, "PageAdapter finishUpdate");
			super.finishUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LogUtil2.logDebug(TAG, "PageAdapter instantiateItem position : "+position);
			// An out-of-range position returns the container itself and adds nothing.
			View view = container;
			if (position < pageList.size()) {
				view = context.getLayoutInflater().inflate(
						R.layout.item_page_gridview, null);

				GridView gv = (GridView) view.findViewById(R.id.page_grid);
				gv.setNumColumns(columns);
				// Each page's grid gets its own ImageAdapter over that page's ids, and item taps
				// go to the outer class's onItemClick.
				gv.setAdapter(new ImageAdapter(context, pageList.get(position)));
				gv.setOnItemClickListener(HorizontalScrollViewGridView.this);
				// 向ViewPager中添加gridview
				container.addView(view);
			}
			return view;
		}

		@Override
		public Parcelable saveState() {
			// The adapter saves no state of its own.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			LogUtil2.logDebug(TAG, "PageAdapter startUpdate");
			super.startUpdate(container);
		}

	}

}
