/*
 * Runs an identity verification form inside a host activity. The constructor binds views from the
 * activity's layout, routes their clicks to this object, and then creates the validator whose
 * SmsCodeListener handles its replies. Tapping the code button checks the phone number and asks
 * the validator for an SMS code. A successful reply stores the returned smssid and starts a
 * countdown on a Handler, which keeps the button unclickable until it ends. Photos are requested
 * from the host through onPhotoClick and come back through setPhotos, and submitting sends the
 * fields, both photos and the stored smssid, then calls onBack when the server reports success.
 */
package cn.gartatia.video.live.zone.authentication;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.AuthenticationResponse;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.Validate;
import cn.gartatia.video.live.util.ToastHelper;

import com.android.volley.VolleyError;

import java.io.File;

import org.json.JSONObject;

/**
 * 实名认证独立页面对象构造类
 */

public class AuthenticationView implements OnClickListener {

    //手机、验证码
    private EditText phoneInput, smsInput;

    //短信验证按钮
    private Button smsButton;

    // 姓名、身份证
    private EditText nameInput, idNumberInput;

    // 回调结果通知
    private AuthCallbacks.AuthListener listener;

    //校验辅助类
    private Validate validator;

    /**
     * The host activity must already show a layout holding every view id looked up in initViews,
     * because each lookup is used at once; the activity is also used for toasts and for dimming
     * its window.
     */
    private Activity activity;

    //read validate server call result
    class SmsCodeListener extends SimpleRequestListener {
        /**
         * Reads the reply as a JSONObject, and only an error value of "0" (in any case) counts as
         * success; any other error shows the reply's errmsg as a toast, while a null reply or a
         * missing result object does nothing at all.
         */
        @Override
        public void onResponse(Object response) {
            JSONObject result = (JSONObject) response;
            if (result != null) {
                String error = result.optString("error");
                //成功
                if ("0".equalsIgnoreCase(error)) {
                    JSONObject jo = result.optJSONObject("result");
                    if (jo != null) {
                        // The tag tells which validator request this reply answers; any tag other
                        // than APIKey_GetSmsCode falls through the switch with no effect.
                        switch (validator.getTag()) {
                            //短信验证码获得结果
                            case APIKey_GetSmsCode:
                                // This smssid is kept for the submit step, which sends it back
                                // with the typed code.
                                validator.smssid = jo.optString("smssid");
                                // 验证码获取成功后，开启倒计时
                                startCountdown();
                                break;
                        }
                    }
                } else {
                    ToastHelper.showToast(activity, result.optString("errmsg"));
                }
            }

        }
    }

    // 短信验证计时时长
    private int countdownSeconds = 60;

    // 短信验证倒计时剩余的时间
    private int remainingSeconds = countdownSeconds;

    //短信验证倒计时使用的Handler
    private Handler handler;

    // 短信验证倒计时任务
    private Runnable countdownTask = new Runnable() {
        // Each run lowers the count by one and posts itself again one second later. Starting from
        // 60, the first tick shows 59s and the sixtieth shows 0s; the run after that resets the
        // count and unlocks the button, so a countdown takes 61 runs. It stops quietly if the
        // handler or the button is missing.
        @Override
        public void run() {
            if (handler == null || smsButton == null) {
                return;
            }
            if (remainingSeconds > 0) {
                remainingSeconds--;
                smsButton.setText(remainingSeconds + "s后重新获取");
                handler.postDelayed(countdownTask, 1000);

            } else {
                remainingSeconds = countdownSeconds; // 重置时间，以便开启下一次验证
                // Only this branch makes the button clickable again, which undoes the lock set in
                // startCountdown.
                smsButton.setClickable(true);
                smsButton.setText("获取验证码");
            }
        }
    };

    /**
     * The views are bound before the validator is created, and the SMS reply handler relies on
     * both smsButton and validator, so neither call can be skipped.
     */
    public AuthenticationView(AuthCallbacks.AuthListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        initViews();
        initValidator();
    }

