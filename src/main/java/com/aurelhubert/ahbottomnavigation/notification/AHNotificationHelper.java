/*
 * Resolves an AHNotification's colors against defaults from the caller, treating a stored value of
 * 0 as not set.
 */
package com.aurelhubert.ahbottomnavigation.notification;

public final class AHNotificationHelper {
    /**
     * A color of 0 counts as unset and yields defaultColor.
     */
    public static  int getTextColor( AHNotification item,  int defaultColor) {
        int color = item.getTextColor();
        return color == 0 ? defaultColor : color;
    }

    /**
     * Same rule as getTextColor: a color whose int value is 0 always yields defaultColor.
     */
    public static  int getBackgroundColor( AHNotification item,  int defaultColor) {
        int color = item.getBackgroundColor();
        return color == 0 ? defaultColor : color;
    }
}
