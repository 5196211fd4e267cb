/*
 * Keeps an in-memory copy of one account's stored private messages, plus a grouping of them by
 * peer, and passes reads, writes and deletes through to DBServer. The DBServer is built for the
 * current account's uid at construction, and each method rebuilds it if the field is null.
 * findAllBean is loaded once and then reused. getUserSiXinList rebuilds the grouping from it on
 * every call, while addSiXinBean patches both lists in place before inserting the row. The update
 * and delete methods write only to the database and leave both cached lists as they are.
 */
package cn.gartatia.video.live.sixin.db;

import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;

import java.util.ArrayList;
import java.util.List;

public class CacheSiXinMessageAllBean {
	/**
	 * Every stored message, newest first as findAllBean returns them; null until first needed, and
	 * this instance never reloads it afterwards.
	 */
	private List<SixinBean> findAllBean = null;
	/**
	 * Messages grouped per peer, with groups ordered by each peer's newest message;
	 * getUserSiXinList rebuilds it and addSiXinBean keeps that order.
	 */
	public List<UserSiXinMessageBean> mUserSiXinList = null;
	private DBServer dbServer = null;

	/**
	 * Reads the account uid here, so AccountManager must already hold an account; the instance
	 * stays tied to that uid from then on.
	 */
	public CacheSiXinMessageAllBean() {
		dbServer = new DBServer(VideoApplication.getContext(), AccountManager
				.getAccount().uid);
	}

	/**
	 * 获取本地私信数据
	 * 
	 * @return 私信列表
	 */
	public List<SixinBean> getAllSiXinBeanList() {
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		if (findAllBean == null)
			findAllBean = dbServer.findAllBean();
		return findAllBean;
	}

	/**
	 * 将聊天记录按照用户分类
	 */
	public List<UserSiXinMessageBean> getUserSiXinList() {
		if (mUserSiXinList == null)
			mUserSiXinList = new ArrayList<UserSiXinMessageBean>();
		// The same list object is cleared and refilled rather than replaced, so a caller holding
		// the earlier reference sees the rebuilt content.
		mUserSiXinList.clear();
		boolean isAdd = false;
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		if (findAllBean == null)
			findAllBean = dbServer.findAllBean();

		// Example: messages [A peer 5, B peer 7, C peer 5] give groups [5: A, C] and [7: B].
		// Because the input is newest first, groups come out ordered by latest message and each
		// group's list is newest first.
		for (int i = 0; i < findAllBean.size(); i++) {
			SixinBean mSixinBean = findAllBean.get(i);
			isAdd = false;
			for (int j = 0; j < mUserSiXinList.size(); j++) {
				if (mUserSiXinList.get(j).uid.equals(mSixinBean.peer_id)) {
					isAdd = true;
					mUserSiXinList.get(j).getSiXinMessageList().add(mSixinBean);
				}
			}
			// A message with a null peer_id never matches a group, since equals against null is
			// false, and it is not grouped; it still stays in findAllBean.
			if (mSixinBean.peer_id != null) {
				if (!isAdd) {
					UserSiXinMessageBean mUserSiXinMessageBean = new UserSiXinMessageBean(
							mSixinBean.peer_id, mSixinBean.peer_name,
							mSixinBean.peer_face, mSixinBean.peer_followed);
					mUserSiXinMessageBean.getSiXinMessageList().add(
							mSixinBean);
					mUserSiXinList.add(mUserSiXinMessageBean);
				}
			}
		}
		return mUserSiXinList;
	}

