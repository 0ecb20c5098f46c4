/*
 * Holds the settings for a multi-page screen and carries them between components as a Parcelable.
 * These cover the title, the paging flags, the start page, the off-screen limit, a parameter
 * string and one FragmentSingleConfigBean per page. equals and hashCode cover every field, so
 * beans built from the same values match. writeToParcel and createFromParcel must keep the same
 * field order, because a parcel stores no field names.
 */
package com.brilatia.arya.ui.base.fragment

import android.os.Parcel
import android.os.Parcelable

class FragmentMultiConfigBean(
    val title: String,
    val isBack: Boolean,
    val noScroll: Boolean,
    val currentPageIndex: Int,
    val offScreenPageLimit: Int,
    val isStateAdapter: Boolean,
    val actParamData: String,
    val fragmentSingleConfigBeanList: ArrayList<FragmentSingleConfigBean>,
    val isFillTab: Boolean
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FragmentMultiConfigBean) return false

        // The page list is compared element by element, which relies on
        // FragmentSingleConfigBean.equals.
        return title == other.title &&
                isBack == other.isBack &&
                noScroll == other.noScroll &&
                currentPageIndex == other.currentPageIndex &&
                offScreenPageLimit == other.offScreenPageLimit &&
                isStateAdapter == other.isStateAdapter &&
                actParamData == other.actParamData &&
                fragmentSingleConfigBeanList == other.fragmentSingleConfigBeanList &&
                isFillTab == other.isFillTab
    }

    override fun hashCode(): Int {
        // Combines the fields with the usual multiplier of 31 and counts booleans as 1 or 0, so
        // beans that are equal always give equal hashes.
        var result = title.hashCode()
        result = 31 * result + (if (isBack) 1 else 0)
        result = 31 * result + (if (noScroll) 1 else 0)
        result = 31 * result + currentPageIndex.hashCode()
        result = 31 * result + offScreenPageLimit.hashCode()
        result = 31 * result + (if (isStateAdapter) 1 else 0)
        result = 31 * result + actParamData.hashCode()
        result = 31 * result + fragmentSingleConfigBeanList.hashCode()
        result = 31 * result + (if (isFillTab) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "FragmentMultiConfigBean(title=$title, isBack=$isBack, noScroll=$noScroll, " +
                "currentPageIndex=$currentPageIndex, offScreenPageLimit=$offScreenPageLimit, " +
                "isStateAdapter=$isStateAdapter, actParamData=$actParamData, " +
                "fragmentSingleConfigBeanList=$fragmentSingleConfigBeanList, isFillTab=$isFillTab)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // Each flag goes in as the int 1 or 0 and is read back as true for any nonzero int.
        parcel.writeInt(if (isBack) 1 else 0)
        parcel.writeInt(if (noScroll) 1 else 0)
        parcel.writeInt(currentPageIndex)
        parcel.writeInt(offScreenPageLimit)
        parcel.writeInt(if (isStateAdapter) 1 else 0)
        parcel.writeString(actParamData)
        // The count comes first so the reader knows how many nested beans follow; each nested bean
        // writes its fields straight into this same parcel.
        parcel.writeInt(fragmentSingleConfigBeanList.size)
        fragmentSingleConfigBeanList.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(if (isFillTab) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<FragmentMultiConfigBean> {
        override fun createFromParcel(parcel: Parcel): FragmentMultiConfigBean {
            // Reads each value in the order writeToParcel wrote it; a null in either string slot
            // makes its !! throw.
            return FragmentMultiConfigBean(
                title = parcel.readString()!!,
                isBack = parcel.readInt() != 0,
                noScroll = parcel.readInt() != 0,
                currentPageIndex = parcel.readInt(),
                offScreenPageLimit = parcel.readInt(),
                isStateAdapter = parcel.readInt() != 0,
                actParamData = parcel.readString()!!,
                fragmentSingleConfigBeanList = ArrayList<FragmentSingleConfigBean>().apply {
                    // For example, two pages are stored as 2 followed by both beans' fields, while
                    // 0 gives an empty list.
                    val size = parcel.readInt()
                    repeat(size) { add(FragmentSingleConfigBean.createFromParcel(parcel)) }
                },
                isFillTab = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FragmentMultiConfigBean?> {
            // Required by Parcelable.Creator; the array's elements start as null.
            return arrayOfNulls(size)
        }
    }
}
