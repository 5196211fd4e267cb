/*
 * Shows one of three gift views selected by APIKey: recent gifts in a list, contributors to the
 * signed-in account in a list, or the user's own gifts in a grid. onCreateView recovers apiKey,
 * builds the view for that key, and calls loadData. loadData attaches a fresh response handler to
 * the reused GiftListResponse and then issues the request that matches apiKey and, for recent
 * gifts, loadMode. The handler ends the refresh indicators, fills the adapter and toggles the
 * empty view. Pull gestures set loadMode to 1 or 2 before reloading, and list taps open
 * ZoneActivity for the related user.
 */
package cn.gartatia.video.live.zone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.GiftListResponse;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshGridView;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

public class GiftFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.c{
    private ViewGroup rootView;
    private APIKey apiKey;
    private PullToRefreshListView listRefreshView;
    private ListView listView;
    private GiftContributorAdapter adapter;
    private PullToRefreshGridView gridRefreshView;
    private GridView gridView;
    /**
     * Created on the first load and reused afterwards; each loadData replaces its handler, and its
     * result keeps the last received list.
     */
    private GiftListResponse giftListResponse;
    /**
     * 0 is the first load, 1 is pull-down and 2 is pull-up. Only the recent-gift request and its
     * handler read this value.
     */
    private int loadMode;
    private TextView emptyView ;

