/*
 * Declares camera switching, video and filter support checks for a live recorder.
 */
package cn.gartatia.video.live.room;

public interface LiveRecorder {
	void switchCamera();

	boolean isSupportVideo();

	boolean isSupportTwoCamer();

	boolean changeFilter(LiveRecorderFilter.FilterType ftype);

	boolean isSupportFilter();
}
