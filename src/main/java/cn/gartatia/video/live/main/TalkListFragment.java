/*
 * Empty support-library Fragment subclass with no members of its own.
 */
package cn.gartatia.video.live.main;

import android.support.v4.app.Fragment;

public class TalkListFragment extends Fragment {
}
