/*
 * Lets a signed-in user set up a profile (nickname, signature, gender and avatar), prefilled from
 * the shared account that AccountManager returns and sent back through it. Avatar images are
 * picked or captured through CameraUtil, come back in onActivityResult and are uploaded by
 * uploadFace. submitProfile sends name, signature and gender, then moves on to
 * RecommendPublisherActivity on success, error reply or network failure alike. Both requests set a
 * listener on the same Account object just before calling it, so each reply reaches the callback
 * set for it.
 */
package cn.gartatia.video.live.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.PrefsUtil;
import cn.gartatia.video.live.util.StringUtil2;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

import java.io.File;

import org.json.JSONObject;

public class UpdateUserInfoActivity extends FragmentActivity implements View.OnClickListener {

	private View headLayout;
	private Button nextButton;
	private TextView tipText;
	private EditText usernameInput;
	private EditText signatureInput;
	private TextView signatureReminder;

	private TextView boyText;
	private TextView girlText;

	private CircularImageView avatarImage;
	private ImageView cameraIcon;
	/**
	 * Image returned by the pick or capture flow; it is uploaded from the request-code-4 branch of
	 * onActivityResult.
	 */
	private File faceFile;
	/**
	 * Kept between launching the capture and handling its result, because
	 * CameraUtil.handleActivityResult needs it back.
	 */
	private File capturedFile;
	/**
	 * Set after a successful upload so submitProfile accepts the avatar even while the account's
	 * face_s is still empty.
	 */
	private boolean faceUploaded;

	private String logTag = UpdateUserInfoActivity.class.getSimpleName();
	
	/**
	 * Starts this screen with no extras; everything it shows comes from AccountManager.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, UpdateUserInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateuserinfo);

		// Views and watchers must exist before fillUserInfo, because setText there fires the
		// watchers added in initViews.
		initViews();
		fillUserInfo();
	}

	private void initViews() {

		headLayout = findViewById(R.id.rl_head);
		nextButton = (Button) findViewById(R.id.bt_next);
		tipText = (TextView) findViewById(R.id.tv_tixin);
		nextButton.setOnClickListener(this);

		signatureReminder = (TextView) findViewById(R.id.tv_signature_reminder);
		boyText = (TextView) findViewById(R.id.tv_sex_boy);
		boyText.setOnClickListener(this);
		boyText.setSelected(true);
		girlText = (TextView) findViewById(R.id.tv_sex_girl);
		girlText.setOnClickListener(this);
		boyText.setSelected(false);
		usernameInput = (EditText) findViewById(R.id.ed_input_username);
		usernameInput.setSelection(usernameInput.getText().toString().trim().length());
		// Chinese characters count twice: "abc" plus two Chinese characters is 3+2+2=7 of 18,
		// while nine Chinese characters already reach 18.
		usernameInput.setFilters(new InputFilter[] { new LengthLimitFilter(18) });
		usernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The result is ignored here; emptying the field shakes it and shows a toast each
				// time.
				checkNickname(usernameInput.getText().toString(), usernameInput);
			}
		});
		signatureInput = (EditText) findViewById(R.id.ed_input_signature);
		signatureInput.setSelection(signatureInput.getText().toString().trim().length());
		signatureInput.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Counts characters without weighting Chinese text, less the span being replaced
				// (dstart..dend).
				if (dest.toString().length() - (dend - dstart) + source.toString().length() > 30) {
					ToastUtil.showCenteredLongToast("输入字数达到上限");
					// The whole insertion is dropped, not trimmed: 28 kept characters plus a
					// 3-character paste is 31, so none of the paste goes in.
					source = "";
				}
				return source;
			}
		} });
		signatureInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = signatureInput.getText().toString().length();
				// Counts plain characters against 30, so 12 typed characters shows 18 left.
				signatureReminder.setText("还可以输入" + (30 - length) + "字");
			}
		});

		cameraIcon = (ImageView) findViewById(R.id.iv_camera_icon);
		avatarImage = (CircularImageView) findViewById(R.id.iv_user_face);
		avatarImage.setOnClickListener(this);
	}

	private void fillUserInfo() {

		// Fields are set only for non-empty values, so layout defaults remain otherwise.
		if (!TextUtils.isEmpty(AccountManager.getAccount().nickname)) {
			usernameInput.setText(AccountManager.getAccount().nickname);
		}

		if (!TextUtils.isEmpty(AccountManager.getAccount().user.signature)) {
			signatureInput.setText(AccountManager.getAccount().user.signature);
		}

		if (!TextUtils.isEmpty(AccountManager.getAccount().user.face_s)) {
			avatarImage.loadImage(AccountManager.getAccount().user.face_s, VideoApplication.getInstance()
					.getSmallImageLoader());
		}
		// Runs last so the account's gender overrides the selection states set in initViews.
		refreshGender();
	}

	/**
	 * 刷新性别
	 */
	private void refreshGender() {
		// Only 0 picks the girl style; every other value gets the boy style.
		if (AccountManager.getAccount().user.gender == 0) {
			headLayout.setBackgroundResource(R.drawable.bg_zone_gril);
			boyText.setSelected(false);
			girlText.setSelected(true);
		} else {
			headLayout.setBackgroundResource(R.drawable.bg_zone_boy);
			boyText.setSelected(true);
			girlText.setSelected(false);
		}
	}

