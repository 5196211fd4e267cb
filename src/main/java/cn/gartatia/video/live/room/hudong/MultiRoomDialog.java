/*
 * Presents a two-column grid of rooms, a refresh button and a popup menu that switches a mask
 * setting between allow and deny. The a() override builds the content view and creates the
 * RoomListAdapter, and showRooms later fills and attaches that adapter, replacing the loading
 * indicator. Refresh asks the presenter for new data and shows loading until showRooms is called
 * again. A mask choice is sent to the presenter and stored through LocalStore, which is read again
 * to colour the menu each time it opens.
 */
package cn.gartatia.video.live.room.hudong;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.room.presenter.CoupleContract;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleGetRoomResponse;
import cn.gartatia.video.live.util.LocalStore;
import cn.gartatia.video.live.widget.SpacingItemDecoration;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

import java.util.List;

public class MultiRoomDialog extends BaseAlertDialog<MultiRoomDialog>
        implements View.OnClickListener
{
    private static int themeResId = R.style.MyDialog;

    private String title;
    private LinearLayout loadingView;
    private RecyclerView roomGrid;
    private RoomListAdapter roomAdapter;
    private ImageView refreshButton;
    private ImageView moreButton;
    private Activity activity;
    private CoupleContract.InviteCallback presenter;
    private com.flyco.dialog.widget.popup.a menuPopup;
    private TextView allowView;
    private TextView denyView;

    public MultiRoomDialog(Activity activity, String title,
                           CoupleContract.InviteCallback invitePresenter)
    {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.presenter = invitePresenter;
    }

    /**
     * Inflates the content, wires the refresh and more buttons to onClick, and prepares the grid
     * and its adapter without attaching the adapter yet.
     */
    @Override
    public View a()
    {
        View rootView = View.inflate(activity,
                R.layout.dialog_select_multi_room, null);
        roomGrid = rootView.findViewById(R.id.room_grid);
        loadingView = rootView.findViewById(R.id.progressBar);
        refreshButton = rootView.findViewById(R.id.btn_refresh);
        moreButton = rootView.findViewById(R.id.btn_more);
        refreshButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // If the layout lacks room_grid, null is returned before the adapter is created.
        if (roomGrid == null)
        {
            return null;
        }
        SpacingItemDecoration margin = new SpacingItemDecoration(getContext(),
                R.dimen.margin_7_dp, R.dimen.margin_0_dp, R.dimen
                .margin_0_dp, R.dimen.margin_7_dp);
        roomGrid.addItemDecoration(margin);
        roomGrid.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter is attached only in showRooms, which lets showLoading tell whether any list
        // has arrived yet.
        roomAdapter = new RoomListAdapter(activity, presenter);
        a(0.7f);
        b(0.7f);
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after a() has built the views. The list goes to the adapter by reference, so a
     * later refresh empties this same list object.
     */
    public void showRooms(List<SocketCoupleGetRoomResponse.RoomInfo> rooms)
    {
        loadingView.setVisibility(View.GONE);
        roomGrid.setVisibility(View.VISIBLE);
        roomAdapter.setRooms(rooms);
        roomGrid.setAdapter(roomAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_refresh:
                b(0.7f);
                // The request goes out first, then showLoading shows the spinner and empties the
                // current list. The grid stays visible until showRooms runs.
                presenter.requestSingleRoom();
                showLoading();
                break;
            case R.id.btn_more:
                showMenu();
                break;
            case R.id.tv_mask_allow:
                // tv_mask_allow sends 1 and tv_mask_deny sends 0. Each choice goes to the
                // presenter, is saved locally, and the menu is closed.
                presenter.sendCoupleMask(1);
                setMaskMode(1);
                menuPopup.dismiss();
                break;
            case R.id.tv_mask_deny:
                presenter.sendCoupleMask(0);
                setMaskMode(0);
                menuPopup.dismiss();
                break;
        }
    }

    private void showMenu()
    {
        View menuContent = LayoutInflater.from(getContext()).inflate(R.layout
                .popup_dialog_menu, null);

        // A new popup and menu view are built on every open, so allowView and denyView point at
        // the views of the latest menu.
        menuPopup = new com.flyco.dialog.widget.popup.a(e, menuContent);
        menuPopup.getWindow().setBackgroundDrawable(new ColorDrawable());
        menuPopup
                .c(moreButton)
                .a(new com.flyco.a.a.c())
                .b(new com.flyco.a.c.b())
                .b(false)
                .a(Gravity.TOP);
        allowView = menuContent.findViewById(R.id.tv_mask_allow);
        denyView = menuContent.findViewById(R.id.tv_mask_deny);
        allowView.setOnClickListener(this);
        denyView.setOnClickListener(this);
        menuPopup.setCancelable(true);      //点击返回键退出
        menuPopup.setCanceledOnTouchOutside(true);
        menuPopup.show();
        // Colours are applied after show, from the stored mask: red marks the active choice and
        // white the other, and any stored value other than 1 shows deny as active.
        updateMaskColors();
    }

    private void showLoading()
    {
        loadingView.setVisibility(View.VISIBLE);
        // the adapter is only attached once the first room list arrived
        if (roomGrid.getAdapter() != null)
        {
            ((RoomListAdapter) roomGrid.getAdapter()).clearRooms();
        }
    }

    private void updateMaskColors()
    {
        int mode = LocalStore.getRoomMask(activity);
        if (mode == 1)
        {
            allowView.setTextColor(Color.RED);
            denyView.setTextColor(Color.WHITE);
        }
        else
        {
            allowView.setTextColor(Color.WHITE);
            denyView.setTextColor(Color.RED);
        }
    }

    /**
     * Applies the same colouring as updateMaskColors, but from the given mode, then stores the
     * mode so the next menu opens with it.
     */
    private void setMaskMode(int mode)
    {
        if (mode == 1)
        {
            allowView.setTextColor(Color.RED);
            denyView.setTextColor(Color.WHITE);
        }
        else
        {
            allowView.setTextColor(Color.WHITE);
            denyView.setTextColor(Color.RED);
        }
        LocalStore.setRoomMask(activity, mode);
    }
}
