/*
 * Member list screen for the family passed as the "family" extra. The presenter is built once in
 * onCreate, asked to reload the family on every onResume and released in onDestroy, so it lives
 * exactly as long as the activity.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.presenter.FamilyCreateContract;
import cn.gartatia.video.live.family.presenter.FamilyUserListActivityPresenter;
import cn.gartatia.video.live.model.Family;

public class FamilyUserListActivity extends FragmentActivity implements FamilyCreateContract.BackCallback {
    private Family family;
    private FamilyUserListActivityPresenter presenter;

    public static void launch(Context context, Family family) {
        Intent intent = new Intent(context, FamilyUserListActivity.class);
        intent.putExtra("family", family);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_userlist);
        family = (Family) getIntent().getExtras().getSerializable("family");
        initPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen becomes visible, not only the first time.
        presenter.reloadFamily();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, so the presenter is still in use until the activity's
        // own teardown has run.
        presenter.release();
    }

    private void initPresenter() {
        presenter = new FamilyUserListActivityPresenter(this, this, family);
    }

    @Override
    public void onBack() {
        finish();
    }
}
