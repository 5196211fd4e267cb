/*
 * Holds one serializable live or playback room event, with the sender, the room and counters, chat
 * text and gift details. The gift itself is looked up by id from the gift cache when it is needed.
 */
package cn.gartatia.video.live.model;

import cn.gartatia.video.live.room.gift.GiftCache;

import java.io.Serializable;

public class HistoryPlayBackInfo implements Serializable {

    private static final long serialVersionUID = 2684030268962542059L;
    public long starTime;
    public String type = "";
    public String flag = "";
    public String room = "0";
    public String ispub = ""; // 1 直播，0直播结束进入回放
    public User from = new User(); // 公共字段
    public User user = new User(); // 公共字段
    public int likecnt = 0; // 公共字段
    public int likecnt_prev = 0;
    public int viewcnt = 0; // 当前房间观众人数
    public String usercnt = "0"; // 当前直播间流量，保留字段
    // 聊天消息内容
    public String content = "";
    public String message = null;
    // 该字段表示一个用户给另外一个用户送了礼物
    public User to = new User();
    public String gift_id = ""; // 礼物资源id
    public String gift_type; // 礼物特效：0=>无特效，1=>连击礼物，
    public int gift_count; // 礼物个数, 虚拟礼物资源包个数
    public int owner_newfans; // 送礼后新增粉丝数

    /**
     * Looks the gift up in GiftCache by gift_id on every call; no Gift is kept on this object.
     */
    public Gift getGift() {
        return GiftCache.getGift(gift_id);
    }

    public HistoryPlayBackInfo() {

    }
}
