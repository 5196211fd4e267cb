/*
 * Supplies banner images to a Gallery and handles taps on them. Banners are kept in one list. In
 * infinite mode the count is Integer.MAX_VALUE and every position is mapped onto the list by
 * modulo, so the gallery can keep scrolling and wrap around. Each cell is a NetworkImageView that
 * fills the screen width at the banner's aspect. When clicks are enabled, a tap opens the banner's
 * link.
 */
package cn.gartatia.video.live.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.main.SimpleWebView;
import cn.gartatia.video.live.model.BannerResponseResult;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner images for the gallery at the top of the feed. A tap opens the banner's link in the web
 * view, with the banner kept for its share button.
 */
public class BannerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final FragmentActivity activity;
	private final int imageWidth;
	private final int imageHeight;
	private final ArrayList<BannerResponseResult.BannerItem> items = new ArrayList<BannerResponseResult.BannerItem>();
	/**
	 * This only takes effect while more than one banner is held; see getCount.
	 */
	private boolean infinite;
	/**
	 * Starts false, so taps do nothing until setClickEnabled(true) is called.
	 */
	private boolean clickEnabled;

	/** width and height give the banner's aspect; the banner fills the screen width. */
	public BannerAdapter(FragmentActivity activity, int width, int height) {
		this.activity = activity;
		this.imageWidth = width;
		this.imageHeight = height;
	}

	/** With more than one banner the gallery then scrolls on without end, wrapping around. */
	public void setInfinite(boolean infinite) {
		this.infinite = infinite;
		notifyDataSetChanged();
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void addItems(ArrayList<BannerResponseResult.BannerItem> list) {
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public List<BannerResponseResult.BannerItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// A single banner never wraps, so the gallery shows it as one fixed item even in infinite
		// mode.
		if (infinite && items.size() > 1) {
			return Integer.MAX_VALUE;
		}
		return items.size();
	}

	@Override
	public BannerResponseResult.BannerItem getItem(int position) {
		// Taking the position modulo the list size maps a large infinite-mode position onto a real
		// banner: with 3 banners, position 7 gives banner 1. An empty list gives null instead of
		// dividing by zero.
		return items.isEmpty() ? null : items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkImageView imageView = (NetworkImageView) convertView;
		if (imageView == null) {
			imageView = new NetworkImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			int width = UiUtil.getScreenWidth();
			// The height keeps the banner's aspect at full screen width. On a 720 px screen with
			// width 640 and height 320, the height is 720*320/640 = 360 px, rounded down by
			// integer math. imageWidth must not be 0. This sizing happens only for new cells;
			// recycled cells keep theirs.
			imageView.setLayoutParams(new Gallery.LayoutParams(width, width * imageHeight / imageWidth));
			imageView.setDefaultImageResId(R.drawable.bg_cover);
			imageView.setErrorImageResId(R.drawable.bg_cover);
		}
		BannerResponseResult.BannerItem item = getItem(position);
		// A recycled cell is reused as it is, and only its URL changes. With no banners the URL is
		// null, so the default cover shows.
		imageView.setImageUrl(item == null ? null : item.image, VideoApplication.getInstance().getImageLoader());
		return imageView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BannerResponseResult.BannerItem item = getItem(position);
		// Nothing happens when clicks are off, when there is no banner, or when the link is null
		// or empty.
		if (!clickEnabled || item == null || item.link == null || item.link.length() == 0) {
			return;
		}
		SimpleWebView.openPageWithBanner(activity, item.title, item.link, item);
	}
}
