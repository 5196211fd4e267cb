/*
 * Shows another user's profile page and acts on it, building on BaseZoneFragment for the layout,
 * list and header views. The account is created from the given User. On each resume it is replaced
 * with fresh server data, then the counts and avatar are redrawn. A menu toggles shielding or
 * files a report. The follow button logs in, edits one's own profile, or follows and unfollows.
 * The message button opens a chat, or returns to the chat it came from. Follow and shield state
 * change locally only after the server returns error "0". Scrolling switches the header between a
 * transparent style and a white one.
 */
package cn.gartatia.video.live.zone;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.login.LoginByThirdActivity;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.BaseResponseUserResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.sixin.ui.SiXinUserChatActiity;
import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.RoomReportUtil;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class ZoneFragment extends BaseZoneFragment implements View.OnClickListener {

    private static final String CLASS_NAME = ZoneFragment.class.getName();
    /**
     * Set when opened from a chat screen; it makes the message button finish the activity.
     */
    private boolean isFromChat = false;

    /**
     * Leaves account unset; onCreate and onResume read account.user, so this path depends on the
     * base class supplying it.
     */
    public ZoneFragment() {
        super();
    }

    /**
     * Copies uid and nickname out of the given user; a null user throws here.
     */
    public  ZoneFragment(User user,boolean isFromChat){

        this.isFromChat = isFromChat;
        this.account = new Account();
        this.account.user = user;
        this.account.uid = user.uid;
        this.account.nickname = user.nickname;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are attached first, then the counts and header are filled from the initial
        // user.
        setupViews(rootView);
        updateCounts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile and the list on every resume, so edits made on other screens show up
        // on return.
        loadUserInfo(account.uid);
        onPullDownToRefresh();
    }

    @Override
    protected void setupViews(ViewGroup rootView) {
        super.setupViews(rootView);
        rootView.findViewById(R.id.head_back).setOnClickListener(this);
    }

    @Override
    protected void updateCounts() {
        super.updateCounts();

        // The title stays hidden here until onScroll reveals it; its text is still updated so it
        // is ready when shown.
        rootView.findViewById(R.id.head_title).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.head_title)).setText(account.user.nickname);
        updateUserInfo(account.user);

    }

    @Override
    public void onClick(View view) {
        // The base class handles its own ids first; this switch covers only the header and the
        // action buttons.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.head_back:
                getActivity().finish();
                break;
            case R.id.head_right: {
                String[] items = null;
                // The menu text depends on whether the user is already shielded; index 0 is the
                // shield toggle in both menus.
                if (account.user.ishate) {
                    items = getResources().getStringArray(R.array.alert_zone_more1);
                } else {
                    items = getResources().getStringArray(R.array.alert_zone_more);
                }

                DialogUtil.showListDialog(getActivity(), null, items, null, true, new DialogUtil.DialogCallback() {

                    @Override
                    public void onResult(int resultIndex) {
                        switch (resultIndex) {
                            case 0: {
                                if (AppHelper.checkLogin(getActivity())) {
                                    // Removing a shield runs without asking; adding one first asks
                                    // for confirmation.
                                    if (account.user.ishate) {
                                        toggleShield();
                                    } else {
                                        MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                                                .setMessage((CharSequence) "确定屏蔽此人？")
                                                .setNegativeButtonText(R.string.cancel)
                                                .setPositiveButtonText("屏蔽")
                                                .show();
                                        dialog.setDialogListener(new ISimpleDialogListener() {
                                            @Override
                                            public void onPositiveButtonClicked(int i) {
                                                toggleShield();
                                            }

                                            @Override
                                            public void onNegativeButtonClicked(int i) {
                                            }
                                        });
                                    }
                                }
                            }
                            break;
                            case 1: {
                                if (AppHelper.checkLogin(getActivity())) {
                                    // Reports the viewed user; the "0" argument goes to the report
                                    // dialog unchanged.
                                    RoomReportUtil.showReportDialog(getActivity(), account.user.uid, "0", new SimpleRequestListener() {
                                        @Override
                                        @SuppressWarnings("unchecked")
                                        public void onResponse(Object result) {
                                            BaseResponseResult categoryResult = (BaseResponseResult) result;
                                            if (!"0".equalsIgnoreCase(categoryResult.error)) {
                                                ToastUtil.showReusableToast(getActivity(),categoryResult.errmsg);
                                            } else {
                                                ToastUtil.showReusableToast(getActivity(),"已举报成功");
                                            }
                                        }
                                    });
                                }
                            }
                            break;
                        }
                    }
                });
            }
            break;
            case R.id.rl_attention:
            case R.id.iv_btn_attention:
            case R.id.tv_attention:
            {
                // Branch order matters: not logged in opens login, viewing one's own profile opens
                // the editor, and only then does following apply.
                if (!AccountManager.getAccount().isLogin()) {
                    LoginByThirdActivity.start(getActivity());
                } else if (AccountManager.getAccount().uid.equalsIgnoreCase(account.user.uid)) {
                    EditUserInfoActivity.start(getActivity());
                } else {
                    // Following runs at once; unfollowing needs confirmation.
                    if (!account.user.isfollowed) {
                        toggleAttention();
                    } else {
                        MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                                .setMessage((CharSequence) "确定取消关注？")
                                .setNegativeButtonText(R.string.cancel)
                                .setPositiveButtonText("确认")
                                .show();
                        dialog.setDialogListener(new ISimpleDialogListener() {
                            @Override
                            public void onPositiveButtonClicked(int i) {
                                toggleAttention();
                            }

                            @Override
                            public void onNegativeButtonClicked(int i) {
                            }
                        });
                    }
                }
            }
            break;
            case R.id.rl_go_message:
            case R.id.tv_go_message:
            {
                // Finishing returns to the chat that opened this page instead of stacking a second
                // chat screen.
                if (isFromChat){
                    getActivity().finish();
                }else{
                    SiXinUserChatActiity.launch(getActivity(),account.user);//跳转到消息页面
                }
            }
            break;
        }
    }

    private void toggleAttention() {
        // The API key is chosen from the current state, so one method serves both follow and
        // unfollow.
        User.addOrDelAttention(account.user.uid, account.user.isfollowed ? APIKey.APIKey_DelAttention : APIKey.APIKey_AddAttention,
                new SimpleRequestListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onResponse(Object result) {
                        BaseResponseResult userResult = (BaseResponseResult) result;
                        if (!"0".equalsIgnoreCase(userResult.error)) {
                            ToastUtil.showReusableToast(getActivity(),userResult.errmsg);
                        } else {
                            // The local counter is adjusted by one rather than reloaded; for
                            // example, 10 fans become 9 after an unfollow, and the next resume
                            // replaces it with server data.
                            if (account.user.isfollowed) {
                                ToastHelper.showToast(getActivity(), "取消关注成功");
                                account.user.isfollowed = false;
                                account.user.fans--;
                                updateCounts();
                            } else {
                                ToastHelper.showToast(getActivity(), "关注成功");
                                account.user.isfollowed = true;
                                account.user.fans++;
                                updateCounts();
                            }
                        }
                    }
                });
    }

    private void toggleShield() {
        // The API key is chosen from the current ishate value; on success that value is flipped.
        User.addOrDelShield(account.user.uid, account.user.ishate ? APIKey.APIKey_DelShield : APIKey.APIKey_AddShield,
                new SimpleRequestListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onResponse(Object result) {
                        BaseResponseResult userResult = (BaseResponseResult) result;
                        if (!"0".equalsIgnoreCase(userResult.error)) {
                            ToastUtil.showReusableToast(getActivity(),userResult.errmsg);
                        } else {
                            // Only the flag changes; the next time the menu opens, it picks its
                            // item list from the new value.
                            account.user.ishate = !account.user.ishate;
                        }
                    }
                });
    }

    private void loadUserInfo(String uid) {
        User.getUserInfo(uid, new SimpleRequestListener() {

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object result) {
                BaseResponseUserResult userResult = (BaseResponseUserResult) result;
                if (!"0".equalsIgnoreCase(userResult.error)) {
                    ToastUtil.showReusableToast(getActivity(),userResult.errmsg);
                } else {
                    // Replaces the whole user object, so local edits such as the fans counter are
                    // overwritten by server values; on error the old user is kept.
                    account.user = userResult.result;
                    updateCounts();
                    loadAvatar();
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The array holds the on-screen x and y of the header info layout; only y is checked.
        int[] locations = new int[2];
        headInfoLayout.getLocationOnScreen(locations);

        // The threshold is the screen width times zero, so the white header appears only once the
        // info layout's top has scrolled above the screen top (y below 0).
        if (locations[1] < UiUtil.getScreenWidth() * 0) {
            rootView.findViewById(R.id.head_layout).setBackgroundColor(Color.parseColor("#ffffff"));
            rootView.findViewById(R.id.head_title).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.head_title)).setTextColor(Color.parseColor("#000000"));
            ((ImageView) rootView.findViewById(R.id.head_back)).setImageResource(R.drawable.btn_back);
            ((ImageView) rootView.findViewById(R.id.head_right)).setImageResource(R.drawable.zone_head_right);
        } else {
            // Otherwise the header is transparent, the title is hidden, and the icons are white to
            // show over the cover.
            rootView.findViewById(R.id.head_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
            rootView.findViewById(R.id.head_title).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.head_title)).setTextColor(Color.parseColor("#ffffff"));
            ((ImageView) rootView.findViewById(R.id.head_back)).setImageResource(R.drawable.btn_back_white);
            ((ImageView) rootView.findViewById(R.id.head_right)).setImageResource(R.drawable.zone_head_right_white);
        }
    }
}
