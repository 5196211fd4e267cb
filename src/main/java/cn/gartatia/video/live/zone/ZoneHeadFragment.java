/*
 * Shows the header card of a profile: avatar, nickname, gender icon, favor count and follow icon.
 * The User comes from newInstance, from saved state, or else from the logged-in account, in that
 * order. onCreateView inflates the layout, wires the views, then binds the user. The follow icon
 * and the head area forward their clicks to the parent fragment, so this fragment must be nested
 * inside a BaseZoneFragment.
 */
package cn.gartatia.video.live.zone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.UiUtil;

public final class ZoneHeadFragment extends Fragment implements
        View.OnClickListener {

    private ViewGroup container;

    private CircularImageView avatarImage;
    private TextView nicknameText;
    private ImageView sexIcon;
    private TextView loveNumText;

    private ImageView attentionIcon;
    private TextView editButton;

    /**
     * Set through newInstance rather than arguments, so after recreation it comes back only
     * through onSaveInstanceState.
     */
    private User user;

    public static ZoneHeadFragment newInstance(User account) {
        ZoneHeadFragment fragment = new ZoneHeadFragment();
        fragment.user = account;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring happens before super.onCreate; if neither a saved nor a given user exists, the
        // logged-in account's user is used.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.get("account");
        }
        if (user == null) {
            user = AccountManager.getAccount().user;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (user != null) {
            outState.putSerializable("account", user);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so root layout parameters from the XML are not applied.
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_zone_head_userinfo, null);
        // The cast requires the parent fragment to be a BaseZoneFragment, which then receives
        // head-area clicks.
        this.container.findViewById(R.id.zone_userhead_layout).setOnClickListener((BaseZoneFragment)getParentFragment());
        initViews(this.container);
        bindUser(user);
        return this.container;
    }

    protected void initViews(ViewGroup rootView) {
        editButton = (TextView) rootView.findViewById(R.id.iv_btn_attention2);
        editButton.setOnClickListener(this);
        attentionIcon = (ImageView) rootView.findViewById(R.id.iv_btn_attention);
        attentionIcon.setOnClickListener((View.OnClickListener) getParentFragment());
        // On one's own profile both buttons are hidden; otherwise only the follow icon shows, and
        // the edit button stays hidden in both branches.
        if(AccountManager.getAccount().uid.equalsIgnoreCase(user.uid)){
            editButton.setVisibility(View.GONE);
            attentionIcon.setVisibility(View.GONE);
        }else{
            editButton.setVisibility(View.GONE);
            attentionIcon.setVisibility(View.VISIBLE);
        }

        avatarImage = (CircularImageView) rootView.findViewById(R.id.zone_userhead_image);
        loveNumText = (TextView) rootView.findViewById(R.id.live_love_num);
        loveNumText.setOnClickListener(this);
        sexIcon = (ImageView) rootView.findViewById(R.id.user_sex);
        sexIcon.setVisibility(View.VISIBLE);
        nicknameText = (TextView) rootView.findViewById(R.id.user_name);

        nicknameText.getLayoutParams();
        // Caps the nickname at half the screen width, for example 540 pixels on a screen 1080
        // wide.
        int maxWidth = (int)(UiUtil.getScreenWidth() * 0.5);

        nicknameText.setMaxWidth(maxWidth);

    }

    /**
     * Always stores the user, but updates views only after onCreateView has created them; an
     * earlier call just records the user for onCreateView to bind.
     */
    public void bindUser(User user) {
        this.user = user;
        if (attentionIcon != null && loveNumText != null) {
            if (user.isfollowed) {
                attentionIcon.setImageResource(R.drawable.is_attention_white);
            } else {
                attentionIcon.setImageResource(R.drawable.no_attention_white);
            }

            avatarImage.setErrorImageResId(R.drawable.default_ovaled_my);
            avatarImage.setDefaultImageResId(R.drawable.default_ovaled_my);
            avatarImage.loadImageUrl(user.face_s,
                   VideoApplication.getInstance().getImageLoader());

            loveNumText.setText(user.favor + "");
            sexIcon.setImageResource(genderIconRes(user.gender));
            nicknameText.setText(user.nickname);
        }
    }

    private int genderIconRes(int gender) {
        // Gender codes 0 and 3 map to the girl icon and 1 to the boy icon; any other code returns
        // 0.
        int genderRes = 0;
        switch (gender) {
            case 0:
            case 3:
                genderRes = R.drawable.gender_girl_big;
                break;
            case 1:
                genderRes = R.drawable.gender_boy_big;
                break;
        }
        return genderRes;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the edit button is handled here; favor-count taps reach this listener but fall
        // through to default and do nothing.
        switch (v.getId()) {
            case R.id.iv_btn_attention2:
                EditUserInfoActivity.start(getActivity());
                break;
            default:
                break;
        }

    }

}
