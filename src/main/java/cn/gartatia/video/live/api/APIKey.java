/*
 * Defines a fixed set of named request identifiers, and each constant carries one string that
 * getKey returns. Most strings are lower-case words joined by underscores, such as
 * "get_live_show", but a few keep mixed case or an extra prefix, so the exact text matters
 * wherever a string is compared. The constructor sets each constant's string once, when the enum
 * class initialises. The string never changes afterwards, so every caller sees the same value for
 * a given constant for the life of the program.
 */
package cn.gartatia.video.live.api;

/**
 * Declaration order fixes ordinal() and the order of values(), so inserting a constant in the
 * middle shifts the ordinal of every constant after it.
 */
public enum APIKey {

	/**
	 * Built exactly like every other constant. Nothing in this enum treats it specially, so
	 * whatever "default" means is decided by the code that uses it.
	 */
	APIKey_Default("default"),

	APIKey_Get_Config("get_config"),

	APIKey_GetSmsCode("get_sms_code"),
	APIKey_Login("account_login"),
	APIKey_TXLogin("account_txlogin"),
	APIKey_Out("account_out"),
	APIKey_CheckName("check_name"),
	APIKey_UpdateFace("update_face"),
	APIKey_UpdateInfo("update_info"),

	APIKey_GetLiveShow("get_live_show"),

	APIKey_GetNewShow("get_new_show"),
	APIKey_GetHistoryShow("get_history_show"),
	APIKey_GetAttention_LiveShow("get_attention_live_show"),
	APIKey_GetAttention_HistoryShow("get_attention_history_show"),

	APIKey_GetRecommend_Userlist("get_recommend_userlist"),
	APIKey_GetSeek_Userlist("get_seek_userlist"),

	/**
	 * Capitalisation is kept as written: "getTophot_billboard" and "getToprich_billboard" have an
	 * upper-case letter while "gettoplevel_billboard" and "gettopcharm_billboard" do not. String
	 * equality and hashing are case-sensitive, so "getTophot" and "gettophot" would be different
	 * keys.
	 */
	APIKey_GetBillboardList("getbillboardlist"),
	APIKey_GetTophot_Billboard("getTophot_billboard"),
	APIKey_GetToplevel_Billboard("gettoplevel_billboard"),
	APIKey_GetToprich_Billboard("getToprich_billboard"),
	APIKey_GetTopcharm_Billboard("gettopcharm_billboard"),

	APIKey_GetGift_Recent("getgift_recent"),
	APIKey_GetGift_Contributor("getgift_contributor"),
	APIKey_GetGift_My("getgift_my"),
	/**
	 * These two strings, and the one for APIKEY_GET_USER_FORTUNE, start with "apikey_" while most
	 * others do not, so code matching on the strings must use them in full.
	 */
	APIKEY_ISOPEN_NOTIFICATION("apikey_isopen_notification"),
	APIKEY_GETORDER_LIST("apikey_getorder_list"),

	APIKey_GetActivityShow("get_activity_show"),
	APIKey_GetUserShow("get_user_show"),
	APIKey_GetFansList("get_fans_list"),
	APIKey_GetAttentionList("get_attention_list"),
	APIKey_GetBlackList("get_black_list"),
	APIKey_AddAttention("add_attention"),
	APIKey_DelAttention("del_attention"),
	APIKey_GetPopularUsers("get_popular_users"),
	APIKey_GetUserInfo("get_user_info"),
	APIKey_GetUserBaseInfo("get_user_base_info"),

	APIKey_GetLiveConfig("get_live_config"),

	APIKey_GetRoomViewers("get_room_viewers"),
	APIKey_GetShieldUsers("get_shield_users"),
	APIKey_AddShield("add_shield"),
	APIKey_DelShield("del_shield"),

	APIKey_ReportRoom("report_room"),

	APIKey_UploadRoomPic("upload_room_pic"),
	APIKey_DelShow("del_show"),
	APIKey_AddPlayReport("add_play_report"),

	APIKey_USER_UPLOADIMAGE("user_upload_image"),
	APIKey_USER_DELIMAGE("user_del_image"),
	APIKey_USER_GETIMAGE("user_get_image"),

	APIKEY_SHARE_SUCCESS("share_success"),

	APIKey_Refresh_LiveShow("refresh_live_show"),

	APIKey_GetPrice_List("get_price_list"),
	APIKey_GetPay_Order("get_pay_order"),
	APIKey_GetCheck_Order("get_pay_order"),
	APIKey_GetGiftList("get_gift_list"),
	APIKey_Give_Gift("give_gift"),
	APIKey_Get_Level_Web_Show("get_level_web_show"),

	//---- Replay Files
	APIKey_Get_ReplayFiles("get_replayfiles"),

	//---- Dice
	APIKey_PLAY_DICE("play_dice"),

	//---- Gamble
	APIKey_PLAY_GAMBLE("play_gamble"),

	//---- Banner
	APIKey_GET_BANNER("get_banner"),

