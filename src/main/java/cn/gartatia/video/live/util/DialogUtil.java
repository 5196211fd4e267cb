/*
 * Builds and shows Android dialogs for an activity. Confirm, message, list and custom-view alerts
 * report the user's choice through DialogCallback: 102 for the positive button, 101 for the
 * negative one, and for the list dialog the picked index, or 101 on cancel. Each alert is shown
 * first and then passed to tintDialogTitle, which recolors its title and divider. Two more dialogs
 * show an image loaded through the application's image loader.
 */
package cn.gartatia.video.live.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.widget.MyNetworkImageView;

import java.lang.reflect.Field;

@TargetApi(11)
public final class DialogUtil {

    /**
     * Receives 102, 101 or a list index, depending on which show method created the dialog.
     */
    public interface DialogCallback {
        void onResult(int action);
    }

    public static Dialog showConfirmDialog(Activity context, String message,
                                           DialogCallback callback) {
        return showMessageDialog(context, context.getString(R.string.alert),
                message, R.string.ok, R.string.cancel, callback);
    }

    public static Dialog showMessageDialog(Activity context, String title,
                                           String message, int positiveLabel, int negativeLable,
                                           final DialogCallback callback) {
        // Returns null without showing anything if the activity is finishing, so callers must
        // handle a null result.
        if (context.isFinishing()) {
            return null;
        }
        AlertDialog dialog = null;
        // No cancel listener is set, so dismissing with the back key or an outside touch sends
        // nothing to the callback. Both buttons dismiss the dialog after their listener runs.
        dialog = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (callback != null)
                            callback.onResult(102);
                    }
                })
                .setNegativeButton(negativeLable, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (callback != null)
                            callback.onResult(101);
                    }
                }).create();
        // show() runs before tintDialogTitle because the title and divider views are created while
        // the dialog is being shown.
        dialog.show();
        tintDialogTitle(dialog, context);
        return dialog;
    }

    // 列表选择
    public static Dialog showListDialog(Activity context, String title,
                                        String[] items, String defaultItem, Boolean hasCancel,
                                        final DialogCallback callback) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // hasCancel is unboxed here, so a null Boolean throws NullPointerException.
        if (hasCancel) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null)
                        callback.onResult(101);
                }
            });
        }
        // which is the zero-based index into items and is passed to the callback unchanged.
        dialog = builder
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null)
                            callback.onResult(which);
                    }
                }).create();

        // The cancel listener runs only when the dialog is cancelled (back key or outside touch),
        // so the callback gets 101 there without repeating a pick or the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null)
                    callback.onResult(101);
            }
        });
        dialog.show();
        tintDialogTitle(dialog, context);
        return dialog;
    }

    // 通过反射给标题文字和分割线着色
    public static void tintDialogTitle(AlertDialog dialog, Context activity) {
        // Reads AlertDialog's private mAlert controller and its mTitleView by reflection. If
        // either field is missing on the running platform, the exception is printed and the title
        // keeps its color, while the divider step below still runs.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mTitle = mAlertController.getClass().getDeclaredField(
                    "mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            if (mTitleView != null) {
                mTitleView.setTextColor(activity.getResources().getColor(
                        R.color.color_main));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the platform has no such id, getIdentifier returns 0, the lookup finds no view, and
        // the null check skips tinting.
        int divierId = activity.getResources().getIdentifier(
                "android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        if (null != divider) {
            divider.setBackgroundColor(activity.getResources().getColor(
                    R.color.color_main));
        }
    }

    // 自定义视图
    public static Dialog showViewDialog(Activity context, String title,
                                        View view, int positiveLabel, int negativeLabel,
                                        final DialogCallback callback) {
        // The caller's view is attached after create() and before show(), so it appears in the
        // dialog's content area. Cancelling with the back key sends nothing to the callback.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (callback != null)
                            callback.onResult(102);
                    }
                })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (callback != null)
                            callback.onResult(101);
                    }
                }).create();
        dialog.setView(view);
        dialog.show();
        tintDialogTitle(dialog, context);
        return dialog;
    }


    /**
     * Shows the image in a borderless, transparent square dialog sized to four fifths of the
     * screen width; for example, a screen 1080 px wide gives an 864 px square. Tapping the image
     * or outside the dialog closes it.
     */
    public static void showBigFace(Activity context, String icon) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The layout is inflated with a null parent, so its root layout params are ignored, and
        // the image size is set explicitly below.
        View view = dialog.getLayoutInflater().inflate(
                R.layout.dialog_big_face, null);
        MyNetworkImageView face = (MyNetworkImageView) view
                .findViewById(R.id.user_face);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = UiUtil.getScreenWidth()*4/5;
        params.width = params.height;
        face.setLayoutParams(params);
        face.loadImage(icon, VideoApplication.getInstance()
                .getImageLoader());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.isShowing()) {
            dialog.cancel();
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * Follows the same flow as showBigFace, but uses the Dialog_Fullscreen style and sizes the
     * image to the full screen width and height.
     */
    public static void showBigImage(Activity context, String image) {
        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        View view = dialog.getLayoutInflater().inflate(
                R.layout.dialog_big_image, null);
        MyNetworkImageView face = (MyNetworkImageView) view
                .findViewById(R.id.iv_image);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = UiUtil.getScreenHeight();
        params.width = UiUtil.getScreenWidth();
        face.setLayoutParams(params);
        face.loadImage(image, VideoApplication.getInstance()
                .getImageLoader());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.isShowing()) {
            dialog.cancel();
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }
}