    /**
     * apiKey is set on the field and also kept in arguments, so it is restored if the system
     * recreates the fragment.
     */
    public static GiftFragment newInstance(APIKey apiKey){
        GiftFragment giftFragment = new GiftFragment();
        giftFragment.apiKey = apiKey;
        Bundle args = new Bundle();
        args.putSerializable("apiKey", apiKey);
        giftFragment.setArguments(args);
        return giftFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the serialized key when the field is unset, as happens after the system
        // recreates the fragment.
        if (apiKey == null && getArguments() != null)
            apiKey = (APIKey) getArguments().getSerializable("apiKey");
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.fragmet_gift, null);
        initViews();
        loadData();
        return rootView;
    }

    private void initViews(){
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
        //Listview
        listRefreshView = (PullToRefreshListView) rootView
                .findViewById(R.id.public_items_listview);
        listRefreshView.setOnRefreshListener(this);
        // The list can be pulled both ways, while the grid only supports pull-down.
        listRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = listRefreshView.getRefreshableView();
        //GridView
        gridRefreshView = (PullToRefreshGridView) rootView
                .findViewById(R.id.public_items_gridview);
        gridRefreshView.setOnRefreshListener(this);
        gridRefreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        gridView = gridRefreshView.getRefreshableView();

        // Recent and contributor keys use the list with an item-click handler. The "my gifts" key
        // uses the grid, which gets no click listener, so taps on it do nothing.
        switch (apiKey){

            case APIKey_GetGift_Recent:
            case APIKey_GetGift_Contributor:{
                gridRefreshView.setVisibility(View.GONE);
                listRefreshView.setVisibility(View.VISIBLE);
                adapter = new GiftContributorAdapter(getActivity(),apiKey, R.layout.item_gift_listview);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
                break;
            }
            case APIKey_GetGift_My:{
                listRefreshView.setVisibility(View.GONE);
                gridRefreshView.setVisibility(View.VISIBLE);
                adapter = new GiftContributorAdapter(getActivity(),apiKey, R.layout.item_gift_listview);
                gridView.setAdapter(adapter);
                break;
            }
            default:
                break;
        }
    }


    private void loadData(){
        if(giftListResponse==null)
            giftListResponse = new GiftListResponse();
        giftListResponse.setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                // Both views are completed whichever one is visible, and the error path does the
                // same.
                listRefreshView.onRefreshComplete();
                gridRefreshView.onRefreshComplete();
                GiftListResponse r = (GiftListResponse) response;
                // When "error" is anything other than "0", a toast is shown and the adapter is
                // left as it was.
                if (!"0".equalsIgnoreCase(r.error)) {
                    ToastUtil.showReusableToast(getActivity(),r.errmsg);
                } else {
                    switch (apiKey) {
                        case APIKey_GetGift_Recent:
                            // Mode 0 replaces the list, and mode 2 appends the page. Mode 1
                            // replaces the list only when the page has items, so an empty
                            // pull-down keeps the current list.
                            giftListResponse.result.setGiftList(r.result.gift);
                            switch (loadMode){
                                case 0:{
                                    adapter.clear();
                                    adapter.addGifts(giftListResponse.result.gift);
                                    break;
                                }
                                case 1:{
                                    if(giftListResponse.result.gift.size()!=0)
                                        adapter.setGifts(giftListResponse.result.gift);
                                    break;
                                }
                                case 2:{
                                    adapter.addGifts(giftListResponse.result.gift);
                                    break;
                                }
                            }
                            // The empty view follows the adapter's merged contents, not just the
                            // last page.
                            if(adapter.items.size()==0)
                                emptyView.setVisibility(View.VISIBLE);
                            else
                                emptyView.setVisibility(View.GONE);
                            break;

                        case APIKey_GetGift_Contributor:
                            // Contributor and "my gifts" responses always replace the adapter
                            // contents.
                            adapter.clear();
                            giftListResponse.result.setUserList(r.result.user);
                            adapter.addUsers(giftListResponse.result.user);
                            if(adapter.items.size()==0)
                                emptyView.setVisibility(View.VISIBLE);
                            else
                                emptyView.setVisibility(View.GONE);
                            break;
                        case APIKey_GetGift_My:
                            adapter.clear();
                            giftListResponse.result.setGiftList(r.result.gift);
                            adapter.addGifts(giftListResponse.result.gift);
                            if(adapter.items.size()==0)
                                emptyView.setVisibility(View.VISIBLE);
                            else
                                emptyView.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listRefreshView.onRefreshComplete();
                gridRefreshView.onRefreshComplete();
            }
        });

        switch (apiKey) {
            case APIKey_GetGift_Recent:
                switch (loadMode) {
                    case 0:
                        // The first load requests 20 items with no timestamp.
                        giftListResponse.getGiftRecentList(0, null, 20);
                        break;
                    case 1:
                        // With no items there is no timestamp to page from, so the first page is
                        // requested instead.
                        if (adapter.items.size()!=0)
                            giftListResponse.getGiftRecentList(1,((Gift) adapter.items.get(0)).timestamp, 20);
                        else
                            giftListResponse.getGiftRecentList(0, null, 20);
                        break;
                    case 2:
                        // Pull-up pages from the timestamp of the last item shown. With an empty
                        // list there is no anchor, so it falls back to the first page.
                        if (adapter.items.size()!=0) {
                            giftListResponse.getGiftRecentList(2,((Gift) adapter.items.get(adapter.items.size() - 1)).timestamp, 20);
                        } else {
                            giftListResponse.getGiftRecentList(0, null, 20);
                        }
                        break;
                }
                break;
            case APIKey_GetGift_Contributor:
                // Contributors are requested for the signed-in account's uid.
                giftListResponse.getUserGiftContribution(AccountManager.getAccount().uid);
                break;
            case APIKey_GetGift_My:
                giftListResponse.getGiftMyList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Header rows shift positions: with one header, tapping the third row gives index 2. The
        // range check drops taps on headers or on rows past the adapter's items.
        position = position - listView.getHeaderViewsCount();
        if (position < adapter.getCount() && position >= 0) {
            User user = null;
            // A recent gift leads to its giver and a contributor row is the user itself; other
            // keys leave user null, so nothing opens.
            switch (apiKey) {
                case APIKey_GetGift_Recent:
                    Gift gift = (Gift) adapter.getItem(position);
                    user = gift.giver;
                    break;
                case APIKey_GetGift_Contributor:
                    user = (User) adapter.getItem(position);
                    break;
                default:
                    break;

            }
            if (user != null)
                ZoneActivity.start(getActivity(),user);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Mode 1 makes the next load page from the newest item.
        loadMode = 1;
        loadData();
    }

    @Override
    public void onPullUpToRefresh() {
        // Mode 2 pages from the oldest item. The grid's indicator is ended straight away instead
        // of waiting for the response.
        loadMode = 2;
        loadData();
        gridRefreshView.onRefreshComplete();
    }



}
