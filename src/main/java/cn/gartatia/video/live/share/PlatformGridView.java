/*
 * Builds the paged grid of share-platform buttons that ShareDialog places in its popup. init fills
 * the ShareItem array from the parallel name, icon and label arrays. setupPages then sizes a
 * ViewPager to the row count and attaches PlatformPagerAdapter, which splits the items into pages
 * of up to 12 and builds a PlatformPage for each page when it is first needed. Each real cell
 * carries its ShareItem as a tag and this view as its click listener, so a tap reaches onClick and
 * is forwarded to the dialog stored by setParent. setParent must therefore be called before any
 * cell can be tapped.
 */
package cn.gartatia.video.live.share;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.util.UiUtil;

import java.util.HashMap;

public class PlatformGridView extends LinearLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	/**
	 * Number of entries copied from the name, icon and label arrays; icons and labels hold exactly
	 * this many.
	 */
	private int itemCount = 5;
	/**
	 * Parallel to icons and labels by index; each name is later matched case-insensitively against
	 * SharePlatformType values.
	 */
	private String[] platformNames = {
			"Wechat", "WechatMoments",
			"qq", "qq_qzone",
			"shejiao", "qq_weibo" };
	
	private String defaultPlatform = SharePlatformType.AiChang.getValue();
	private ShareItem[] shareItems;
	private ShareDialog dialog;
	private boolean extraEnabled;
	private HashMap<String, Object> extras;
	private ViewPager viewPager;

	private int[] icons = new int[] { R.drawable.share_wechat,
			R.drawable.share_wechat_moments, R.drawable.share_qq, R.drawable.share_qzone,
			R.drawable.share_sina };
	private int[] labels = new int[] { R.string.share_wechat,
			R.string.share_wechat_moments, R.string.share_qq, R.string.share_qzone,
			R.string.share_sina };

	public PlatformGridView(Context context) {
		super(context);
		init(context, false);
	}

	public PlatformGridView(Context context, boolean extraMode) {
		super(context);
		init(context, extraMode);
	}

	private void init(Context context, boolean extraMode) {
		setOrientation(LinearLayout.VERTICAL);

		int spacing = UiUtil.dpToPx(10);
		setPadding(spacing, spacing, spacing, spacing);

		viewPager = new ViewPager(context);
		// The height of 1 is only a placeholder until setupPages replaces it with the height
		// computed from the row count.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		viewPager.setLayoutParams(lp);
		viewPager.setOnPageChangeListener(this);
		addView(viewPager);

		// Extra mode allocates itemCount + 1 slots, while the loop below fills only the first
		// itemCount.
		if (extraMode) {
			shareItems = new ShareItem[itemCount + 1];
		} else {
			shareItems = new ShareItem[itemCount];
		}
		for (int i = 0; i < itemCount; ++i) {
			// The empty name passed to the constructor is replaced at once by the platform name at
			// the same index.
			ShareItem item = new ShareItem("");
			item.name = platformNames[i];
			item.iconRes = icons[i];
			item.textRes = labels[i];
			shareItems[i] = item;
		}
		setupPages();
	}

	/**
	 * Sizes the pager for the first page only. pageSize is capped at 12 items, rows are pageSize /
	 * 4 rounded up, and each row is a quarter of the usable width tall. Example: 5 items on a 1080
	 * px screen where 10dp is 30 px gives pageSize 5, totalRow 2, usable width 1020, and height 2
	 * * 1020 / 4 = 510 px.
	 */
	public void setupPages() {
		int pageSize = 12;
		if (shareItems.length <= pageSize) {
			pageSize = shareItems.length;
		}
		int perSize = 4;
		int totalRow = 0;
		totalRow = pageSize / perSize;
		if (pageSize % perSize > 0) {
			totalRow++;
		}

		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		int spacing = UiUtil.dpToPx(10);
		int screenWidth = getResources().getDisplayMetrics().widthPixels
				- (2 * spacing);
		// 高度按行数计算，每行4个
		lp.height = totalRow * screenWidth / perSize;
		viewPager.setLayoutParams(lp);

		// A new adapter is attached on each call, so the pages are rebuilt from the current
		// shareItems.
		PlatformPagerAdapter pagerAdapter = new PlatformPagerAdapter(shareItems, this);
		viewPager.setAdapter(pagerAdapter);

		if (shareItems != null) {
			int totalCount = shareItems.length;
			int totalPage = totalCount / 12;
			if (totalCount % 12 > 0) {
				totalPage++;
			}
		}
	}

	/**
	 * Splits the items into pages of 12 and caches each built page in pages. A page detached by
	 * destroyItem is re-added later as the same view rather than rebuilt.
	 */
	private static class PlatformPagerAdapter extends PagerAdapter {
		/**
		 * Holds a row count, set when page 0 is built: its item count divided by 4, rounded up.
		 * The same value is reused for every later page, so all pages get the same number of rows.
		 */
		private int columns;
		private ShareItem[] items;
		private PlatformPage[] pages;
		private OnClickListener clickListener;

		public PlatformPagerAdapter(ShareItem[] shareItems, OnClickListener listener) {
			items = shareItems;
			clickListener = listener;
			pages = null;
			if (shareItems != null) {
				int pageSize = 12;
				int totalItems = shareItems.length;
				// Page count is items / 12 rounded up; for example, 5 items give 1 page and 13
				// give 2.
				int totalPages = totalItems / pageSize;
				if (totalItems % pageSize > 0) {
					totalPages++;
				}
				pages = new PlatformPage[totalPages];
			}
		}

		@Override
		public int getCount() {
			return pages == null ? 0 : pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds the page only on its first request; a cached page skips straight to addView.
			if (pages[position] == null) {
				int pageCount = 12;
				int startIndex = pageCount * position;
				int totalItems = items == null ? 0 : items.length;
				int endIndex = startIndex + pageCount;
				// Clamps the last page. With 5 items, page 0 has start 0 and end 12, so pageCount
				// becomes 5 - 0 = 5.
				if (endIndex > totalItems) {
					pageCount = totalItems - startIndex;
				}
				ShareItem[] shareItems = new ShareItem[pageCount];
				for (int i = 0; i < shareItems.length; ++i) {
					shareItems[i] = items[startIndex + i];
				}

				// Only page 0 computes the row count. For 5 items, 5 / 4 = 1, plus 1 for the
				// remainder, gives 2 rows.
				if (position == 0) {
					columns = shareItems.length / 4;
					if (shareItems.length % 4 > 0) {
						columns++;
					}
				}
				pages[position] = new PlatformPage(container.getContext(), clickListener);
				pages[position].bind(columns, shareItems);
			}
			container.addView(pages[position]);
			return pages[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the page stays cached in pages for the next instantiateItem.
			container.removeView((View) object);
		}
	}

	/**
	 * One pager page: a vertical stack of rowCount equal-weight rows, each holding four
	 * equal-weight cells.
	 */
	private static class PlatformPage extends LinearLayout {
		private ShareItem[] items;
		private OnClickListener clickListener;
		private int rowCount;
		private int cellSize;

		public PlatformPage(Context context, OnClickListener listener) {
			super(context);
			clickListener = listener;
		}

		/**
		 * buildRows appends rows without clearing any existing ones, so bind is meant for a
		 * freshly constructed page.
		 */
		public void bind(int totalRow, ShareItem[] shareItems) {
			rowCount = totalRow;
			items = shareItems;
			buildRows();
		}

		private void buildRows() {
			int spacing = UiUtil.dpToPx(10);
			int screenWidth = getResources().getDisplayMetrics().widthPixels
					- (2 * spacing);
			// Icon edge is a quarter of the usable width minus 40dp. With 1020 px usable and 30 px
			// spacing, that is 255 - 120 = 135 px.
			cellSize = (screenWidth / 4) - (spacing * 4);
			setOrientation(LinearLayout.VERTICAL);

			int totalCount = items == null ? 0 : items.length;
			// Counts the rows that actually hold items. Rows from here up to rowCount are added
			// empty, so every page keeps the same height split.
			int rows = totalCount / 4;
			if (totalCount % 4 > 0) {
				rows++;
			}

			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// One params object with weight 1 is shared by every row and cell. Rows therefore
			// split the page height evenly, and cells split each row into four.
			lp.weight = 1.0f;

			for (int row = 0; row < rowCount; ++row) {
				LinearLayout rowLayout = new LinearLayout(getContext());
				rowLayout.setLayoutParams(lp);
				addView(rowLayout);

				if (row < rows) {
					for (int col = 0; col < 4; ++col) {
						int index = row * 4 + col;
						// Past the last item, a blank cell holds the slot so the real cells stay a
						// quarter wide. With 5 items, row 1 holds item 4 followed by three blanks.
						if (index >= totalCount) {
							LinearLayout cellView = new LinearLayout(getContext());
							cellView.setLayoutParams(lp);
							rowLayout.addView(cellView);
						} else {
							LinearLayout cellView = createCell(index, getContext());
							// The tag carries the ShareItem that PlatformGridView.onClick reads
							// back; blank cells get neither tag nor listener.
							cellView.setTag(items[index]);
							cellView.setOnClickListener(clickListener);
							cellView.setLayoutParams(lp);
							rowLayout.addView(cellView);
						}
					}
				}
			}
		}

		private LinearLayout createCell(int index, Context context) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			int padding = UiUtil.dpToPx(5);
			ll.setPadding(padding, padding, padding, padding);

			ImageView icon = new ImageView(context);
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LayoutParams lp = new LayoutParams(cellSize, cellSize);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			icon.setLayoutParams(lp);
			icon.setImageResource(items[index].iconRes);
			ll.addView(icon);

			TextView tv = new TextView(context);
			tv.setTextColor(context.getResources().getColor(R.color.color_666666));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

			LayoutParams tlp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			tlp.weight = 1.0f;
			tlp.setMargins(0, UiUtil.dpToPx(2), 0, 0);
			tv.setLayoutParams(tlp);
			tv.setText(items[index].textRes);
			ll.addView(tv);
			return ll;
		}
	}

	/**
	 * Maps the platform names used by ShareItem to share targets; ShareDialog.shareTo switches on
	 * these values.
	 */
	public enum SharePlatformType {
		WeChat("Wechat"), WeChatMoments(
				"WechatMoments"), QQ_QZONE(
				"qq_qzone"), QQSSO("qq"), Sina(
				"sina"), SheJiao("shejiao"), AiChang(
				"aichang");
		private String mValue = "";

		SharePlatformType(String type) {
			mValue = type;
		}

		public String getValue() {
			return mValue;
		}

		/**
		 * Matches case-insensitively, so "Wechat" gives WeChat. A null, empty or unknown name
		 * falls back to SheJiao, so the result is never null.
		 */
		public static SharePlatformType getType(String type) {
			if (!TextUtils.isEmpty(type)) {
				for (SharePlatformType p : values()) {
					if (type.equalsIgnoreCase(p.getValue()))
						return p;
				}
			}
			return SheJiao;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	public void setExtras(HashMap<String, Object> extras, boolean useExtras) {
		this.extras = extras;
		this.extraEnabled = useExtras;
	}

	public void setParent(ShareDialog shareDialog) {
		dialog = shareDialog;
	}

	/**
	 * Only item cells have this listener, so the tag is always a ShareItem. dialog must already be
	 * set through setParent, or this call throws.
	 */
	@Override
	public void onClick(View v) {
		ShareItem item = (ShareItem) v.getTag();
		dialog.onShareItemSelected(item);
	}

}
