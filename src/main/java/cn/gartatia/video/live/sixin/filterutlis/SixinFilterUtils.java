/*
 * Filters lists of SixinBean entries, either by msg_type or by a family id held in reserve1, and
 * also filters a list of per-user groups whose own bean lists are filtered by msg_type. Each
 * method copies its input first, walks the copy by index and removes entries that fail the test.
 * After each removal it steps the index back, so the element shifted into that slot is still
 * checked. A null input list returns null. The grouped filter also drops any user whose bean list
 * ends up empty, which lets callers read the first bean of every returned user.
 */
package cn.gartatia.video.live.sixin.filterutlis;

import android.text.TextUtils;

import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.sixin.db.UserSiXinMessageBean;

import java.util.ArrayList;
import java.util.List;

public class SixinFilterUtils {
   
    /** 过滤消息表：只保留msg_type属于给定类型的消息，删除其他所有消息类型 */
    public static List<SixinBean> filterUserMsgType(List<SixinBean> beanList, String string[]) {
    
        // Null in gives null out, not an empty list, so callers must check the result.
        if (beanList == null) {
            return null;
        }
        // Only lengths 1 to 3 filter anything. Any other length, including an empty array, returns
        // a copy unchanged. A copy is filtered, so the service's shared list keeps every message.
        beanList = new ArrayList<SixinBean>(beanList);
        if (string.length == 1) {
            // Removing at i shifts the rest left, so i-- makes the next pass look at the same slot
            // again. Example with type "a" on [b, a, c]: b is removed and i goes back to 0, a is
            // kept at 0, c is removed at 1, leaving [a].
            for (int i=0; i<beanList.size(); i++) {
                // The wanted type is the receiver of equals, so a bean whose msg_type is null
                // never matches and is removed.
                if (!string[0].equals(beanList.get(i).msg_type)) {
                    beanList.remove(beanList.get(i));
                    i--;
                }
            }
        }else if (string.length == 2) {
            for (int i=0; i<beanList.size(); i++) {
                // A bean stays if it matches either type; with {"personal", "system"}, a bean of
                // any other type fails both tests and is removed.
                if (!string[0].equals(beanList.get(i).msg_type) && !string[1].equals(beanList.get(i).msg_type)) {
                    beanList.remove(beanList.get(i));
                    i--;
                }
            }
        }else if (string.length == 3) {
            for (int i=0; i<beanList.size(); i++) {
                if (!string[0].equals(beanList.get(i).msg_type) && !string[1].equals(beanList.get(i).msg_type) && !string[2].equals(beanList.get(i).msg_type)) {
                    beanList.remove(beanList.get(i));
                    i--;
                }
            }
        }
        return beanList;
    }
    
    /** 根据家族id 过滤出所有消息表中的家族消息，家族id为空或为"0"时返回null */
    public static List<SixinBean> filterFamilyMessage(List<SixinBean> beanList, String fid) {
        // An empty or "0" family id counts as no family, and the result is null rather than an
        // empty list.
        if (beanList == null || TextUtils.isEmpty(fid)|| "0".equals(fid)) {
            return null;
        }
        beanList = new ArrayList<SixinBean>(beanList);
        for (int i=0; i<beanList.size(); i++) {
            // Family messages are identified by reserve1 holding the family id. Other entries are
            // removed from the copy.
            if (!fid.equals(beanList.get(i).reserve1)) {
                beanList.remove(beanList.get(i));
                i--;
            }
        } 
        return beanList;
    }
    
    /** 过滤所有用户消息表：每个用户只保留给定msg_type的消息，没有剩余消息的用户被删除 */
    public static List<UserSiXinMessageBean> filterAllUserMsgType(List<UserSiXinMessageBean> user_SiXinList, String string[]) {
    
        if (user_SiXinList == null) {
            return null;
        }
        // Same length rule as filterUserMsgType: only 1 to 3 types filter anything. Copies of the
        // outer list and of each user's message list are filtered; the beans are shared.
        List<UserSiXinMessageBean> copy = new ArrayList<UserSiXinMessageBean>();
        for (UserSiXinMessageBean user : user_SiXinList) {
            // Each user is rebuilt from its uid, nickname, face and followed values, and its bean
            // list is then refilled from the original, so removals below touch only the copy's
            // list.
            UserSiXinMessageBean userCopy = new UserSiXinMessageBean(user.uid, user.nickname, user.face, user.followed);
            userCopy.getSiXinMessageList().addAll(user.getSiXinMessageList());
            copy.add(userCopy);
        }
        user_SiXinList = copy;
        if (string.length == 1) {
            for (int i=0; i<user_SiXinList.size(); i++) {
                List<SixinBean> itemSixinList = user_SiXinList.get(i).getSiXinMessageList();
                for (int j = 0; j < itemSixinList.size(); j++) {
                    if (!string[0].equals(itemSixinList.get(j).msg_type)) {
                        itemSixinList.remove(itemSixinList.get(j));
                        j--;
                    }
                }
                // A user left with no beans is removed from the copy, with i stepped back as in
                // the inner loop, so every returned user has at least one bean whenever a filter
                // ran.
                if (itemSixinList.size() == 0) {
                    user_SiXinList.remove(user_SiXinList.get(i));
                    i--;
                }
            }
        }else if (string.length == 2) {
            for (int i=0; i<user_SiXinList.size(); i++) {
                List<SixinBean> itemSixinList = user_SiXinList.get(i).getSiXinMessageList();
                for (int j = 0; j < itemSixinList.size(); j++) {
                    if (!string[0].equals(itemSixinList.get(j).msg_type) && !string[1].equals(itemSixinList.get(j).msg_type)) {
                        itemSixinList.remove(itemSixinList.get(j));
                        j--;
                    }
                }
                if (itemSixinList.size() == 0) {
                    user_SiXinList.remove(user_SiXinList.get(i));
                    i--;
                }
            }
        }else if (string.length == 3) {
              for (int i=0; i<user_SiXinList.size(); i++) {
                  List<SixinBean> itemSixinList = user_SiXinList.get(i).getSiXinMessageList();
                  for (int j = 0; j < itemSixinList.size(); j++) {
                      if (!string[0].equals(itemSixinList.get(j).msg_type) && !string[1].equals(itemSixinList.get(j).msg_type) && !string[2].equals(itemSixinList.get(j).msg_type)) {
                          itemSixinList.remove(itemSixinList.get(j));
                          j--;
                      }
                  }
                  if (itemSixinList.size() == 0) {
                      user_SiXinList.remove(user_SiXinList.get(i));
                      i--;
                  }
          }
        }
        // Users and their beans keep their original relative order.
        return user_SiXinList;
    }
   
}
