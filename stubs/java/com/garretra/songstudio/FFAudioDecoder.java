// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): the ffmpeg decoder node; it decodes nothing.
package com.garretra.songstudio;

public class FFAudioDecoder extends AudioNode {
    public interface DecodeListener {
        void onStatusChanged(FFAudioDecoder decoder);
    }

    private int status;
    private String dataSource;
    private LiveSongStudio.SongStudioMod mod;
    private DecodeListener decodeListener;

    @Override
    public AudioNodeType getType() { return AudioNodeType.AudioNodeType_Decoder; }

    public void setDecodeListener(DecodeListener listener) { decodeListener = listener; }

    public void setMod(LiveSongStudio.SongStudioMod mod) { this.mod = mod; }

    public void setDataSource(String url, StreamDescription format) {
        dataSource = url;
        outputFormat = format;
    }

    public int getStatus() { return status; }

    public void setStatus(int status) {
        this.status = status;
        if (decodeListener != null) decodeListener.onStatusChanged(this);
    }

    public int getBufferUsedSize() { return 0; }

    /** Length of the source in seconds (unknown: 0). */
    public double getDuration() { return 0; }

    public void seek(double seconds) {
    }
}
