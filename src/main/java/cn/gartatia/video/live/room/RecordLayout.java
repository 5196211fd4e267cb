/*
 * Contract for a recording view: set finish and interrupt listeners, then start and stop
 * recording.
 */
package cn.gartatia.video.live.room;

import com.garretra.songstudio.BaseSongStudio;

public interface RecordLayout {
	void setOnFinishListener(BaseSongStudio.OnFinishListener listener);
	
	void setOnInterruptListener(BaseSongStudio.OnInterruptListener listener);
	
	void record();
	
	void onStop();
}
