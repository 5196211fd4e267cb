/*
 * Shows one family's profile and leads to the screens that act on it. onCreate draws whatever the
 * launching intent carried. Every onResume then asks the server for the full record, swaps it into
 * the family field and redraws, so all drawing goes through showFamily reading that one field.
 * Which controls appear depends on two checks: in_family for membership, and isMaster, which
 * compares the signed-in uid with the master's. The action button and its click handler follow the
 * same three-way rule: member, already applied, or may apply.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.family.adapter.LiveViewerAdapter;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.FamilyInfoResponce;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.ToastUtil;

/**
 * Family home: shows one family (extra "family", at least its id) as family_get_family_info
 * returns it, and leads to its chat, members, settings, notice, join requests or the application
 * to join.
 */
public class FamilyActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Replaced whole by each successful reload, and every view and click reads from it, so it must
     * hold a master before showFamily or isMaster runs.
     */
    private Family family;
    /**
     * Fed family.member on every redraw; the grid and its adapter are built only once, in
     * onCreate.
     */
    private LiveViewerAdapter memberAdapter;

    /**
     * mine is true when the caller knows the account belongs to this family (own zone, just
     * created); until the details arrive the screen treats the account as a member.
     */
    public static void start(Context context, Family family, boolean mine) {
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtra("family", family);
        intent.putExtra("mine", mine);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        family = (Family) getIntent().getSerializableExtra("family");
        // Set before the first draw so a caller that already knows about membership gets the
        // member layout at once; the next reload's record replaces this object, flag included.
        if (getIntent().getBooleanExtra("mine", false)) {
            family.in_family = true;
        }
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.head_right).setOnClickListener(this);
        findViewById(R.id.rl_family_member).setOnClickListener(this);
        findViewById(R.id.rl_family_notice).setOnClickListener(this);
        findViewById(R.id.rl_family_beg).setOnClickListener(this);
        findViewById(R.id.bt_family_action).setOnClickListener(this);
        GridView memberGrid = (GridView) findViewById(R.id.gv_family_member);
        memberAdapter = new LiveViewerAdapter(this);
        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnItemClickListener(this);
        // The first draw uses the intent's copy; onResume follows straight after and brings the
        // server's version.
        showFamily();
    }

    /**
     * Reloaded on every resume, so changes made in settings, notice or join requests show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFamily();
    }

    private void loadFamily() {
        FamilyInfoResponce.getFamilyInfo(family.id, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                // A reply that arrives after the screen has started closing is dropped rather than
                // drawn.
                if (isFinishing()) return;
                FamilyInfoResponce infoResponce = (FamilyInfoResponce) response;
                // Any error code other than "0" shows the server's message and leaves the current
                // record on screen.
                if (!"0".equalsIgnoreCase(infoResponce.error)) {
                    ToastUtil.showReusableToast(FamilyActivity.this, infoResponce.errmsg);
                    return;
                }
                family = infoResponce.result;
                showFamily();
            }
        });
    }

    private boolean isMaster() {
        // Equal uid strings mean the viewer is the master, which shows the join-request row and
        // allows notice editing.
        return AccountManager.getAccount().uid.equals(family.master.uid);
    }

    private void showFamily() {
        ((TextView) findViewById(R.id.head_title)).setText(family.name);
        CircularImageView logo = (CircularImageView) findViewById(R.id.iv_family_logo);
        logo.setErrorImageResId(R.drawable.default_ovaled);
        logo.loadImage(family.logo, VideoApplication.getInstance().getImageLoader());
        ((TextView) findViewById(R.id.tv_family_name)).setText(family.name);
        ((TextView) findViewById(R.id.tv_family_id)).setText("ID:" + family.id);
        ((TextView) findViewById(R.id.tv_family_size)).setText(family.size + "人");
        ((TextView) findViewById(R.id.tv_family_score)).setText("" + family.score);
        ((TextView) findViewById(R.id.tv_family_intro)).setText(family.intro);
        ((TextView) findViewById(R.id.tv_family_notice)).setText(family.notice);
        // Member tiles are replaced, not appended, so repeated reloads never duplicate them.
        memberAdapter.replaceUsers(family.member);

        // Settings serve the master (edit, dismiss) and members (exit).
        findViewById(R.id.head_right).setVisibility(family.in_family ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_family_beg).setVisibility(isMaster() ? View.VISIBLE : View.GONE);
        TextView begCount = (TextView) findViewById(R.id.tv_beg_count);
        // Pending request count: 3 shows a badge reading 3, while 0 hides the badge but leaves the
        // row visible to the master.
        begCount.setText("" + family.application);
        begCount.setVisibility(family.application > 0 ? View.VISIBLE : View.GONE);

        TextView action = (TextView) findViewById(R.id.bt_family_action);
        // Membership wins: a member gets the chat label even if is_applied is also set. A
        // non-member who has applied gets a disabled button; otherwise the apply label is enabled
        // only when can_apply is true.
        if (family.in_family) {
            action.setText("家族聊天");
            action.setEnabled(true);
        } else if (family.is_applied) {
            action.setText("已申请");
            action.setEnabled(false);
        } else {
            action.setText("申请加入");
            action.setEnabled(family.can_apply);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_right:
                FamilySettingActivity.launch(this, family);
                break;
            case R.id.rl_family_member:
                FamilyUserListActivity.launch(this, family);
                break;
            case R.id.rl_family_notice:
                // Only the master edits the notice; others just read it here.
                if (isMaster()) {
                    FamilyNoticeActivity.launch(this, family);
                }
                break;
            case R.id.rl_family_beg:
                FamilyBegListActivity.launch(this, family);
                break;
            // Repeats showFamily's rule, so a click while the button is in a non-actionable state
            // opens nothing.
            case R.id.bt_family_action:
                if (family.in_family) {
                    FamilyMessageActivity.launch(this, family);
                } else if (family.can_apply && !family.is_applied) {
                    FamilyBegJoinActivity.launch(this, family);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any tile, whatever its position, opens the full member list.
        FamilyUserListActivity.launch(this, family);
    }
}
