// Stand-in for ViewPagerIndicator's icon adapter, obfuscated name (not served): a pager adapter that gives each tab an icon and says which tabs need a login.
package com.viewpagerindicator;

public interface a {
    /** Drawable of the tab icon; 0 for none. */
    int getIconResId(int index);

    int getCount();

    /** Whether opening this tab needs a signed-in user. */
    boolean isNeedLogin(int index);
}
