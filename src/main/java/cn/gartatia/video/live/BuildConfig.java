package cn.gartatia.video.live;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
