/*
 * Lists payment orders: addItems appends PayOderInfo pages, and getView binds each order's time, a
 * payment label built from its platform and status, and its amount with a yuan suffix. Rows are
 * reused through a ViewHolder kept as the view's tag.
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

/**
 * 充值adapter.
 */
public class PayOrderAdapter extends BaseAdapter {

    private FragmentActivity activity;

    public List items = new ArrayList();

    private int layoutId;

    public PayOrderAdapter(FragmentActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }


    /**
     * Null or empty lists are ignored; otherwise the orders are appended and the list is
     * refreshed.
     */
    public void addItems(List<PayOderInfo> recordItems) {
        if (recordItems != null && recordItems.size() > 0) {
            items.addAll(recordItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PayOderInfo item = (PayOderInfo) getItem(position);

        ViewHolder viewHolder;

        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            viewHolder = createViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.timeText.setText(item.timestr);
        // Status 2 keeps the platform label with its success marker. Any other status replaces
        // "成功" with a string resource: the not-paid text for status 1 and the exception text
        // otherwise. For example, "weixin" with status 1 gives "微信支付(" plus the not-paid text plus
        // ")". An unknown platform gives an empty label whatever the status.
        viewHolder.modeText.setText(item.payStatus == 2 ? getPaymentModeName(item.pay_patform) : getPaymentModeName(item.pay_patform)
                .replace("成功", activity.getString(item.payStatus == 1 ? R.string.pay_statu_no_pay : R.string.pay_statu_exception)));
        // The amount is appended to the unit, so a total_fee of 6 shows as "6元".
        viewHolder.moneyText.setText(item.total_fee + "元");

        return convertView;
    }

    /**
     * Maps a platform code to a label that always ends in "(成功)", because getView relies on that
     * substring to insert the real status. Unrecognised or null codes return the empty string.
     */
    private String getPaymentModeName(String pay_patform) {
        String modeName = "";
        if ("zhifubao".equals(pay_patform)) {
            modeName = "支付宝支付(成功)";
        } else if ("weixin".equals(pay_patform)) {
            modeName = "微信支付(成功)";
        } else if ("iap".equals(pay_patform)) {
            modeName = "苹果支付(成功)";
        } else if ("wxgzh".equals(pay_patform)) {
            modeName = "微信公众号支付(成功)";
        }
        return modeName;
    }

    private ViewHolder createViewHolder(View rootView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.timeText = (TextView) rootView.findViewById(R.id.tv_pay_time);
        viewHolder.modeText = (TextView) rootView.findViewById(R.id.tv_pay_mode);
        viewHolder.moneyText = (TextView) rootView.findViewById(R.id.tv_pay_money);
        return viewHolder;
    }

    public class ViewHolder {
        public TextView timeText, modeText, moneyText;
    }
}
