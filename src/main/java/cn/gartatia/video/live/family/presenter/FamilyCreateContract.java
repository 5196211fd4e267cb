/*
 * Declares the single back-navigation callback that a family-creation screen implements.
 */
package cn.gartatia.video.live.family.presenter;

public interface FamilyCreateContract {
    interface BackCallback {
        void onBack();
    }
}
