package cn.gartatia.video.live.family.presenter;

public interface RecommendFamilyContract {
    interface BackCallback {
        void onBack();
    }
}
