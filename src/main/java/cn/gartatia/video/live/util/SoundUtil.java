/*
 * Wraps a SoundPool and tracks load results. soundPaths maps a sample id's string key to a path,
 * soundEntries maps a path to its load state, and pendingPlays holds keys of samples to play once
 * loaded. The load-complete listener ties these together: it marks successful loads, drops failed
 * paths and plays pending samples.
 */
package cn.gartatia.video.live.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.text.TextUtils;

import java.util.HashMap;

public class SoundUtil {

	private class SoundEntry {
		private boolean loaded;

		public void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}
	}

	private HashMap<String, SoundEntry> soundEntries;
	private SoundPool soundPool = null;
	private HashMap<String, String> soundPaths;
	private int[] streamIds = new int[3];
	private HashMap<String, String> pendingPlays;

	/**
	 * IntValue maps null to -1 and each constant to its number, 0 to 2.
	 */
	public enum SoundType {
		ZhangSheng(0),

		ShangMai(1),

		Kiss(2);

		public static int IntValue(SoundType type) {
			return type != null ? type.value() : -1;
		}

		int mType = 0;

		SoundType(int type) {
			mType = type;
		}

		public int value() {
			return mType;
		}
	}

	public SoundUtil(Context context) {
		initSoundPool(context);
	}

	private void initSoundPool(Context context) {
		// Re-initialising releases the old pool and discards both maps, so earlier sample ids no
		// longer resolve to paths.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
			soundEntries.clear();
			soundEntries = null;
			soundPaths.clear();
			soundPaths = null;
		}
		soundPaths = new HashMap<String, String>();
		soundEntries = new HashMap<String, SoundEntry>();
		// The pool allows up to 35 simultaneous streams on the music stream; srcQuality 0 is the
		// documented default.
		soundPool = new SoundPool(35, AudioManager.STREAM_MUSIC, 0);
		if (soundPool != null) {
			soundPool
					.setOnLoadCompleteListener(new OnLoadCompleteListener() {

						@Override
						public void onLoadComplete(SoundPool pool,
												   int sampleId, int status) {

							if (soundPaths != null) {
								String path = soundPaths.get(idToKey(sampleId));
								LogUtil2.logDebug(
										"SoundUtil",
										"onLoadComplete: " + path + "; id: "
												+ sampleId + "; " + status);
								if (!TextUtils.isEmpty(path)) {

									if (soundEntries != null) {
										if (status == 0) {
											SoundEntry entry = soundEntries
													.get(path);
											if (entry != null) {
												entry.setLoaded(true);
												soundEntries.put(path, entry);
												// play a sound that was requested before it finished loading
												if (pendingPlays != null
														&& pendingPlays
																.containsKey(idToKey(sampleId))) {
													// Plays once at half volume on both channels, with
													// priority 0, no loop and normal rate.
													soundPool.play(sampleId,
															0.5f, 0.5f, 0, 0,
															1.0f);
													pendingPlays
															.remove(idToKey(sampleId));
												}
											}
										} else {
											soundEntries.remove(path);
										}
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Gives the decimal string of the sample id, so 7 becomes "7"; this is the key used in
	 * soundPaths and pendingPlays.
	 */
	public String idToKey(int id) {
		return "" + id;
	}
}
