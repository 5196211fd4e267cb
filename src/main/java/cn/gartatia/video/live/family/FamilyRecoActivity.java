/*
 * Recommended-families screen run by a RecommendFamilyPresenter, which gets this activity as
 * context and back callback. Leaving goes through onBack, which opens the main tab screen.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.presenter.RecommendFamilyContract;
import cn.gartatia.video.live.family.presenter.RecommendFamilyPresenter;
import cn.gartatia.video.live.main.MainTabHostActivity;

public class FamilyRecoActivity extends FragmentActivity implements RecommendFamilyContract.BackCallback {
    public static void launch(Context context) {
        Intent intent = new Intent(context, FamilyRecoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recofamily);
        initPresenter();
    }

    private void initPresenter() {
        new RecommendFamilyPresenter(this, this);
    }

    @Override
    public void onBack() {
        // The main tab screen is started before finish, so onBack lands there rather than on
        // whatever screen came before.
        MainTabHostActivity.start(this);
        finish();
    }
}
