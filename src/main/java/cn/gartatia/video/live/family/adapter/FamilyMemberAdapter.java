/*
 * Shows a family's member list and, depending on who is viewing, offers role changes and removal
 * for each member. replaceMembers swaps in the whole list. getView binds each row and decides
 * whether the kick icon shows by comparing the signed-in account's uid with family.master.uid and
 * by reading family.user_role. A tap on that icon reaches onClick, which opens a menu for the
 * master (showMemberMenu) or goes straight to confirmKick for a manager. Both paths end in server
 * requests: on success (error "0") they update members or the user's role in place and refresh the
 * list, and on failure they show the server's errmsg.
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
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.FamilyBegResponce;
import cn.gartatia.video.live.model.FamilySetMemberRoleResponce;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.flyco.dialog.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * Supplies the id sent with every request, the master's uid and the viewer's user_role, which
     * together decide what each row offers.
     */
    private Family family;
    /**
     * Public list read by getView by position; confirmKick removes from it on success.
     */
    public List<User> members = new ArrayList<>();

    public FamilyMemberAdapter(Activity activity, Family family) {
        this.activity = activity;
        this.family = family;
    }

    /**
     * Null keeps the current list; an empty list clears it and refreshes.
     */
    public void replaceMembers(List<User> members) {
        if(members != null) {
            this.members.clear();
            this.members.addAll(members);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members == null ? null : members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = (User) getItem(position);
        ViewHolder viewHolder;
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_family_user, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        }

        // The first row is treated as the creator whatever its role: it shows the creator badge
        // and never a kick icon, so callers must put the creator first.
        if (position == 0) {
            viewHolder.createIcon.setVisibility(View.VISIBLE);
            viewHolder.createIcon.setImageResource(R.drawable.family_create_people_icon);
            viewHolder.kickIcon.setVisibility(View.GONE);
        } else {
            // Both branches set visibility because a recycled row may still show the previous
            // member's badge.
            if(("manager").equals(user.role)) {
                viewHolder.createIcon.setVisibility(View.VISIBLE);
                viewHolder.createIcon.setImageResource(R.drawable.family_manager_icon);
            } else {
                viewHolder.createIcon.setVisibility(View.GONE);
            }
            // The master gets a kick icon on every row after the first.
            if(AccountManager.getAccount().uid.equals(family.master.uid)) {
                viewHolder.kickIcon.setVisibility(View.VISIBLE);
                viewHolder.kickIcon.setOnClickListener(this);
                viewHolder.kickIcon.setTag(user);
            } else {
                viewHolder.kickIcon.setVisibility(View.GONE);
            }
            // This runs after the master check, so it has the last word when family.user_role is
            // "manager": other managers' rows hide the icon and plain members' rows show it.
            if(("manager").equals(family.user_role)) {
                if(("manager").equals(user.role)) {
                    viewHolder.kickIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.kickIcon.setVisibility(View.VISIBLE);
                    viewHolder.kickIcon.setOnClickListener(this);
                    viewHolder.kickIcon.setTag(user);
                }
            }
        }

        viewHolder.nameText.setText(user.nickname);
        // Appending "" turns the numeric score into text for setText.
        viewHolder.contributeText.setText(user.score + "");
        viewHolder.face.setDefaultImageResId(R.drawable.default_ovaled);
        viewHolder.face.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
        viewHolder.levelIcon.setDefaultImageResId(R.drawable.default_ovaled);
        viewHolder.levelIcon.setImageUrl(user.lvlimg, VideoApplication.getInstance().getImageLoader());
        return convertView;
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.face = (CircularImageView) convertView.findViewById(R.id.iv_user_face);
        viewHolder.levelIcon = (NetworkImageView) convertView.findViewById(R.id.iv_user_level);
        viewHolder.createIcon = (ImageView) convertView.findViewById(R.id.iv_family_create_people_icon);
        viewHolder.kickIcon = (ImageView) convertView.findViewById(R.id.iv_kick_icon);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
        viewHolder.contributeText = (TextView) convertView.findViewById(R.id.tv_user_contribute);
        return viewHolder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_kick_icon:
                User user = (User) v.getTag();
                // The master check comes first, so the master gets the full menu even when
                // family.user_role is also "manager".
                if (AccountManager.getAccount().uid.equals(family.master.uid)) {
                    // 会长操作
                    showMemberMenu(user);
                } else if(("manager").equals(family.user_role)) {
                    // 管理操作
                    confirmKick(user);
                }
                break;
        }
    }

    /**
     * The string array shown depends on the target's current role, but the handling is the same
     * for both: position 0 toggles the role and position 1 leads to confirmKick.
     */
    private void showMemberMenu(final User user) {
        String[] items;
        if(("manager").equals(user.role)) {
            items = activity.getResources().getStringArray(R.array.dialog_family_more1);
        } else {
            items = activity.getResources().getStringArray(R.array.dialog_family_more);
        }
        DialogUtil.showListDialog(activity, null, items, null, true, new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int position) {
                switch (position) {
                    case 0:
                        // Toggles the role: "manager" becomes "member", and any other value,
                        // including null, becomes "manager".
                        final String role = ("manager").equals(user.role) ? "member" : "manager";
                        FamilySetMemberRoleResponce.SetMemberRole(family.id, user.uid, role, new SimpleRequestListener() {
                            @Override
                            public void onResponse(Object response) {
                                super.onResponse(response);
                                FamilySetMemberRoleResponce familySetMemberRoleResponce = (FamilySetMemberRoleResponce) response;
                                if ("0".equalsIgnoreCase(familySetMemberRoleResponce.error)) {
                                    // The local role changes only after the server agrees, and the
                                    // refresh redraws the badge and kick icons.
                                    user.role = role;
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.showReusableToast(activity, familySetMemberRoleResponce.errmsg);
                                }
                            }
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                            }
                        });
                        break;
                    case 1:
                        // 踢出
                        confirmKick(user);
                        break;
                }
            }
        });
    }

    /**
     * Builds a two-button confirmation dialog and gives it two listener objects. The first only
     * dismisses. The second dismisses and then sends family.id and user.uid to
     * FamilyBegResponce.kickFamliy.
     */
    private void confirmKick(final User user) {
        final NormalDialog dialog = new NormalDialog(activity);
        dialog.b("确定要此成员踢出家族吗?")
                .e(Color.BLACK).e(18.0F).a(1)
                .d(18.0F)
                .c(Color.BLACK).a((String) null)
                .f(2)
                .a(new int[]{Color.BLACK, Color.GREEN})
                .a(new String[]{"取消", "确定"}).show();
        dialog.a(new com.flyco.dialog.a.a[]{new com.flyco.dialog.a.a() {
            @Override
            public void a() {
                dialog.dismiss();
            }
        }, new com.flyco.dialog.a.a() {
            @Override
            public void a() {
                dialog.dismiss();
                FamilyBegResponce.kickFamliy(family.id, user.uid, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        FamilyBegResponce familyBegResponce = (FamilyBegResponce) response;
                        if ("0".equalsIgnoreCase(familyBegResponce.error)) {
                            // On error "0" the member leaves the local list; no network-failure
                            // callback is overridden here.
                            members.remove(user);
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.showReusableToast(activity, familyBegResponce.errmsg);
                        }
                    }
                });
            }
        }});
    }

    /**
     * Cached child views of one member row.
     */
    private static class ViewHolder {
        public CircularImageView face;
        public NetworkImageView levelIcon;
        public ImageView createIcon;
        public ImageView kickIcon;
        public TextView nameText;
        public TextView contributeText;
    }
}