	APIKEY_BIND_PHONE("bind_phone"),
	APIKEY_UNBIND_PHONE("unbind_phone"),
	APIKEY_GET_BIND_PHONE("get_bind_phone"),

	APIKEY_GET_USER_FORTUNE("apikey_get_user_fortune"),

	//---- get_exchange_info
	APIKEY_GET_EXCHANGE_INFO("get_exchange_info"),

	//---- coin_exchange_info
	APIKEY_COIN_EXCHANGE_INFO("coin_exchange_info"),

	//---- score_exchange_coin
	APIKEY_SCORE_EXCHANGE_COIN("score_exchange_coin"),

	//---- coin_exchange_record
	APIKEY_COIN_EXCHANGE_RECORD("coin_exchange_record"),

	//---- 获取弹幕服务器
	APIKEY_GETMSGSVR("getmsgsvr"),

	//---- 弹幕提示信息
	APIKEY_BARRAGE_TIOS("barrage_tips"),

	//---- 发送弹幕
	APIKEY_BARRAGE("barrage"),

	//---- 查询本场送礼流水
	APIKEY_GET_GIFT_FLOW("gift_flow"),

	//---- 获取本場送禮貢獻榜
	APIKEY_GET_LIVE_CONTRIBUTORS("live_contributors"),

	//---- 用戶送禮總貢獻榜
	APIKEY_GET_ALL_CONTRIBUTORS("all_contributors"),

	//---- 获取直播间信息
	APIKEY_GET_SHOWINFO("getshowinfo"),

	//---- 直播间截取或者上传封面
	APIKEY_UPLOAD_COVER("upload_cover"),

	//---- 推荐直播间用户
	APIKEY_GET_RECO_USER("get_reco_user"),

	//---- 批量加关注
	APIKEY_ADDFOLLOWS("addfollows"),

	//---- get recommended family
	APIKEY_GET_RECO_FAMILY("get_reco_family"),

	//---- search family 
	APIKEY_GET_SEARCH_FAMILY("get_search_family"),

	//---- Get ordered families
	APIKEY_GET_ORDERED_FAMILY("get_ordered_family"),

	//---- Create new family 
	APIKEY_CREATE_NEW_FAMILY("create_new_family"),

	//---- Get family info 
	APIKEY_GET_FAMILY_INFO("get_family_info"),

	//---- Get family members
	APIKEY_GET_FAMILY_MEMBERS("get_family_members"),

	//---- Get family join application
	APIKEY_GET_JOIN_APPLICATION("get_join_application"),

	//---- Accept join application
	APIKEY_ACCEPT_JOIN_APPLICATION("accept_join_application"),

	//---- Deny join application
	APIKEY_DENY_JOIN_APPLICATION("deny_join_application"),

	//----Update family info
	APIKEY_UPDATE_FAMILY_INFO("update_family_info"),

	//---- Set member role
	APIKEY_SET_MEMBER_ROLE("set_member_role"),

	//---- Apply to join Family
	APIKEY_APPLY_JOIN_FAMILY("apply_join_family"),

	//---- Dismiss a family
	APIKEY_DISMISS_FAMILY("dismiss_family"),

	//---- User leave a family
	APIKEY_USER_LEAVE_FAMILY("user_leave_family"),

	//---- Kick a family member
	APIKEY_KICK_FAMILY_MEMBER("kick_family_member"),

	//---- hot song 
	APIKEY_HOT_SONG("hot_song"),

	//---- Check prize status
	APIKEY_GET_PRIZE_STATUS("get_prize_status"),

	//---- Draw task prize
	APIKEY_DRAW_TASK_PRIZE("draw_task_prize"),

	//--- Check Notice
	APIKEY_CHECK_NOTICE("check_notice"),

	//--- live meta
	APIKEY_LIVE_META("live_meta"),

	//---- Get authentication info
	APIKEY_GET_AUTH_INFO("get_auth_info"),

	//---- CHECK LIVE AUTH
	APIKEY_CHECK_LIVE_AUTH("check_live_auth"),

	//---- DO AUTHENTICATION
	APIKEY_DO_AUTHENTICATION("do_authentication"),

	//---- UPLOAD LETTER IMAGE
	APIKEY_UPLOAD_LETTER_IMAGE("upload_letter_image"),

	//---- 点赞
	APIKEY_LIKE_SHOW("like_show"),

	//---- 优惠券
	APIKEY_COUPON_INFO("coupon_info");

	/**
	 * Final and assigned only in the constructor, so for a given constant getKey returns the same
	 * string on every call.
	 */
	private final String mKey;

	/**
	 * Enum constructors are implicitly private. This one runs once per constant during class
	 * initialisation, in declaration order, and every constant here passes a string literal.
	 */
	APIKey(String key) {
		mKey = key;
	}

	/**
	 * Returns the stored string rather than name(). For example, APIKey_GetLiveShow.getKey()
	 * yields "get_live_show" while name() yields "APIKey_GetLiveShow", so the two are not
	 * interchangeable.
	 */
	public String getKey() {
		return mKey;
	}

}
