/*
 * Shows families as square cover photos with a name and member count. The photo's side is worked
 * out once per inflated row from the screen width. appendFamilies adds pages to the shared
 * families list, and getView binds each tile from it through a ViewHolder stored as the view's
 * tag.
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
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class RecoFamilyAdapter extends BaseAdapter {

    private static final String TAG = RecoFamilyAdapter.class.getName();

    private Activity activity;
    public List<Family> families = new ArrayList<>();
    public int selectedPosition = 0;

    public RecoFamilyAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null or empty pages are ignored; others are appended and the list refreshes.
     */
    public void appendFamilies(List<Family> hotFamilies) {
        if (hotFamilies != null && hotFamilies.size() > 0) {
            families.addAll(hotFamilies);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return families.size();
    }

    @Override
    public Object getItem(int position) {
        // No range guard, so a position outside the list throws IndexOutOfBoundsException.
        return families.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_reco_family, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        }
        Family family = families.get(position);
        // The cover placeholder shows both while loading and if loading fails.
        viewHolder.photo.setDefaultImageResId(R.drawable.bg_cover);
        viewHolder.photo.setErrorImageResId(R.drawable.bg_cover);
        // Uses the application's small-image loader.
        viewHolder.photo.loadImageUrl(family.logo, VideoApplication.getInstance().getSmallImageLoader());
        viewHolder.nameText.setText(family.name);
        viewHolder.peopleNumText.setText(family.size + "");
        return convertView;
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.photo = (MyNetworkImageView) convertView.findViewById(R.id.iv_family_photo);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.family_name);
        viewHolder.peopleNumText = (TextView) convertView.findViewById(R.id.iv_family_people_num);
        // Side length is (screen width − 10dp) / 3; if the screen is 1080 px and dpToPx(10)
        // returns 30, each photo is 350 px.
        int width = (UiUtil.getScreenWidth() - UiUtil.dpToPx(10)) / 3;
        // The size is set only when a row is first built, so recycled tiles keep it.
        ViewGroup.LayoutParams albumParams = viewHolder.photo.getLayoutParams();
        albumParams.width = width;
        albumParams.height = width;
        viewHolder.photo.setLayoutParams(albumParams);
        return viewHolder;
    }

    /**
     * Cached child views of one tile.
     */
    private static class ViewHolder {
        public MyNetworkImageView photo;
        public TextView nameText;
        public TextView peopleNumText;
    }
}
