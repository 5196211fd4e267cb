/*
 * Enumerates the room socket commands, each tied to the fixed string that appears in the "type" or
 * "cmd" field. LiveMessage.getSocketMessage sends getKey() as "cmd". Incoming "type" values are
 * matched back to a constant in one of two ways. LiveMessage.getMessageKey ignores case and falls
 * back to Message_Null, while getValue is case-sensitive and returns null. Only some constants
 * have a case in LiveMessage.parseResult; the others produce no parsed message.
 */
package cn.gartatia.video.live.room.message;

/**
 * Declaration order matters for lookups: getValue and LiveMessage.getMessageKey both scan values()
 * from the top and stop at the first match.
 */
public enum MessageKey {
	/**
	 * 空
	 */
	Message_Null(""),
	/**
	 * 所有消息
	 */
	Message_ALL("allmessage"),
	/**
	 * 用户登录服务器
	 */
	Message_Login("login"),
	/**
	 * 用户进入房间 (兼容)
	 */
	Message_Join("join"),
	/**
	 * Music用户进入房间
	 */
	Message_Boot("boot"),
	/**
	 * 更新用户信息
	 */
	Message_Update("updateinfo"),
	/**
	 * 用户离开房间
	 */
	Message_Leave("leave"),
	/**
	 * 推送上麦用户列表
	 */
	Message_GetMicerList("getmq"),

	/**
	 * 用户请求上麦
	 */
	Message_ApplyMic("applymic"),
	/**
	 * 用户取消上麦
	 */
	Message_CancelMic("cancelmic"),
	/**
	 * 用户选择上麦类型（主播／听众）
	 */
	Message_SwitchMic("switchmic"),
	/**
	 * 用户开启麦克风发言
	 */
	Message_StartMic("startmic"),
	/**
	 * 用户上麦成功
	 */
	Message_UpMic("upmic"),
	/**
	 * 用户上麦失败
	 */
	Message_FailMic("failmic"),
	/**
     * 允许继续上麦
     */
    Message_Enablemic("enablemic"),
    /**
     * 禁止继续上麦
     */
    Message_Disablemic("disablemic"),
	/**
	 * 心跳包
	 */
	Message_HeartBeat("heartbeat"),
	/**
	 * 关闭直播间
	 */
	Message_CloseRoom("closeroom"),
	/**
	 * 兼容leave+join结构
	 */
	Message_FeedBack("feedback"),

	/**
	 * 获取单个房间信息
	 */
	Message_Get_Single_Room("get_single_room"),
	/**
	 * 主播端邀请联播
	 */
	Message_Invite("invite_couple"),
	/**
	 * 听众端接受联播邀请
	 */
	Message_Accept_Invite("accept_couple"),
	/**
	 * 听众端拒绝联播提问
	 */
	Message_Refuse_Invite("deny_couple"),
	/**
	 * 退出联播
	 */
	Message_Quit_Couple("quit_couple"),
	/**
	 * 屏蔽对方音视频
	 */
	Message_Couple_Mask("mask_couple"),
	/**
	 * 中断直播
	 */
	Message_Interrupt_Show("interrupt_show"),
	/**
	 * 恢复被中断的直播
	 */
	Message_Recover_Show("recover_show"),

	/**
	 * 用户进入房间
	 */
	Message_UserIn("userin"),
	/**
	 * 用户退出房间
	 */
	Message_UserOut("userout"),
	/**
	 * 用户被踢
	 */
	Message_UserKicked("userkicked"),
	/**
	 * 用户下线
	 */
	Message_OffLine("offline"),
	/**
	 * 用户发言
	 */
	Message_Talk("talk"),

	//mic
	/**
	 * 用户上麦请求
	 */
	Message_GetMic("getmic"),
    /**
     * 即将上麦提醒
     */
    Message_MicWillUp("micwillup"),
	/**
	 * 用户上麦
	 */
	Message_MicUp("micup"),
	/**
	 * 用户下麦
	 */
	Message_MicDown("micdown"),
	/**
	 * 用户上麦失败
	 */
	Message_MicFail("micfail"),
	/**
	 * 下麦请求
	 */
	Message_StopMic("stopmic"),
	/**
	 * 允许上麦
	 */
	Message_MicOn("micon"),
	/**
	 * 禁止上麦
	 */
	Message_MicOff("micoff"),
	/**
	 * 麦列表变化
	 */
	Message_MicListChange("miclistchg"),
	/**
	 * 解散房间
	 */
	Message_RoomClosed("roomclosed"),
	/**
	 * 房间状态改变
	 */
	Message_RoomStat("roomstat"),


