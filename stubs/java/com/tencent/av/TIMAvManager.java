// Stand-in for the Tencent AV recording/streaming service (not served): requests succeed at once, with no files or urls.
package com.tencent.av;

import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMAvManager {
    private static final TIMAvManager INSTANCE = new TIMAvManager();

    public static TIMAvManager getInstance() { return INSTANCE; }

    public enum StreamEncode { HLS, FLV, RAW, RTMP }

    public class RoomInfo {
        private int relationId, roomId;

        public void setRelationId(int relationId) { this.relationId = relationId; }

        public void setRoomId(int roomId) { this.roomId = roomId; }
    }

    public class RecordParam {
        private String filename;
        private boolean transCode, screenShot, waterMark;

        public void setFilename(String filename) { this.filename = filename; }

        public void setTransCode(boolean transCode) { this.transCode = transCode; }

        public void setSreenShot(boolean screenShot) { this.screenShot = screenShot; }

        public void setWaterMark(boolean waterMark) { this.waterMark = waterMark; }
    }

    public class StreamParam {
        private String channelName, channelDescr;
        private StreamEncode encode;

        public void setChannelName(String channelName) { this.channelName = channelName; }

        public void setChannelDescr(String channelDescr) { this.channelDescr = channelDescr; }

        public void setEncode(StreamEncode encode) { this.encode = encode; }
    }

    public class LiveUrl {
        private String url;

        public String getUrl() { return url; }
    }

    public class StreamRes {
        private final List<LiveUrl> urls = new ArrayList<LiveUrl>();

        public List<LiveUrl> getUrls() { return urls; }

        /**
         * Always 0 here, unlike a real stream result, which carries its channel id.
         */
        public long getChnlId() { return 0L; }
    }

    /**
     * Calls back at once on the calling thread, before returning; the Tencent service answers
     * later, after its server request.
     */
    public int requestMultiVideoRecorderStart(RoomInfo room, RecordParam param, TIMCallBack cb) {
        if (cb != null) cb.onSuccess();
        return 0;
    }

    public int requestMultiVideoRecorderStop(RoomInfo room, TIMValueCallBack<List<String>> cb) {
        if (cb != null) cb.onSuccess(new ArrayList<String>());
        return 0;
    }

    public int requestMultiVideoStreamerStart(RoomInfo room, StreamParam param, TIMValueCallBack<StreamRes> cb) {
        // The result has no URLs here; the real service returns the live stream addresses.
        if (cb != null) cb.onSuccess(new StreamRes());
        return 0;
    }

    public int requestMultiVideoStreamerStop(RoomInfo room, List<Long> channelIds, TIMCallBack cb) {
        if (cb != null) cb.onSuccess();
        return 0;
    }
}
