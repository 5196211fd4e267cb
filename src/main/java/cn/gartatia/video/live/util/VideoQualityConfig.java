/*
 * Maps the device's performance tier from SystemDevice to capture settings. It provides a size and
 * bitrate bundle, separate width and height values, and a preview width taken as a share of the
 * screen.
 */
package cn.gartatia.video.live.util;

public class VideoQualityConfig {
    public static class QualityParams{
        public int width;
        public int height;
        public int bitrate;
        public QualityParams(int width,int height,int bitrate){
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
        }
    }
    /**
     * High and Mid hold the same numbers, so only Low lowers the bitrate.
     */
    private static final QualityParams lowParams = new QualityParams(360, 480,300000);
    private static final QualityParams midParams = new QualityParams(360, 480,500000);
    private static final QualityParams highParams = new QualityParams(360,480,500000);
    public static final QualityParams defaultParams = new QualityParams(360,640,500);
    public static QualityParams getQualityParams(){
        // Mid is the starting value and is returned if the level matches none of the cases.
        QualityParams params = midParams;
        SystemDevice.MachineLever level = SystemDevice.getMachineLever();
        switch (level){
            case Mid: params=midParams;break;
            case High: params = highParams;break;
            case Low: params= lowParams;break;
        }
        return params;
    }

    public static int getWidthByLevel() {
        SystemDevice.MachineLever level = SystemDevice.getMachineLever();
        switch (level) {
            case High:
                return 480;
            case Mid:
                return 360;
            case Low:
                return 360;
            default:
                break;
        }
        // Reached only when the level matches no case, giving 0.
        return 0;

    }

    public static int getHeightByLevel() {
        SystemDevice.MachineLever level = SystemDevice.getMachineLever();
        switch (level) {
            case High:
                return 320;
            case Mid:
                return 240;
            case Low:
                return 240;
            default:
                break;
        }
        return 0;

    }

    public static int getPreviewWidth(){
        // Dividing by 100 first floors the width to whole hundreds, so 1080 px gives 10 * 37 =
        // 370, not 399.
        int screenWid = UiUtil.getScreenWidth()/100;
        return screenWid * 37;

    }
}
