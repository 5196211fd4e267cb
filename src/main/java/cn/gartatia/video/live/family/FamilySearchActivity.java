/*
 * Family search screen: onCreate sets the layout and builds a SearchFamilyPresenter with this
 * activity as context and back callback, and onBack finishes the activity.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.presenter.SearchFamilyContract;
import cn.gartatia.video.live.family.presenter.SearchFamilyPresenter;

public class FamilySearchActivity extends FragmentActivity implements SearchFamilyContract.BackCallback {
    public static void launch(Context context) {
        Intent intent = new Intent(context, FamilySearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_search);
        initPresenter();
    }

    private void initPresenter() {
        // The presenter instance is not stored, so this activity does not call it again.
        new SearchFamilyPresenter(this, this);
    }

    @Override
    public void onBack() {
        finish();
    }
}