    /**
     * All clickable views route to onClick. The close icons start hidden and appear only after
     * setPhotos loads the matching photo.
     */
    private void initViews() {
        ((TextView) activity.findViewById(R.id.head_title)).setText("身份认证");
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        activity.findViewById(R.id.tv_show_popup).setOnClickListener(this);
        activity.findViewById(R.id.btn_response).setOnClickListener(this);
        smsButton = (Button) activity.findViewById(R.id.btn_get_sms_code);
        smsButton.setOnClickListener(this);
        nameInput = (EditText) activity.findViewById(R.id.ed_name);
        phoneInput = (EditText) activity.findViewById(R.id.ed_phone);
        smsInput = (EditText) activity.findViewById(R.id.ed_sms);
        idNumberInput = (EditText) activity.findViewById(R.id.ed_id_number);
        activity.findViewById(R.id.rl_photo1).setOnClickListener(this);
        activity.findViewById(R.id.rl_photo2).setOnClickListener(this);
        photo1Icon = (ImageView) activity.findViewById(R.id.iv_photo1_icon);
        photo2Icon = (ImageView) activity.findViewById(R.id.iv_photo2_icon);
        closePhoto1 = (ImageView) activity.findViewById(R.id.iv_close_photo1);
        closePhoto2 = (ImageView) activity.findViewById(R.id.iv_close_photo2);
        closePhoto1.setVisibility(View.GONE);
        closePhoto2.setVisibility(View.GONE);
        closePhoto1.setOnClickListener(this);
        closePhoto2.setOnClickListener(this);
        //两张照片的View
        photo1View = (ImageView) activity.findViewById(R.id.iv_photo1);
        photo2View = (ImageView) activity.findViewById(R.id.iv_photo2);
    }

    /**
     * SmsCodeListener reads the validator's tag and writes its smssid, so the validator must exist
     * before any code request is made.
     */
    private void initValidator() {
        validator = new Validate();
        validator.setListener(new SmsCodeListener());
    }

