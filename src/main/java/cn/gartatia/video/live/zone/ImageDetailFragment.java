/*
 * Displays one image as a pager page: a small preview in a plain ImageView is replaced by the
 * large image in a zoomable PhotoView once that arrives. newInstance stores both URLs in the
 * arguments and onCreate reads them back. onCreateView finds the three views, and
 * onActivityCreated starts both Volley loads, but only when the host is an ImageDetailActivity.
 * The fullImageLoaded flag, shared by the two callbacks, stops a late preview from being drawn
 * after the large image. The host's adapter calls releaseViews when the page is destroyed.
 */
package cn.gartatia.video.live.zone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.util.LogUtil2;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import uk.co.senab.photoview.PhotoView;

public class ImageDetailFragment extends Fragment {
	private int imageNum;
	private String imageUrl;
	private String smallImageUrl;
	private ImageView imageView;
	private PhotoView photoView;
	private ProgressBar progressBar;
	protected boolean fullImageLoaded;

	/**
	 * The keys written here must match those read in onCreate; the second URL is stored as the
	 * small preview.
	 */
	public static ImageDetailFragment newInstance(String imageUrl,
			String mediumImageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("resUrl", imageUrl);
		args.putString("small_resUrl", mediumImageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments every field falls back to -1 or null, and onActivityCreated then
		// starts no loads.
		imageNum = getArguments() != null ? getArguments().getInt("resId") : -1;
		imageUrl = getArguments() != null ? getArguments()
				.getString("resUrl") : null;
		smallImageUrl = getArguments() != null ? getArguments().getString(
				"small_resUrl") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.frag_image_item, container,
				false);
		imageView = (ImageView) v.findViewById(R.id.imageView);
		photoView = (PhotoView) v.findViewById(R.id.gestureImageView);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads start only inside ImageDetailActivity; under any other host the views stay empty.
		if (ImageDetailActivity.class.isInstance(getActivity())) {
			LogUtil2.logInfo("ImageDetailFragment", "act isInstance ,imageNum:"
					+ imageNum);
			// the small image is only a preview until the full image has arrived
			if (!TextUtils.isEmpty(smallImageUrl)) {
				VideoApplication.getInstance().getImageLoader()
						.get(smallImageUrl, new ImageListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
							}

							@Override
							public void onResponse(
									ImageContainer imageContainer,
									boolean arg1) {
								if (!fullImageLoaded) {
									// The callbacks can arrive after the fragment has lost its
									// activity or the activity is finishing, so views are only
									// touched while the activity is still live.
									if (imageContainer.getBitmap() != null
											&& getActivity() != null
											&& !getActivity().isFinishing()) {
										imageView
												.setImageBitmap(imageContainer
														.getBitmap());
									}
								}
							}
						});
			}
			if (!TextUtils.isEmpty(imageUrl)) {
				VideoApplication
						.getInstance()
						.getImageLoader()
						.get(imageUrl, new ImageListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
							}

							@Override
							public void onResponse(
									ImageContainer imageContainer,
									boolean arg1) {
								if (imageContainer.getBitmap() != null
										&& getActivity() != null
										&& !getActivity().isFinishing()) {

									// The flag is set first, so a preview response arriving later
									// is ignored. The progress bar is hidden, the PhotoView is
									// shown, and the preview view is cleared and hidden.
									fullImageLoaded = true;
									progressBar.setVisibility(View.GONE);
									photoView.setImageBitmap(imageContainer
											.getBitmap());
									photoView.setVisibility(View.VISIBLE);

									imageView.setImageDrawable(null);
									imageView.setVisibility(View.GONE);

								}
							}
						});
			}
		}

		// Clicks on the preview view go to the host's onClick whenever the host implements
		// OnClickListener.
		if (OnClickListener.class.isInstance(getActivity())) {
			LogUtil2.logInfo("ImageDetailFragment", "act isInstance - click");
			imageView.setOnClickListener((OnClickListener) getActivity());
		}
	}

	/**
	 * Clears both drawables so the page's bitmaps are released with it, then drops the view
	 * references.
	 */
	public void releaseViews() {
		imageView.setImageDrawable(null);
		imageView = null;
		photoView.setImageDrawable(null);
		photoView = null;
	}
}
