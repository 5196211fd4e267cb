/*
 * Pages between a room's two fragments. Both are created once in the constructor with the host
 * flag and kept in public fields, so the screen can reach them directly.
 */
package cn.gartatia.video.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.gartatia.video.live.room.LiveChatFragment;
import cn.gartatia.video.live.room.LiveUserInfoFragment;

/**
 * The two pages of a room: page 0 the room and viewer info, page 1 the chat.
 */
public class LiveRoomFragmentAdapter extends FragmentPagerAdapter {
    public final LiveUserInfoFragment infoFragment;
    public final LiveChatFragment chatFragment;

    public LiveRoomFragmentAdapter(FragmentManager fm, boolean isHost) {
        super(fm);
        infoFragment = LiveUserInfoFragment.newInstance(isHost);
        chatFragment = LiveChatFragment.newInstance(isHost);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the chat fragment.
        return position == 0 ? infoFragment : chatFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
