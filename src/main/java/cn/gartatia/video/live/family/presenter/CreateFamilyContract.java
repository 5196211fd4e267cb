/*
 * Callbacks through which CreateFamilyPresenter asks its host to go back or to let the user pick a
 * logo.
 */
package cn.gartatia.video.live.family.presenter;

public interface CreateFamilyContract {

    interface CreateFamilyCallback {
        void onBack();

        void onSelectLogo();
    }

}
