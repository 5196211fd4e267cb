// Stand-in for ViewPagerIndicator's IconPagerAdapter (not served): the readable name of the tab adapter contract in com.viewpagerindicator.a.
package com.viewpagerindicator;

public interface IconPagerAdapter extends a {
}
