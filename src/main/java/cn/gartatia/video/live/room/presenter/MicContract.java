/*
 * Declares the three sides of the co-host microphone feature. MicUserActions holds the requests a
 * mic dialog can make, MicController holds the lifecycle and state calls the room screen drives,
 * and MicView is what the room screen exposes for placing co-host streams. MicPresenter implements
 * the first two and calls back into a MicView, which identifies each stream by a user identifier
 * string.
 */
package cn.gartatia.video.live.room.presenter;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;

public interface MicContract {

    interface MicUserActions {
        void enableMic(boolean enable);

        void startMic(User publisher);

        void stopMic(User publisher);

        void applyMic();

        void cancelMic();

        /**
         * 是否可连麦
         */
        boolean canGetMic();
    }

    interface MicView {
        void addMicUser(String user);

        void removeMicUser(String user);

        void clearMicView();

        void refreshMicView();

        void markMicUserOn(String user);

        /**
         * 添加连麦用户视频
         */
        void addMicVideo(String userId, ViewGroup videoView);

        /**
         * 获取房间信息
         */
        Room getRoom();

        void addMicLayout(RelativeLayout layoutView);
        void setRecorderFrame(FrameLayout view);
    }

    interface MicController {
        /**
         * 释放
         */
        void detach();

        /**
         * 绑定
         */
        void attach();

        /**
         * In MicPresenter this is true from the moment the user applies, before any stream is
         * live.
         */
        boolean isOnMic();

        /**
         * 收起对话框
         */
        void dismissDialog();

        void stopMic(User user);

        void cancelMic();
    }
}
