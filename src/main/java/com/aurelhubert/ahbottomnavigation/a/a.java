package com.aurelhubert.ahbottomnavigation.a;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable item with text and two colors; b treats a color of 0 as not set.
 */
public class a implements Parcelable {

    private String text;
    private int textColor;

    private int backgroundColor;

    public a() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: text, textColor, backgroundColor. The
     * two must change together.
     */
    private a(Parcel in) {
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
    public static List<a> eO(int itemCount) {
        List<a> items = new ArrayList<>();
        for (int index = 0; index < itemCount; index++) {
            items.add(new a());
        }
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(text);
        parcel.writeInt(textColor);
        parcel.writeInt(backgroundColor);
    }

    public static final Parcelable.Creator<a> CREATOR = new Parcelable.Creator<a>() {

        public a createFromParcel(Parcel in) {
            return new a(in);
        }

        public a[] newArray(int size) {
            return new a[size];
        }
    };
}
