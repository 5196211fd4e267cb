/*
 * Declares the single onBack callback that an ExitFamilyCallback implementer provides.
 */
package cn.gartatia.video.live.family.presenter;

public interface ExitFamilyContract {

    interface ExitFamilyCallback{
        void onBack();
    }

}
