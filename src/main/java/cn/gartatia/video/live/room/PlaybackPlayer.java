package cn.gartatia.video.live.room;

import org.libsdl.app.SDLActivity;

/**
 * Extends SDLActivity without adding or overriding any member.
 */
public class PlaybackPlayer extends SDLActivity {
}
