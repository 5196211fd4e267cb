/*
 * Shows exchange records in a list: callers append RecordItem pages through addItems, and getView
 * binds each item's time, score and coin into a row inflated from the layout id given at
 * construction. Rows are reused through a ViewHolder kept as the view's tag, so the findViewById
 * lookups run once per inflated row.
 */
package cn.gartatia.video.live.zone;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.model.ConversionRecordResult.RecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换记录界面adapter
 */
public class ConversionRecordAdapter extends BaseAdapter {

    private FragmentActivity activity;

    /**
     * Raw list that callers can reach directly; getView casts each element to RecordItem, so only
     * RecordItem objects may be put in it.
     */
    public List items = new ArrayList();

    private int layoutId;

    public ConversionRecordAdapter(FragmentActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }


    /**
     * Appends to the end and refreshes the list; null or empty input is ignored, so no needless
     * refresh happens.
     */
    public void addItems(List<RecordItem> recordItems) {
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
        final RecordItem item = (RecordItem) getItem(position);

        ViewHolder viewHolder;

        // A recycled view without a tag is inflated again rather than cast, so the else branch
        // always finds a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            viewHolder = createViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.timeText.setText(item.time);
        // Score and coin are appended to fixed labels, so a score of 100 shows as "支付鱼丸:100".
        viewHolder.modeText.setText("支付鱼丸:"+item.score);
        viewHolder.moneyText.setText("兑换快币:"+item.coin);

        return convertView;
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
