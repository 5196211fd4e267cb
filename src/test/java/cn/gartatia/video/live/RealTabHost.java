/*
 * Registers empty Robolectric shadows for TabHost and its TabSpec. Because they override no
 * methods, both classes run their own framework code instead of the default shadow's behaviour.
 */
package cn.gartatia.video.live;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): TabHost and its TabSpec run their own code. Robolectric's default TabHost shadow keeps the
 * tabs in a list and adds no tab views, which the main tabs' FragmentTabHost needs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
