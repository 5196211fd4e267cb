/*
 * Runs the recommended-families screen: a grid of families under a header view with search, banner
 * and ranking entries, plus a top-right create action. The constructor wires the views and sends
 * one recommendation request. A successful reply is kept in recoResult, fills the banner and
 * appends its families to the grid. The create action and the banner both depend on recoResult, so
 * taps on them before a successful load do nothing.
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.family.FamilyActivity;
import cn.gartatia.video.live.family.FamilyCreateActivity;
import cn.gartatia.video.live.family.FamilyRankActivity;
import cn.gartatia.video.live.family.FamilySearchActivity;
import cn.gartatia.video.live.family.adapter.RecoFamilyAdapter;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.SimpleWebView;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.RecoFamilyResponse;
import cn.gartatia.video.live.pulltorefresh.GridViewWithHeaderAndFooter;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;

import com.android.volley.VolleyError;

public class RecommendFamilyPresenter implements View.OnClickListener ,AdapterView.OnItemClickListener{
    private RecommendFamilyContract.BackCallback callback;
    private Activity activity;
    private RecoFamilyAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    private MyNetworkImageView bannerImage;
    /**
     * Null until the first reply whose error is "0". It holds the banner title and link and the
     * minimum level needed to create a family.
     */
    private RecoFamilyResponse.RecoFamilyResponseResult recoResult ;

    public RecommendFamilyPresenter(RecommendFamilyContract.BackCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        initViews();
        loadRecommendFamily();
    }

    private void initViews(){
        activity.findViewById(R.id.head_right).setOnClickListener(this);;
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        // The header is inflated on its own, and its child views are found through headView rather
        // than through the Activity.
        View headView = View.inflate(activity,R.layout.recommend_family_head,null);;
        adapter = new RecoFamilyAdapter(activity);
        gridView = (GridViewWithHeaderAndFooter)activity.findViewById(R.id.public_items_gridview);
        gridView.b(headView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        headView.findViewById(R.id.ll_family_search).setOnClickListener(this);
        bannerImage = (MyNetworkImageView)headView.findViewById(R.id.iv_family_about);
        bannerImage.setOnClickListener(this);
        headView.findViewById(R.id.tv_family_ranking).setOnClickListener(this);
    }

    private void loadRecommendFamily(){
        RecoFamilyResponse.getRecommendFamily(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                RecoFamilyResponse recoFamilyResponse = (RecoFamilyResponse)response;

                if(!"0".equalsIgnoreCase(recoFamilyResponse.error)){
                    ToastUtil.showReusableToast(activity, recoFamilyResponse.errmsg);
                }else{
                    // Stored before the banner and grid are filled, so clicks from this point on
                    // see the same result the views show.
                    recoResult= recoFamilyResponse.result;
                    bannerImage.loadImage(recoFamilyResponse.result.banner_image, VideoApplication.getInstance().getImageLoader());
                    adapter.appendFamilies(recoFamilyResponse.result.family);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back:
                callback.onBack();
                break;
            case R.id.head_right:
                // Without a loaded result the required level is unknown, so the tap is ignored.
                if (recoResult == null) {
                    break;
                }
                // Creation is allowed when the account level is at least min_create_level. For
                // example, with a minimum of 5, level 5 opens creation, while level 4 opens the
                // level page and shows a toast naming the requirement "(5级)".
                if(AccountManager.getAccount().user.level>= recoResult.min_create_level){
                    FamilyCreateActivity.launch(activity);
                }else{
                    // The level page URL gets the account's uid and sig as query parameters before
                    // it is encoded and opened in the web view.
                    Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_Get_Level_Web_Show)).buildUpon();
                    builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
                    builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
                    SimpleWebView.openPageDefault(activity, "我的等级", UrlBuilder.encodeUri(builder));
                    ToastHelper.showToast(activity,"抱歉,您的等级尚未达到创建要求("+recoResult.min_create_level+"级)");
                }
                break;
            case R.id.ll_family_search:
                FamilySearchActivity.launch(activity);
                break;
            case R.id.iv_family_about:
                if (recoResult == null) {
                    break;
                }
                SimpleWebView.openPageDefault(activity,recoResult.banner_title, recoResult.banner_link);
                break;
            case R.id.tv_family_ranking:
                FamilyRankActivity.launch(activity);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while the adapter has no families. The grid position indexes
        // adapter.families directly, without the minus-one shift used by the list presenters.
        if(adapter.families.size() > 0 ){
            Family family = adapter.families.get(position);
            if(family != null ){
                FamilyActivity.start(activity,family,false);
            }
        }
    }
}
