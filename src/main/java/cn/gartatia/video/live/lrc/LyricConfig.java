package cn.gartatia.video.live.lrc;

/**
 * 歌词配置参数
 */

public class LyricConfig {

    /**
     * 缩放模式
     */
    public static int scaleFactor = 1;

    /**
     * 高亮文本大小
     */
    public static int highlightTextSize = 20;

    /**
     * 文字的正常大小
     */
    public static int normalTextSize = 18;

    /**
     * 是否开启滚动特效
     */
    public static boolean scrollEnabled = true;
}
