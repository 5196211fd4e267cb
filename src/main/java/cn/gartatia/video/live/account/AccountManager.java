/*
 * Returns one Account for the whole process, loading it lazily from the account database on the
 * first call and falling back to an empty Account, so callers never receive null.
 */
package cn.gartatia.video.live.account;

import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.db.AccountDatabase;
import cn.gartatia.video.live.model.Account;

public class AccountManager {

    private static Account account;

    /**
     * 获取用户信息
     */
    public static Account getAccount() {
        if (account == null) {
            account = AccountDatabase.getInstance(VideoApplication.getInstance()).getAccount();
            if (account == null) {
                account = new Account();
            }
        }
        return account;
    }

}
