/*
 * Drives a family settings page inside the given Activity, choosing at construction which rows are
 * visible and clickable by comparing the logged-in account's uid with the family master's uid. The
 * master can rename the family and edit its intro through an edit dialog. That dialog's length
 * limit comes from the shared maxLength field, which onClick sets just before showEditDialog reads
 * it. A non-master sees only the member rank row and an exit button. Edits, logo uploads,
 * dismissal and leaving each go to the server through request listeners that toast errmsg when the
 * reply's error is not "0", and a successful dismiss or leave returns through callback.onBack().
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.family.FamilyRankActivity;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.FamilyBegResponce;
import cn.gartatia.video.live.model.FamilyUpdataInfoResponce;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.StringUtil2;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.PrefsUtil;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.VolleyError;
import com.flyco.dialog.widget.NormalDialog;

import java.io.File;

public class FamilyDetailPresenter implements View.OnClickListener {
    private FamilyDetailContract.DetailCallback callback;
    private Activity activity;
    private Family family;
    private TextView nameText;
    private TextView introText;
    private CircularImageView logoImage;
    /**
     * Length budget read by showEditDialog when it builds the InputLengthFilter. onClick sets it
     * to 20 for the name and 100 for the intro before each dialog opens, so that assignment must
     * stay ahead of the showEditDialog call.
     */
    private int maxLength = 30;


    /**
     * Views are looked up and listeners attached during construction, so the Activity's layout
     * must already be set when this runs.
     */
    public FamilyDetailPresenter(FamilyDetailContract.DetailCallback callback, Activity activity, Family family) {
        this.callback = callback;
        this.activity = activity;
        this.family = family;
        initViews();
    }

    private void initViews() {
        // With a null family nothing is wired, not even the back button.
        if (family != null) {
            activity.findViewById(R.id.head_back).setOnClickListener(this);
            TextView dismissOrExitTextView = (TextView) activity.findViewById(R.id.tv_family_dismiss);
            dismissOrExitTextView.setOnClickListener(this);
            // 判断是否为族长
            if (AccountManager.getAccount().uid.equals(family.master.uid)) {
                // Master branch: the member rank row is hidden and the name, logo, intro and
                // master rank rows become clickable. nameText, introText and logoImage are
                // assigned only here, so they stay null for a non-master.
                activity.findViewById(R.id.ll_family_rank_people).setVisibility(View.GONE);
                activity.findViewById(R.id.rl_family_name).setOnClickListener(this);
                activity.findViewById(R.id.rl_family_logo).setOnClickListener(this);
                activity.findViewById(R.id.rl_family_intro).setOnClickListener(this);
                activity.findViewById(R.id.rl_family_rank_master).setOnClickListener(this);
                dismissOrExitTextView.setText("解散家族");

                nameText = (TextView) activity.findViewById(R.id.tv_family_name);
                nameText.setText(family.name);
                introText = (TextView) activity.findViewById(R.id.tv_family_intro);
                introText.setText(family.intro);
                logoImage = (CircularImageView) activity.findViewById(R.id.iv_family_logo);
                logoImage.setErrorImageResId(R.drawable.default_ovaled);
                logoImage.a(family.logo, VideoApplication.getInstance().getImageLoader());
            } else {
                activity.findViewById(R.id.tv_family_setting_text).setVisibility(View.GONE);
                activity.findViewById(R.id.rl_family_name).setVisibility(View.GONE);
                activity.findViewById(R.id.rl_family_logo).setVisibility(View.GONE);
                activity.findViewById(R.id.rl_family_intro).setVisibility(View.GONE);
                activity.findViewById(R.id.ll_family_rank_master).setVisibility(View.GONE);
                activity.findViewById(R.id.rl_family_rank_people).setOnClickListener(this);
                dismissOrExitTextView.setText("退出家族");
            }

        }
    }

    /**
     * Loads the shake animation on every call. For a null or empty name it shakes v, shows a toast
     * and returns false; otherwise it returns true without touching the view. Only emptiness is
     * checked here, and length is left to InputLengthFilter.
     */
    private boolean validateInput(String name, View v) {
        Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
        if (name == null || name.length() == 0) {
            v.startAnimation(shake);
            ToastUtil.showReusableToast(activity, "名字不能为空");
            return false;
        }

        return true;
    }

    /**
     * Prefills the dialog's EditText from textView with the cursor at the end, then shows the
     * dialog with save and cancel buttons. The filter is built from maxLength at this moment, so
     * later changes to the field do not affect a dialog that is already open.
     */
    private void showEditDialog(String title, final View dialogView, final TextView textView) {
        InputFilter[] filters = {new InputLengthFilter(maxLength)};
        final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_edittext);
        editText.setText(textView.getText());
        editText.setSelection(textView.getText().length());
        // Filters are attached after setText, so the prefilled text is never measured; only later
        // edits pass through the length check.
        editText.setFilters(filters);
        DialogUtil.showViewDialog(activity, title, dialogView, R.string.save, R.string.cancel, new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int resultCode) {
                switch (resultCode) {
                    // Only result code 102 applies the edit; any other code closes without
                    // changing the label or sending a request.
                    case 102:
                        // The label shows the new text before the server answers. A reply with a
                        // non-"0" error only toasts errmsg, and the label keeps the edited text.
                        textView.setText(editText.getText());
                        // 隐藏软键盘
                        UiUtil.hideSoftKeyboard(activity, dialogView);
                        // 更新家族信息
                        if (textView == nameText) {
                            // An identity comparison against nameText picks the request slot. The
                            // new text goes in the name position here and in the intro position
                            // when textView is introText, with the other fields null.
                            FamilyUpdataInfoResponce.updataFamilyInfo(family.id, String.valueOf(editText.getText()), null, null, null, new SimpleRequestListener() {
                                @Override
                                public void onResponse(Object response) {
                                    super.onResponse(response);
                                    FamilyUpdataInfoResponce familyUpdataInfoResponce = (FamilyUpdataInfoResponce) response;

                                    // Error values are compared with "0" ignoring case, so any
                                    // other value, including null, counts as a failure.
                                    if (!"0".equalsIgnoreCase(familyUpdataInfoResponce.error)) {
                                        ToastUtil.showReusableToast(activity, familyUpdataInfoResponce.errmsg);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                }
                            });

                        } else if (textView == introText) {
                            FamilyUpdataInfoResponce.updataFamilyInfo(family.id, null, String.valueOf(editText.getText()), null, null, new SimpleRequestListener() {
                                @Override
                                public void onResponse(Object response) {
                                    super.onResponse(response);
                                    FamilyUpdataInfoResponce familyUpdataInfoResponce = (FamilyUpdataInfoResponce) response;

                                    if (!"0".equalsIgnoreCase(familyUpdataInfoResponce.error)) {
                                        ToastUtil.showReusableToast(activity, familyUpdataInfoResponce.errmsg);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends the picked file as the family's logo, relying on logoImage, which initViews assigns
     * only for the master. On success it stores the current time in milliseconds under
     * "family_logo" in prefs and hands logoImage the family.logo string with that time appended.
     * For example, logo "a/b.png" and t 12345 give "a/b.png12345", so each upload produces a
     * string unlike earlier ones. family.logo itself is left unchanged.
     */
    public void uploadLogo(File file) {
        FamilyUpdataInfoResponce.updataFamilyInfo(family.id, null, null, null, file, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                FamilyUpdataInfoResponce familyUpdataInfoResponce = (FamilyUpdataInfoResponce) response;

                if (!"0".equalsIgnoreCase(familyUpdataInfoResponce.error)) {
                    ToastUtil.showReusableToast(activity, familyUpdataInfoResponce.errmsg);
                } else {
                    ToastHelper.showToast(activity, "家族Logo更换成功");
                    long t = System.currentTimeMillis();
                    PrefsUtil.putLong(activity, "family_logo", t);
                    logoImage.a(family.logo + "" + t, VideoApplication.getInstance().getImageLoader());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }

    /**
     * Dispatches by view id. Each row id is registered in initViews only in the branch where that
     * row is shown; the back button and the dismiss/exit button are registered for every non-null
     * family.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                callback.onBack();
                break;
            case R.id.rl_family_logo:
                callback.onLogoClick();
                break;
            case R.id.rl_family_name:
                // Names get a budget of 20, and a fresh dialog view is inflated on every tap, so
                // the TextWatcher added below goes onto a new EditText each time instead of piling
                // up on one.
                maxLength = 20;
                View v1 = activity.getLayoutInflater().inflate(R.layout.dialog_editview, null);
                showEditDialog("家族名称", v1, nameText);
                // The watcher is added after showEditDialog has already set the prefilled text, so
                // it fires only on the user's edits. Clearing the field makes it shake and shows a
                // toast.
                final EditText editText = (EditText) v1.findViewById(R.id.dialog_edittext);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        validateInput(editText.getText().toString(), editText);
                    }
                });
                break;
            case R.id.rl_family_intro:
                // Intros get a budget of 100 and, unlike names, no empty-text watcher.
                maxLength = 100;
                View v2 = activity.getLayoutInflater().inflate(R.layout.dialog_editview, null);
                showEditDialog("家族简介", v2, introText);
                break;
            case R.id.tv_family_dismiss:
                // Master status is checked again at click time: the master dismisses the whole
                // family and anyone else leaves it. The two confirm dialogs differ only in their
                // message and in the request they send.
                if (AccountManager.getAccount().uid.equals(family.master.uid)) {
                    // 族长
                    final NormalDialog dialog = new NormalDialog(activity);
                    dialog.b("确定要解散家族吗?")
                            .e(Color.BLACK)
                            .e(18.0F)
                            .a(1)
                            .d(18.0F)
                            .c(Color.BLACK)
                            .a((String) null)
                            .f(2)
                            .a(new int[]{Color.BLACK, Color.GREEN})
                            .a(new String[]{"取消", "确定"})
                            .show();
                    // The two listeners are listed in the same order as the two labels ("取消" then
                    // "确定"). dismissListener only closes the dialog, while the second listener
                    // closes it and sends the dismiss request with leaveListener.
                    dialog.a(new com.flyco.dialog.a.a[]{dismissListener(dialog), new com.flyco.dialog.a.a() {
                        @Override
                        public void a() {
                            dialog.dismiss();
                            FamilyBegResponce.dismissFamliy(family.id, leaveListener());
                        }
                    }});
                } else {
                    // 非族长
                    final NormalDialog dialog = new NormalDialog(activity);
                    dialog.b("确定要退出家族吗?")
                            .e(Color.BLACK)
                            .e(18.0F)
                            .a(1)
                            .d(18.0F)
                            .c(Color.BLACK)
                            .a((String) null)
                            .f(2)
                            .a(new int[]{Color.BLACK, Color.GREEN})
                            .a(new String[]{"取消", "确定"})
                            .show();
                    dialog.a(new com.flyco.dialog.a.a[]{dismissListener(dialog), new com.flyco.dialog.a.a() {
                        @Override
                        public void a() {
                            dialog.dismiss();
                            FamilyBegResponce.userLeaveFamliy(family.id, leaveListener());
                        }
                    }});
                }
                break;
            // The master and member rank rows are separate views, and only one is clickable for a
            // given user, but both launch the same ranking screen.
            case R.id.rl_family_rank_master:
                FamilyRankActivity.launch(activity);
                break;
            case R.id.rl_family_rank_people:
                FamilyRankActivity.launch(activity);
                break;
        }
    }

    /**
     * Shared by both confirm dialogs as the listener that only closes the dialog and sends no
     * request.
     */
    private com.flyco.dialog.a.a dismissListener(final NormalDialog dialog) {
        return new com.flyco.dialog.a.a() {
            @Override
            public void a() {
                dialog.dismiss();
            }
        };
    }

    /**
     * Reply of dismiss or exit: on success the family is no longer the account's, so settings close.
     */
    private SimpleRequestListener leaveListener() {
        // There is no onErrorResponse override here, so a network failure never reaches
        // callback.onBack() and the page stays open.
        return new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                FamilyBegResponce familyBegResponce = (FamilyBegResponce) response;
                // When error is anything other than "0", errmsg is shown and the method returns
                // before callback.onBack().
                if (!"0".equalsIgnoreCase(familyBegResponce.error)) {
                    ToastUtil.showReusableToast(activity, familyBegResponce.errmsg);
                    return;
                }
                callback.onBack();
            }
        };
    }

    /**
     * 输入框实际长度，汉字占两个字符
     */
    public static class InputLengthFilter implements InputFilter {
        /**
         * The budget is fixed at construction. showEditDialog builds a new filter for each dialog,
         * so each filter carries the maxLength in force when its dialog opened.
         */
        int maxLength;

        public InputLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // kept is the existing text with the range being replaced (dstart to dend) removed, so
            // replacing a selection does not count the characters being replaced.
            String kept = new StringBuilder(dest).delete(dstart, dend).toString();
            // Each part's weight is its length plus StringUtil2.countChineseChars of it, and the
            // insertion is rejected when the weights of kept and source together exceed maxLength.
            // Example with maxLength 20: kept weighing 18 plus a pasted source weighing 3 gives
            // 21, so the whole paste is dropped, not trimmed to fit.
            if (kept.length() + StringUtil2.countChineseChars(kept)
                    + (source.toString().length() + StringUtil2.countChineseChars(source
                    .toString())) > maxLength) {
                ToastUtil.showCenteredLongToast("输入字数达到上限");
                // Returning an empty source cancels the whole insertion and keeps dest as it was;
                // returning source unchanged accepts it.
                source = "";
            }
            return source;
        }
    }

}
