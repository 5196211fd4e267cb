/*
 * Edits a family's notice on a screen already inflated in the given Activity. The constructor
 * wires the header buttons and a 50-character notice box with a live remaining-count label, then
 * fills the box with the family's current notice when it has one. The right header button rejects
 * an empty trimmed notice. Otherwise it sends the notice for family.id through updataFamilyInfo
 * with the other fields null. The host's onBack runs when the server replies with error "0" or the
 * request fails; other error codes show errmsg and keep the editor open.
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.FamilyUpdataInfoResponce;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

public class UpdateNoticePresenter implements View.OnClickListener {
    private Activity              activity;
    private Family                family;
    private EditText              noticeInput;
    private TextView              reminderView;
    private UpdateNoticeContract.UpdateNoticeCallback  callback;

    /**
     * family must be non-null, because showNotice reads family.notice right away and onClick reads
     * family.id.
     */
    public UpdateNoticePresenter(UpdateNoticeContract.UpdateNoticeCallback callback,
                            Activity activity,
                            Family family) {
        this.callback = callback;
        this.activity = activity;
        this.family = family;

        initViews();
        // Runs after initViews, so the stored notice passes through the filter and watcher. The
        // counter updates, and a stored notice longer than 50 characters is rejected whole, which
        // leaves the box empty.
        showNotice();
    }

    private void showNotice() {
        if (!TextUtils.isEmpty(family.notice))
            noticeInput.setText(family.notice);
    }

    private void initViews() {
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        activity.findViewById(R.id.head_right).setOnClickListener(this);

        // Reuses the intro box and reminder label ids, so this screen's layout must define both.
        noticeInput = (EditText) activity.findViewById(R.id.ed_input_intro);
        noticeInput.setSingleLine(false);
        reminderView = (TextView) activity.findViewById(R.id.tv_intro_reminder);
        // Puts the cursor at the end of the trimmed layout text. This runs before showNotice fills
        // in the stored notice.
        noticeInput.setSelection(noticeInput.getText().toString().trim().length());

        noticeInput.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source,
                                       int start,
                                       int end,
                                       Spanned dest,
                                       int dstart,
                                       int dend) {
                int destCount = dest.toString().length() - (dend - dstart);
                int sourceCount = source.toString().length();

                // Example: 47 characters are kept and a 4-character paste arrives, giving 51. The
                // paste is dropped whole and the limit toast is shown.
                if ((destCount + sourceCount) > 50) {
                    ToastUtil.showCenteredLongToast("输入字数达到上限");
                    return "";
                }

                return source;
            }
        }});

        noticeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s,
                                      int start,
                                      int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start,
                                          int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the untrimmed text, so spaces use up the 50-character budget.
                int len = noticeInput.getText().toString().length();
                reminderView.setText("还可以输入" + (50 - len) + "字");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                callback.onBack();
                break;
            case R.id.head_right:
                // A whitespace-only notice is refused locally before any request is made.
                if (TextUtils.isEmpty(noticeInput.getText().toString().trim())) {
                    ToastHelper.showToast(activity, "公告不能为空");
                    return;
                }
                // Only the notice argument is filled. The other optional arguments are passed as
                // null, and the notice is trimmed before sending.
                FamilyUpdataInfoResponce.updataFamilyInfo(family.id,null,null,noticeInput.getText().toString().trim(),
                        null, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        FamilyUpdataInfoResponce familyUpdataInfoResponce = (FamilyUpdataInfoResponce)
                                response;
                        if (!"0".equalsIgnoreCase(familyUpdataInfoResponce.error)) {
                            ToastUtil.showReusableToast(activity, familyUpdataInfoResponce.errmsg);
                            return;
                        }
                        callback.onBack();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A failed request closes the editor as well, matching the success path.
                        callback.onBack();
                    }
                });

                break;
        }
    }
}
