/*
 * Pairs a User with the ViewGroup that shows it, held as two public fields that can be reassigned.
 */
package cn.gartatia.video.live.room;

import android.view.ViewGroup;

import cn.gartatia.video.live.model.User;

public class UserItem {
    public ViewGroup container;
    public User user;

    public UserItem(ViewGroup container, User user) {
        this.container = container;
        this.user = user;
    }
}
