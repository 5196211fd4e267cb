/*
 * Shows the signature area of a user's profile header. bindViews hides the avatar, background,
 * gender, name, attention button and like count, leaving only the signature text, which updateUser
 * fills in. The user comes from newInstance, from saved state under the key "account", or else
 * from the current account, and onSaveInstanceState writes it back so recreation keeps it. Clicks
 * on the header layout go to the parent fragment, which must be a BaseZoneFragment.
 */
package cn.gartatia.video.live.zone;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.model.User;

/**
 * 我的-头部信息fragment.
 */
public final class ZoneHeadInfoFragment extends Fragment implements View.OnClickListener {

    private TextView loveNumText;
    private ImageView attentionButton;
    private User user;
    private RelativeLayout headLayout;
    private TextView signText;

    /**
     * The user is kept only in a field, not in fragment arguments, so onSaveInstanceState and
     * onCreate are what carry it across recreation.
     */
    @SuppressWarnings("unused")
    public static ZoneHeadInfoFragment newInstance(User user) {
        final ZoneHeadInfoFragment fragment = new ZoneHeadInfoFragment();
        fragment.user = user;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A saved user takes precedence over the field; with neither a saved user nor one from
        // newInstance, the logged-in account's user is shown.
        if (savedInstanceState != null)
            user = (User) savedInstanceState.get("account");

        if (user == null) {
            user = AccountManager.getAccount().user;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (user != null)
            outState.putSerializable("account", user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_zone_head_userinfo, null);

        bindViews(rootView);

        updateUser(user);

        // Casting getParentFragment means this fragment must be nested in a BaseZoneFragment;
        // otherwise the cast throws while the view is being created.
        rootView.findViewById(R.id.zone_userhead_layout).setOnClickListener((BaseZoneFragment)getParentFragment());
        return rootView;
    }

    protected void bindViews(ViewGroup rootView) {
        headLayout = (RelativeLayout) rootView.findViewById(R.id.zone_userhead_layout);
        attentionButton = (ImageView) rootView.findViewById(R.id.iv_btn_attention);
        attentionButton.setVisibility(View.GONE);
        loveNumText = (TextView) rootView.findViewById(R.id.live_love_num);
        loveNumText.setVisibility(View.GONE);
        rootView.findViewById(R.id.zone_userhead_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.zone_userhead_bg).setVisibility(View.GONE);
        rootView.findViewById(R.id.user_sex).setVisibility(View.GONE);
        rootView.findViewById(R.id.user_name).setVisibility(View.GONE);

        signText = (TextView) rootView.findViewById(R.id.zone_user_sign);
        signText.setVisibility(View.VISIBLE);
    }


    /**
     * Before onCreateView has bound the views, signText is null and the call only stores the user;
     * after that it also refreshes the signature. A null or empty signature falls back to a fixed
     * default slogan.
     */
    public void updateUser(User user) {
        this.user = user;

        if (signText != null) {
            if (TextUtils.isEmpty(user.signature)) {
                signText.setText("人生没有彩排,每一天都是现场直播");
            } else {
                signText.setText(user.signature);
            }
            // Sets a semi-transparent black background (alpha 0x55) behind the header once a user
            // is bound.
            headLayout.setBackgroundColor(Color.parseColor("#55000000"));
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
