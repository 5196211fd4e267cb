/*
 * Displays a ranked list of families, appended page by page through appendFamilies. getView shows
 * a medal image for the first three list positions and the family's rank number as text for all
 * later rows. It then fills in name, intro, member count, score and logo. Rows are reused through
 * a ViewHolder stored as the view's tag.
 */
package cn.gartatia.video.live.family.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.roundimage.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class FamilyRankAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Public and read by callers; getView indexes into it by list position.
     */
    public List<Family> families = new ArrayList<>();

    public FamilyRankAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null or empty pages are ignored with no refresh; others are added at the end.
     */
    public void appendFamilies(List<Family> families) {
        if (families != null && families.size() > 0) {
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
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_family_rank, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        }

        // The medal choice follows list position, not family.rank: position 1 gets the
        // second-place icon, while position 3 shows family.rank as text.
        if(position < 3) {
            // Both views get their visibility set on every bind because a recycled row may come
            // from the other branch.
            viewHolder.rankIcon.setVisibility(View.VISIBLE);
            viewHolder.rankText.setVisibility(View.GONE);
            if (position == 0) {
                viewHolder.rankIcon.setBackgroundResource(R.drawable.family_rank_one_icon);
            } else if (position == 1) {
                viewHolder.rankIcon.setBackgroundResource(R.drawable.family_rank_two_icon);
            } else if (position == 2) {
                viewHolder.rankIcon.setBackgroundResource(R.drawable.family_rank_three_icon);
            }
        } else {
            viewHolder.rankIcon.setVisibility(View.GONE);
            viewHolder.rankText.setVisibility(View.VISIBLE);
            // Color and size are reapplied on each bind; setTextSize(15) is in scaled pixels.
            viewHolder.rankText.setTextColor(Color.parseColor("#666666"));
            viewHolder.rankText.setTextSize(15);
            // The rank number is shown as plain text.
            viewHolder.rankText.setText(family.rank + "");
        }

        viewHolder.nameText.setText(family.name);
        viewHolder.introText.setText(family.intro);
        viewHolder.sizeText.setText(family.size + "");
        viewHolder.scoreText.setText(family.score + "");
        viewHolder.logo.setDefaultImageResId(R.drawable.default_ovaled);
        // The default image stays in place until the logo loads.
        viewHolder.logo.loadImage(family.logo, VideoApplication.getInstance().getImageLoader());
        return convertView;
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.logo = (CircularImageView) convertView.findViewById(R.id.iv_family_logo);
        viewHolder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_rank_icon);
        viewHolder.rankText = (TextView) convertView.findViewById(R.id.tv_rank);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_family_name);
        viewHolder.introText = (TextView) convertView.findViewById(R.id.tv_family_info);
        viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_family_size);
        viewHolder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
        return viewHolder;
    }

    /**
     * Cached child views of one rank row.
     */
    private static class ViewHolder {
        public CircularImageView logo;
        public ImageView rankIcon;
        public TextView rankText;
        public TextView nameText;
        public TextView introText;
        public TextView sizeText;
        public TextView scoreText;
    }
}
