/*
 * Serializable pair of a stream's publisher profile and its RTMP details, both non-null by
 * default.
 */
package cn.gartatia.video.live.model;

import cn.gartatia.video.live.room.message.Rtmp;

import java.io.Serializable;

public class LiveStream implements Serializable{

    private static final long serialVersionUID = 2123030268962542059L;
    public User publisher = new User(); // 主播信息
    public Rtmp rtmp = new Rtmp();
}
