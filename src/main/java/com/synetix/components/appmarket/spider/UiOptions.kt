package com.synetix.components.appmarket.spider

import android.os.Parcel
import android.os.Parcelable

class UiOptions @JvmOverloads constructor(
    /**
     * Status bar color of the anti spider page.
     */
    val statusBarColor: Int,

    /**
     * Set the color of the navigation bar of anti spider page.
     */
    val navigationBarColor: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(statusBarColor)
        dest.writeInt(navigationBarColor)
    }

    class ParcelCreator : Parcelable.Creator<UiOptions> {
        override fun createFromParcel(source: Parcel): UiOptions {
            // Kotlin evaluates arguments left to right, so the reads follow the writeToParcel
            // order.
            return UiOptions(source.readInt(), source.readInt())
        }

        override fun newArray(size: Int): Array<UiOptions?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiOptions> = ParcelCreator()
    }
}
