/*
 * Shows the dialog_wait_inviting layout, which its a() override inflates and sizes; the b()
 * override does nothing.
 */
package cn.gartatia.video.live.room.hudong;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.gartatia.video.live.R;

import com.flyco.dialog.widget.internal.BaseAlertDialog;

public class WaitInviteDialog extends BaseAlertDialog<WaitInviteDialog>
{
    private static int themeResId = R.style.MyDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    public WaitInviteDialog(Context context)
    {
        super(context);
    }
    
    @Override
    public View a()
    {
        View rootView = View.inflate(getContext(),
                R.layout.dialog_wait_inviting, null);
        a(0.8f);
        return rootView;
    }

    /**
     * The body is empty, so this dialog adds no behaviour of its own here.
     */
    @Override
    public void b()
    {

    }
}
