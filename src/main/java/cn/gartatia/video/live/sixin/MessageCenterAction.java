/*
 * Maps message-center action strings to enum values, with MessageCenter_Null as the fallback.
 */
package cn.gartatia.video.live.sixin;

import android.text.TextUtils;

public enum MessageCenterAction {
    MessageCenter_Null("__null__"),
    MessageCenter_Private("private_message");
    MessageCenterAction(String key) {
        mKey = key;
    }
    private final String mKey;
    public String getValue() {
        return mKey;
    }
    /**
     * Matching ignores case, so "PRIVATE_MESSAGE" gives MessageCenter_Private; null, empty or
     * unknown keys give MessageCenter_Null.
     */
    public static MessageCenterAction createCenterAction(String key) {
        if (!TextUtils.isEmpty(key)) {
            MessageCenterAction[] keys = MessageCenterAction.values();
            for (MessageCenterAction action : keys) {
                if (action.mKey.equalsIgnoreCase(key)) {
                    return action;
                }
            }
        }
        return MessageCenter_Null;
    }
}
