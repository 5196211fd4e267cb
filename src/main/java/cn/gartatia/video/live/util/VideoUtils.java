/*
 * Maps the level from SystemDevice.getMachineVideoLever() to capture and encode settings for live
 * video. getLiveVideoQuality returns one of three shared VideoQuality objects, while
 * getLiveVideoWidth and getLiveVideoHeight read separate per-level constants. For the level cases
 * listed, both sources give 320x480 for High and 240x360 for Mid and Low. Local video sizes are a
 * fixed 320x480 and never consult the level.
 */
package cn.gartatia.video.live.util;

public class VideoUtils {

	private static final int Mid_Live_Video_Width  = 240;
	private static final int Mid_Live_Video_Height = 360;
	private static final int Mid_Live_Video_Rate   = 300000;
	
	private static final int Low_Live_Video_Width  = 240;
	private static final int Low_Live_Video_Height = 360;
	private static final int Low_Live_Video_Rate   = 150000;
	
	private static final int High_Live_Video_Width  = 320;
	private static final int High_Live_Video_Height = 480;
	private static final int High_Live_Video_Rate   = 500000;
	
	private static final int High_Local_Video_Width  = 320;
	private static final int High_Local_Video_Height = 480;
	
	private static final int Mid_Local_Video_Width  = 320;
	private static final int Mid_Local_Video_Height = 480;
	
	private static final int Low_Local_Video_Width  = 320;
	private static final int Low_Local_Video_Height = 480;
	
	
	/**
	 * Shared instances with public mutable fields: changing width, height or rate on a returned
	 * object changes it for every later getLiveVideoQuality call.
	 */
	private static final VideoQuality LowQuality = new VideoQuality(240,360,300000);
	private static final VideoQuality MidQuality = new VideoQuality(240,360,500000);
	private static final VideoQuality HighQuality = new VideoQuality(320,480,500000);
	public static class VideoQuality {
		public int width;
		public int height;
		public int rate;
		public VideoQuality(int width,int height,int rate){
			this.width = width;
			this.height = height;
			this.rate = rate;
		}
		
	}
	
	public static VideoQuality getLiveVideoQuality()
	{
		// MidQuality is the result when the level matches none of the three cases.
		VideoQuality ret = MidQuality;
		switch(SystemDevice.getMachineVideoLever())
		{
			case High: ret = HighQuality; break;
			case Low: ret = LowQuality; break;
			case Mid: ret = MidQuality; break;
		}
		return ret;
	}
	public static int getLiveVideoWidth( )
	{
		// Starts at 0, so a level outside the three cases yields width 0; getLiveVideoHeight
		// behaves the same way.
		int ret = 0;
		switch(SystemDevice.getMachineVideoLever())
		{
			case High: ret = High_Live_Video_Width; break;
			case Low: ret = Low_Live_Video_Width; break;
			case Mid: ret = Mid_Live_Video_Width; break;
		}
		
		return ret;
	
	}
	
	public static int getLiveVideoHeight( )
	{
		int ret = 0;
		switch(SystemDevice.getMachineVideoLever())
		{
			case High: ret = High_Live_Video_Height; break;
			case Low: ret = Low_Live_Video_Height; break;
			case Mid: ret = Mid_Live_Video_Height; break;
		}
		
		return ret;
		
	}
	/**
	 * Always 320, whatever the level; getLocalVideoHeight likewise always returns 480.
	 */
	public static int getLocalVideoWidth( )
	{
		return High_Local_Video_Width;
		
	}
	
	public static int getLocalVideoHeight( )
	{
		return High_Local_Video_Height;
		
	}
	
}
