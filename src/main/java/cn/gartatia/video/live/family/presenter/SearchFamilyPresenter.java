/*
 * Runs the family search screen. A search is sent when the search text is tapped or the keyboard's
 * search action fires. Its result replaces the list or, when empty, swaps the list for a no-result
 * view. No request is made at construction, so the list stays empty until the first search, and
 * tapping a row opens that family's page.
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.FamilyActivity;
import cn.gartatia.video.live.family.adapter.FamilySearchAdapter;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.SeekFamilyResponce;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.VolleyError;

public class SearchFamilyPresenter implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.c {

    private SearchFamilyContract.BackCallback callback;
    private Activity activity;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private FamilySearchAdapter adapter;
    private View noResultView;
    private EditText searchInput;

    public SearchFamilyPresenter(SearchFamilyContract.BackCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        activity.findViewById(R.id.tv_search).setOnClickListener(this);
        noResultView = activity.findViewById(R.id.ll_no_result);
        searchInput = (EditText) activity.findViewById(R.id.ed_search_input);
        // Returning true for every action id marks all editor actions as consumed, but only
        // IME_ACTION_SEARCH starts a search.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        //do search
                        search();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        refreshListView = (PullToRefreshListView) activity.findViewById(R.id.public_items_listview);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        adapter = new FamilySearchAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Hides the keyboard first, then sends the input with surrounding whitespace trimmed, so an
     * all-space input goes out as an empty query.
     */
    private void search() {
        UiUtil.hideKeyboard(activity);
        SeekFamilyResponce.getSeekFamilyList(searchInput.getText().toString().trim(), new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                SeekFamilyResponce seekFamilyResponce = (SeekFamilyResponce) response;

                // A failed reply only toasts errmsg and leaves the list and the no-result view as
                // they were.
                if (!"0".equalsIgnoreCase(seekFamilyResponce.error)) {
                    ToastUtil.showReusableToast(activity, seekFamilyResponce.errmsg);
                } else {
                    // An empty result hides the list but leaves the adapter's previous families in
                    // place. They show again only after a later non-empty search replaces them.
                    if(seekFamilyResponce.result.family.size() <=0 ){
                        refreshListView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                    }else{
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        // Families are replaced rather than appended, so each successful non-empty
                        // search shows only its own results.
                        adapter.replaceFamilies(seekFamilyResponce.result.family);
                    }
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
        switch (v.getId()) {
            case R.id.head_back:
                callback.onBack();
                break;
            case R.id.tv_search:
                search();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // As in the ranking list, the position is lowered by one before indexing adapter.families.
        Family family = adapter.families.get(position - 1);
        if (family != null) {
            FamilyActivity.start(activity, family, false);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        refreshListView.i();
    }

    @Override
    public void onPullUpToRefresh() {
        refreshListView.i();
    }
}
