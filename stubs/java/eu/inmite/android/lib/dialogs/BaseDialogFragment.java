// Stand-in for android-styled-dialogs' base fragment (not served): a support DialogFragment that finds who to tell about its buttons.
package eu.inmite.android.lib.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public abstract class BaseDialogFragment extends DialogFragment {
    public static final String ARG_REQUEST_CODE = "request_code";
    public static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_oto";

    protected int mRequestCode;

    /** The listeners to tell: the target fragment, else the activity, when they implement the type. */
    protected <L> L findListener(Class<L> type) {
        Fragment target = getTargetFragment();
        if (type.isInstance(target)) {
            return type.cast(target);
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }
}
