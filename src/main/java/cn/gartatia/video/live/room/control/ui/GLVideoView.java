/*
 * Holds the play state of one video cell: the identifier and source type to show, an optional
 * event callback, a rotation, and audio and video flags. play and playMember set the stream and
 * ask for a redraw. release clears only the identifier and callback, then redraws. reset zeroes
 * the other settings but leaves the identifier alone, so a full clear needs both calls.
 */
package cn.gartatia.video.live.room.control.ui;

import android.content.Context;

import com.tencent.av.opengl.GraphicRendererMgr;

/**
 * One member's video inside a GLRootView. The frames come from the AV SDK renderer for the
 * identifier being played; the callback hears of the video events of that stream.
 */
public class GLVideoView extends GLContainerView {

    public interface VideoCallback {
        void onVideoEvent(int event, int width, int height);
    }

    private final Context context;
    private GraphicRendererMgr rendererMgr;
    private String identifier;
    private int videoSrcType;
    private VideoCallback callback;
    private int rotation;
    private boolean audioEnabled;
    private boolean videoEnabled;

    public GLVideoView(Context context, GraphicRendererMgr rendererMgr) {
        this.context = context;
        this.rendererMgr = rendererMgr;
    }

    public void playMember(String identifier, int videoSrcType) {
        // Passes a null callback, so any callback set by an earlier play call is dropped.
        play(identifier, videoSrcType, null);
    }

    public void play(String identifier, int videoSrcType, VideoCallback callback) {
        this.identifier = identifier;
        this.videoSrcType = videoSrcType;
        this.callback = callback;
        invalidate();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    /** Stops showing the stream. */
    public void release() {
        identifier = null;
        callback = null;
        invalidate();
    }

    /** Back to the state of a new view. */
    public void reset() {
        videoSrcType = 0;
        rotation = 0;
        audioEnabled = false;
        videoEnabled = false;
    }
}
