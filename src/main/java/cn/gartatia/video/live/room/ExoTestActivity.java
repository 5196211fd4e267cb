/*
 * Test screen that plays one fixed MP4 address through an ExoPlayer instance shown in
 * GartatiaExoPlayerView. onCreate builds the shared data source factory and installs a
 * process-wide cookie manager. Lifecycle callbacks create the player through initializePlayer and
 * tear it down through releasePlayer, using onStart/onStop or onResume/onPause depending on
 * whether s.a_4 exceeds 23. releasePlayer saves the play flag, window index and position into
 * fields that the next initializePlayer restores when isSeekable is set. Player errors show a
 * toast and set needsPrepare so the media source is prepared again.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.room.player.GartatiaExoPlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.extractor.c_2;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.util.s;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class ExoTestActivity extends Activity implements View.OnClickListener,
    com.google.android.exoplayer2.b.h.a<com.google.android.exoplayer2.b.e.a>, com.google.android.exoplayer2.d.a,
    PlaybackControlView.b {

  /**
   * Static, so every instance of this activity and every data source factory built here share one
   * meter.
   */
  private static final com.google.android.exoplayer2.upstream.h bandwidthMeter =
      new com.google.android.exoplayer2.upstream.h();

  private static final CookieManager defaultCookieManager;
  static {
    defaultCookieManager = new CookieManager();
    // Cookies are accepted only from the original server; the same static manager is reused by all
    // instances.
    defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  private com.google.android.exoplayer2.upstream.d.a dataSourceFactory;
  private com.google.android.exoplayer2.m player;
  private PlayerEventListener eventListener;

  private GartatiaExoPlayerView playerView;

  private int resumeWindow;
  private long resumePosition;
  private boolean isSeekable;

  private com.google.android.exoplayer2.b.e trackSelector;
  private boolean needsPrepare;

  private Handler handler;
  private com.google.android.exoplayer2.n.b window;
  private boolean playWhenReady;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exo_test);
    // This factory gives the bandwidth meter to both the outer factory and the inner one built
    // with the user agent; buildDataSourceFactory(false) differs by leaving the inner one without
    // it.
    dataSourceFactory = new com.google.android.exoplayer2.upstream.j(this, bandwidthMeter,
            new com.google.android.exoplayer2.upstream.l(buildUserAgent(this, "videoapp"), bandwidthMeter));
    // Comparing by reference avoids replacing the default handler on every onCreate when it is
    // already this manager.
    if (CookieHandler.getDefault() != defaultCookieManager) {
      CookieHandler.setDefault(defaultCookieManager);
    }

    handler = new Handler();
    window = new com.google.android.exoplayer2.n.b();

    playerView = (GartatiaExoPlayerView) findViewById(R.id.player_view);
    playerView.setControllerVisibilityListener(this);
    playerView.requestFocus();
  }

  @Override
  public void onNewIntent(Intent intent) {
    // The old player is released, saving its resume fields, and isSeekable is cleared so
    // initializePlayer will not seek to the saved window and position for the new intent.
    releasePlayer();
    isSeekable = false;
    setIntent(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    // When s.a_4 is above 23, the player lives from onStart to onStop; otherwise it lives from
    // onResume to onPause, as mirrored in the other three callbacks.
    if (s.a_4 > 23) {
      initializePlayer();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The player == null term also recreates the player in the above-23 case when none exists. For
    // example, onNewIntent releases it between onPause and onResume without a new onStart.
    if ((s.a_4 <= 23 || player == null)) {
      initializePlayer();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (s.a_4 <= 23) {
      releasePlayer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (s.a_4 > 23) {
      releasePlayer();
    }
  }

  private String buildUserAgent(Context context, String applicationName) {
    String applicationVersion;
    try {
      String packageName = context.getPackageName();
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      applicationVersion = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // A missing package gives "?" as the version, so the user agent is still built.
      applicationVersion = "?";
    }
    return applicationName + "/" + applicationVersion + " (Linux;Android " + Build.VERSION.RELEASE
        + ") " + "ExoPlayerLib/2.0.4";
  }

  // OnClickListener methods

  @Override
  public void onClick(View view) {

  }

  // Player events

  @Override
  public void onLoadingChanged(boolean isLoading) {
    // Do nothing.
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
  }

  @Override
  public void onTimelineChanged(com.google.android.exoplayer2.n timeline, Object manifest) {
    // isSeekable is true only for a non-null timeline whose a() count is positive and whose entry
    // at the last index has e false. initializePlayer uses it to decide whether to restore the
    // saved position and which flags to prepare with.
    isSeekable = timeline != null && timeline.a() > 0
        && !timeline.a(timeline.a() - 1, window).e;
  }

  @Override
  public void onPlayerError(ExoPlaybackException e) {
    String errorString = null;
    // Only renderer errors caused by decoder initialization get a message; every other error
    // produces no toast but still sets needsPrepare.
    if (e.type == ExoPlaybackException.TYPE_RENDERER) {
      Exception cause = e.getRendererException();
      if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
        // Special case for decoder initialization failures.
        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
            (MediaCodecRenderer.DecoderInitializationException) cause;
        // With no decoder name, the cause chooses among a query failure, a missing secure decoder
        // and a missing decoder for the mime type; with a name, the named decoder could not be
        // instantiated.
        if (decoderInitializationException.decoderName == null) {
          if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
            errorString = getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.secureDecoderRequired) {
            errorString = getString(R.string.error_no_secure_decoder,
                decoderInitializationException.mimeType);
          } else {
            errorString = getString(R.string.error_no_decoder,
                decoderInitializationException.mimeType);
          }
        } else {
          errorString = getString(R.string.error_instantiating_decoder,
              decoderInitializationException.decoderName);
        }
      }
    }
    if (errorString != null) {
      showToast(errorString);
    }
    // Forces the next initializePlayer to prepare the media source again even though the player
    // object is kept.
    needsPrepare = true;
  }

  @Override
  public void onPositionDiscontinuity() {
  }

  // Track selection events

  @Override
  public void onTrackSelectionsChanged(
      com.google.android.exoplayer2.b.g<? extends com.google.android.exoplayer2.b.e.a> trackSelections) {
  }

  // Controller visibility

  @Override
  public void onVisibilityChange(int visibility) {
  }

  // Internal methods

  private void initializePlayer() {
    Intent intent = getIntent();
    // A new player is built only when none exists; an existing one is kept and re-prepared only
    // when needsPrepare is set.
    boolean needNewPlayer = player == null;
    if (needNewPlayer) {
      eventListener = new PlayerEventListener();
      com.google.android.exoplayer2.b.a.a_2 videoTrackSelectionFactory =
              new com.google.android.exoplayer2.b.a.a_2(bandwidthMeter);
      trackSelector = new com.google.android.exoplayer2.b.c(handler,
              videoTrackSelectionFactory);
      // Both the activity and the event listener are registered with the track selector, and the
      // same listener is registered with the player under four listener types through casts.
      trackSelector.a(this);
      trackSelector.a(eventListener);

      player = com.google.android.exoplayer2.e.a(this, trackSelector, new com.google.android.exoplayer2.c(),
              null, false);
      player.a(this);
      player.a((com.google.android.exoplayer2.d.a) eventListener);
      player.a((com.google.android.exoplayer2.audio.c) eventListener);
      player.a((com.google.android.exoplayer2.video.d) eventListener);
      player.a((com.google.android.exoplayer2.metadata.b.a) eventListener);
      playerView.setPlayer(player);

      // The window and position saved by releasePlayer are applied only while isSeekable holds;
      // onNewIntent clears it so they are skipped.
      if (isSeekable) {
        // -9223372036854775807L marks an unknown position
        if (resumePosition == -9223372036854775807L) {
          player.a(resumeWindow);
        } else {
          player.a(resumeWindow, resumePosition);
        }
      }

      // Restores the play flag saved by releasePlayer; before any release it is the field default,
      // false.
      player.a(playWhenReady);
      // A freshly built player always needs a source, so the preparation below is forced.
      needsPrepare = true;
    }
    if (needsPrepare) {
      Uri uri = Uri.parse("http://vod.example/test_video.f0.mp4");
      com.google.android.exoplayer2.source.e mediaSource = buildMediaSource(uri, null);
      // Both flags passed here are !isSeekable, so they follow whether the saved position was
      // restorable.
      player.a(mediaSource, !isSeekable, !isSeekable);
      needsPrepare = false;
    }
  }

  private void releasePlayer() {
    if (player != null) {
      // State is captured before player.d() and nulling because the next initializePlayer reads
      // these fields.
      playWhenReady = player.b();
      resumeWindow = player.f();
      // Starts from the unknown-position marker and is replaced by player.h() only when the
      // timeline entry at resumeWindow has d set; otherwise initializePlayer restores the window
      // alone.
      resumePosition = -9223372036854775807L;
      com.google.android.exoplayer2.n timeline = player.e();
      if (timeline != null && timeline.a(resumeWindow, window).d) {
        resumePosition = player.h();
      }
      player.d();
      player = null;
      eventListener = null;
    }
  }

  private com.google.android.exoplayer2.upstream.d.a buildDataSourceFactory(boolean useBandwidthMeter) {
    return new com.google.android.exoplayer2.upstream.j(this, bandwidthMeter,
            new com.google.android.exoplayer2.upstream.l(buildUserAgent(this, "videoapp"),
                useBandwidthMeter ? bandwidthMeter : null));
  }

  private com.google.android.exoplayer2.source.e buildMediaSource(Uri uri, String overrideExtension) {
    // A non-empty overrideExtension is prefixed with a dot and typed instead of the URI's last
    // path segment; initializePlayer passes null, so the segment is used.
    int type = !TextUtils.isEmpty(overrideExtension) ? s.i("." + overrideExtension) : s.i(uri.getLastPathSegment());
    // Build the media source for the inferred content type
    switch (type) {
      // Cases 1 and 0 give the outer source a factory without the bandwidth meter and wrap the
      // shared dataSourceFactory in the nested factory; cases 2 and 3 take the shared factory
      // directly.
      case 1:
        return new com.google.android.exoplayer2.source.smoothstreaming.d(uri, buildDataSourceFactory(false),
            new com.google.android.exoplayer2.source.smoothstreaming.a.a_2(dataSourceFactory), handler, eventListener);
      case 0:
        return new com.google.android.exoplayer2.source.b.c(uri, buildDataSourceFactory(false),
            new com.google.android.exoplayer2.source.b.f.a(dataSourceFactory), handler, eventListener);
      case 2:
        return new com.google.android.exoplayer2.source.c.f(uri, dataSourceFactory, handler, eventListener);
      case 3:
        return new ExtractorMediaSource(uri, dataSourceFactory, new c_2(),
            handler, eventListener);
      default: {
        // Any type outside 0 to 3 throws, and the exception surfaces through initializePlayer in
        // the lifecycle callback that called it.
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  private void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

}
