/*
 * Callback contract through which FamilyBegDetailsPresenter asks its host screen to go back.
 */
package cn.gartatia.video.live.family.presenter;

public interface BegDetailsContract {

    interface BegDetailsCallback {
        void onBack();
    }

}
