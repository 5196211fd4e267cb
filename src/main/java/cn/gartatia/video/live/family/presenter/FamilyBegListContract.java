/*
 * Holds only onBack, which FamilyBegListActivity answers by finishing itself.
 */
package cn.gartatia.video.live.family.presenter;

/**
 * Contract between the join-request list screen and its presenter.
 */
public interface FamilyBegListContract {

    interface UserListBackCallback {
        void onBack();
    }

}
