/*
 * Callback contract through which BegJoinPresenter asks its host screen to close.
 */
package cn.gartatia.video.live.family.presenter;

public interface BegJoinContract {

    interface BegJoinCallback {
        void onBack();
    }

}
