/*
 * Stand-in for AHBottomNavigation's AHBottomNavigationItem (com.aurelhubert.ahbottomnavigation): Central's 2.2.0
 * needs the pre-AndroidX support library and has no icon for the unselected state, which MainActivity sets
 * (it called it by the scrambled name H). A tab's title, its icon, and the icon shown while unselected.
 */
package com.aurelhubert.ahbottomnavigation;

import android.graphics.drawable.Drawable;

public class AHBottomNavigationItem {

    private final String title;
    private final Drawable drawable;
    private Drawable inactiveDrawable;

    public AHBottomNavigationItem(String title, Drawable drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    /** The icon shown while this tab is not selected; without one the tab keeps its icon. */
    public void setInactiveDrawable(Drawable inactiveDrawable) {
        this.inactiveDrawable = inactiveDrawable;
    }

    String getTitle() {
        return title;
    }

    Drawable getDrawable(boolean selected) {
        return selected || inactiveDrawable == null ? drawable : inactiveDrawable;
    }
}
