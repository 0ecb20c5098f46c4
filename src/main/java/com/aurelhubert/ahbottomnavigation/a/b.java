package com.aurelhubert.ahbottomnavigation.a;

public final class b {
    /**
     * A color of 0 counts as unset and yields defaultColor.
     */
    public static  int a( a item,  int defaultColor) {
        int color = item.getTextColor();
        return color == 0 ? defaultColor : color;
    }

    public static  int b( a item,  int defaultColor) {
        int color = item.getBackgroundColor();
        return color == 0 ? defaultColor : color;
    }
}
