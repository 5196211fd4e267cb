package cn.gartatia.video.live.family.presenter;

public interface SearchFamilyContract {
    interface BackCallback {
        void onBack();
    }
}
