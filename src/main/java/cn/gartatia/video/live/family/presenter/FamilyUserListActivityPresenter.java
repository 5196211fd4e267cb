/*
 * Runs the member-list screen for its activity. The constructor wires the back button, the title
 * and the list adapter. reloadFamily fetches the members and fills them in, and release cuts the
 * links to the activity and the callback. Calls must come in that order. After release, a late
 * reply is ignored because activity is null, and back presses reach the callback only while it is
 * still set.
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.adapter.FamilyMemberAdapter;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.FamilyUserListResponce;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the member list: the master first (FamilyMemberAdapter marks row 0 as creator),
 * then the members, as the server lists them.
 */
public class FamilyUserListActivityPresenter implements View.OnClickListener {
    /**
     * Cleared by release; onClick checks it, so a back press after release does nothing.
     */
    private FamilyCreateContract.BackCallback callback;
    private Activity activity;
    private Family family;
    private FamilyMemberAdapter adapter;
    private TextView titleText;

    public FamilyUserListActivityPresenter(FamilyCreateContract.BackCallback callback, Activity activity, Family family) {
        this.callback = callback;
        this.activity = activity;
        this.family = family;
        initViews();
    }

    private void initViews() {
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        titleText = (TextView) activity.findViewById(R.id.head_title);
        ListView listView = (ListView) activity.findViewById(R.id.lv_family_member);
        adapter = new FamilyMemberAdapter(activity, family);
        listView.setAdapter(adapter);
    }

    /**
     * The constructor does not call this; the owner decides when to fetch, and each call replaces
     * the rows.
     */
    public void reloadFamily() {
        FamilyUserListResponce.getFamilyUserList(family.id, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                // The screen may be gone by the time the reply arrives.
                if (activity == null) return;
                FamilyUserListResponce userListResponce = (FamilyUserListResponce) response;
                if (!"0".equalsIgnoreCase(userListResponce.error)) {
                    ToastUtil.showReusableToast(activity, userListResponce.errmsg);
                    return;
                }
                // The master goes first so row 0 is the creator. For example, a master plus 4
                // members gives 5 rows and a title count of 5.
                List<User> members = new ArrayList<>();
                members.add(userListResponce.result.master);
                members.addAll(userListResponce.result.member);
                adapter.replaceMembers(members);
                titleText.setText("家族成员(" + members.size() + ")");
            }
        });
    }

    /**
     * Must be called when the screen goes away, so that pending replies and clicks stop touching
     * it.
     */
    public void release() {
        activity = null;
        callback = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back && callback != null) {
            callback.onBack();
        }
    }
}
