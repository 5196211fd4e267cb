/*
 * Family ranking screen: onCreate sets the layout and gives this activity to a FamilyRankPresenter
 * as both context and callback, and the presenter's onBack closes it.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.presenter.ExitFamilyContract;
import cn.gartatia.video.live.family.presenter.FamilyRankPresenter;

public class FamilyRankActivity extends FragmentActivity implements ExitFamilyContract.ExitFamilyCallback {
    public static void launch(Context context) {
        Intent intent = new Intent(context, FamilyRankActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_rank);
        initPresenter();
    }

    private void initPresenter() {
        // The presenter is not stored, so this activity never calls it after construction.
        new FamilyRankPresenter(this, this);
    }

    @Override
    public void onBack() {
        finish();
    }
}
