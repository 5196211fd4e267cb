/*
 * Hosts the list of pending join requests for one family; it reads the "family" extra, hands only
 * its id to FamilyBegListPresenter and finishes when onBack is called.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.presenter.FamilyBegListContract;
import cn.gartatia.video.live.family.presenter.FamilyBegListPresenter;
import cn.gartatia.video.live.model.Family;

/**
 * Join requests of one family (extra "family"), listed by FamilyBegListPresenter.
 */
public class FamilyBegListActivity extends FragmentActivity implements FamilyBegListContract.UserListBackCallback {

    public static void launch(Context context, Family family) {
        Intent intent = new Intent(context, FamilyBegListActivity.class);
        intent.putExtra("family", family);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_beglist);
        Family family = (Family) getIntent().getSerializableExtra("family");
        // Only the id is passed on. The intent must carry a family, since its id is read here
        // without a check.
        new FamilyBegListPresenter(this, this, family.id);
    }

    @Override
    public void onBack() {
        finish();
    }
}
