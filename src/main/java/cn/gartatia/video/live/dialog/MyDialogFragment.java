/*
 * Extends the library's simple dialog so that a button listener can be set on the fragment itself.
 * getDialogListener prefers that listener and otherwise falls back to the library's own lookup.
 * Builder makes the library build this class.
 */
package cn.gartatia.video.live.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * A simple dialog whose button listener can be handed to the fragment itself (setDialogListener)
 * instead of being the activity or target fragment.
 */
public class MyDialogFragment extends SimpleDialogFragment {

    /**
     * The listener is held only in a field, so a fragment recreated from saved state loses it and
     * the library's fallback applies.
     */
    private ISimpleDialogListener dialogListener;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    /**
     * Same as createBuilder.
     */
    public static Builder a(Context context, FragmentManager fragmentManager) {
        return createBuilder(context, fragmentManager);
    }

    public void setDialogListener(ISimpleDialogListener listener) {
        this.dialogListener = listener;
    }

    /**
     * Same as setDialogListener.
     */
    public void a(ISimpleDialogListener listener) {
        setDialogListener(listener);
    }

    @Override
    protected ISimpleDialogListener getDialogListener() {
        return dialogListener != null ? dialogListener : super.getDialogListener();
    }

    public static class Builder extends SimpleDialogBuilder {
        protected Builder(Context context, FragmentManager fragmentManager) {
            // Passing this class makes the builder create a MyDialogFragment rather than a plain
            // SimpleDialogFragment.
            super(context, fragmentManager, MyDialogFragment.class);
        }
    }
}
