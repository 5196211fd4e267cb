// Stand-in for android-styled-dialogs' listener (not served): told which dialog (by request code) had its positive or negative button clicked.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
