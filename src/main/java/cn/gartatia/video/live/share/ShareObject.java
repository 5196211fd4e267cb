/*
 * Serializable bundle of what a share needs: title, text, picture URL, link, room id and target
 * type. The banner constructor copies the banner's share fields. The room constructor builds a
 * room link and takes the publisher's avatar. The URL constructor takes the current account's
 * avatar. Each of the three falls back to a fixed app icon URL when the picture is empty.
 */
package cn.gartatia.video.live.share;

import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.model.BannerResponseResult;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;

import java.io.Serializable;

public class ShareObject implements Serializable{
	
	private static final long serialVersionUID = -2160934415820401788L;
	public String shareContent="";
	public String picDefaultUrl="";
	/**
	 * Defaults to a single space rather than an empty string until a constructor sets it.
	 */
	public String shareUrl=" ";
	public String id = "";
	public ThirdType mType;
	public String shareTitle = "";
	public String shareNikeName = "";
	public static enum ThirdType {
		/** 无三方平台 */
		None("none"),
		/** QQ */
		QQ("qq"),
		/** 微信好友 */
		WXFriend("wx_friend"),
		/** 微信朋友圈 */
		WXFriends("wx_friends"),
		/** 空间 */
		QQZone("qqzone"),
		/** 新浪 */
		SINA("sina");
		private String value;

		private ThirdType(String type) {
			value = type;
		}
		
		public String valueOf() {
			return value;
		}

		/**
		 * Case-insensitive match on the stored value; null, empty or unknown strings give None.
		 */
		public static ThirdType getType(String t) {
			if (TextUtils.isEmpty(t)) {
				return None;
			} else if (t.equalsIgnoreCase(QQ.valueOf())) {
				return QQ;
			} else if (t.equalsIgnoreCase(WXFriend.valueOf())) {
				return WXFriend;
			} else if (t.equalsIgnoreCase(WXFriends.valueOf())) {
				return WXFriends;
			} else if (t.equalsIgnoreCase(QQZone.valueOf())) {
				return QQZone;
			}else if (t.equalsIgnoreCase(SINA.valueOf())) {
				return SINA;
			}else {
				return None;
			}
		}
	}
	
	/**
	 * Leaves mType null and id empty.
	 */
	public ShareObject(BannerResponseResult.BannerItem banner) {
		this.shareTitle=banner.share_title;
		if(TextUtils.isEmpty(banner.share_icon)){
			this.picDefaultUrl = "http://media.example/liveshow/icons/app/app_icon.png";
		}else{
			this.picDefaultUrl = banner.share_icon;
		}
		this.shareContent=banner.share_desc;
		this.shareUrl=banner.share_link;
	}
	
	public ShareObject(Room room,String content){
		// Gives a room without a publisher an empty User on the caller's own Room object, so the
		// nickname and face_s reads below do not throw.
		if (room.publisher == null) {
			room.publisher = new User();
		}
		this.mType = ThirdType.SINA;
		this.shareContent=content;
		this.id = room.room;
		this.shareTitle = ShareDialog.shareTitle;
		this.shareNikeName = room.publisher.nickname;
		if(TextUtils.isEmpty(room.publisher.face_s)){
			this.picDefaultUrl = "http://media.example/liveshow/icons/app/app_icon.png";
		}else{
			this.picDefaultUrl = room.publisher.face_s;
		}
		// Appends the room id as a query parameter: room 123 gives AppConfig.shareUrl followed by
		// ?room=123.
		this.shareUrl = AppConfig.shareUrl+"?room="+room.room;
		
	}
	
	/**
	 * shareUrl is assigned the shareUrl argument and shareContent the content argument.
	 * AccountManager must already hold an account with a user, or this throws.
	 */
	public ShareObject(String shareUrl,String shareContent) {
		this.shareTitle = ShareDialog.shareTitle;
		if(TextUtils.isEmpty(AccountManager.getAccount().user.face_s)){
			this.picDefaultUrl = "http://media.example/liveshow/icons/app/app_icon.png";
		}else{
			this.picDefaultUrl = AccountManager.getAccount().user.face_s;
		}
		this.shareContent = shareContent;
		this.shareUrl = shareUrl;
	}
}
