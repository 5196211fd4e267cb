/*
 * Declares the two sides of a running room game: a control interface that starts, stops, messages
 * and releases the game for a Room, and a view callback interface it notifies.
 */
package cn.gartatia.video.live.room.presenter;

import cn.gartatia.video.live.model.Room;

public interface GameContract
{
    interface GameControl
    {
        void startGame();

        void sendMessage(String message);

        boolean isGameRunning();

        Room getRoom();

        void stopGame();

        void release();
    }

    interface GameViewCallback
    {
        void onGameStarted();

        void onMessage(String message);

        void onClose();

        void onReset();
    }
}
