/*
 * Shows a list of payment records, one PayOderInfo per row, with its time, payment channel label
 * and amount. Callers fill the public mList through addItem or refreshUI, both of which notify
 * observers. getView reuses tagged rows through the ViewHodler cache built by createHolder and
 * formats each field, with getPayMode turning the platform code into display text.
 */
package cn.gartatia.video.live.zone;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.model.PayOderInfo;

import java.util.ArrayList;
import java.util.List;

public class PayRecordAdapter extends BaseAdapter {

	public List mList = new ArrayList();

	private FragmentActivity con;
	private int layoutRes;

	public PayRecordAdapter(FragmentActivity context, int layoutRes) {
		super();
		this.con = context;
		this.layoutRes = layoutRes;
	}

	/**
	 * Ignores null or empty input, so no redundant redraw is triggered.
	 */
	public void addItem(List<PayOderInfo> items) {
		if (items != null && items.size() > 0) {
			mList.addAll(items);
			notifyDataSetChanged();
		}
	}

	public void clearItem() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null list leaves the contents as they are; an empty list clears them and notifies.
	 */
	public void refreshUI(List<PayOderInfo> list) {
		if (list == null)
			return;

		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched before the view check, so the binding below always uses this position's record
		// whether the row is new or recycled.
		PayOderInfo payOrder = (PayOderInfo) getItem(position);
		ViewHodler viewHodler;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(con).inflate(layoutRes, null);
			viewHodler = createHolder(convertView);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		viewHodler.mTime.setText(payOrder.timestr);
		viewHodler.mMode.setText(getPayMode(payOrder.pay_patform));
		// The fee is shown as-is followed by a currency unit suffix; for example, a total_fee of 6
		// gives "6元".
		viewHodler.mMoney.setText(payOrder.total_fee + "元");

		return convertView;
	}

	/**
	 * Maps the three known platform codes to fixed labels through chained conditionals; equals is
	 * called on each literal, so a null or unknown code yields an empty string rather than an
	 * exception.
	 */
	private String getPayMode(String payPatform) {

		return "zhifubao".equals(payPatform) ? "支付宝支付(成功)"
				: "weixin".equals(payPatform) ? "微信支付(成功)"
						: "iap".equals(payPatform) ? "苹果支付(成功)" : "";
	}

	private ViewHodler createHolder(View convertView) {
		ViewHodler hodler = new ViewHodler();
		hodler.mTime = (TextView) convertView.findViewById(R.id.tv_pay_time);
		hodler.mMode = (TextView) convertView.findViewById(R.id.tv_pay_mode);
		hodler.mMoney = (TextView) convertView.findViewById(R.id.tv_pay_money);
		return hodler;
	}

	/**
	 * As a non-static inner class, each holder keeps a reference to its adapter.
	 */
	public class ViewHodler {
		public TextView mTime;
		public TextView mMode;
		public TextView mMoney;
	}

}
