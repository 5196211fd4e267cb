/*
 * Fills a grid of recharge options from PayOderInfo items. setData replaces the whole list. Each
 * cell shows the title, an optional promotion line and the price, and its background is marked
 * selected when the item's isSelected flag is set. The selection lives on the items themselves, so
 * a changed flag shows only after the grid redraws.
 */
package cn.gartatia.video.live.adapter;

import android.app.Activity;
import android.text.TextUtils;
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
 * Recharge price grid; the chosen item is the one with isSelected.
 */
public class ChargeOptionAdapter extends BaseAdapter {
    private List<PayOderInfo> mList = new ArrayList<>();
    private Activity activity;

    public ChargeOptionAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<PayOderInfo> list) {
        // The list is cleared first, so a null list leaves the grid empty rather than keeping the
        // old options.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing, unlike getView, which reads the
        // list directly.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view that has no holder tag is treated like a fresh one and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.charge_listview_item, null);
            holder = new ViewHolder();
            holder.crash_gold = (TextView) convertView.findViewById(R.id.crash_gold);
            holder.crash_add_gold = (TextView) convertView.findViewById(R.id.crash_add_gold);
            holder.crash_price = (TextView) convertView.findViewById(R.id.crash_price);
            holder.bg_charge_price_item = convertView.findViewById(R.id.bg_charge_price_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayOderInfo item = mList.get(position);
        holder.crash_gold.setText(item.title);
        if (TextUtils.isEmpty(item.promotion)) {
            // An empty or null promotion hides its label, and GONE also frees its space. Because
            // visibility is set on every bind, a recycled cell never keeps another item's
            // promotion.
            holder.crash_add_gold.setVisibility(View.GONE);
        } else {
            holder.crash_add_gold.setVisibility(View.VISIBLE);
            holder.crash_add_gold.setText(item.promotion);
        }
        // The price is the money field after the yuan sign, with no formatting: money "6" shows
        // ¥6.
        holder.crash_price.setText("¥" + item.money);
        // The selected state drives the background drawable's state, which marks the chosen
        // option.
        holder.bg_charge_price_item.setSelected(item.isSelected);
        return convertView;
    }

    /**
     * Holds the views found once at inflation, so a recycled cell skips findViewById.
     */
    private static class ViewHolder {
        TextView crash_gold;
        TextView crash_add_gold;
        TextView crash_price;
        View bg_charge_price_item;
    }
}
