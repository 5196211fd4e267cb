/*
 * Shows a swipeable pager over a list of user images passed in an Intent, with a title giving the
 * current position and the total count. launch packs the list, the start index and an owner flag
 * into the Intent. onCreate reads them back and builds an ImagePagerAdapter whose pages are
 * ImageDetailFragment instances. The shared images list and currentIndex drive the adapter, the
 * title and the right-hand button. For the owner, that button confirms and then asks the account
 * to delete the current image, removing it locally on success. For anyone else it downloads the
 * large image to a JPEG file and reports the path through messageHandler.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.UserImage;
import cn.gartatia.video.live.util.ImageUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailActivity extends FragmentActivity implements
		OnPageChangeListener, OnClickListener {
	/**
	 * Backs the adapter, the title and both button actions; a successful delete removes its entry
	 * in place.
	 */
	public ArrayList<UserImage> images;
	private ViewPager viewPager;
	private ImagePagerAdapter adapter;
	/**
	 * Index of the page on screen, updated by onPageSelected. Delete and save both act on
	 * images.get(currentIndex) and check it against the list size first.
	 */
	private int currentIndex;
	private TextView titleView;
	/**
	 * Read from the Intent in initViews; it picks the right button's label and which branch
	 * onClick takes.
	 */
	private boolean isMe;
	private View headBackView;

	/**
	 * A negative index is clamped to 0 before it is stored, so launch(ctx, list, -3, false) opens
	 * the first page. The list must be an ArrayList so it can travel as a Serializable extra.
	 */
	public static void launch(Context context, ArrayList<UserImage> images,
			int currentIndex, boolean isMe) {
		Intent intent = new Intent(context, ImageDetailActivity.class);
		intent.putExtra("image_list", images);
		intent.putExtra("image_index", currentIndex < 0 ? 0 : currentIndex);
		intent.putExtra("is_me", isMe);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_pager);
		// initViews must run first, because initData writes to titleView and viewPager, which are
		// looked up there.
		initViews();
		initData();
	}

	private void initViews() {
		headBackView = findViewById(R.id.head_back);
		headBackView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.head_title);
		isMe = getIntent().getBooleanExtra("is_me", false);
		Button rightButton = (Button) findViewById(R.id.head_right);
		if (isMe) {
			rightButton.setText("删除");
		} else {
			rightButton.setText("保存");
		}
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.imagedetail_pager);
	}

	private void initData() {
		// A missing extra becomes an empty list, so getCount and buildTitle still work and the
		// pager simply shows no pages.
		images = (ArrayList<UserImage>) getIntent().getSerializableExtra(
				"image_list");
		if (images == null) {
			images = new ArrayList<UserImage>();
		}
		adapter = new ImagePagerAdapter(getSupportFragmentManager());
		currentIndex = getIntent().getIntExtra("image_index", 0);
		titleView.setText(buildTitle(currentIndex));
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// The pager starts at item 0, so it only needs moving for another index. Moving it fires
		// onPageSelected, which also keeps currentIndex and the title in step.
		if (currentIndex != 0) {
			viewPager.setCurrentItem(currentIndex);
		}
		if (titleView != null) {
			titleView.setText(buildTitle(currentIndex));
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.head_back:
			finish();
			break;
		case R.id.head_right:
			// The owner gets a confirmation dialog, and the delete request is sent only from its
			// positive-button callback.
			if (isMe) {
				MyDialogFragment fragment = (MyDialogFragment) MyDialogFragment
						.createBuilder(this, getSupportFragmentManager())
						.setMessage((CharSequence) "确定要删除这张照片？")
						.setNegativeButtonText(R.string.cancel)
						.setPositiveButtonText("删除").show();
				fragment.setDialogListener(new ISimpleDialogListener() {
					@Override
					public void onPositiveButtonClicked(int arg0) {
						deleteCurrentImage();
					}

					@Override
					public void onNegativeButtonClicked(int arg0) {
					}
				});
			} else {
				saveCurrentImage();
			}

			break;
		}
	}

	private void deleteCurrentImage() {
		// Guard against an index past the end; once the last image is deleted the list is empty
		// and index 0 fails the check, so no request is sent.
		if (currentIndex < images.size()) {
			AccountManager.getAccount().delImage(images.get(currentIndex).imageid,
					new DeleteImageListener());
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
		LogUtil2.logInfo("ImageDetailActivity", "pager select:" + pos);
		this.currentIndex = pos;
		titleView.setText(buildTitle(currentIndex));
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Fragment getItem(int i) {
			return ImageDetailFragment.newInstance(images.get(i).image_b,
					images.get(i).image_s);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ImageDetailFragment) object).releaseViews();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// pages are always rebuilt so a deleted image disappears from the pager
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	private class DeleteImageListener extends SimpleRequestListener {

		@Override
		public void onResponse(Object reponse) {
			// An error code of "0" means success; any other code shows the server's errmsg.
			BaseResponseResult result = (BaseResponseResult) reponse;
			if (!"0".equalsIgnoreCase(result.error)) {
				ToastUtil.showReusableToast(ImageDetailActivity.this,
						result.errmsg);
			} else {
                if(images != null && currentIndex < images.size()) {
				    // Removing the entry and notifying the adapter rebuilds every page, because
				    // getItemPosition returns POSITION_NONE. The title is rebuilt with the same
				    // index, which now points at the image that followed the deleted one.
				    images.remove(currentIndex);
				    adapter.notifyDataSetChanged();
                    if(titleView != null) {
                        titleView.setText(buildTitle(currentIndex));
                    }
                }
                ToastHelper.showToast(ImageDetailActivity.this, "删除成功");
			}
		}
	}

    /**
     * Formats a one-based position and the total; index 2 in a list of 5 gives position 3 of 5.
     */
    private String buildTitle(int index) {
        StringBuilder builder = new StringBuilder();
        builder.append("第 ").append((index + 1)).append(" 张（共 ")
                .append(images.size()).append(" 张 ）");
        return builder.toString();
    }

	private void saveCurrentImage() {
		if (currentIndex < images.size()) {
			// Volley's ImageLoader fetches the large image (image_b), from its cache when present,
			// and the listener writes the result to disk.
			VideoApplication.getInstance().getImageLoader().get(images.get(currentIndex).image_b, new ImageListener(){

				@Override
				public void onErrorResponse(VolleyError arg0) {
					ToastUtil.showReusableToast(ImageDetailActivity.this,
							"保存图片失败!(网络或图片不正常!)");
				}

				@Override
				public void onResponse(ImageContainer imageContainer, boolean arg1) {
					Bitmap loadedImage = imageContainer.getBitmap();
					LogUtil2.logDebug("ImageDetailActivity", "onLoadingComplete");
					if (loadedImage != null) {
						// Files go into a subfolder of ImageUtil.getImageDirectory(), created on
						// first use. Each name is the current time in milliseconds plus .jpg, so
						// separate saves do not overwrite each other.
						File file = new File(ImageUtil.getImageDirectory(),
								"云帆相册");
						if (!file.exists()) {
							file.mkdirs();
						}
						String imageName = System.currentTimeMillis() + ".jpg";
						File saveFile = new File(file, imageName);
						ImageUtil.saveBitmap(loadedImage, saveFile.getAbsolutePath());
						// The saved path is posted to messageHandler, which shows the success
						// toast with that path.
						Message msg = messageHandler.obtainMessage();
						msg.what = MSG_SAVE_IMAGE;
						msg.obj = saveFile.getAbsolutePath();
						messageHandler.sendMessage(msg);
					} else {
						ToastUtil.showReusableToast(ImageDetailActivity.this,
								"保存图片失败!(网络或图片不正常!)");
					}
				}});
			
		}
	}

	private static final int MSG_SAVE_IMAGE = 0;
	/**
	 * A Handler built without a Looper binds to the looper of the thread that creates it, which
	 * here is the thread constructing the activity.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SAVE_IMAGE:
				Object obj = msg.obj;
				if (obj != null && (obj instanceof String)) {
					String imagePath = (String) obj;
					if (imagePath != null) {
						ToastUtil.showReusableToast(ImageDetailActivity.this,
								"保存成功!地址:(" + imagePath + ")");
					}
				}
				break;
			default:
				break;
			}
		}

	};

}
