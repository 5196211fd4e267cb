/*
 * Maps numeric server error codes to user-facing messages. A static map is filled once at class
 * load, and getErrorString turns a code into its message.
 */
package cn.gartatia.video.live.room.message;

import java.util.HashMap;
import java.util.Map;

public class ContextError {
    public static final int NoError = 0;
    public static final int User_Join_Twice = 558;
    public static final int User_Join_Shield = 557;
    public static final int User_Join_System_Shield = 559;
    public static final int User_MUTED = 503;
    public static final int Room_NO_Exist = 568;
    public static final int Room_PassWord = 509;
    public static final int Room_End = 506;
    public static final int Room_MUTED = 533;
    public static final int Server_Closed = 534;
    public static final int Room_Invite_Forbid = 570;
    public static final int Live_Closed = 505;
    public static final int Couple_Cancled = 569;
    public static final int Couple_Forbid = 572;
    public static final int Couple_Disable = 573;
    public static final int Room_Gaming = 574;

    /**
     * Six-digit codes, outside the three-digit server range.
     */
    public static final int SocketException = 100405;
    public static final int SocketClosed = 100404;

    /**
     * Mutable and public; every entry is added in the static block below.
     */
    public static final Map<Integer, String> errorDict = new HashMap<Integer, String>();

    static {

        errorDict.put(501, "消息格式不正确无法进行该操作");
        errorDict.put(502, "用户等级不足无法进行该操作");
        errorDict.put(503, "用户财富不足无法进行该操作");
        errorDict.put(504, "用户没有权利执行该操作");
        errorDict.put(505, "直播节目已经结束，无法进入");
        errorDict.put(506, "用户不在当前房间中");
        errorDict.put(507, "密码不正确，无法进入该房间");
        errorDict.put(508, "房间人数达到上限，无法进入该房间");

        errorDict.put(509, "排麦列表已满，无法进行排麦");

        errorDict.put(510, "指定的用户已经不在房间中");
        errorDict.put(511, "指定的用户当前并没有在排麦");
        errorDict.put(512, "副麦当前被占据中，无法给另外一个人");

        errorDict.put(513, "指定的用户不在麦上");
        errorDict.put(514, "发请求的用户自身不在副麦上");
        errorDict.put(515, "发请求的用户自身并没有获得副麦使用权限");

        errorDict.put(517, "副麦功能当前被服务器关闭了");
        errorDict.put(534, "我们正在努力拯救网络，请稍后再试");
        errorDict.put(555, "用户发出的操作失败");
        errorDict.put(556, "不合法的排序策略");

        errorDict.put(558, "由于您的帐号已在其它手机上直播，不能进入自己的直播");
        errorDict.put(557, "播主已屏蔽您，您无法进入此直播");
        errorDict.put(559, "星河管理员已屏蔽您，您无法进入此直播");

        errorDict.put(561, "副麦上麦用户已经达到最大值");
        errorDict.put(562, "当前有其它游戏进行中，不能启动新的游戏");
        errorDict.put(563, "指定的游戏当前并没有运行");
        errorDict.put(569, "邀请已取消");
        errorDict.put(572, "该房间正在联麦,不允许互动直播");
        errorDict.put(568, "该房间直播已结束");
        errorDict.put(570, "当前房间不接受互动邀请");
        errorDict.put(573, "您正在联麦,不能进行互动直播");
        errorDict.put(574, "该房间正在进行游戏,不能惊醒互动直播");
    }

    /**
     * Zero gives an empty string; codes missing from the map (for example 516 or 560, or the
     * socket codes) give one fixed fallback message instead of null.
     */
    public static String getErrorString(int error) {
        if (error == NoError) {
            return "";
        } else {
            String hint = errorDict.get(error);
            if (hint == null) {
                return "未知错误";
            } else {
                return hint;
            }
        }
    }
}
