/*
 * Declares the callbacks a family detail screen implements for back navigation and for taps on the
 * logo row.
 */
package cn.gartatia.video.live.family.presenter;

public interface FamilyDetailContract {
    interface DetailCallback {
        void onBack();

        void onLogoClick();
    }
}
