// Stand-in for the Tencent AV SDK (not served): a context whose start and room entry succeed on the main looper; no media flows.
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.av.opengl.GraphicRendererMgr;

public class AVContext {
    public static class StartParam {
        public int sdkAppId;
        public String accountType;
        public String appIdAt3rd;
        public String identifier;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();
    private AVRoomMulti room;
    private AVRoomMulti.EventListener roomListener;

    public static AVContext createInstance(Context context) { return new AVContext(); }

    public int start(StartParam param, final AVCallback cb) {
        handler.post(new Runnable() {
            public void run() {
                if (cb != null) cb.onComplete(0, "");
            }
        });
        return 0;
    }

    public int stop() {
        room = null;
        return 0;
    }

    public void destroy() {
        room = null;
    }

    public int enterRoom(final AVRoomMulti.EventListener listener, AVRoomMulti.EnterParam param) {
        roomListener = listener;
        room = new AVRoomMulti();
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onEnterRoomComplete(0);
            }
        });
        return 0;
    }

    public int exitRoom() {
        final AVRoomMulti.EventListener listener = roomListener;
        room = null;
        roomListener = null;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onExitRoomComplete();
            }
        });
        return 0;
    }

    public AVRoomMulti getRoom() { return room; }

    public AVAudioCtrl getAudioCtrl() { return audioCtrl; }

    public AVVideoCtrl getVideoCtrl() { return videoCtrl; }

    /**
     * Empty here, so no video is ever drawn; the real SDK attaches the renderer to the given
     * holder.
     */
    public void setRenderMgrAndHolder(GraphicRendererMgr mgr, Object holder) {
    }
}
