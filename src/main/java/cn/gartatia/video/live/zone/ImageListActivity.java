/*
 * Shows a user's photos three per row in a pull-to-refresh list and lets the owner add more. Each
 * resume and each pull reloads the list through ImageResponseList.getImageList. On success the
 * adapter's images are replaced, and for the owner an empty UserImage is appended as the "add
 * photo" cell. Tapping a photo opens ImageDetailActivity at that index without the add cell.
 * Tapping the add cell offers gallery or camera through CameraUtil, and onActivityResult leads
 * from the chosen file to an upload whose success triggers another reload.
 */
package cn.gartatia.video.live.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.ImageResponseList;
import cn.gartatia.video.live.model.UserImage;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase.Mode;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.AnalyticsUtil;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.DialogUtil.DialogCallback;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageListActivity extends FragmentActivity implements
		OnClickListener, OnRefreshListener {
	/**
	 * Request object that also carries the page number pn, reset to 0 before each full reload.
	 */
	private ImageResponseList responseList;
	private ImageView backButton;
	private ListView listView;
	private ImageGridAdapter adapter;
	private PullToRefreshListView pullListView;
	private TextView titleView;
	private String uid;
	/**
	 * Created only for the owner. The same instance is reused on every reload, so it can be
	 * removed from the old list and appended to the new one.
	 */
	private UserImage addButtonImage;
	private boolean isMe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_list);
		initViews();
		AnalyticsUtil.onEvent(this, "viewalbum");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the list reflect deletes made in ImageDetailActivity as
		// well as uploads.
		onPullDownToRefresh();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.head_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText("照片");
		pullListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
		pullListView.setOnRefreshListener(this);
		pullListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		listView = pullListView.getRefreshableView();
		adapter = new ImageGridAdapter(this);
		listView.setAdapter(adapter);
		uid = getIntent().getStringExtra("uid");
		isMe = getIntent().getBooleanExtra("is_me",false);

        // an empty image at the end of the list is shown as the "add photo" cell
        if(isMe){
            addButtonImage = new UserImage();
        }

		if (responseList == null) {
			responseList = new ImageResponseList();
		}
	}

	private void loadImages(final Mode mode) {
		responseList.getImageList(uid, new SimpleRequestListener() {
			@Override
			public void onResponse(Object reponse) {
				// The refresh indicator is stopped on both the success and the error path.
				pullListView.onRefreshComplete();
				ImageResponseList list = (ImageResponseList) reponse;
				if (!"0".equalsIgnoreCase(list.error)) {
					ToastUtil.showReusableToast(ImageListActivity.this,
							list.errmsg);
				} else {
                    if(addButtonImage != null) {
                        // The add cell is taken out of the adapter's current list and appended to
                        // the fresh result, so it always sits last. If the server returns 4
                        // photos, the adapter gets 5 entries with the add cell at index 4.
                        adapter.images.remove(addButtonImage);
                        list.result.image.add(addButtonImage);
                    }
					// Both modes replace the whole list rather than appending a page.
					switch (mode) {
					case PULL_DOWN_TO_REFRESH:
						adapter.setImages(list.result.image);
						break;
					case PULL_UP_TO_REFRESH:
						adapter.setImages(list.result.image);
						break;
					}
                    // The title count leaves out the add cell; 5 entries including it show a count
                    // of 4.
                    if(addButtonImage != null && adapter.images.size() > 0) {
                        titleView.setText("照片(" + (adapter.images.size() - 1) + "张)");
                    } else {
                        titleView.setText("照片(" + (adapter.images.size()) + "张)");
                    }
				}
			}

			@Override
			public void onErrorResponse(VolleyError arg0) {
				super.onErrorResponse(arg0);
				pullListView.onRefreshComplete();
			}

		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.head_back:
			finish();
			break;
		}
	}

	private class ImageGridAdapter extends BaseAdapter implements
			OnClickListener {
		public ArrayList<UserImage> images = new ArrayList<UserImage>();
		private Activity context;
		/**
		 * Row height in pixels, computed on first use and then reused for every row.
		 */
		private int itemHeight = -1;

		public ImageGridAdapter(Activity context) {
			this.context = context;
		}

        /**
         * A null list is ignored, keeping the previous content on screen.
         */
        public void setImages(List<UserImage> tmp) {
            if(tmp != null) {
                images.clear();
                images.addAll(tmp);
                notifyDataSetChanged();
            }
        }

		// three images per row
		@Override
		public int getCount() {
			// Returns rows, not images: 5 entries give 2 rows, and 6 entries give 3 rows, the last
			// with all cells hidden.
			return (images.size() / 3) + 1;
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view without a holder tag is inflated again, so every row used below has
			// a ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.photo_list_item, null);
				holder = createViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageView[] imageWidgets = new ImageView[] { holder.firstImage,
					holder.secondImage, holder.thirdImage };
			for (int i = 0; i < 3; i++) {
				// Maps row and column to a list index; row 2, column 1 gives index 7.
				final int imageIndex = (position * 3) + i;
				if (imageIndex < images.size()) {
					imageWidgets[i].setVisibility(View.VISIBLE);
					UserImage image = images.get(imageIndex);
					// An entry without a small URL, such as the owner's add cell, gets the
					// add_photo drawable and a tag of -1.
					if (image == null || TextUtils.isEmpty(image.image_s)) {
						imageWidgets[i].setTag(new Integer(-1));
						imageWidgets[i].setImageDrawable(getResources()
								.getDrawable(R.drawable.add_photo));
					} else {
						final ImageView imageView = imageWidgets[i];
						// The index tag lets the click handler find the image and lets the load
						// callback check that the view still shows it. Clearing the drawable keeps
						// a recycled cell from showing the previous row's bitmap while loading.
						imageWidgets[i].setTag(new Integer(imageIndex));
						imageView.setImageDrawable(null);
						VideoApplication
								.getInstance()
								.getImageLoader()
								.get(image.image_s, new ImageListener() {

									@Override
									public void onErrorResponse(VolleyError arg0) {
									}

									@Override
									public void onResponse(
											ImageContainer imageContainer,
											boolean arg1) {
										// The loader callback holds a reference to the image view;
										// the bitmap is only set if the view still carries this
										// image index as its tag.
										if (imageContainer.getBitmap() != null
												&& imageView != null
												&& Integer.valueOf(imageIndex).equals(imageView.getTag())) {
											imageView
													.setImageBitmap(imageContainer
															.getBitmap());
										}
									}
								});
					}
				} else {
					// Cells past the end of the list are hidden but keep their place in the row.
					imageWidgets[i].setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		private void adjustItemHeight(View parent) {
			if (itemHeight < 0) {
				// Cell size is one third of the screen width minus 8 dp. At 1080 px and density 3
				// that is (1080 - 24) / 3 = 352 px.
				itemHeight = (UiUtil.getScreenWidth() - (int) (8 * UiUtil
						.getScreenDensity())) / 3;
			}
			View viewContainer = parent.findViewById(R.id.photo_list_layout);
			ViewGroup.LayoutParams params = viewContainer.getLayoutParams();
			params.height = itemHeight;
			viewContainer.setLayoutParams(params);
		}

		class ViewHolder {
			ImageView firstImage;
			ImageView secondImage;
			ImageView thirdImage;
		}

		private ViewHolder createViewHolder(View parent) {
			ViewHolder holder = new ViewHolder();
			adjustItemHeight(parent);
			holder.firstImage = (ImageView) parent
					.findViewById(R.id.imageview01);
			holder.firstImage.setOnClickListener(this);
			holder.secondImage = (ImageView) parent
					.findViewById(R.id.imageview02);
			holder.secondImage.setOnClickListener(this);
			holder.thirdImage = (ImageView) parent
					.findViewById(R.id.imageview03);
			holder.thirdImage.setOnClickListener(this);

			return holder;
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.imageview01:
			case R.id.imageview02:
			case R.id.imageview03:
				Object tag = view.getTag();
				if (tag instanceof Integer) {
					int position = (Integer) tag;
					// a negative tag marks the "add photo" cell
					if (position < 0) {
                        // The limit counts the owner's add cell as an entry, so the dialog is
                        // refused once there are more than 60 entries.
                        if(images.size() > 60){
                            ToastHelper.showToast(context,"照片不得超过60张!");
                            return;
                        }
						showPickImageDialog();
					} else {
						// The clone gives the detail screen its own list. For the owner the last
						// entry, the add cell, is dropped; since it is last, the tapped position
						// still indexes the same photo.
						ArrayList<UserImage> arrayImages = (ArrayList<UserImage>) images
								.clone();
                        if(addButtonImage != null && arrayImages.size() > 0) {
						    arrayImages.remove(arrayImages.size() - 1);
                        }
						if (arrayImages.size() > 0) {
							ImageDetailActivity.launch(context, arrayImages,
									position, isMe);
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void onPullDownToRefresh() {
		// Resets to the first page before reloading.
		responseList.pn = 0;
		loadImages(Mode.PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh() {
		loadImages(Mode.PULL_UP_TO_REFRESH);
	}

	private void showPickImageDialog() {
		DialogUtil.showListDialog(this, null, getResources().getStringArray(
				R.array.alert_upload_face_pic_item1), null, true,
				new DialogCallback() {

					@Override
					public void onResult(int is) {
						// Option 0 picks from the gallery; option 1 captures with the camera and
						// keeps the target file in cameraFile for onActivityResult.
						switch (is) {
						case 0:
							CameraUtil.pickImage(ImageListActivity.this);
							break;
						case 1:
							cameraFile = CameraUtil.captureImage(ImageListActivity.this);
							break;
						}
					}
				});

	}

	private File cameraFile;
	private File photoFile;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes 100 and 101 are handed to CameraUtil.handleActivityResult with
			// cameraFile, and a non-null result is kept in photoFile.
			case 100:
			case 101:
				File file = CameraUtil.handleActivityResult(requestCode, resultCode, data,
						cameraFile, this);
				if (file != null) {
					photoFile = file;
				}
				break;
			case 4:
				// Uploads only when photoFile exists and is non-empty.
				if (photoFile != null && photoFile.length() > 0
						&& resultCode == RESULT_OK) {
					uploadImage(photoFile);
				}
				break;
			}
		}
	}

	private void uploadImage(File file) {
		// The listener is set on the shared account before the upload call, so the upload's
		// response reaches UploadListener.
		AccountManager.getAccount().setListener(new UploadListener());
		AccountManager.getAccount().upLoadImage(file, null);
	}

	private class UploadListener extends SimpleRequestListener {
		@Override
		public void onResponse(Object obj) {
			BaseResponseResult result = (BaseResponseResult) obj;
			if (!"0".equalsIgnoreCase(result.error)) {
				ToastUtil.showReusableToast(ImageListActivity.this,
						result.errmsg);
			} else {
				ToastHelper.showToast(ImageListActivity.this, "上传成功");
				AnalyticsUtil.onEvent(ImageListActivity.this,
						"addimage");
				// A successful upload resets the page number and reloads the list, which then
				// includes the new photo.
				responseList.pn = 0;
				onPullDownToRefresh();
			}
		}

	}
}
