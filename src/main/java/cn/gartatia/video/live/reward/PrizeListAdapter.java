/*
 * Renders prize task rows and lets the user claim a reward. setItems replaces the backing list and
 * refreshes the view. getView fills a recycled row through a view holder, picks the claim button's
 * look from the item's status, and tints the row with the item's color. A click on a claimable
 * button sends a claim request for that item's type. On success, the item is marked as claimed and
 * only that button is redrawn.
 */
package cn.gartatia.video.live.reward;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.PrizeResponce;
import cn.gartatia.video.live.model.PrizeResponce.PrizeItem;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class PrizeListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The adapter owns this list; setItems copies into it rather than keeping the caller's list.
	 */
	public List<PrizeItem> items = new ArrayList<PrizeItem>();
	private Activity activity;
	
	
	public PrizeListAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A null list is ignored, so the previous rows stay; otherwise the contents are copied into
	 * the adapter's own list.
	 */
	public void setItems(List<PrizeItem> items) {
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrizeItem item = (PrizeItem) getItem(position);
		PrizeViewHolder holder;
		// A recycled row without a holder tag is inflated anew rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_prize, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PrizeViewHolder) convertView.getTag();
		}
		
		holder.icon.setErrorImageResId(R.drawable.default_ovaled);
		holder.icon.loadImage(item.icon, VideoApplication
				.getInstance().getImageLoader());
		holder.desc.setText(item.desc);
		holder.name.setText(item.name);
		holder.money.setText(item.award.money);
		holder.coupon.setText(item.award.coupon);
		holder.experience.setText(item.award.experience);
		holder.process.setText(item.process);
		// Status 0 shows the claim label deselected and inert, and status 2 shows the claimed
		// label. Status 1 makes the label selected and clickable, with the item stored as its tag
		// for onClick. Any other status leaves the recycled button as it was.
		if(item.status==0){
			holder.process.setTextColor(Color.parseColor("#bfbfbf"));
			holder.stateButton.setText("领取奖励");
			holder.stateButton.setSelected(false);
			holder.stateButton.setOnClickListener(null);
		}else if(item.status==1){
			holder.process.setTextColor(Color.parseColor("#ffc677"));
			holder.stateButton.setText("领取奖励");
			holder.stateButton.setSelected(true);
			holder.stateButton.setOnClickListener(this);
			holder.stateButton.setTag(item);
		}else if(item.status==2){
			holder.process.setTextColor(Color.parseColor("#ffc677"));
			holder.stateButton.setText("已领取");
			holder.stateButton.setSelected(true);
			holder.stateButton.setOnClickListener(null);			
		}
		
		//更新颜色
		GradientDrawable gradientDrawable = (GradientDrawable) holder.rootView.getBackground();
		gradientDrawable.setColor(Color.parseColor("#"+item.color));
		holder.experience.setTextColor(Color.parseColor("#"+item.color));
		holder.money.setTextColor(Color.parseColor("#"+item.color));
		holder.coupon.setTextColor(Color.parseColor("#"+item.color));
		holder.label1.setTextColor(Color.parseColor("#"+item.color));
		holder.label2.setTextColor(Color.parseColor("#"+item.color));
		holder.label3.setTextColor(Color.parseColor("#"+item.color));
		return convertView;
	}

	/**
	 * Applies the same three status cases as getView to a single button. It runs after a claim, so
	 * the row updates without rebuilding the list.
	 */
	private void updateStateButton(TextView stateButton,PrizeItem item) {
		if(item.status==0){
			stateButton.setText("领取奖励");
			stateButton.setSelected(false);
			stateButton.setOnClickListener(null);
		}else if(item.status==1){
			stateButton.setText("领取奖励");
			stateButton.setSelected(true);
			stateButton.setOnClickListener(this);
		}else if(item.status==2){
			stateButton.setText("已领取");
			stateButton.setSelected(true);
			stateButton.setOnClickListener(null);			
		}
	}
	
	private PrizeViewHolder createViewHolder(View v)
	{
		PrizeViewHolder holder = new PrizeViewHolder();
	
		holder.rootView = v.findViewById(R.id.rl_parent);
		holder.icon = (MyNetworkImageView) v.findViewById(R.id.iv_prize_icon);
		holder.name = (TextView) v.findViewById(R.id.tv_prize_name);
		holder.desc = (TextView) v.findViewById(R.id.tv_prize_desc);
		holder.money = (TextView) v.findViewById(R.id.tv_prize_money);
		holder.label1 = (TextView) v.findViewById(R.id.tv1);
		holder.coupon = (TextView) v.findViewById(R.id.tv_liquan_number);
		holder.label2 = (TextView) v.findViewById(R.id.tv2);
		holder.experience = (TextView) v.findViewById(R.id.tv_prize_experience);
		holder.label3 = (TextView) v.findViewById(R.id.tv3);
		holder.process = (TextView) v.findViewById(R.id.tv_prize_process);
		holder.stateButton = (TextView) v.findViewById(R.id.tv_prize_state);
			
		return holder;
	}
	
	private static class PrizeViewHolder
	{
		public View rootView;
		public MyNetworkImageView icon; 
		public TextView name;
		public TextView desc;
		public TextView money;
		public TextView label1;
		public TextView coupon;
		public TextView label2;
		public TextView experience;
		public TextView label3;
		public TextView process;
		public TextView stateButton;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_prize_state:
			// getView sets this tag only for status 1 items, so the item here is the one the
			// button was showing.
			final PrizeItem item  = (PrizeItem) v.getTag();
			final TextView stateButton = (TextView) v;
			PrizeResponce.addPrizeTask(item.type, new SimpleRequestListener() {
				@Override
				public void onResponse(Object response) {
					super.onResponse(response);
					PrizeResponce prizeResponce = (PrizeResponce) response;
					if(!"0".equalsIgnoreCase(prizeResponce.error)){
						ToastUtil.showReusableToast(activity, prizeResponce.errmsg);
					}else{
						// The status changes on the shared PrizeItem, so the row keeps the claimed
						// state if it is redrawn later.
						item.status=2;
						updateStateButton(stateButton,item);
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					super.onErrorResponse(arg0);
					
				};
			});
			break;

		default:
			break;
		}
	}
	
}
