/*
 * Runs the karaoke feature of a live room. A click on the music button opens a search dialog, and
 * downloaded songs are saved to the account database. When a song is chosen it is decoded, and the
 * decoded PCM file is played twice over: through the local speaker with one effect, and into the
 * AV SDK audio data callback (id 1) with a second effect. Playback position drives the lyric
 * controller. The setup order is showMusic, decodeMusic, then playMusic; onNextMusic and
 * closePlayer tear this down.
 */
package cn.gartatia.video.live.room.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioTrack;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.symetix.aceffect.AudioEffect;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.db.AccountDatabase;
import cn.gartatia.video.live.lrc.KalaOKLyricView;
import cn.gartatia.video.live.lrc.LyricController;
import cn.gartatia.video.live.lrc.LyricLoader;
import cn.gartatia.video.live.model.Music;
import cn.gartatia.video.live.qcloud.QCSession;
import cn.gartatia.video.live.room.MusicSettingDialog;
import cn.gartatia.video.live.room.SearchMusicDialog;
import cn.gartatia.video.live.util.ToastUtil;

import com.flyco.dialog.widget.NormalDialog;
import com.gartatia.gartatiaMedia.AudioDecoder;
import com.gartatia.gartatiaMedia.AudioPCMSpeaker;
import com.gartatia.gartatiaMedia.StreamDescription;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class KaraokePresenter implements View.OnClickListener,MusicContract.MusicPlayerControls,
		MusicContract.MusicView {
	private Activity activity;
	private MusicContract.MusicMarker view;
	/**
	 * Created once in the constructor and reused by every speaker; it is detached and re-attached
	 * around each stop in onNextMusic and reset in closePlayer.
	 */
	private AudioEffect speakerEffect; // 扬声器播放音效
	private SearchMusicDialog musicDialog;
	private KalaOKLyricView lyricView;
	private RelativeLayout lyricContainer;
	/**
	 * Null until the first playMusic, so setPlayProgress and the player-control listeners can only
	 * run after a song has started.
	 */
	private AudioPCMSpeaker speaker; // 扬声器播放
	/**
	 * Replaced by a fresh instance each time registerPcmCallback opens the decoded file; it
	 * applies effects to the broadcast feed only.
	 */
	private AudioEffect pcmEffect; // 主播歌曲伴奏背景音
	/**
	 * Assigned in playMusic before play(). Both the position listener and the PCM callback read
	 * its sample rate and sample size.
	 */
	private StreamDescription streamDescription;

	private volatile boolean decodeFinished = false;

	private float scale = 0.02f;

	private volatile int state = 0;

	public KaraokePresenter(Activity activity, MusicContract.MusicMarker view) {
		this.activity = activity;
		this.view = view;
		// 扬声器音效
		speakerEffect = new AudioEffect();
		speakerEffect.attachEffect();
		speakerEffect.setEffectParam(4); // 默认设置为无效果
		bindMusicButton();

	}

	private void bindMusicButton() {
		activity.findViewById(R.id.iv_live_music).setOnClickListener(this);
	}

	private long lastStartTime = 0;

	/**
	 * Stops the broadcast feed first by disabling the SDK speaker and unregistering callback id 1,
	 * the id registerPcmCallback uses. It then stops local playback and detaches the lyrics, so a
	 * new song can be decoded straight after.
	 */
	@Override
	public void onNextMusic() {
		QCSession session = VideoApplication.getInstance().getQcSession();
		if (session != null && session.getAVContext() != null) {
			AVAudioCtrl audio_ctrl = session.getAVContext().getAudioCtrl();
			audio_ctrl.enableSpeaker(false);
			audio_ctrl.unregistAudioDataCallback(1);
		}

		if (speaker != null) {
			// The shared effect is detached only for the stop and attached again at once, so the
			// next speaker created in playMusic can use it.
			speakerEffect.detachEffect();
			speaker.stop();
			speakerEffect.attachEffect();
		}

		if (lyricView != null)
			lyricController.removeRenderer(lyricView);

		lyricController.clearRenderers();
		lastStartTime = 0;
	}

	@Override
	public void onPauseMusic() {

	}

	final LyricController lyricController = LyricController.getInstance();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_live_music:
			showMusicDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Creates a new dialog on every click and stores it, because showMusic later dismisses this
	 * same instance.
	 */
	private void showMusicDialog() {
		musicDialog = new SearchMusicDialog(activity, KaraokePresenter.this);
		musicDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				musicDialog.release();
			}
		});
		musicDialog.show();
	}

	/**
	 * Copies id, name and singer, and sets a file path only for a file that exists on disk. A
	 * missing lyric file therefore leaves lrcpath unset. RootView is not used.
	 */
	@Override
	public void showDownloadState(final Music music, File download_musicfile,
			File download_lrcfile, View RootView) {
		final Music dbMusic = new Music();


		dbMusic.setBzid(music.getBzid());
		dbMusic.setName(music.getName());

		dbMusic.setSinger(music.getSinger());
		if (download_musicfile != null && download_musicfile.exists()) {

			dbMusic.setFilepath(download_musicfile.getAbsolutePath());
		}
		if (download_lrcfile != null && download_lrcfile.exists()) {

			dbMusic.setLrcpath(download_lrcfile.getAbsolutePath());
		}
		AccountDatabase.getInstance(activity).saveMusic(dbMusic);
	}

	@Override
	public void showMessage(final String msg) {
		// Posted to the UI thread so that callers on download threads can show a toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showReusableToast(activity, msg);
			}
		});
	}

	@Override
	public void updateProgressView(final long current, final long total,
			final ProgressBar progressBar, final Button downloadBtn) {
		// Truncating float percentage: 512 of 1024 bytes gives 50, and 1023 of 1024 gives 99. Only
		// a complete download reaches 100 and hides the button and the bar.
		final int percent = (int) (current * 1.0f / (total * 1.0f) * 100);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
				if (percent == 100) {
					downloadBtn.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setProgress(percent);
					downloadBtn.setText(percent + "%");
					downloadBtn.setTextColor(Color.BLACK);

				}
			}
		});
	}

	@Override
	public void showMusic(final Music music) {
		// musicDialog must already exist, so this runs only after showMusicDialog.
		this.musicDialog.dismiss();
		if (activity.findViewById(R.id.iv_live_banner) != null)
			activity.findViewById(R.id.iv_live_banner).setVisibility(View.GONE);
		// While a song is playing, the user is asked before switching. Only the second entry of
		// the listener array has a callback; it tears down the current song and then decodes the
		// new one.
		if (speaker != null && speaker.isPlaying()) {
			final NormalDialog dialog = new NormalDialog(activity);
			dialog.c(false)
					.f(5.0f)
					.b("是否切换歌曲")
					.d(Gravity.CENTER)
					.b(Color.GRAY)
					.f(2)
					.a(new String[]{"取消","确定"}).show();
			dialog.a(new com.flyco.dialog.a.a[]{null, new com.flyco.dialog.a.a() {
				@Override
				public void a() {
					dialog.dismiss();
					onNextMusic();
					decodeMusic(music);
				}
			}});

		} else {
			decodeMusic(music);
		}
	}

	@Override
	public void setPlayProgress(int progress) {

		// The value is an effect preset, not a progress. 4, the constructor's default, removes the
		// speaker effect entirely, while any other value, for example 2, sets it on both effects.
		// pcmEffect always receives the value.
		if (progress != 4) {
			speakerEffect.setEffectParam(progress);
			speaker.setAudioEffect(speakerEffect);
		} else {
			speaker.setAudioEffect(null);
		}
		pcmEffect.setEffectParam(progress);
	}

	/**
	 * 解码音乐文件
	 */
	private void decodeMusic(final Music music) {

		Toast.makeText(activity, "正在解码文件,请稍后", Toast.LENGTH_LONG).show();

		// onSuccess hands over the decoded file path that playMusic plays and streams. onFail does
		// nothing, so a failed decode starts no playback and shows no message.
		AudioDecoder decoder = new AudioDecoder(music.getFilepath(),
				new AudioDecoder.AudioDecoderListener() {
					@Override
					public void onSuccess(String perference) {
						playMusic(perference, music);
					}

					@Override
					public void onFinish() {
						decodeFinished = true;
					}

					@Override
					public void onFail() {

					}

					@Override
					public void onDecodeData(byte[] pcmdata) {

					}
				});

		lastStartTime = System.currentTimeMillis();
		decoder.decode();

	}

	/**
	 * 设置歌曲相关参数,调整歌词界面 播放歌曲
	 */
	private void playMusic(final String perference, final Music music) {
		lyricContainer = (RelativeLayout) activity
				.findViewById(R.id.kalaok_container);
		// 注册回调
		AudioTrack.OnPlaybackPositionUpdateListener l = new AudioTrack.OnPlaybackPositionUpdateListener() {

			@Override
			public void onPeriodicNotification(AudioTrack track) {
				// Converts frames to milliseconds: a head position of 88200 at 44100 Hz gives
				// 88200 / 44100 * 1000 = 2000 ms. The result is posted to the UI thread to move
				// the lyrics.
				final long time = (long) (track.getPlaybackHeadPosition()
						* 1.0f / (streamDescription.getSampleRate() * 1.0f) * 1000);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lyricController.updatePosition(time);
					}
				});

			}

			@Override
			public void onMarkerReached(AudioTrack track) {

			}
		};

		speaker = new AudioPCMSpeaker(activity, l);

		speaker.setAudioEffect(speakerEffect);
		// Set before setFileAndFormat and play, because the position listener created above reads
		// it as soon as notifications arrive.
		streamDescription = new StreamDescription(44100, 2, 1);
		speaker.setFileAndFormat(perference, streamDescription);
		speaker.play();
		lastStartTime = System.currentTimeMillis();
		bindPlayerControls();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Any failure here, such as new File(null) throwing when the song has no lyric
				// path, is swallowed, so the song keeps playing without lyrics.
				try {

					lyricContainer.setVisibility(View.VISIBLE);

					if (lyricView == null)
						lyricView = (KalaOKLyricView) activity
								.findViewById(R.id.kalaok_view);
					lyricView.setVisibility(View.VISIBLE);

					LyricLoader.getInstance().load(new File(music.getLrcpath()));

					lyricController.clearRenderers();
					lyricController.addRenderer(lyricView);

				} catch (final Exception e) {

				}
			}
		});
		// Runs last and opens its own stream on the same decoded file, so the broadcast reads from
		// the start independently of the local speaker.
		registerPcmCallback(perference);
	}

	private void registerPcmCallback(String perference) {
		FileInputStream fileInputStream = null;
		try {
			// If the file cannot be opened, the method returns before a new pcmEffect is created,
			// and no callback is registered.
			fileInputStream = new FileInputStream(perference);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		final FileInputStream pcmStream = fileInputStream;
		pcmEffect = new AudioEffect();
		pcmEffect.setEffectParam(4);
		pcmEffect.attachEffect();

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AVContext av_context = VideoApplication.getInstance()
						.getQcSession().getAVContext();
				AVAudioCtrl audio_ctrl = av_context.getAudioCtrl();

				audio_ctrl
						.registAudioDataCallback(
								1,
								new AVAudioCtrl.RegistAudioDataCompleteCallback() {
									@Override
									protected int onComplete(
											AVAudioCtrl.AudioFrame frame, int flag) {
										frame.srcTye = 1;

										// Each request reads the next dataLen bytes in order,
										// applies the effect in place over lenRead / sample size
										// samples, and returns the buffer. Pausing the local
										// speaker does not stop this feed. It returns 1 on a read
										// error and 0 otherwise.
										byte[] data = new byte[frame.dataLen];
										int lenRead = 0;
										try {
											lenRead = pcmStream.read(data, 0,
													frame.dataLen);
										} catch (IOException e) {
											e.printStackTrace();
											return 1;
										}

										int nb_samples = lenRead
												/ streamDescription
														.getSampleSize();
										pcmEffect.doEffect(data, nb_samples,
												streamDescription
														.getSampleSize(),
												streamDescription
														.getChannels());
										frame.data = data;
										return 0;
									}
								});
			}
		});

	}

	/**
	 * 调整歌词界面需要显示的控件
	 */
	private void bindPlayerControls() {
		ImageView play_button = (ImageView) lyricContainer
				.findViewById(R.id.iv_btn_play);
		final ImageView finalPlayButton = play_button;
		// A selected button means paused: selecting it pauses a playing speaker, and deselecting
		// it resumes. These listeners are rebound on each playMusic.
		play_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleSelected(finalPlayButton);
				if (finalPlayButton.isSelected()) {
					if (speaker.isPlaying()) {
						speaker.pause();
					}
				} else {
					speaker.resume();
				}

			}
		});

		lyricContainer.findViewById(R.id.iv_btn_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new MusicSettingDialog(activity,
								KaraokePresenter.this).show();

					}
				});

		lyricContainer.findViewById(R.id.iv_btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closePlayer();
					}
				});

	}

	private void toggleSelected(ImageView imageView) {
		if (imageView.isSelected()) {
			imageView.setSelected(false);
		} else {
			imageView.setSelected(true);
		}
	}
	/**
	 * 关闭歌词界面
	 */
	private void closePlayer() {
		// Undoes playMusic: it stops the speaker, unregisters callback id 1, resets both effects
		// and the settings preset, and hides the lyric view.
		if (speaker.isPlaying()) {
			speaker.stop();
		}
		QCSession session = VideoApplication.getInstance().getQcSession();
		if (session != null && session.getAVContext() != null) {
			session.getAVContext().getAudioCtrl().unregistAudioDataCallback(1);
		}

		if (pcmEffect != null)
			pcmEffect.reset();
		if (speakerEffect != null) {
			speakerEffect.reset();
		}

		MusicSettingDialog.resetPreset();
		lyricContainer.setVisibility(View.GONE);
		lyricController.removeRenderer(lyricView);
	}

}
