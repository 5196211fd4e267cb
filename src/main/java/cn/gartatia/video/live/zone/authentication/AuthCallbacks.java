/*
 * Declares the callbacks a verification screen uses to ask its host to go back or to fill a photo
 * slot by index.
 */
package cn.gartatia.video.live.zone.authentication;

/**
 * 实名认证回调
 */
public interface AuthCallbacks {

    public interface AuthListener {
        public void onBack();

        public void onPhotoClick(final int index);
    }

}