	//礼物
	Message_Gift("givegift"),
	/**
	 * 新增关注
	 */
	Message_Newfans("newfans"),
	/**
	 * 分享消息
	 */
	Message_Usershare("usershare"),
	/**
	 * 系统通知
	 */
	Message_sysnotify("sysnotify"),
	/**
	 * Incoming barrage is parsed as a ChatMessage of type Chat_Barrage, the same class used for
	 * talk.
	 */
	Message_Barrage("barrage"),


	//魅力值更新
	Message_Charm_Update("charm_update"),
	/**
	 * Parsed into a SimpleMessage of type Message_Receive_Invite; Message_Invite above is a
	 * separate key with its own string.
	 */
	Message_Receive_Invitation("couple_invite"),
	/**
	 * 结束联播
	 */
	Message_Stop_Couple("stop_couple"),
	/**
	 * 响应用户开始联播
	 */
	Message_Start_Couple("start_couple"),
	/**
	 * 请求联播被拒绝
	 */
	Message_Couple_Denied("couple_denied"),
	//直播打赏
	Message_Gift_Reward("gift_reward"),

	//被停的直播
	/**
	 * 服务器返回直播被中断
	 */
	Message_Show_Interrupted("show_interrupted"),
	/**
	 * 服务器返回直播被恢复
	 */
	Message_Show_Recovered("show_recovered"),

	//游戏
    /**
     * 开启骰子
     */
    Message_StartDice("start_dice"),
    /**
     * 广播骰子开始
     */
    Message_DiceStart("dice_start"),
    /**
     * 骰子状态
     */
    Message_DiceStatus("dice_status"),
	/**
	 * 停止骰子
	 */
	Message_StopDice("stop_dice"),
    /**
     * 骰子停止
     */
    Message_DiceStop("dice_stop"),
    /**
     * 开启真心话
     */
    Message_StartTruth("start_truth"),
    /**
     * 广播真心话
     */
    Message_TruthStart("truth_start"),
    /**
     * 抛出题目
     */
    Message_PlayTruth("play_truth"),
    /**
     * 真心话状态信息
     */
    Message_TruthStatus("truth_status"),
	/**
	 * 停止真心话
	 */
	Message_StopTruth("stop_truth"),
    /**
     * 真心话游戏停止
     */
    Message_TruthStop("truth_stop"),
    /**
     * 开启下注
     */
    Message_StartGamble("start_gamble"),
    /**
     * 开启下注
     */
    Message_GambleStart("gamble_start"),
    /**
     * 开启下注状态
     */
    Message_GambleStatus("gamble_status"),
	/**
	 * 开启开奖
	 */
	Message_OpenGamble("open_gamble"),
    /**
     * 下注结果
     */
    Message_GambleResult("gamble_result"),
    /**
     * 停止下注
     */
    Message_StopGamble("stop_gamble"),
    /**
     * 推送下注结果
     */
    Message_GambleStop("gamble_stop"),

///////////////////////////////////////////////////////////////////////////////
	/**
	 * 用户登录
	 */
	Message_Ap_Login("ap_login"),
    /**
     * 心跳包
     */
    Message_AP_Heartbeat("ap_heartbeat"),
	/**
	 * 发私聊，空消息
	 */
	Message_Ap_Send_Letter("ap_send_letter"),
    /**
     * 发私聊，有消息内容
     */
    Message_Ap_Letter_msg("ap_letter_msg"),
    /**
     * 私聊收到回复应答
     */
    Message_Ap_Letter_ack("ap_letter_ack"),
    /**
     * 粉丝团私聊消息
     */
    Message_Ap_Family_Letter("ap_family_letter"),

	/**
	 * 用户下麦
	 */
	Message_DropMic("dropmic"),

	// END
	;
	/**
	 * Wire string for the constant; it is final, so a constant's string is fixed once the enum is
	 * loaded.
	 */
	private final String mKey;
	private MessageKey(String key) {
		mKey = key;
	}

	public String getKey() {
		return mKey;
	}

	/**
	 * Exact, case-sensitive match over values(). "LOGIN" finds nothing and returns null, while
	 * getMessageKey would give Message_Login for it. A null cmd also returns null, since
	 * equals(null) is false.
	 */
	public static MessageKey getValue(String cmd) {
		for (MessageKey key : MessageKey.values()) {
			if (key.getKey().equals(cmd))
				return key;
		}
		// Unlike getMessageKey, this lookup can return null, so callers must check the result.
		return null;
	}
}
