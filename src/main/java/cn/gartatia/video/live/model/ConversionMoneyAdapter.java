/*
 * Backs a list view of score-to-coin exchange options with an in-memory list of
 * ConversionMoneyItem. Callers feed it through addItem, which appends a batch, or through
 * refreshUI, which replaces the contents; both call notifyDataSetChanged so the list redraws.
 * getView reuses tagged rows through a ViewHolder and fills each row from its item's coin, score
 * and isSelected.
 */
package cn.gartatia.video.live.model;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.model.ConversionMoneyListResult.ConversionMoneyItem;

import java.util.ArrayList;
import java.util.List;

public class ConversionMoneyAdapter extends BaseAdapter{
    private static final String TAG = ConversionMoneyAdapter.class.getName();

    /**
     * Owned by the adapter: addItem and refreshUI copy the elements in, so later structural
     * changes to the caller's list are not seen here.
     */
    private List<ConversionMoneyItem> mList = new ArrayList<>();
    /**
     * Stored, but not read by any member here; inflation uses the parent's context instead.
     */
    private FragmentActivity activity;

    public ConversionMoneyAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * A null or empty list is ignored, and no redraw is requested.
     */
    public void addItem(List<ConversionMoneyItem> list) {
        if (list != null && list.size() > 0) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike addItem, an empty list is accepted and clears every row; only null leaves the
     * contents untouched.
     */
    public void refreshUI(List<ConversionMoneyItem> list){
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversionMoneyItem item = (ConversionMoneyItem) getItem(position);
        ViewHolder holder;
        // A recycled view without a tag cannot supply a holder, so it is treated like a missing
        // view and a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            // Inflating with a null root means the row's XML layout params are not resolved
            // against the parent.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.charge_listview_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initLayoutData(holder, item);
        return convertView;
    }

    private void initLayoutData(ViewHolder holder, ConversionMoneyItem item) {
        // The first label shows the 快币 received (coin), the price label the 鱼丸 paid (score); the
        // bonus label is always hidden.
        holder.crash_gold.setText(item.coin+"快币");
        holder.crash_add_gold.setVisibility(View.GONE);
        holder.crash_price.setText("鱼丸:"+item.score);
        // Set on every bind, so a reused row does not keep the previous item's selected state.
        holder.bg_charge_price_item.setSelected(item.isSelected);
    }

    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();

        holder.crash_gold = (TextView) view.findViewById(R.id.crash_gold);
        holder.crash_add_gold = (TextView) view.findViewById(R.id.crash_add_gold);
        holder.crash_price = (TextView) view.findViewById(R.id.crash_price);
        holder.bg_charge_price_item = view.findViewById(R.id.bg_charge_price_item);

        return holder;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position at or past the end, for example position
        // 5 on a 5-item list.
        return mList.size()>position?mList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever refreshUI reorders the rows.
        return position;
    }

    private static class ViewHolder {
        public TextView crash_gold;
        public TextView crash_add_gold;
        public TextView crash_price;
        public View bg_charge_price_item;
    }
}
