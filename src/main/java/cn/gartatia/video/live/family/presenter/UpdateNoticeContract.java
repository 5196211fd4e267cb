/*
 * Callback contract through which UpdateNoticePresenter asks its host screen to go back.
 */
package cn.gartatia.video.live.family.presenter;

public interface UpdateNoticeContract {

    interface UpdateNoticeCallback {
        void onBack();
    }

}
