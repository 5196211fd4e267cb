/*
 * Shows the user's recharge records as a list that grows one page at a time on each pull-up.
 * pageIndex starts at 0 and advances only when a successful page brings items, so a pull after an
 * empty or failed page asks for the same index again. A single PayOderInfoList instance is reused
 * for every request, and its listener is replaced before each call.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.PayOderInfoList;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

public class PayRecordActivity extends FragmentActivity implements View.OnClickListener, PullToRefreshBase.c {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private PayOrderAdapter adapter;
	private TextView emptyView;

	private PayOderInfoList orderInfoList;

	/**
	 * Index of the next page to request; it is bumped only after a non-empty successful page is
	 * appended.
	 */
	public int pageIndex = 0;
	public int pageSize = 20;

	public static void start(Context context) {
		Intent intent = new Intent(context, PayRecordActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payrecord);
		initViews();
		loadOrders();
	}

	private void initViews() {
		emptyView = (TextView) findViewById(R.id.tv_no_result);

		findViewById(R.id.head_back).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("充值记录");

		refreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		listView = (ListView) refreshListView.getRefreshableView();
		adapter = new PayOrderAdapter(this, R.layout.item_payrecord_listview);
		listView.setAdapter(adapter);
	}

	private void loadOrders() {
		if (orderInfoList == null)
			orderInfoList = new PayOderInfoList();
		orderInfoList.setListener(new SimpleRequestListener() {
			@Override
			public void onResponse(Object object) {
				super.onResponse(object);
				// The spinner is stopped on both success and error so a pull never stays stuck.
				refreshListView.onRefreshComplete();
				PayOderInfoList result = (PayOderInfoList) object;
				if (!"0".equalsIgnoreCase(result.error)) {
					ToastUtil.showReusableToast(PayRecordActivity.this, result.errmsg);
				} else {
					// The empty-state text shows only when the first page is empty; an empty later
					// page hides it, because rows are already listed.
					if (pageIndex == 0 && (result.result.orders == null || result.result.orders.size() == 0)) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					// An empty page returns before the increment, so the next pull retries the
					// same index.
					if (result.result.orders == null || result.result.orders.size() == 0) {
						return;
					}
					adapter.addItems(result.result.orders);
					// Appending and then incrementing keeps pageIndex equal to the number of pages
					// loaded.
					pageIndex++;
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				refreshListView.onRefreshComplete();
			}
		});
		orderInfoList.getOrderList(pageIndex, pageSize);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			finish();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh() {
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh() {
		loadOrders();
	}
}
