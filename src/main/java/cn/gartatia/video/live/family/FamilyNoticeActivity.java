/*
 * Hosts the editor for one family's notice, read from the "family" extra; UpdateNoticePresenter
 * saves it, and the screen closes only in onBack. FamilyActivity opens it only for the master.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.presenter.UpdateNoticeContract;
import cn.gartatia.video.live.family.presenter.UpdateNoticePresenter;
import cn.gartatia.video.live.model.Family;

/**
 * Family notice editor (extra "family"); UpdateNoticePresenter saves it.
 */
public class FamilyNoticeActivity extends FragmentActivity implements UpdateNoticeContract.UpdateNoticeCallback {

    public static void launch(Context context, Family family) {
        Intent intent = new Intent(context, FamilyNoticeActivity.class);
        intent.putExtra("family", family);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_notice);
        Family family = (Family) getIntent().getSerializableExtra("family");
        // Created and dropped in one step; the presenter gets the activity twice and the whole
        // family, not just its id.
        new UpdateNoticePresenter(this, this, family);
    }

    @Override
    public void onBack() {
        finish();
    }
}