	/**
	 * 校验昵称是否合法
	 */
	private boolean checkNickname(String title, View view) {
		Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		boolean validate = true;
		// Null or zero-length text fails, but spaces pass here; submitProfile rejects them later
		// after trimming.
		if (title != null && title.length() != 0) {
			validate = true;
		} else {
			validate = false;
			view.startAnimation(shakeAnimation);
			ToastHelper.showToast(this, "名字不能为空");
		}
		return validate;
	}

	/**
	 * 显示修改头像对话框
	 */
  private void showFacePicker() {
    DialogUtil.showListDialog(
      this,
      null,
      getResources().getStringArray(R.array.alert_upload_face_pic_item1),
      null,
      true,
      new DialogUtil.DialogCallback() {
        @Override
        public void onResult(int which) {
          // Item 0 opens the picker, item 1 the camera; any other index does nothing.
          switch (which) {
            case 0:
              CameraUtil.pickImage(UpdateUserInfoActivity.this);
              break;
            case 1:
              capturedFile = CameraUtil.captureImage(UpdateUserInfoActivity.this);
              break;
            default:
              break;
          }
        }
      }
    );
  }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs RESULT_OK, so a cancelled pick or capture leaves faceFile as it was.
		if(resultCode == RESULT_OK) {
        switch (requestCode) {
          case 100:
          case 101:
            File file = CameraUtil.handleActivityResult(requestCode, resultCode, data, capturedFile, this);
            // A null result keeps the previously chosen file.
            if(file != null)
              faceFile = file;
            break;
          case 4:
            if (faceFile != null && faceFile.length() > 0 && resultCode == RESULT_OK) {
              // An empty or missing file is not uploaded.
              uploadFace(faceFile);
            }
            break;
          default:
            break;
			}
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadFace(File file) {
		final Account account = AccountManager.getAccount();
		// Set before updateFace so the reply reaches this callback; submitProfile later replaces
		// it on the same account.
		account.setListener(new SimpleRequestListener() {
			@Override
			public void onResponse(Object response) {
				BaseResponseResult result = (BaseResponseResult) response;
				// Only an error code of "0" means success; any other value, including null, shows
				// errmsg.
				if (!"0".equalsIgnoreCase(result.error)) {
					ToastUtil.showReusableToast(UpdateUserInfoActivity.this, result.errmsg);
				} else {
					ToastHelper.showToast(UpdateUserInfoActivity.this, "头像更换成功");
					faceUploaded = true;
					long faceTime = System.currentTimeMillis();
					// The same timestamp is saved and added to the URL, so each successful upload
					// loads a new URL rather than the earlier one.
					PrefsUtil.putLong(UpdateUserInfoActivity.this, "face_time", faceTime);
					avatarImage.loadImage(account.user.face_s + "?ts=" + faceTime, VideoApplication.getInstance()
							.getImageLoader());
				}
			}
		});
		// 上传头像
		account.updateFace(file, null);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_face:// 修改头像
			showFacePicker();
			break;
		case R.id.bt_next:// 下一步
			submitProfile();
			break;
		case R.id.tv_sex_boy:// 选中男
			boyText.setSelected(true);
			girlText.setSelected(false);
			// Gender is written into the shared account at once, before any submission, and
			// refreshGender then updates the background to match.
			AccountManager.getAccount().user.gender = 1;
			refreshGender();
			break;
		case R.id.tv_sex_girl:// 选中女
			boyText.setSelected(false);
			girlText.setSelected(true);
			AccountManager.getAccount().user.gender = 0;
			refreshGender();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交个人信息
	 */
	private void submitProfile() {
		// An avatar is required unless the account already has one or one was uploaded on this
		// screen.
		if (TextUtils.isEmpty(AccountManager.getAccount().user.face_s) && !faceUploaded) {// 未上传头像
			tipText.setText("添加头像,可以获得更多关注哦!");
			return;
		}

		if (TextUtils.isEmpty(usernameInput.getText().toString().trim())) {// 未写名字
			tipText.setText("请输入昵称!");
			return;
		}
		tipText.setText("");

		Account account = AccountManager.getAccount();
		account.setListener(new SimpleRequestListener() {
			@Override
			public void onResponse(Object response) {
				super.onResponse(response);
				// A reply that is not a JSONObject does nothing, and the screen stays open.
				if (response != null && response instanceof JSONObject) {
					JSONObject jObject = (JSONObject) response;
					LogUtil2.logDebug(logTag, "onResponse = " + jObject.toString());
					// An error reply still moves on, but the local account is not updated.
					if (!"0".equalsIgnoreCase(jObject.optString("error"))) {
						ToastUtil.showReusableToast(UpdateUserInfoActivity.this, jObject.optString("errmsg"));
						RecommendPublisherActivity.start(UpdateUserInfoActivity.this);
						finish();
					} else {
						JSONObject result = jObject.optJSONObject("result");
						if (result == null) {
							RecommendPublisherActivity.start(UpdateUserInfoActivity.this);
							finish();
							return;
						}
						// Stores the same trimmed values that were sent, plus sig, which defaults
						// to "" when absent.
						AccountManager.getAccount()
								.updateAccount(usernameInput.getText().toString().trim(),
										signatureInput.getText().toString().trim(), result.optString("sig", ""));
						RecommendPublisherActivity.start(UpdateUserInfoActivity.this);
						finish();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// A network failure also moves on without updating the account.
				RecommendPublisherActivity.start(UpdateUserInfoActivity.this);
				finish();
			}

		});

		// Gender is read from the account when sending, so it reflects the latest tap.
		account.updateInfo(usernameInput.getText().toString().trim(), signatureInput.getText().toString().trim(),
				AccountManager.getAccount().user.gender);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming back means finish is reached only from the submitProfile callbacks.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public class LengthLimitFilter implements InputFilter {

		int maxLength;

		public LengthLimitFilter(int max) {
			maxLength = max;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Removes the span being replaced, so a replacement is counted against what remains.
			String kept = new StringBuilder(dest).delete(dstart, dend).toString();
			// Each part counts its length plus its Chinese characters, so a Chinese character
			// weighs 2: 16 kept ASCII characters plus one Chinese character is 16+0+1+1=18 and
			// fits, but a second one makes 20 and the insertion is dropped.
			if (kept.length() + StringUtil2.countChineseChars(kept)
					+ source.toString().length() + StringUtil2.countChineseChars(source.toString()) > maxLength) {
				ToastHelper.showToast(UpdateUserInfoActivity.this, "输入字数达到上限");
				source = "";
			}

			return source;
		}
	}
}
