/*
 * Acts on a push message, and only when type is "liveinfo". It first broadcasts a request to close
 * any open live room, then opens LiveRoomActivity for a Room built from the room string.
 */
package cn.gartatia.video.live.model;

import android.content.Context;
import android.content.Intent;

import cn.gartatia.video.live.room.LiveRoomActivity;

public class BasePushMode {
    public String type = "";
    public String room = "";

    public void lanchType(Context context){
        if("liveinfo".equals(type)){ //进入直播间
            context.sendBroadcast(new Intent("android.intent.action.FINISH_LAST_LIVE "));//关闭上一个直播间
            Intent intent = new Intent(context, LiveRoomActivity.class);
            intent.putExtra("room", new Room(room));
            // Needed because the context may not be an activity, and starting an activity from one
            // requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
