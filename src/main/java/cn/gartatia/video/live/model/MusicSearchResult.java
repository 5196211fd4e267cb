/*
 * Reply shape for a song search: one page of songs together with the pn, rn and total paging
 * values.
 */
package cn.gartatia.video.live.model;

import java.util.List;

public class MusicSearchResult extends BaseResponseResult {

    public static class Result {
        public int pn;
        public int rn;
        public List<Music> songs; // 搜索结果，参照热门音乐接口返回结果数据结构
        public int total; // 总的相应条数
    }

    public Result result;
}
