/*
 * Onboarding screen that loads recommended publishers into a grid, lets the user mark some and
 * follows the marked ones when Next is tapped. Skip, or either outcome of the follow request,
 * opens the main tab host and closes this screen. The back key is consumed, so Next and Skip are
 * the only ways out.
 */
package cn.gartatia.video.live.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.UserResponseList;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

public class RecommendPublisherActivity extends FragmentActivity implements View.OnClickListener {

    private RecommendPublisherAdapter publisherAdapter;
    private GridView gridView;
    private UserResponseList userResponseList;
    private String selectedUids;

    public static void start(Context context) {
        Intent starter = new Intent(context, RecommendPublisherActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_publisher);
        initViews();
        loadRecommendPublishers();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_publisher);
        findViewById(R.id.bt_next).setOnClickListener(this);
        findViewById(R.id.tv_jump).setOnClickListener(this);
        publisherAdapter = new RecommendPublisherAdapter(this, R.layout.item_recommend_publisher);
        gridView.setAdapter(publisherAdapter);
        gridView.setOnItemClickListener(publisherAdapter);
    }

    private void loadRecommendPublishers() {
        // One UserResponseList object is reused, so the loaded list and the later follow request
        // share it.
        if (userResponseList == null) {
            userResponseList = new UserResponseList();
        }

        userResponseList.setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object o) {
                UserResponseList userList = (UserResponseList) o;
                // Putting the constant first makes a null error count as failure; only "0" counts
                // as success, and then the returned users are stored and appended to the adapter.
                if ((!"0".equalsIgnoreCase(userList.error))) {
                    ToastUtil.showReusableToast(RecommendPublisherActivity.this, userList.errmsg);
                } else {
                    userResponseList.setUserList(userList.getUserList());
                    publisherAdapter.addUsers(userResponseList.getUserList().getUsers());

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        userResponseList.getRecommendPublisherList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                // Joins the uids of users whose recommend_Publisher_state is 1 with commas; for
                // example, marked uids 12 and 40 give "12,40". With none marked, selectedUids
                // keeps its earlier value, possibly null. The field is never cleared, so a later
                // tap appends to it.
                for (int i = 0; i < publisherAdapter.users.size(); i++) {
                    if (publisherAdapter.users.get(i).recommend_Publisher_state == 1) {
                        if (TextUtils.isEmpty(selectedUids)) {
                            selectedUids = publisherAdapter.users.get(i).uid;
                        } else {
                            selectedUids += "," + publisherAdapter.users.get(i).uid;
                        }
                    }
                }
                if (userResponseList == null) {
                    userResponseList = new UserResponseList();
                }

                // Whatever the reply (success, error code or network failure), the user moves on
                // to MainTabHostActivity; an error code only adds a toast.
                userResponseList.addFollowsRecommendPublisherList(selectedUids, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        UserResponseList userList = (UserResponseList) response;
                        if ((!"0".equalsIgnoreCase(userList.error))) {
                            ToastUtil.showReusableToast(RecommendPublisherActivity.this, userList.errmsg);
                        }
                        MainTabHostActivity.start(RecommendPublisherActivity.this);
                        finish();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        MainTabHostActivity.start(RecommendPublisherActivity.this);
                        finish();
                    }
                });

                break;
            case R.id.tv_jump:
                MainTabHostActivity.start(this);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for KEYCODE_BACK stops the default back action, so the screen cannot be
        // dismissed without choosing Next or Skip.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
