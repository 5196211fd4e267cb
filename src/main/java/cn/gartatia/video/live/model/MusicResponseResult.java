/*
 * Reply shape for a song list, where result.songs holds the parsed songs.
 */
package cn.gartatia.video.live.model;

import java.util.List;

public class MusicResponseResult extends BaseResponseResult {

    public static class Result {
        public List<Music> songs;
    }

    public Result result;
}
