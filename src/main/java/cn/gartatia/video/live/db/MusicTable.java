/*
 * Names the song table and its columns and builds the CREATE TABLE statement from those names.
 */
package cn.gartatia.video.live.db;

/** The downloaded songs of the karaoke picker, one row per song id. */
public final class MusicTable {
    public static final String TABLE_NAME = "live_music";
    public static final String BZID = "music_bzid";
    public static final String NAME = "music_name";
    public static final String SINGER = "music_singer";
    public static final String FILE_PATH = "music_file_path";
    public static final String LRC_PATH = "music_lrc_path";
    /**
     * Readers fetch the columns by position in this order, so reordering the array changes what
     * each cursor index holds.
     */
    public static final String[] TABLE_COLUMNS = new String[] {BZID, NAME, SINGER, FILE_PATH, LRC_PATH};
    /**
     * The song id is the INTEGER PRIMARY KEY, which is what lets replace overwrite a song that is
     * already saved.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            BZID + " INTEGER PRIMARY KEY," + NAME + " STRING," + SINGER + " STRING," +
            FILE_PATH + " STRING," + LRC_PATH + " STRING)";
}
