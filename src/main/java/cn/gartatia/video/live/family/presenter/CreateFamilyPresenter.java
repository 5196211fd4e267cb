/*
 * Runs a create-family form already inflated in the given Activity, which has a logo, a family
 * name, an optional intro and a service-agreement toggle. The constructor wires every view. Logo
 * picking is handed to the host through onSelectLogo, and setLogo takes the chosen file back and
 * shows it. NameLengthFilter caps the name box at a weighted length of 20, and the name is
 * rechecked for content after every edit. The intro is capped at 50 UTF-16 characters and has a
 * live remaining-count label. The next button checks logo, name and agreement in that order,
 * uploads, and on success opens the new family's page.
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.FamilyActivity;
import cn.gartatia.video.live.family.FamilyServerDeclareActivity;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.FamilyCreateResponce;
import cn.gartatia.video.live.util.StringUtil2;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.widget.CircleImageView;

import com.android.volley.VolleyError;

import java.io.File;

public class CreateFamilyPresenter implements View.OnClickListener {

    /**
     * Set by setLogo. createFamily refuses to submit while this is null or has an empty path. It
     * is public, so the host can also read or assign it directly.
     */
    public  File                                  logoFile;
    private CircleImageView                       logoView;
    private ImageView                             cameraIcon;
    private EditText                              nameInput;
    private EditText                              introInput;
    private TextView                              introReminder;
    private TextView                              declareView;
    /**
     * Agreement toggle. Its selected state is what createFamily checks for acceptance of the
     * service terms, and it starts unselected.
     */
    private ImageView                             selectIcon;
    private CreateFamilyContract.CreateFamilyCallback callback;
    private Activity                              activity;

    /**
     * Expects the layout to be set already, since initViews resolves every view by id at once.
     */
    public CreateFamilyPresenter(CreateFamilyContract.CreateFamilyCallback callback,
                                 Activity activity) {
        this.callback = callback;
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        activity.findViewById(R.id.bt_next).setOnClickListener(this);
        activity.findViewById(R.id.rl_family_logo).setOnClickListener(this);
        logoView = (CircleImageView) activity.findViewById(R.id.iv_family_logo);
        cameraIcon = (ImageView) activity.findViewById(R.id.iv_camera_icon);

        declareView = (TextView) activity.findViewById(R.id.tv_declare);
        declareView.setOnClickListener(this);
        selectIcon = (ImageView) activity.findViewById(R.id.iv_select_icon);
        selectIcon.setSelected(false);
        selectIcon.setOnClickListener(this);

        nameInput = (EditText) activity.findViewById(R.id.ed_input_name);
        introInput = (EditText) activity.findViewById(R.id.ed_input_intro);
        introReminder = (TextView) activity.findViewById(R.id.tv_intro_reminder);
        nameInput.setSelection(nameInput.getText().toString().trim().length());

        // The hint is cleared while the name box has focus and restored when it loses focus.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,
                                      boolean hasFocus) {
                if (hasFocus) {
                    nameInput.setHint("");
                } else {
                    nameInput.setHint("填写家族名称(2~10个字)");
                }
            }
        });

        // 20 is a weighted budget rather than a character count: NameLengthFilter adds
        // StringUtil2.countChineseChars of the text on top of its plain length.
        nameInput.setFilters(new InputFilter[]{new NameLengthFilter(20)});

        nameInput.addTextChangedListener(new TextWatcher() {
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
                // Runs the content check after every change, so the shake and toast can fire
                // mid-typing, including when the last character is deleted. The boolean result is
                // ignored here. createFamily itself only requires a non-empty trimmed name.
                checkName(nameInput.getText().toString(), nameInput);

            }
        });

        introInput.setSelection(introInput.getText().toString().trim().length());

        introInput.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source,
                                       int start,
                                       int end,
                                       Spanned dest,
                                       int dstart,
                                       int dend) {
                int destCount = dest.toString().length() - (dend - dstart);
                int sourceCount = source.toString().length();

                // Example: 48 characters are kept and 3 are typed or pasted, giving 51 > 50. The
                // whole insertion is discarded and the limit toast is shown.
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
                // Counts the untrimmed text, so the label can reach 0 from trailing spaces alone.
                int len = introInput.getText().toString().length();
                introReminder.setText("还可以输入" + (50 - len) + "字");
            }
        });
    }

    /**
     * Call only after construction, because it writes to views resolved in initViews. It hides the
     * camera overlay and decodes the file at full size on the calling thread. If BitmapFactory
     * cannot decode the file, it returns null: the logo view stays blank while logoFile still
     * counts as set.
     */
    public void setLogo(File file) {
        logoFile = file;
        cameraIcon.setVisibility(View.GONE);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        logoView.setImageBitmap(bitmap);
    }

    /**
     * Returns false, shakes the passed view and shows a toast when the name is null, empty or
     * rejected by StringUtil2.isValidName. The emptiness check comes first, so an empty name gets
     * its own message. The shake animation is loaded fresh on every call.
     */
    private boolean checkName(String name,
                              View view) {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.shake);
        if (name == null || name.length() == 0) {
            view.startAnimation(anim);
            ToastHelper.showToast(activity, "名字不能为空");
            return false;
        } else if (!StringUtil2.isValidName(name)) {
            view.startAnimation(anim);
            ToastUtil.showReusableToast(activity, "名字只能含汉字，英文，数字和下划线");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                callback.onBack();
                break;
            case R.id.rl_family_logo:
                callback.onSelectLogo();
                break;
            case R.id.bt_next:
                createFamily();
                break;
            case R.id.iv_select_icon:
                // Flips the agreement state. createFamily reads it only at submit time.
                selectIcon.setSelected(!selectIcon.isSelected());
                break;
            case R.id.tv_declare:
                FamilyServerDeclareActivity.start(activity);
                break;
        }
    }

    private void createFamily() {
        // The checks run in a fixed order (logo, then name, then agreement), and only the first
        // failure is reported before returning.
        if (logoFile == null || TextUtils.isEmpty(logoFile.getPath())) {
            ToastHelper.showToast(activity, "家族logo不能为空!");
            return;
        } else if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            ToastHelper.showToast(activity, "请输入家族名称!");
            return;
        } else if (!selectIcon.isSelected()) {
            ToastHelper.showToast(activity, "请阅读并同意服务申明!");
            return;
        }
        // Name and intro are sent trimmed. The intro may be empty, since nothing above checks it.
        FamilyCreateResponce.createFamily(logoFile,
                                          null,
                                          nameInput.getText().toString().trim(),
                                          introInput.getText().toString().trim(),
                                          new SimpleRequestListener() {
                                              @Override
                                              public void onResponse(Object response) {
                                                  super.onResponse(response);
                                                  FamilyCreateResponce
                                                          familyCreateResponce =
                                                          (FamilyCreateResponce) response;
                                                  // Success is error "0". Any other code shows errmsg
                                                  // and leaves the form as filled so the user can
                                                  // retry.
                                                  if (!"0".equalsIgnoreCase(familyCreateResponce
                                                                                    .error)) {
                                                      ToastUtil.showReusableToast(activity,
                                                                                  familyCreateResponce
                                                                                          .errmsg);
                                                      return;
                                                  }
                                                  // On success the host's onBack runs, then
                                                  // FamilyActivity opens with a Family that carries
                                                  // only the family_id from the result, and then
                                                  // onBack runs again.
                                                  callback.onBack();
                                                  Family family = new Family();
                                                  family.id = familyCreateResponce.result.family_id;
                                                  FamilyActivity.start(activity, family, true);
                                                  callback.onBack();
                                              }

                                              @Override
                                              public void onErrorResponse(VolleyError error) {
                                                  // A failed request gets only the base listener's
                                                  // handling. The form stays open with its input
                                                  // intact.
                                                  super.onErrorResponse(error);
                                              }
                                          });
    }

    /**
     * Weighted length filter for the family name. A string weighs its length plus
     * StringUtil2.countChineseChars of it, so whatever that helper counts uses one extra unit of
     * maxLength.
     */
    public class NameLengthFilter implements InputFilter {
        int maxLength;

        public NameLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source,
                                   int start,
                                   int end,
                                   Spanned dest,
                                   int dstart,
                                   int dend) {
            // Rejects the new text once the weighted length of existing plus new text exceeds the limit
            String kept = new StringBuilder(dest).delete(dstart, dend).toString();
            // kept is the current text with the range being replaced removed. Example with
            // maxLength 20: kept has 8 characters and the helper reports 8, so it weighs 16. A
            // 2-character source with 2 reported adds 4, for 20, which is allowed. One more such
            // character would make 22, and it would be dropped.
            if (kept.length() + StringUtil2.countChineseChars(kept)
                    + (source.toString().length() + StringUtil2.countChineseChars(source.toString())) > maxLength) {
                ToastHelper.showToast(activity, "输入字数达到上限");
                // Rejection replaces the whole insertion with nothing, so a paste is never trimmed
                // to fit.
                source = "";
            }
            return source;
        }
    }
}
