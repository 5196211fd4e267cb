/*
 * Backs the gift and contributor lists, with the APIKey passed at construction choosing both the
 * element type and the row layout. For the two contributor keys the items are User objects.
 * Position 0 gets a first-place layout, and later positions get a ranked row whose follow button
 * calls User.addOrDelAttention and updates the row when the server reports success. For
 * APIKey_GetGift_Recent the items are Gift objects shown as list rows, and for APIKey_GetGift_My
 * they are Gift objects shown as grid cells, both in the caller's layout. Callers fill items
 * through addUsers, addGifts, setGifts and clear, and must add the type that matches the key.
 */
package cn.gartatia.video.live.zone;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物记录界面adapter
 */
public class GiftContributorAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read strings and drawables, show toasts and post the follow result
     * back to the UI thread.
     */
    private Activity activity;

    /**
     * Holds User or Gift objects without any check; getView casts according to apiKey, so a
     * mismatched element throws ClassCastException when its row is drawn.
     */
    public List items = new ArrayList();

    /**
     * Inflated only for the gift keys; contributor rows use fixed layouts.
     */
    private int layoutId;

    /**
     * Fixed for the adapter's life; getView switches on it for both the layout choice and the
     * binding.
     */
    private APIKey apiKey;


    public GiftContributorAdapter(FragmentActivity activity, APIKey apiKey, int layoutId) {
        this.activity = activity;
        this.apiKey = apiKey;
        this.layoutId = layoutId;
    }


    /**
     * Appends users for the contributor keys, and null or empty lists change nothing. Rank comes
     * from position, so the order given here is the displayed ranking.
     */
    public void addUsers(List<User> userList) {
        if (userList != null && userList.size() > 0) {
            items.addAll(userList);
            notifyDataSetChanged();
        }
    }

    /**
     * Same append rule as addUsers, for the gift keys.
     */
    public void addGifts(List<Gift> giftList) {
        if (giftList != null && giftList.size() > 0) {
            items.addAll(giftList);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all items, so an empty list clears the adapter, while null keeps the current items.
     */
    public void setGifts(List<Gift> giftList) {
        if (giftList != null) {
            items.clear();
            items.addAll(giftList);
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
        // Ids are positions, so they change whenever items are replaced or cleared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GiftHolder giftHolder = null;
        FirstContributorHolder firstContributorHolder = null;
        ContributorHolder contributorHolder = null;


        // Every call inflates a new view and does not reuse convertView, so each row gets its own
        // holder and the visibility changes made below never carry over to another position.
        if (apiKey == APIKey.APIKey_GetGift_Contributor || apiKey == APIKey.APIKEY_GET_ALL_CONTRIBUTORS) {
            // After this block only one of the three holders is non-null, and it is the one the
            // switch below uses for the same key and position.
            if (position == 0) {
                convertView = View.inflate(activity, R.layout.item_contributor_first, null);
                firstContributorHolder = createFirstHolder(convertView);

                convertView.setTag(firstContributorHolder);
            } else if (position >= 1) {
                convertView = View.inflate(activity, R.layout.item_contribute_second, null);
                contributorHolder = createContributorHolder(convertView);

                convertView.setTag(contributorHolder);
            }
        } else {
            convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            giftHolder = createGiftHolder(convertView);

            convertView.setTag(giftHolder);
        }

        // Keys not listed here return the freshly inflated gift row with nothing bound.
        switch (apiKey) {
            case APIKey_GetGift_Contributor:
            case APIKEY_GET_ALL_CONTRIBUTORS:
                final User user = (User) getItem(position);

                // The first-place row binds no rank or follow views.
                if (position == 0) {
                    firstContributorHolder.headImage.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
                    firstContributorHolder.levelImage.setImageUrl(user.lvlimg, VideoApplication.getInstance().getImageLoader());
                    firstContributorHolder.contributeText.setText(activity.getString(R.string.user_contribute_describe, user.contribution));

                    // Gender 1 picks the boy icon, and every other value shows the girl icon.
                    if (user.gender == 1) {
                        firstContributorHolder.genderIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.gender_boy_big));
                    } else {
                        firstContributorHolder.genderIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.gender_girl_big));
                    }
                    firstContributorHolder.nameText.setText(user.nickname);

                } else {
                    contributorHolder.headImage.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
                    contributorHolder.levelImage.setImageUrl(user.lvlimg, VideoApplication.getInstance().getImageLoader());
                    contributorHolder.contributeText.setText(activity.getString(R.string.user_contribute_describe, user.contribution));//贡献值
                    contributorHolder.nameText.setText(user.nickname);

                    if (user.gender == 1) {
                        contributorHolder.genderIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.gender_boy_big));
                    } else {
                        contributorHolder.genderIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.gender_girl_big));
                    }
                    // Ranks are one-based: positions 1 and 2 use the second- and third-place
                    // icons, and from position 3 on the icon is hidden and the number is shown as
                    // text, so position 3 reads "4".
                    if (position == 1) {
                        contributorHolder.rankIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.family_rank_two_icon));
                    } else if (position == 2) {
                        contributorHolder.rankIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.family_rank_three_icon));
                    } else {
                        contributorHolder.rankIcon.setVisibility(View.INVISIBLE);
                        contributorHolder.rankText.setVisibility(View.VISIBLE);
                        contributorHolder.rankText.setText((position + 1) + "");
                    }
                    // Followed users show the followed label in place of the follow button.
                    if (user.isfollowed) {
                        contributorHolder.followedText.setVisibility(View.VISIBLE);
                        contributorHolder.followButton.setVisibility(View.GONE);
                    } else {
                        contributorHolder.followButton.setVisibility(View.VISIBLE);
                        contributorHolder.followedText.setVisibility(View.GONE);
                    }
                    // Final copy so the anonymous listener can update this row's views after the
                    // request returns.
                    final ContributorHolder holder = contributorHolder;

                    contributorHolder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Always sends the add-attention key. The flipped isfollowed stays on
                            // the User held in items, so a later rebind of this position also
                            // shows the followed label.
                            User.addOrDelAttention(user.uid, APIKey.APIKey_AddAttention, new SimpleRequestListener() {
                                @Override
                                public void onResponse(Object response) {
                                    BaseResponseResult result = (BaseResponseResult) response;
                                    // An error code of "0" means success; any other code shows the
                                    // server's message and leaves the follow state unchanged.
                                    if (!"0".equalsIgnoreCase(result.error)) {
                                        ToastUtil.showReusableToast(activity, result.errmsg);
                                    } else {
                                        user.isfollowed = !user.isfollowed;
                                        // View changes are posted through runOnUiThread so they
                                        // run on the main thread whichever thread delivers the
                                        // response.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.followedText.setVisibility(View.VISIBLE);
                                                holder.followButton.setVisibility(View.GONE);
                                            }
                                        });

                                    }
                                }
                            });
                        }
                    });
                }
                break;
            case APIKey_GetGift_Recent:
                // The gift layout holds both a list block and a grid block; each gift key shows
                // one and hides the other.
                giftHolder.listLayout.setVisibility(View.VISIBLE);
                giftHolder.gridLayout.setVisibility(View.GONE);
                Gift gift = (Gift) getItem(position);
                giftHolder.nameText.setText(gift.giver.nickname);

                giftHolder.faceImage.loadImage(gift.giver.face_s, VideoApplication.getInstance().getImageLoader());
                giftHolder.timeText.setText(gift.timestr);
                giftHolder.giftImage.setVisibility(View.VISIBLE);
                giftHolder.giftImage.setImageUrl(gift.image, VideoApplication.getInstance().getImageLoader());
                break;
            case APIKey_GetGift_My:
                giftHolder.listLayout.setVisibility(View.GONE);
                giftHolder.gridLayout.setVisibility(View.VISIBLE);

                Gift gift1 = (Gift) getItem(position);
                giftHolder.gridImage.loadImage(gift1.image, VideoApplication.getInstance().getImageLoader());
                giftHolder.gridNameText.setText(gift1.name);
                // The count gets a unit suffix, so a count of 3 reads "3个".
                giftHolder.gridPriceText.setText(gift1.count + "个");
                break;
        }
        return convertView;
    }

    /**
     * Looks up both the list and grid widgets; findViewById returns null for ids the layout lacks,
     * so placeholder images are set only on views that exist.
     */
    private GiftHolder createGiftHolder(View rootView) {
        GiftHolder viewHolder = new GiftHolder();
        viewHolder.listLayout = (RelativeLayout) rootView.findViewById(R.id.rl_item_listview);
        viewHolder.gridLayout = (RelativeLayout) rootView.findViewById(R.id.rl_item_gridview);
        viewHolder.nameText = (TextView) rootView.findViewById(R.id.tv_user_name);
        viewHolder.faceImage = (CircularImageView) rootView.findViewById(R.id.iv_user_face);
        if (viewHolder.faceImage != null) {
            viewHolder.faceImage.setErrorImageResId(R.drawable.default_ovaled_my);
            viewHolder.faceImage.setDefaultImageResId(R.drawable.default_ovaled_my);
        }
        viewHolder.timeText = (TextView) rootView.findViewById(R.id.tv_time_or_contributor);
        viewHolder.giftImage = (NetworkImageView) rootView.findViewById(R.id.iv_gift);

        viewHolder.gridImage = (CircularImageView) rootView.findViewById(R.id.iv_gift_gridview);
        if (viewHolder.gridImage != null) {
            viewHolder.gridImage.setErrorImageResId(R.drawable.default_ovaled_my);
            viewHolder.gridImage.setDefaultImageResId(R.drawable.default_ovaled_my);
        }
        viewHolder.gridNameText = (TextView) rootView.findViewById(R.id.tv_name_gridview);
        viewHolder.gridPriceText = (TextView) rootView.findViewById(R.id.tv_price_gridview);

        return viewHolder;
    }

    private FirstContributorHolder createFirstHolder(View rootView) {
        FirstContributorHolder first = new FirstContributorHolder();
        first.headImage = (CircularImageView) rootView.findViewById(R.id.head_image);
        first.nameText = (TextView) rootView.findViewById(R.id.contributor_name);
        first.genderIcon = (ImageView) rootView.findViewById(R.id.iv_gender_icon);
        first.contributeText = (TextView) rootView.findViewById(R.id.tv_contribute);
        first.levelImage = (NetworkImageView) rootView.findViewById(R.id.iv_level);
        return first;
    }

    /**
     * Binds the ranked row, including the rank icon, rank text and the follow and followed views
     * that getView toggles.
     */
    private ContributorHolder createContributorHolder(View rootView) {
        ContributorHolder second = new ContributorHolder();
        second.rankIcon = (ImageView) rootView.findViewById(R.id.iv_rank_icon);
        second.rankText = (TextView) rootView.findViewById(R.id.tv_rank);
        second.headImage = (CircularImageView) rootView.findViewById(R.id.iv_head);
        second.nameText = (TextView) rootView.findViewById(R.id.contributor_name);
        second.genderIcon = (ImageView) rootView.findViewById(R.id.iv_gender_icon);
        second.levelImage = (NetworkImageView) rootView.findViewById(R.id.iv_level);
        second.contributeText = (TextView) rootView.findViewById(R.id.tv_contribute);
        second.followButton = (TextView) rootView.findViewById(R.id.tv_follow);
        second.followedText = (TextView) rootView.findViewById(R.id.tv_followed);
        return second;
    }

    private static class FirstContributorHolder {
        public CircularImageView headImage;//用户头像
        public TextView nameText;//贡献值最大用户
        public ImageView genderIcon;//用户性别
        public TextView contributeText;//贡献值
        public NetworkImageView levelImage;//等级图片
    }

    private static class ContributorHolder {
        public ImageView rankIcon;
        public TextView rankText;
        public CircularImageView headImage;//用户头像
        public TextView nameText;//用户昵称
        public ImageView genderIcon;//用户性别
        public NetworkImageView levelImage;//等级图片
        public TextView contributeText;//贡献值
        public TextView followButton;//关注按钮
        public TextView followedText;//已关注
    }


    /**
     * Covers both ways a gift row is shown: list widgets for recent gifts and grid widgets for the
     * user's own gifts.
     */
    public static class GiftHolder {
        public TextView nameText, timeText;
        public CircularImageView faceImage, gridImage;
        public NetworkImageView giftImage;

        public RelativeLayout listLayout, gridLayout;
        public TextView gridNameText, gridPriceText;
    }

}
