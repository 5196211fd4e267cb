/*
 * Turns one tab, the one added without content, into a button: selecting it runs startPublish
 * instead of switching tabs. If camera and audio permissions are present, the live room opens at
 * once. Otherwise publishPending is set, and the activity reads it once through isPublishPending
 * after the permission answer arrives. setupTabs must run before the publish tab can be selected,
 * because both the check and the launch use the activity it stores.
 */
package cn.gartatia.video.live.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.widget.TabHost;

import cn.gartatia.video.live.permission.PermissionChecker;
import cn.gartatia.video.live.room.LiveRoomPublisherActivity;

/**
 * The main tabs: fragment tabs, plus the "publish" tab that has no fragment. Selecting it keeps
 * the current tab and goes live; without camera and audio permission it asks for them (1120)
 * and stays pending until the activity gets the answer.
 */
public class MyTabHost extends FragmentTabHost {

    /**
     * Null until setupTabs runs.
     */
    private FragmentActivity activity;
    /**
     * The publish tab's index. It stays -1 while no tab was added without content, and no real tab
     * index matches -1.
     */
    private int publishTabIndex = -1;
    private boolean publishPending = false;

    public MyTabHost(Context context) {
        super(context);
    }

    public MyTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupTabs(FragmentActivity activity, FragmentManager manager, int containerId) {
        this.activity = activity;
        setup(activity, manager, containerId);
    }

    public void addFragmentTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        addTab(tabSpec, clss, args);
    }

    /** A tab without content when hasContent is false: the publish tab. */
    public void addFragmentTab(TabHost.TabSpec tabSpec, Class<?> clss, boolean hasContent) {
        if (!hasContent) {
            // The count is read before addTab, so it equals the new tab's index. For example, two
            // tabs already added gives index 2.
            publishTabIndex = getTabWidget().getTabCount();
        }
        addTab(tabSpec, clss, null);
    }

    @Override
    public void setCurrentTab(int index) {
        // super is never called for the publish index, so the shown tab and its fragment stay as
        // they were.
        if (index == publishTabIndex) {
            startPublish();
            return;
        }
        super.setCurrentTab(index);
    }

    private void startPublish() {
        // A false check result marks the publish as waiting for the permission answer, and the
        // launch is skipped for now.
        publishPending = !PermissionChecker.checkCameraAndAudioPermission(activity);
        if (!publishPending) {
            LiveRoomPublisherActivity.launch(activity, false, "", "");
        }
    }

    /** True once after the publish tab asked for permissions; the answer is then handled. */
    public boolean isPublishPending() {
        // Reading clears the flag, so a second call returns false until the publish tab is
        // selected again.
        boolean pending = publishPending;
        publishPending = false;
        return pending;
    }
}
