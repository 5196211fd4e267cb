/*
 * Hosts the form for applying to one family, read from the "family" extra; BegJoinPresenter does
 * the work, and this class finishes only in onBack.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.presenter.BegJoinContract;
import cn.gartatia.video.live.family.presenter.BegJoinPresenter;
import cn.gartatia.video.live.model.Family;

/**
 * Application to join one family (extra "family"), sent by BegJoinPresenter.
 */
public class FamilyBegJoinActivity extends FragmentActivity implements BegJoinContract.BegJoinCallback {

    public static void launch(Context context, Family family) {
        Intent intent = new Intent(context, FamilyBegJoinActivity.class);
        intent.putExtra("family", family);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_beg_join);
        Family family = (Family) getIntent().getSerializableExtra("family");
        // Created and never stored; the activity itself is passed twice, along with the whole
        // family object.
        new BegJoinPresenter(this, this, family);
    }

    @Override
    public void onBack() {
        finish();
    }
}
