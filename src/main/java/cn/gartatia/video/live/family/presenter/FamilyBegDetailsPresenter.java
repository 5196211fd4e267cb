/*
 * Shows one join application and lets the viewer refuse or accept it. The constructor fills
 * avatar, nickname, uid and the applicant's message from the passed User, then wires the header
 * back button, the user row and the refuse and consent buttons. Tapping the user row opens that
 * user's zone page. Refuse and consent send user.aid to the matching FamilyBegResponce call. The
 * host's onBack closes the screen only when the server returns error "0".
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.FamilyBegResponce;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.zone.ZoneActivity;

import com.android.volley.VolleyError;

public class FamilyBegDetailsPresenter implements View.OnClickListener {

    private Activity            activity;
    private User                user;
    private BegDetailsContract.BegDetailsCallback  callback;

    /**
     * user must be non-null and the layout already set, because initViews reads the user's fields
     * and looks up views by id straight away.
     */
    public FamilyBegDetailsPresenter(BegDetailsContract.BegDetailsCallback callback,
                                     Activity activity,
                                     User user) {
        this.callback = callback;
        this.activity = activity;
        this.user = user;
        initViews();
    }
    private void initViews() {
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        activity.findViewById(R.id.rl_user_info).setOnClickListener(this);
        activity.findViewById(R.id.tv_refuse).setOnClickListener(this);
        activity.findViewById(R.id.tv_consent).setOnClickListener(this);

        CircularImageView ivUserFace = (CircularImageView) activity.findViewById(R.id.iv_user_face);
        ivUserFace.setErrorImageResId(R.drawable.default_ovaled);
        ivUserFace.displayImage(user.face_s, VideoApplication.getInstance().getImageLoader());
        TextView tvUserName = (TextView) activity.findViewById(R.id.tv_user_name);
        tvUserName.setText(user.nickname);
        TextView tvUserId = (TextView) activity.findViewById(R.id.tv_user_id);
        // The label shows uid, while both answer requests below send aid. These are separate
        // fields of User.
        tvUserId.setText("ID:" + user.uid);
        TextView tvBegMessage = (TextView) activity.findViewById(R.id.tv_beg_message);
        tvBegMessage.setText(user.message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                callback.onBack();
                break;
            case R.id.rl_user_info:
                ZoneActivity.start(activity, user);
                break;
            case R.id.tv_refuse:
                // Both answer branches share one response shape: error "0" closes the screen, and
                // any other code shows errmsg and leaves both buttons available to try again.
                FamilyBegResponce.denyFamilyBegList(user.aid, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        FamilyBegResponce familyBegResponce = (FamilyBegResponce) response;
                        if (!"0".equalsIgnoreCase(familyBegResponce.error)) {
                            ToastUtil.showReusableToast(activity, familyBegResponce.errmsg);
                            return;
                        }
                        callback.onBack();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed request the screen stays open, with nothing added beyond the
                        // base listener's handling.
                        super.onErrorResponse(error);
                    }
                });
                break;
            case R.id.tv_consent:
                // Mirrors the refuse branch with acceptFamilyBegList. The two branches handle
                // responses identically, so a change to one's result handling belongs in the other
                // as well.
                FamilyBegResponce.acceptFamilyBegList(user.aid, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        FamilyBegResponce familyBegResponce = (FamilyBegResponce) response;
                        if (!"0".equalsIgnoreCase(familyBegResponce.error)) {
                            ToastUtil.showReusableToast(activity, familyBegResponce.errmsg);
                            return;
                        }
                        callback.onBack();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
                break;
        }
    }

}