	/**
	 * 添加一条私信数据，并且加载到聊天记录列表
	 * 
	 * @param mSixinBean
	 */
	public boolean addSiXinBean(SixinBean mSixinBean) {
		boolean isInsert = false;
		// Returns false without touching anything when the bean is null or has no msgid.
		if (mSixinBean == null || TextUtils.isEmpty(mSixinBean.msgid))
			return isInsert;
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		if (findAllBean == null)
			findAllBean = dbServer.findAllBean();
		// The grouping is built before the new bean is prepended below, so the new message is not
		// added to a group twice.
		if (mUserSiXinList == null)
			getUserSiXinList();
		findAllBean.add(0, mSixinBean);
		isInsert = true;
		// The database is checked before addBean at the end writes the row. In the reverse order
		// this count could never be zero, and a first message from a new peer would get no group.
		if (dbServer.findBean_User(mSixinBean.peer_id).size() == 0) {
			UserSiXinMessageBean addUser = new UserSiXinMessageBean(
					mSixinBean.peer_id, mSixinBean.peer_name,mSixinBean.peer_face,mSixinBean.peer_followed);
			addUser.getSiXinMessageList().add(0, mSixinBean);
			mUserSiXinList.add(0, addUser);
		} else {
			for (int i = 0; i < mUserSiXinList.size(); i++) {
				UserSiXinMessageBean userSixinBean = mUserSiXinList.get(i);
				// The matching group takes the message at its front and is moved to index 0, which
				// keeps groups ordered by latest message.
				if (mSixinBean.peer_id.equals(userSixinBean.uid)) {
					userSixinBean.getSiXinMessageList().add(0, mSixinBean);
					mUserSiXinList.remove(i);
					mUserSiXinList.add(0, userSixinBean);
				}
			}
		}
		// The result of addBean is ignored; true means only that the caches were updated and the
		// insert was issued.
		dbServer.addBean(mSixinBean);
		return isInsert;
	}

	/**
	 * 此方法只能更新失败状态
	 * 
	 * @param id
	 * @param failure
	 */
	public boolean updataSiXinBean_failure(String id, String failure) {
		// Returns true for any non-empty id, whether or not a row with that msgid exists; only the
		// database row changes, not the cached beans.
		boolean isInsert = false;
		if (TextUtils.isEmpty(id))
			return isInsert;
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		isInsert = true;
		dbServer.UpdateBean_failure(id, failure);
		return isInsert;

	}

	/**
	 * Marks every row whose peer_id equals id; the cached lists keep their old isread values.
	 */
	public boolean updataSiXinUser_isread(String id, String isread) {
		boolean isInsert = false;
		if (TextUtils.isEmpty(id))
			return isInsert;
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		isInsert = true;
		dbServer.updataSiXinUser_isread(id, isread);
		return isInsert;

	}

	/**
	 * Matches on the reserve1 column rather than peer_id, and id is passed on without an emptiness
	 * check.
	 */
	public void updataSiXinFamily_isread(String id, String isread) {
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		dbServer.updataSiXinFamily_isread(id, isread);

	}

	/**
	 * Issues one database update per group, keyed by each group's uid.
	 */
	public void updataSiXinList_isread(ArrayList<UserSiXinMessageBean> peerIds,
			String isread) {
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		for (int i = 0; i < peerIds.size(); i++) {
			UserSiXinMessageBean bean = peerIds.get(i);
			dbServer.updataSiXinUser_isread(bean.uid, isread);
		}
	}

	/**
	 * Applies isread to every row of this account's table.
	 */
	public void updataSiXinAll_isread(String isread) {
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		dbServer.updataSiXinAll_isread(isread);
	}

	/**
	 * Deletes every message with this peer_id from the database only; the cached lists still hold
	 * them until a new instance reloads.
	 */
	public void deleteSiXinUser(String id) {
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		dbServer.deleteSiXinUser(id);
	}

	/**
	 * Deletes rows whose reserve1 equals id, leaving the cached lists unchanged.
	 */
	public void deleteSiXinFamily(String id) {
		if (dbServer == null) {
			dbServer = new DBServer(VideoApplication.getContext(),
					AccountManager.getAccount().uid);
		}
		dbServer.deleteSiXinFamily(id);
	}
}
