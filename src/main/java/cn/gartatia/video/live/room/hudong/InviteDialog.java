/*
 * Shows an incoming couple invitation in a dialog with the inviter's avatar and nickname, and
 * passes the user's choice to a CoupleContract.InviteCallback. The constructor only stores the
 * invite and the callback. Views are bound in onCreate, and onClick forwards accept or refuse and
 * then closes the dialog.
 */
package cn.gartatia.video.live.room.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.room.presenter.CoupleContract;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleInviteResponse;
import cn.gartatia.video.live.widget.XCRoundRectImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InviteDialog extends Dialog implements View.OnClickListener
{
    /**
     * Static, so every InviteDialog passes the MyDialog style to the Dialog constructor.
     */
    private static int themeResId = R.style.MyDialog;
    private Button acceptButton;
    private Button refuseButton;
    private Activity activity;
    private XCRoundRectImageView avatarView;
    private TextView nameView;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private SocketCoupleInviteResponse.From invite;
    private CoupleContract.InviteCallback presenter;

    public InviteDialog(Activity activity,
                        SocketCoupleInviteResponse.From invite,
                        CoupleContract.InviteCallback invitePresenter)
    {
        super(activity, themeResId);
        this.activity = activity;
        this.invite = invite;
        this.presenter = invitePresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //设置窗口外观
        setContentView(R.layout.dialog_invitation);
        //对窗口内控件的处理，自己做
        acceptButton = (Button) findViewById(R.id.btn_accept_invite);
        refuseButton = (Button) findViewById(R.id.btn_refuse_invite);
        avatarView = (XCRoundRectImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        acceptButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        // Avatars load through Universal Image Loader. It shows video_bg while loading, for an
        // empty URL and on failure, caches in memory and on disk, stretches to the view, decodes
        // as RGB_565 and rounds corners by 10.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.video_bg).showImageOnLoading(R.drawable.video_bg)
                .showImageOnFail(R.drawable.video_bg)
                .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
                .build();
        //Universal
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // The loader singleton is initialised just before this first use. With a null invite, the
        // avatar and name views keep their layout defaults.
        if (invite != null)
        {
            imageLoader.displayImage(invite.publisher.face_b,
                    avatarView, displayOptions);
            nameView.setText(invite.publisher.nickname);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_accept_invite:
                // The invite given to the constructor is passed back unchanged, null included.
                presenter.acceptInvite(invite);
                break;
            case R.id.btn_refuse_invite:
                presenter.refuseInvite(invite);
                break;

        }
        // Dismissal follows every click, including ids the switch does not match, so each choice
        // closes the dialog once the callback returns.
        this.dismiss();
    }
}
