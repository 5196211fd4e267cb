/*
 * Shows family search results, each row with logo, name, intro and member count. replaceFamilies
 * swaps the whole result set and refreshes, and getView reuses rows through a ViewHolder stored as
 * the view's tag.
 */
package cn.gartatia.video.live.family.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.roundimage.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class FamilySearchAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Public and read by callers; getView reads it by list position.
     */
    public List<Family> families = new ArrayList<>();

    public FamilySearchAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null keeps the previous results, while an empty list clears them, so a search with no hits
     * empties the view.
     */
    public void replaceFamilies(List<Family> families) {
        if(families != null) {
            this.families.clear();
            this.families.addAll(families);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return families.size();
    }

    @Override
    public Object getItem(int position) {
        return families == null ? null : families.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Family family = (Family) getItem(position);
        ViewHolder viewHolder;
        // A tagged view is a recycled row built here; any other view is replaced by a fresh
        // inflation.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_family_search, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        }
        viewHolder.nameText.setText(family.name);
        viewHolder.introText.setText(family.intro);
        // The member count is turned into text before it is set.
        viewHolder.sizeText.setText(family.size + "");
        viewHolder.logo.setDefaultImageResId(R.drawable.default_ovaled);
        viewHolder.logo.loadImage(family.logo, VideoApplication.getInstance().getImageLoader());
        return convertView;
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.logo = (CircularImageView) convertView.findViewById(R.id.iv_family_logo);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_family_name);
        viewHolder.introText = (TextView) convertView.findViewById(R.id.tv_family_intro);
        viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_family_size);
        return viewHolder;
    }

    /**
     * Cached child views of one search row.
     */
    private static class ViewHolder {
        public CircularImageView logo;
        public TextView nameText;
        public TextView introText;
        public TextView sizeText;
    }
}
