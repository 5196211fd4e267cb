/*
 * Shows the family ranking in a pull-to-refresh list and opens a family's page when a row is
 * tapped. The constructor wires the views and immediately requests the first page. Each pull-up
 * requests the next page and appends it to the adapter. The page field is the only paging state,
 * and it rises by one only after a successful reply that carries at least one family.
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.FamilyActivity;
import cn.gartatia.video.live.family.adapter.FamilyRankAdapter;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.FamilyRankResponce;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

public class FamilyRankPresenter implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.c {
    private ExitFamilyContract.ExitFamilyCallback callback;
    private Activity activity;
    private PullToRefreshListView refreshListView;
    private ListView listView;

    private FamilyRankAdapter adapter;
    /**
     * Page number sent with the next request. An empty or failed reply leaves it unchanged, so the
     * next pull-up asks for the same page again.
     */
    private int page = 0;
    private int pageSize = 30;

    public FamilyRankPresenter(ExitFamilyContract.ExitFamilyCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        initViews();
        loadFamilyRank();
    }

    private void initViews() {
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        refreshListView = (PullToRefreshListView) activity.findViewById(R.id.public_items_listview);
        refreshListView = (PullToRefreshListView) activity.findViewById(R.id.public_items_listview);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        adapter = new FamilyRankAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadFamilyRank(){
        FamilyRankResponce.getFamilyRankList(page,pageSize, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                // refreshListView.i() runs first on both the success path and the error path,
                // before the reply is inspected.
                refreshListView.i();

                FamilyRankResponce familyRankResponce = (FamilyRankResponce)response;

                if(!"0".equalsIgnoreCase(familyRankResponce.error)){
                    ToastUtil.showReusableToast(activity, familyRankResponce.errmsg);
                }else{
                    // Families are appended and never replaced, so successive pages accumulate in
                    // the adapter.
                    adapter.appendFamilies(familyRankResponce.result.family);
                    if(familyRankResponce.result.family.size() > 0){
                        page ++;
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                refreshListView.i();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId() ){
            case R.id.head_back:
                callback.onBack();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is lowered by one before indexing adapter.families, so list position 1 maps
        // to the first family.
        Family family = adapter.families.get(position - 1 );
        if(family != null ){
            FamilyActivity.start(activity,family,false);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        refreshListView.i();
    }

    @Override
    public void onPullUpToRefresh() {
        loadFamilyRank();
    }
}