    /**
     * Rejects an empty number or one whose trimmed length is not exactly 11; a 10-character entry
     * gets the phone_error toast. Only the length is counted, and the characters are not checked.
     * A number that passes is stored on the validator and then the request is sent.
     */
    private void requestSmsCode() {
        String phone = phoneInput.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showToast(activity, R.string.phone_edit_hint);
            return;
        }
        if (phone.length() != 11) {
            ToastHelper.showToast(activity, R.string.phone_error);
            return;
        }
        validator.phone = phone;
        validator.getSmsCode();
    }

    // 开启倒计时，期间获取验证码按钮无法点击
    protected void startCountdown() {
        // The Handler is created on first use with the calling thread's looper and is kept for
        // later countdowns. Posting the task runs its first tick straight away, so the button
        // reads 59s almost at once.
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(countdownTask);
        // The button is locked only after a successful code reply, so a rejected number or a
        // failed request leaves it clickable.
        smsButton.setClickable(false);
    }

    /**
     * 展示资料注意事项
     */
    private void showNoticePopup() {
        View custom = View.inflate(activity, R.layout.popup_window_check_notice, null);
        // The final true makes the popup focusable, so it takes touch and key input while it is
        // shown.
        final PopupWindow popup = new PopupWindow(custom, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ImageView iv = (ImageView) custom.findViewById(R.id.iv_notice);
        iv.setImageResource(R.drawable.authentication_shili_icon);
        // Tapping the sample image is one way to close the popup.
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        // A background drawable is set so that, on older Android versions, taps outside the popup
        // and Back can dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setAnimationStyle(R.style.take_photo_anim);
        popup.showAtLocation((View) activity.findViewById(R.id.ll_authentication_parent), Gravity.CENTER, 0, 0);
        // The activity window is dimmed to half opacity while the popup shows. The dismiss
        // listener below sets alpha back to 1, so every way of closing the popup removes the
        // dimming.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.5f;
        activity.getWindow().setAttributes(params);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });
    }

    /**
     * These are the selected photo files. Both must be non-null before a submit is sent, and each
     * close icon sets its own file back to null.
     */
    private File photo1File;
    private File photo2File;
    /**
     * Each photo slot has a placeholder icon and a close button, and the two swap visibility
     * whenever that photo is set or cleared.
     */
    private ImageView photo1Icon;
    private ImageView photo2Icon;
    private ImageView closePhoto1;
    private ImageView closePhoto2;

    private ImageView photo1View;
    private ImageView photo2View;

    /**
     * A null argument leaves that slot as it is, so the host can update one photo by passing null
     * for the other. Each file is decoded at full resolution for display, and the stored File is
     * what the submit step uploads.
     */
    public void setPhotos(File f1, File f2) {
        if (f1 != null) {
            photo1File = f1;
            Bitmap bitmap = BitmapFactory.decodeFile(photo1File.getPath());
            photo1View.setImageBitmap(bitmap);
            photo1Icon.setVisibility(View.GONE);
            closePhoto1.setVisibility(View.VISIBLE);
        }

        if (f2 != null) {
            photo2File = f2;
            Bitmap bitmap = BitmapFactory.decodeFile(photo2File.getPath());
            photo2View.setImageBitmap(bitmap);
            photo2Icon.setVisibility(View.GONE);
            closePhoto2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. The two photo slots report index 1 or 2 to the listener so
        // the host knows which one to fill, and any unmatched id is ignored.
        switch (v.getId()) {
            case R.id.head_back:
                listener.onBack();
                break;
            // Focus moves to the code field even when requestSmsCode rejects the number.
            case R.id.btn_get_sms_code:
                requestSmsCode();
                smsInput.setFocusable(true);
                smsInput.setFocusableInTouchMode(true);
                smsInput.requestFocus();
                break;
            case R.id.tv_show_popup:
                showNoticePopup();
                break;
            case R.id.rl_photo1:
                listener.onPhotoClick(1);
                break;
            // Clearing a photo restores the empty look that initViews sets up for that slot.
            case R.id.iv_close_photo1:
                photo1File = null;
                photo1View.setImageBitmap(null);
                photo1Icon.setVisibility(View.VISIBLE);
                closePhoto1.setVisibility(View.GONE);
                break;
            case R.id.rl_photo2:
                listener.onPhotoClick(2);
                break;
            case R.id.iv_close_photo2:
                photo2File = null;
                photo2View.setImageBitmap(null);
                photo2Icon.setVisibility(View.VISIBLE);
                closePhoto2.setVisibility(View.GONE);
                break;
            // The checks run in order and stop at the first failure; each failure shows a toast
            // and also makes the tv_error view visible.
            case R.id.btn_response:
                String name = nameInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                String smsCode = smsInput.getText().toString().trim();
                String idNumber = idNumberInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastHelper.showToast(activity, "请输入真实姓名");
                    activity.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastHelper.showToast(activity, "请输入手机号");
                    activity.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                    return;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    ToastHelper.showToast(activity, "请输入验证码");
                    activity.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                    return;
                }
                if (TextUtils.isEmpty(idNumber)) {
                    ToastHelper.showToast(activity, "请输入身份证号");
                    activity.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                    return;
                }

                // The ID number is checked only by its length: 16 or 18 characters pass and 17
                // fails, and the characters themselves are not checked.
                if (idNumber.length() != 16 && idNumber.length() != 18) {
                    ToastHelper.showToast(activity, "身份证号位数不正确, 请重新输入");
                    activity.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                    return;
                }

                if (photo1File == null || photo2File == null) {
                    ToastHelper.showToast(activity, "请按照要求正确添加图片");
                    activity.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                    return;
                }

                // Sends the smssid from the last successful code request, together with the typed
                // code, the other fields and both photo files.
                AuthenticationResponse.Authentication(validator.smssid, smsCode, name, phone, idNumber, photo1File, photo2File, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        // The reply is cast to BaseResponseResult. Only an error of "0" closes the
                        // screen through onBack; any other error shows the server's errmsg as a
                        // toast.
                        BaseResponseResult baseResponse = (BaseResponseResult) response;
                        if ("0".equalsIgnoreCase(baseResponse.error)) {
                            listener.onBack();
                        } else {
                            ToastHelper.showToast(activity, baseResponse.errmsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A network failure shows one generic toast and leaves the form as it is,
                        // so the user can submit again.
                        ToastHelper.showToast(activity, "网络访问失败,请稍后再试");
                    }
                });
                break;
            default:
                break;
        }
    }


}
