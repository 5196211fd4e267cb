// Stand-in for android-styled-dialogs' builder base (not served): collects arguments and shows the dialog fragment through a FragmentManager.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

@SuppressWarnings("unchecked")
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {
    public static final String DEFAULT_TAG = "simple_dialog";
    protected final Context mContext;
    protected final FragmentManager mFragmentManager;
    protected final Class<? extends BaseDialogFragment> mClass;
    private boolean mCancelable = true;
    private boolean mCancelableOnTouchOutside = true;
    private int mRequestCode = -42;

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> clazz) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mClass = clazz;
    }

    protected abstract Bundle prepareArguments();

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return (T) this;
    }

    public T setCancelableOnTouchOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
        if (cancelable) {
            mCancelable = true;
        }
        return (T) this;
    }

    /** Obfuscated name of setCancelableOnTouchOutside. */
    public T a(boolean cancelable) {
        return setCancelableOnTouchOutside(cancelable);
    }

    public T setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return (T) this;
    }

    public DialogFragment show() {
        Bundle args = prepareArguments();
        args.putBoolean(BaseDialogFragment.ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
        // Only the arguments carry the request code; this stub sets no target fragment, while the
        // library's builder has setTargetFragment for one.
        args.putInt(BaseDialogFragment.ARG_REQUEST_CODE, mRequestCode);
        BaseDialogFragment fragment = (BaseDialogFragment) Fragment.instantiate(mContext, mClass.getName(), args);
        fragment.setCancelable(mCancelable);
        // Always DEFAULT_TAG here; the library's builder also has setTag to choose the tag.
        fragment.show(mFragmentManager, DEFAULT_TAG);
        return fragment;
    }

    /** Obfuscated name of show. */
    public DialogFragment d() {
        return show();
    }
}
