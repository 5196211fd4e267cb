/*
 * Shows one list of prizes, daily or weekly, chosen by the prizeType given at creation. Each time
 * its view is created, it builds the pull-to-refresh list with a fresh PrizeListAdapter. It then
 * requests the whole prize list and keeps only the part that matches its type. The pull gestures
 * only end the refresh indicator.
 */
package cn.gartatia.video.live.reward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.PrizeResponce;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

public class PrizeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener{

	private ViewGroup rootView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private PrizeListAdapter adapter;
	private int prizeType;
	
	/**
	 * prizeType is also kept in arguments, so a fragment recreated by the system
	 * keeps its type and loads its list.
	 */
	public static PrizeFragment newInstance(int prizeType){
		PrizeFragment fragment = new PrizeFragment();
		fragment.prizeType = prizeType;
		Bundle args = new Bundle();
		args.putInt("prizeType", prizeType);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragmet_prize, null);
		if (getArguments() != null) {
			// The argument wins over the field, and the field serves as the default when the key
			// is absent. For example, type 2 stays 2 when the bundle has no prizeType.
			prizeType = getArguments().getInt("prizeType", prizeType);
		}
		initViews();
		// Loading runs in every onCreateView, so the list is fetched again whenever the fragment's
		// view is rebuilt.
		loadPrizes();
		return rootView;
	}

	private void initViews() {
		refreshListView=(PullToRefreshListView) rootView.findViewById(R.id.public_items_listview);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView=(ListView) refreshListView.getRefreshableView();
		adapter = new PrizeListAdapter(getActivity());
		listView.setAdapter(adapter);
	}
	
	private void loadPrizes() {
		PrizeResponce.getPrizeList(new SimpleRequestListener() {
			@Override
			public void onResponse(Object response) {
				super.onResponse(response);
				PrizeResponce prizeResponce = (PrizeResponce) response;
				// A non-zero error shows the server message and leaves the current list untouched.
				if(!"0".equalsIgnoreCase(prizeResponce.error)){
					ToastUtil.showReusableToast(getActivity(), prizeResponce.errmsg);
				}else{
					// Type 1 takes daily_prize and type 2 takes weekly_prize; any other type
					// leaves the adapter empty.
					if(prizeType==1)
						adapter.setItems(prizeResponce.result.daily_prize);
					else if(prizeType==2)
						adapter.setItems(prizeResponce.result.weekly_prize);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				super.onErrorResponse(arg0);
				
			};
		});
	}
	@Override
	public void onPullDownToRefresh() {
		refreshListView.onRefreshComplete();
		
	}
	@Override
	public void onPullUpToRefresh() {
		refreshListView.onRefreshComplete();
	}
	
}
