/*
 * Declares the callbacks between music code and its screen. MusicView shows messages, track
 * details, download state and progress, and playback progress. MusicPlayerControls carries pause
 * and next-track actions, and MusicMarker declares no members.
 */
package cn.gartatia.video.live.room.presenter;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.gartatia.video.live.model.Music;

import java.io.File;

public interface MusicContract {
    interface MusicMarker {

    }

    interface MusicView {
        void showMessage(String message);
        void showMusic(Music music);
        void showDownloadState(Music music, File music_file, File temp_music_file, View holder);
        void updateProgressView(long path_dir, long fileSize, ProgressBar progressBar, Button dropButton);
        void setPlayProgress(int progress);
    }

    interface MusicPlayerControls {
        void onPauseMusic();
        void onNextMusic();
    }
}
