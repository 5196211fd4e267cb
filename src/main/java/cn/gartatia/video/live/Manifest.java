/*
 * Exposes a single custom permission name as a compile-time string constant.
 */
package cn.gartatia.video.live;

public final class Manifest {
  public static final class permission {
    public static final String live="getui.permission.GetuiService.cn.gartatia.video.live";
  }
}
