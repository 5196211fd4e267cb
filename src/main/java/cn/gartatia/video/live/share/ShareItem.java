/*
 * Holds one grid cell's platform name, icon and label; the name resolves to a SharePlatformType,
 * with SheJiao as fallback.
 */
package cn.gartatia.video.live.share;

public class ShareItem {
	public String name;
	public int iconRes;
	public int textRes;

	public ShareItem(String str) {
		name = str;
	}

	public String getName() {
		return name;
	}

	public PlatformGridView.SharePlatformType getPlatformType() {
		return PlatformGridView.SharePlatformType.getType(name);
	}
}
