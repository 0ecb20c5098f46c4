/*
 * Holds one notification's text and its text and background colors, and carries them between
 * components as a Parcelable. The Parcel constructor and writeToParcel form a pair that must keep
 * the same field order. CREATOR is the entry Android uses to rebuild items from that pair.
 * generateEmptyList gives fresh items with no text and both colors 0, which AHNotificationHelper
 * reads as "use the default".
 */
package com.aurelhubert.ahbottomnavigation.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable item with text and two colors; AHNotificationHelper treats a color of 0 as not set.
 */
public class AHNotification implements Parcelable {

    private String text;
    private int textColor;

    private int backgroundColor;

    /**
     * Leaves text null and both colors 0, which isEmpty and AHNotificationHelper treat as unset.
     */
    public AHNotification() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: text, textColor, backgroundColor. The
     * two must change together.
     */
    private AHNotification(Parcel in) {
        text = in.readString();
        textColor = in.readInt();
        backgroundColor = in.readInt();
    }

    /**
     * True for both null and empty text.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(text);
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Returns itemCount new items with no text and colors 0; zero or negative gives an empty list.
     */
    public static List<AHNotification> generateEmptyList(int itemCount) {
        List<AHNotification> items = new ArrayList<>();
        for (int index = 0; index < itemCount; index++) {
            items.add(new AHNotification());
        }
        return items;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(text);
        parcel.writeInt(textColor);
        parcel.writeInt(backgroundColor);
    }

    public static final Parcelable.Creator<AHNotification> CREATOR = new Parcelable.Creator<AHNotification>() {

        public AHNotification createFromParcel(Parcel in) {
            return new AHNotification(in);
        }

        // Returns an array of the given size whose slots are all null.
        public AHNotification[] newArray(int size) {
            return new AHNotification[size];
        }
    };
}
