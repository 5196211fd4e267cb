/*
 * Collects one peer's messages together with the peer's name, face and follow flag, which
 * CacheSiXinMessageAllBean copies from a message.
 */
package cn.gartatia.video.live.sixin.db;

import java.util.ArrayList;
import java.util.List;

public class UserSiXinMessageBean {
	public String uid;
	public String nickname;
	public String face;
	public String followed;
	private List<SixinBean> mSiXinMessageList = null;

	public UserSiXinMessageBean(String uid, String nickname,
			String face,String followed) {
		super();
		this.uid = uid;
		this.nickname = nickname;
		this.face = face;
		this.followed = followed;
	}

	/**
	 * Creates the list on first call, so callers always get a non-null list to add to.
	 */
	public List<SixinBean> getSiXinMessageList() {
		if (mSiXinMessageList == null)
			mSiXinMessageList = new ArrayList<SixinBean>();
		return mSiXinMessageList;
	}
}
