/*
 * Drives a request-to-join-family form already inflated in the given Activity. The constructor
 * binds the header buttons and the intro box, then prefills the intro with a greeting built from
 * the logged-in user's nickname and the family's name. An input filter caps the intro at 50 UTF-16
 * characters, and a text watcher keeps the remaining-count label in step after each edit. Tapping
 * the right header button sends the trimmed intro with the family id. The host's onBack runs when
 * the server answers with error "0" or when the request fails; any other error code shows the
 * server message and keeps the screen open.
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.FamilyBegResponce;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

public class BegJoinPresenter implements View.OnClickListener {
    private Activity        activity;
    private Family          family;
    private EditText        introInput;
    private TextView        reminderView;
    private BegJoinContract.BegJoinCallback callback;

    /**
     * The layout must already be set on the activity, since initViews looks views up by id.
     * initViews must run before showDefaultIntro, because the prefill writes into introInput.
     */
    public BegJoinPresenter(BegJoinContract.BegJoinCallback callback,
                            Activity activity,
                            Family family) {
        this.callback = callback;
        this.activity = activity;
        this.family = family;

        initViews();
        showDefaultIntro();
    }

    private void showDefaultIntro() {
        // A null family leaves the box empty. Otherwise this setText passes through the filter and
        // watcher that initViews already installed, so the counter updates. A greeting longer than
        // 50 characters is rejected whole, which leaves the box empty and shows the limit toast.
        if(family != null){
            String intro = "我是" + AccountManager.getAccount().user.nickname + ",我想加入" + family.name +
                    "的大家庭!";
            introInput.setText(intro);
        }
    }

    private void initViews() {
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        activity.findViewById(R.id.head_right).setOnClickListener(this);

        introInput = (EditText) activity.findViewById(R.id.ed_input_intro);
        introInput.setSingleLine(false);
        reminderView = (TextView) activity.findViewById(R.id.tv_intro_reminder);
        // Puts the cursor at the end of the trimmed layout text. This runs before the prefill, so
        // it does not account for the greeting.
        introInput.setSelection(introInput.getText().toString().trim().length());

        introInput.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source,
                                       int start,
                                       int end,
                                       Spanned dest,
                                       int dstart,
                                       int dend) {
                // Counts UTF-16 chars of the current text less the range being replaced.
                int destCount = dest.toString().length() - (dend - dstart);
                int sourceCount = source.toString().length();

                // Example: 45 characters are kept after removing the replaced range, and a
                // 6-character paste arrives, giving 51. The whole paste is dropped rather than cut
                // to fit, and the toast is shown.
                if ((destCount + sourceCount) > 50) {
                    ToastUtil.showCenteredLongToast("输入字数达到上限");
                    return "";
                }

                return source;
            }
        }});

        introInput.addTextChangedListener(new TextWatcher() {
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
                // Counts the untrimmed text, so spaces use up the budget too. At 50 characters the
                // label reads 0, and the filter blocks anything more.
                int len = introInput.getText().toString().length();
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
                // Leading and trailing spaces are trimmed before sending, even though they counted
                // toward the 50-character cap while typing.
                FamilyBegResponce.begJoinFamliy(family.id, introInput.getText().toString().trim(), new
                        SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        FamilyBegResponce familyBegResponce = (FamilyBegResponce) response;
                        // The server reports success as error "0". Any other code shows errmsg and
                        // leaves the form open for another try.
                        if (!"0".equalsIgnoreCase(familyBegResponce.error)) {
                            ToastUtil.showReusableToast(activity, familyBegResponce.errmsg);
                            return;
                        }
                        callback.onBack();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A failed request also closes the screen, after the base listener's own
                        // handling.
                        callback.onBack();
                    }
                });

                break;
        }
    }
}
