/*
 * Holds a share target's name and resource ids, and maps the name to a SharePlatformType through
 * PlatformGridView.
 */
package cn.gartatia.video.live.share;

public class Platform {
    public String name;
    public int iconId;
    public int textId;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformGridView.SharePlatformType getType() {
        return PlatformGridView.SharePlatformType.getType(this.name);
    }
}
