/*
 * Shows the signed-in account's avatar, nickname, signature and gender, and lets the user edit
 * each of them. Tapping a row opens a dialog: a length-limited text dialog for nickname and
 * signature, a list dialog for gender, or a source picker for the avatar. A confirmed text or
 * gender change is first written into that row's TextView, and then submitUserInfo reads all
 * values back from the views and sends them. A picked or captured image is kept in uploadFile by
 * onActivityResult and sent by uploadFace when request code 4 returns OK. Both network paths
 * install their handler on the shared Account before issuing the request, and a "face_time"
 * preference timestamp is appended to the avatar URL so that it changes after each successful
 * upload.
 */
package cn.gartatia.video.live.zone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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
import cn.gartatia.video.live.util.UiUtil;

import java.io.File;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class EditUserInfoActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Tag passed to the log calls in the response handlers.
     */
    protected static final String TAG = EditUserInfoActivity.class.getName();

    private CircularImageView userFaceView;
    private TextView signatureText;
    private TextView nicknameText;
    private TextView sexText;
    /**
     * Weighted length budget that showEditDialog copies into a new LengthInputFilter. onClick sets
     * it to 18 for the nickname or 50 for the signature, and it must be set before showEditDialog
     * runs because the filter keeps the value it was built with.
     */
    private int maxLength = 30;
    /**
     * Stays -1 until setGender accepts a value, and submitUserInfo sends whatever value it holds.
     */
    private int gender = -1;

    /**
     * Image returned by CameraUtil for request codes 100 and 101, and uploaded later when request
     * code 4 comes back OK.
     */
    private File uploadFile;
    /**
     * File returned by captureImage, handed back to CameraUtil.handleActivityResult when the
     * capture result arrives.
     */
    private File cameraFile;

    public static void start(Activity activity){
        Intent intent = new Intent(activity,EditUserInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        initViews();
        // initViews must run first, because fillUserInfo writes into the views that initViews
        // looks up.
        fillUserInfo();
    }

    private void initViews() {
        initTitleBar();
        userFaceView = (CircularImageView) findViewById(R.id.editprofile_img_user);
        findViewById(R.id.editprofile_face_layout).setOnClickListener(this);
        signatureText = (TextView) findViewById(R.id.editprofile_et_sayings);
        findViewById(R.id.editprofile_saysing_layout).setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.editprofile_nike_name_tv);
        findViewById(R.id.editprofile_nike_name_layout).setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.editprofile_sex_text);
        findViewById(R.id.editprofile_sex_layout).setOnClickListener(this);
    }

    public void initTitleBar() {
        Button btn = (Button) findViewById(R.id.head_right);
        btn.setText("完成");
        btn.setVisibility(View.GONE);
        findViewById(R.id.head_back).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.head_title);
        tvTitle.setText("编辑");
    }

    private void fillUserInfo() {
        // The key exists only after a successful uploadFace, and appending the same timestamp
        // rebuilds the exact URL that was loaded after that upload.
        if (PrefsUtil.hasKey(this, "face_time")) {
            long ts = PrefsUtil.getLong(this, "face_time", 0L);
            userFaceView.loadImage(AccountManager.getAccount().user.face_s + "?ts=" + ts,VideoApplication.getInstance().getImageLoader());
        } else {
            userFaceView.loadImage(AccountManager.getAccount().user.face_s,VideoApplication.getInstance().getImageLoader());
        }
        // Codes above 2 are ignored and leave the layout's default label in place.
        setGender(AccountManager.getAccount().user.gender);
        // An empty signature or nickname is not written, so the layout's default text stays.
        if (!TextUtils.isEmpty(AccountManager.getAccount().user.signature))
            signatureText.setText(AccountManager.getAccount().user.signature);
        if (!TextUtils.isEmpty(AccountManager.getAccount().nickname))
            nicknameText.setText(AccountManager.getAccount().nickname);

    }




    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.editprofile_face_layout:
                chooseFace();
                break;
            case R.id.editprofile_nike_name_layout:
                // The limit must be set before showEditDialog, which builds its filter from
                // maxLength.
                maxLength = 18;
                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_editview, null);
                showEditDialog(getString(R.string.editprofile_nickname),dialogView,nicknameText);
                final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_edittext);
                // The watcher is attached after showEditDialog has already set the initial text,
                // so prefilling does not trigger validation. After that, every edit that leaves
                // the field empty shakes it and shows a toast.
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        validateName(editText.getText().toString(), editText);
                    }
                });
                break;
            case R.id.editprofile_sex_layout:
                String[] item = getResources().getStringArray(
                        R.array.editprofile_sex_item);
                showSexDialog(item,getString(R.string.editprofile_sex),sexText);
                break;
            case R.id.editprofile_saysing_layout:
                // Signature limit, picked up by the filter that showEditDialog builds.
                maxLength = 50;
                showEditDialog(getString(R.string.editprofile_signature),
                        getLayoutInflater().inflate(R.layout.dialog_editview, null),signatureText);
                break;

            default:
                break;
        }
    }

    /**
     * Counts each character once, plus once more for each character that
     * StringUtil2.countChineseChars reports. With maxLength 18 and 16 units already in the field,
     * typing two such characters adds 2 + 2 = 4, so 20 > 18 and the whole insertion is dropped
     * with a toast. The full existing text is counted, including any range that the insertion
     * would replace.
     */
    public static class LengthInputFilter implements InputFilter {
        int maxLength;

        public LengthInputFilter(int len) {
            maxLength = len;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned sspan, int dstart, int dend) {
            int len0 = sspan.toString().length() + StringUtil2.countChineseChars(sspan.toString());
            int len1 = source.toString().length()
                    + StringUtil2.countChineseChars(source.toString());
            if (len0 + len1 > maxLength) {
                ToastUtil.showCenteredLongToast("输入字数达到上限");
                return "";
            } else {
                return source;
            }
        }
    }

    private void showEditDialog(String title,final View dialogView,final TextView textView){
        // The filter takes maxLength as it is at this moment, so the value onClick set just before
        // is the one enforced.
        LengthInputFilter[] filters={new LengthInputFilter(maxLength)};
        final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_edittext);
        // The dialog starts with the row's current text and the cursor at its end.
        editText.setText(textView.getText());
        editText.setSelection(textView.getText().length());
        editText.setFilters(filters);
        DialogUtil.showViewDialog(this, title,dialogView , R.string.save, R.string.cancel, new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int result) {
                // Only result 102 copies the edit into the row and submits it; any other result
                // leaves the row unchanged.
                if (result==102){
                    textView.setText(editText.getText());
                    UiUtil.hideSoftKeyboard(EditUserInfoActivity.this, dialogView);
                    // This call must come after setText, because submitUserInfo reads the nickname
                    // and signature from the row views.
                    submitUserInfo();
                }
            }
        });
    }


    private void showSexDialog(final String[] items,String title,final View view) {
        DialogUtil.showListDialog(this, title, items, null,true,new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int option) {
                // Indexes beyond the item list are ignored, and only the gender row leads to
                // setGender and a submit.
                if(option<items.length){
                    if(view==sexText){
                        setGender(option);
                        submitUserInfo();
                    }
                }

            }
        });
    }



    private void setGender(int sex) {
        // The gender code is used directly as an index into the label array, and the gender field
        // changes only when the code is accepted.
        if (sex<=2) {
            String[] item = getResources().getStringArray(
                    R.array.editprofile_sex_text);
            sexText.setText(item[sex]);
            gender = sex;
        }

    }



    /**
     * Returns false for a null or empty name, shaking the given view and showing a toast; any
     * non-empty text passes.
     */
    private boolean validateName(String name,View view) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        if ((name == null) || (name.length() == 0)) {
            view.startAnimation(shake);
            ToastUtil.showReusableToast(EditUserInfoActivity.this, "名字不能为空");
            return false;
        }
        return true;
    }

    private void submitUserInfo() {
        // The signature is captured once here, while the success handler reads the nickname from
        // nicknameText again when the response arrives. An empty nickname stays in the view but is
        // never sent.
        final String signature = signatureText.getText().toString();
        if (validateName(nicknameText.getText().toString(),nicknameText)) {
            final Account account = AccountManager.getAccount();
            // The handler is set on the shared Account before updateInfo so that this request's
            // response reaches it.
            account.setListener(new SimpleRequestListener() {

                @Override
                public void onResponse(Object response) {
                    super.onResponse(response);
                    if (response != null) {
                        if (response instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) response;
                            LogUtil2.logDebug(TAG,"onResponse = " + jsonObject.toString());

                            // An "error" of "0" stores the nickname, the signature and the
                            // response's "sig" (empty if absent) in the account; any other value
                            // shows "errmsg". Null and non-JSON responses are ignored.
                            if ("0".equalsIgnoreCase(jsonObject.optString("error"))) {//success
                                JSONObject result = jsonObject.optJSONObject("result");
                                if (result != null)
                                    AccountManager.getAccount().updateAccount(nicknameText.getText().toString(),signature,result.optString("sig", ""));
                            } else {
                                ToastUtil.showReusableToast(
                                        EditUserInfoActivity.this,
                                        jsonObject.optString("errmsg"));
                            }
                        }
                    }
                }
            });
            account.updateInfo(nicknameText.getText().toString(), signature, gender);
        }
    }

    private void chooseFace(){
        String[] faceOption = getResources().getStringArray(R.array.alert_upload_face_pic_item1);
        DialogUtil.showListDialog(this,null,faceOption,null,true,new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int option) {
                // Option 0 picks an existing image, option 1 captures a new one, and any other
                // option does nothing.
                switch (option) {
                    case 0:
                        CameraUtil.pickImage(EditUserInfoActivity.this);
                        break;
                    case 1:
                        cameraFile = CameraUtil.captureImage(EditUserInfoActivity.this);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-OK result returns here, so the resultCode check in case 4 always holds.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 100:
            case 101: {
                // A null result leaves any earlier uploadFile in place.
                File image = CameraUtil.handleActivityResult(requestCode, resultCode, data, cameraFile, EditUserInfoActivity.this);
                if (image != null)
                    uploadFile = image;
                break;
            }
            case 4: {// upload the prepared face image
                // Only an existing, non-empty prepared file is uploaded.
                if (uploadFile != null && uploadFile.length() > 0
                        && resultCode == RESULT_OK) {
                    LogUtil2.logInfo(TAG, Uri.fromFile(uploadFile)
                            .toString());
                    uploadFace(uploadFile);
                }
                break;
            }
            default:
                break;
        }
    }

    private void uploadFace(File file){
        final Account account = AccountManager.getAccount();
        // The response is cast straight to BaseResponseResult. On success, the current time is
        // stored as "face_time" and the avatar reloads with "?ts=" plus that time, which matches
        // what fillUserInfo builds on the next launch.
        account.setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseResponseResult result = (BaseResponseResult) response;
                if (!"0".equalsIgnoreCase(result.error)) {
                    ToastUtil.showReusableToast(EditUserInfoActivity.this,result.errmsg);
                } else {
                    ToastHelper.showToast(EditUserInfoActivity.this, "头像更换成功");
                    long ts = System.currentTimeMillis();
                    PrefsUtil.putLong(EditUserInfoActivity.this, "face_time",ts);
                    userFaceView.loadImage(account.user.face_s + "?ts=" + ts,VideoApplication.getInstance().getImageLoader());
                }
            }
        });
        // The handler set above receives this upload's response; the second argument is passed as
        // null.
        account.updateFace(file, null);
    }
}
