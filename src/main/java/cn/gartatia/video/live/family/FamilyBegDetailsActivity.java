/*
 * Hosts the details of one join request; the applicant arrives as the "user" extra,
 * FamilyBegDetailsPresenter does all the work on it, and the screen closes when onBack is called.
 */
package cn.gartatia.video.live.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.presenter.BegDetailsContract;
import cn.gartatia.video.live.family.presenter.FamilyBegDetailsPresenter;
import cn.gartatia.video.live.model.User;

/**
 * One join request (the applicant as a User with aid and message); FamilyBegDetailsPresenter
 * accepts or refuses it.
 */
public class FamilyBegDetailsActivity extends FragmentActivity implements BegDetailsContract.BegDetailsCallback {

    public static void start(Activity activity, User user) {
        Intent intent = new Intent(activity, FamilyBegDetailsActivity.class);
        intent.putExtra("user", user);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_beg_details);
        // The presenter is not kept in a field; this activity is passed to it twice, together with
        // the applicant read from the intent.
        new FamilyBegDetailsPresenter(this, this, (User) getIntent().getSerializableExtra("user"));
    }

    @Override
    public void onBack() {
        finish();
    }
}
