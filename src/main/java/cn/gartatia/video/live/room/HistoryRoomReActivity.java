/*
 * Playback screen whose onCreate first checks the static sdlActivity. When it is still set, this
 * screen finishes it, starts a copy of its own intent and ends the process with System.exit(0)
 * before super.onCreate runs. Otherwise it loads the layout, reads the serialized "room" extra
 * (falling back to an empty Room) and warns by toast on a mobile network.
 */
package cn.gartatia.video.live.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.util.NetworkUtil;
import cn.gartatia.video.live.util.ToastHelper;

import org.libsdl.app.SDLActivity;

/**
 * 回放
 * 
 */
public class HistoryRoomReActivity extends FragmentActivity {
	private Room room;
	
	protected static SDLActivity sdlActivity;
	
	
	public static final void relaunch(Context context, Intent intent) {
		// Copies the caller's intent so the started activity gets the same action and extras
		// without sharing the object.
		Intent _intent = new Intent(intent);
		context.startActivity(_intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (sdlActivity != null)
		{
			/**
			 * 已存在SDLActivity时，结束它并重新启动
			 */
			if (sdlActivity != null){
				sdlActivity.finish(); // 结束
			}
			
			HistoryRoomReActivity.relaunch(this, getIntent()); // 重新拉起
			System.exit(0);
			return ;
		}
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_history_room);
		room = (Room) getIntent().getSerializableExtra("room");
		if (room == null)
			room = new Room();
		
		boolean isWfiLive = !NetworkUtil.isMobileNetwork(this);
		if (!isWfiLive) {
			ToastHelper.showToast(
					HistoryRoomReActivity.this,
					"在2G/3G网络环境下, 播放视频可能会产生额外费用，土豪请忽略。");
		}
	}

	
}
