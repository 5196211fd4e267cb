/*
 * Callback that a reward screen helper uses to ask its host to go back.
 */
package cn.gartatia.video.live.reward;

public interface RewardCallbacks {

	public interface BackListener{
		public void onBack();
	}
}
