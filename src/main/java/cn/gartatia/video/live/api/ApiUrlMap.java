/*
 * Holds one lookup table that turns short string keys into full HTTP request URLs, filled once
 * when the class initialises and read through the public static field. Most keys join a service
 * script name and a command with an underscore. For example, "family_kick_family_member" resolves
 * to family.php with cmd=kick_family_member, and "server_getconfig" resolves to server.php with
 * cmd=getconfig. Every URL already ends in a cmd query parameter, so any further parameter would
 * have to be appended with "&" rather than "?". There is no lookup method: callers read the map
 * directly, and get on a key that was never put returns null.
 */
package cn.gartatia.video.live.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps request keys to service URLs.
 */
public class ApiUrlMap {

    /**
     * This is double-brace initialisation. The outer braces declare an anonymous HashMap subclass
     * and the inner braces are its instance initialiser, so every put below runs once, top to
     * bottom, when the static field is set. Final fixes only the reference; the map itself still
     * accepts put and remove at runtime. If the same key were put twice, the later value would
     * replace the earlier one.
     */
    public static final Map<String, String> endpointUrls = new HashMap<String, String>() {{
        // Keys are matched with equals and hashCode, so a lookup must use the exact spelling and
        // case, such as "utility_upload_letter_image".
        put("utility_upload_letter_image", "http://api.live-app.example/live/service/utility.php?cmd=upload_letter_image");

        // All family commands go to the same family.php URL and differ only in cmd. In each of
        // these entries the key suffix equals the cmd value, for example "family_search_family"
        // gives cmd=search_family.
        put("family_kick_family_member", "http://api.live-app.example/live/service/family.php?cmd=kick_family_member");
        put("family_dismiss_family", "http://api.live-app.example/live/service/family.php?cmd=dismiss_family");
        put("family_set_member_role", "http://api.live-app.example/live/service/family.php?cmd=set_member_role");
        put("family_get_reco_family", "http://api.live-app.example/live/service/family.php?cmd=get_reco_family");
        put("family_create_new_family", "http://api.live-app.example/live/service/family.php?cmd=create_new_family");
        put("family_search_family", "http://api.live-app.example/live/service/family.php?cmd=search_family");
        put("family_deny_join_application", "http://api.live-app.example/live/service/family.php?cmd=deny_join_application");
        put("family_user_leave_family", "http://api.live-app.example/live/service/family.php?cmd=user_leave_family");
        put("family_apply_join_family", "http://api.live-app.example/live/service/family.php?cmd=apply_join_family");
        put("family_get_join_application", "http://api.live-app.example/live/service/family.php?cmd=get_join_application");
        put("family_get_family_info", "http://api.live-app.example/live/service/family.php?cmd=get_family_info");
        put("family_accept_join_application", "http://api.live-app.example/live/service/family.php?cmd=accept_join_application");
        put("family_get_family_members", "http://api.live-app.example/live/service/family.php?cmd=get_family_members");
        put("family_get_ordered_family", "http://api.live-app.example/live/service/family.php?cmd=get_ordered_family");
        put("family_update_family_info", "http://api.live-app.example/live/service/family.php?cmd=update_family_info");

        put("resource_get_icons", "http://api.live-app.example/live/service/resource.php?cmd=get_icons");

        // liveshow.php has paired commands such as getshow and getshow2, gethistory and
        // gethistory2, and getfshow and getfshow2. These are separate keys with separate cmd
        // values, so looking up one never falls back to the other.
        put("liveshow_getclients", "http://api.live-app.example/live/service/liveshow.php?cmd=getclients");
        put("liveshow_getfhistory", "http://api.live-app.example/live/service/liveshow.php?cmd=getfhistory");
        put("liveshow_share", "http://api.live-app.example/live/service/liveshow.php?cmd=share");
        put("liveshow_gethistory", "http://api.live-app.example/live/service/liveshow.php?cmd=gethistory");
        put("liveshow_getactivity", "http://api.live-app.example/live/service/liveshow.php?cmd=getactivity");
        put("liveshow_getusershow2", "http://api.live-app.example/live/service/liveshow.php?cmd=getusershow2");
        put("liveshow_getlive", "http://api.live-app.example/live/service/liveshow.php?cmd=getlive");
        put("liveshow_updateimg", "http://api.live-app.example/live/service/liveshow.php?cmd=updateimg");
        put("liveshow_getfshow2", "http://api.live-app.example/live/service/liveshow.php?cmd=getfshow2");
        put("liveshow_getshowinfo", "http://api.live-app.example/live/service/liveshow.php?cmd=getshowinfo");
        put("liveshow_getshow2", "http://api.live-app.example/live/service/liveshow.php?cmd=getshow2");
        put("liveshow_replayfile", "http://api.live-app.example/live/service/liveshow.php?cmd=replayfile");
        put("liveshow_kickuser", "http://api.live-app.example/live/service/liveshow.php?cmd=kickuser");
        put("liveshow_gethistory2", "http://api.live-app.example/live/service/liveshow.php?cmd=gethistory2");
        put("liveshow_getfhistory2", "http://api.live-app.example/live/service/liveshow.php?cmd=getfhistory2");
        put("liveshow_getusershow", "http://api.live-app.example/live/service/liveshow.php?cmd=getusershow");
        put("liveshow_getshow", "http://api.live-app.example/live/service/liveshow.php?cmd=getshow");
        put("liveshow_delshow", "http://api.live-app.example/live/service/liveshow.php?cmd=delshow");
        put("liveshow_report", "http://api.live-app.example/live/service/liveshow.php?cmd=report");
        put("liveshow_incview", "http://api.live-app.example/live/service/liveshow.php?cmd=incview");
        put("liveshow_like_show", "http://api.live-app.example/live/service/liveshow.php?cmd=like_show");
        put("liveshow_getfshow", "http://api.live-app.example/live/service/liveshow.php?cmd=getfshow");

        // The script prefix is added even when the cmd already starts with the same word, which
        // gives keys like "gift_gift_list" for cmd=gift_list and "gift_gift_flow" for
        // cmd=gift_flow.
        put("gift_give_gift", "http://api.live-app.example/live/service/gift.php?cmd=give_gift");
        put("gift_gift_list", "http://api.live-app.example/live/service/gift.php?cmd=gift_list");
        put("gift_my_contributor", "http://api.live-app.example/live/service/gift.php?cmd=my_contributor");
        put("gift_my_gift", "http://api.live-app.example/live/service/gift.php?cmd=my_gift");
        put("gift_gift_flow", "http://api.live-app.example/live/service/gift.php?cmd=gift_flow");
        put("gift_recent_gift", "http://api.live-app.example/live/service/gift.php?cmd=recent_gift");

        // "song_search" and "user_search" both end in "search" but reach different scripts, so
        // only the prefix tells them apart.
        put("song_search", "http://api.live-app.example/live/service/song.php?cmd=search");

        // The fortune and coin or score exchange commands all go to money.php. Each key is
        // "money_" followed by the cmd unchanged.
        put("money_get_user_fortune", "http://api.live-app.example/live/service/money.php?cmd=get_user_fortune");
        put("money_score_exchange_coin", "http://api.live-app.example/live/service/money.php?cmd=score_exchange_coin");
        put("money_get_exchange_info", "http://api.live-app.example/live/service/money.php?cmd=get_exchange_info");
        put("money_coin_exchange_record", "http://api.live-app.example/live/service/money.php?cmd=coin_exchange_record");
        put("money_coin_exchange_info", "http://api.live-app.example/live/service/money.php?cmd=coin_exchange_info");

        // Account commands go to register.php. Here too the key suffix is the cmd as the server
        // spells it, so "register_logout" reaches cmd=logout and "register_face" reaches cmd=face.
        put("register_do_authentication", "http://api.live-app.example/live/service/register.php?cmd=do_authentication");
        put("register_get_auth_info", "http://api.live-app.example/live/service/register.php?cmd=get_auth_info");
        put("register_bind_phone", "http://api.live-app.example/live/service/register.php?cmd=bind_phone");
        put("register_unbind_phone", "http://api.live-app.example/live/service/register.php?cmd=unbind_phone");
        put("register_txlogin", "http://api.live-app.example/live/service/register.php?cmd=txlogin");
        put("register_update", "http://api.live-app.example/live/service/register.php?cmd=update");
        put("register_face", "http://api.live-app.example/live/service/register.php?cmd=face");
        put("register_checkname", "http://api.live-app.example/live/service/register.php?cmd=checkname");
        put("register_logout", "http://api.live-app.example/live/service/register.php?cmd=logout");
        put("register_check_live_auth", "http://api.live-app.example/live/service/register.php?cmd=check_live_auth");
        put("register_get_bind_phone", "http://api.live-app.example/live/service/register.php?cmd=get_bind_phone");
        put("register_login", "http://api.live-app.example/live/service/register.php?cmd=login");

        // Nothing is inserted inside the cmd part: "server_getmsgsvr" reaches cmd=getmsgsvr
        // exactly as written.
        put("server_gettime", "http://api.live-app.example/live/service/server.php?cmd=gettime");
        put("server_getsvrinfo", "http://api.live-app.example/live/service/server.php?cmd=getsvrinfo");
        put("server_getmsgsvr", "http://api.live-app.example/live/service/server.php?cmd=getmsgsvr");
        put("server_getconfig", "http://api.live-app.example/live/service/server.php?cmd=getconfig");

        // "game_play_gamble" and "game_playgamble" map to the identical URL, so either key reaches
        // cmd=play_gamble.
        put("game_play_gamble", "http://api.live-app.example/live/service/game.php?cmd=play_gamble");
        put("game_playgamble", "http://api.live-app.example/live/service/game.php?cmd=play_gamble");
        put("game_play_dice", "http://api.live-app.example/live/service/game.php?cmd=play_dice");

        // "liveroom_contributors" and "user_contributors" share the cmd name contributors but
        // point at different scripts, liveroom.php and user.php.
        put("liveroom_barrage_tips", "http://api.live-app.example/live/service/liveroom.php?cmd=barrage_tips");
        put("liveroom_contributors", "http://api.live-app.example/live/service/liveroom.php?cmd=contributors");
        put("liveroom_barrage", "http://api.live-app.example/live/service/liveroom.php?cmd=barrage");
        put("liveroom_live_meta", "http://api.live-app.example/live/service/liveroom.php?cmd=live_meta");
        put("liveroom_getnewshow", "http://api.live-app.example/live/service/liveroom.php?cmd=getnewshow");
        put("liveroom_upload_cover", "http://api.live-app.example/live/service/liveroom.php?cmd=upload_cover");

        put("user_check_notice", "http://api.live-app.example/live/service/user.php?cmd=check_notice");

        // user.php commands mostly use short, unseparated names such as getuinfo, getubaseinfo and
        // mytreasure. The key copies them verbatim after "user_".
        put("user_search", "http://api.live-app.example/live/service/user.php?cmd=search");
        put("user_contributors", "http://api.live-app.example/live/service/user.php?cmd=contributors");
        put("user_getimg", "http://api.live-app.example/live/service/user.php?cmd=getimg");
        put("user_addimg", "http://api.live-app.example/live/service/user.php?cmd=addimg");
        put("user_levelinfo", "http://api.live-app.example/live/service/user.php?cmd=levelinfo");
        put("user_coupon_info", "http://api.live-app.example/live/service/user.php?cmd=coupon_info");
        put("user_getreco", "http://api.live-app.example/live/service/user.php?cmd=getreco");
        put("user_setnotify", "http://api.live-app.example/live/service/user.php?cmd=setnotify");
        put("user_delimg", "http://api.live-app.example/live/service/user.php?cmd=delimg");
        put("user_gethot", "http://api.live-app.example/live/service/user.php?cmd=gethot");
        put("user_getuinfo", "http://api.live-app.example/live/service/user.php?cmd=getuinfo");
        put("user_getubaseinfo", "http://api.live-app.example/live/service/user.php?cmd=getubaseinfo");
        put("user_mytreasure", "http://api.live-app.example/live/service/user.php?cmd=mytreasure");

        put("version_check_new", "http://api.live-app.example/live/service/version.php?cmd=check_new");

        put("recommend_get_reco_user", "http://api.live-app.example/live/service/recommend.php?cmd=get_reco_user");

        // Each billboard ranking has its own cmd on billboard.php: toprich, tophot, toplevel and
        // topcharm, plus banglist and banginfo.
        put("billboard_toprich", "http://api.live-app.example/live/service/billboard.php?cmd=toprich");
        put("billboard_banginfo", "http://api.live-app.example/live/service/billboard.php?cmd=banginfo");
        put("billboard_tophot", "http://api.live-app.example/live/service/billboard.php?cmd=tophot");
        put("billboard_toplevel", "http://api.live-app.example/live/service/billboard.php?cmd=toplevel");
        put("billboard_banglist", "http://api.live-app.example/live/service/billboard.php?cmd=banglist");
        put("billboard_topcharm", "http://api.live-app.example/live/service/billboard.php?cmd=topcharm");

        // This entry and the trade_pay, trade_get_order_list, trade_refresh_order_status and iap_
        // entries use the /live/validate/ or /live/pay/ path instead of /live/service/. The full
        // URL therefore cannot be rebuilt from the key prefix alone and has to be read from this
        // map.
        put("validate_getsms", "http://api.live-app.example/live/validate/validate.php?cmd=getsms");

        put("trade_pay", "http://api.live-app.example/live/pay/trade.php?cmd=pay");
        put("trade_get_order_list", "http://api.live-app.example/live/pay/trade.php?cmd=get_order_list");
        put("trade_refresh_order_status", "http://api.live-app.example/live/pay/trade.php?cmd=refresh_order_list");
        put("trade_ios_recharge_list", "http://api.live-app.example/live/service/trade.php?cmd=ios_recharge_list");

        put("banner_get_banner", "http://api.live-app.example/live/service/banner.php?cmd=get_banner");

        put("iap_check", "http://api.live-app.example/live/pay/iap.php?cmd=check");
        put("iap_send", "http://api.live-app.example/live/pay/iap.php?cmd=send");

        // "friend_addfollow" and "friend_addfollows" are distinct keys with distinct cmd values
        // one letter apart. A misspelled key returns the other URL, or null if it matches neither.
        put("friend_getfollow", "http://api.live-app.example/live/service/friend.php?cmd=getfollow");
        put("friend_addfollow", "http://api.live-app.example/live/service/friend.php?cmd=addfollow");
        put("friend_getfans", "http://api.live-app.example/live/service/friend.php?cmd=getfans");
        put("friend_addhate", "http://api.live-app.example/live/service/friend.php?cmd=addhate");
        put("friend_delhate", "http://api.live-app.example/live/service/friend.php?cmd=delhate");
        put("friend_delfollow", "http://api.live-app.example/live/service/friend.php?cmd=delfollow");
        put("friend_gethate", "http://api.live-app.example/live/service/friend.php?cmd=gethate");
        put("friend_addfollows", "http://api.live-app.example/live/service/friend.php?cmd=addfollows");

        // Both prize entries go to prize.php, and their keys follow the script-plus-cmd pattern.
        put("prize_get_prize_status", "http://api.live-app.example/live/service/prize.php?cmd=get_prize_status");
        put("prize_draw_task_prize", "http://api.live-app.example/live/service/prize.php?cmd=draw_task_prize");

        // These last two keys break the script-plus-cmd pattern, and their URLs use a different
        // host from every other entry, so editing the host of the other entries leaves these
        // unchanged. Among the entries put here, "hot_song" is the only key identical to an APIKey
        // string, the one returned by APIKEY_HOT_SONG.getKey().
        put("hot_song", "http://test.live-app.example/live/service/song.php?cmd=hot_song");
        put("search_song", "http://test.live-app.example/live/service/song.php?cmd=search");
    }};
}
