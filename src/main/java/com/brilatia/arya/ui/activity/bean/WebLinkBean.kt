/*
 * Carries a web page to open, together with flags for the share, refresh, copy, external and
 * open-in-browser actions and a link source, and passes them between components as a Parcelable.
 * Writing and reading follow one fixed field order, so both sides must change together.
 */
package com.brilatia.arya.ui.activity.bean

import android.os.Parcel
import android.os.Parcelable

class WebLinkBean(val title: String,
                  val url: String,
                  val isShare: Boolean,
                  var isRefresh: Boolean,
                  var isCopy: Boolean,
                  val isExternal: Boolean,
                  var isOpenBrowser: Boolean,
                  var linkSource: String): Parcelable {

    /**
     * URL-only shortcut: the title and source are empty, and every flag is false.
     */
    constructor(url: String) : this("",url, false,
        false, false, false, false, "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
        // Booleans are written as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (isShare) 1 else 0)
        parcel.writeInt(if (isRefresh) 1 else 0)
        parcel.writeInt(if (isCopy) 1 else 0)
        parcel.writeInt(if (isExternal) 1 else 0)
        parcel.writeInt(if (isOpenBrowser) 1 else 0)
        parcel.writeString(linkSource)
    }

    override fun describeContents(): Int {
        return 0
    }

    class WebLinkBeanCreator: Parcelable.Creator<WebLinkBean>{

        override fun newArray(size: Int): Array<WebLinkBean?> {
            return arrayOfNulls(size)
        }

        /**
         * Must read in writeToParcel's order: title, url, five flags, then linkSource; !! throws
         * when a string slot is null.
         */
        override fun createFromParcel(parcel: Parcel): WebLinkBean {
            val title = parcel.readString()!!
            val url = parcel.readString()!!
            val isShare = parcel.readInt() != 0
            val isRefresh = parcel.readInt() != 0
            val isCopy = parcel.readInt() != 0
            val isExternal = parcel.readInt() != 0
            val isOpenBrowser = parcel.readInt() != 0
            val linkSource = parcel.readString()!!
            return WebLinkBean(title, url, isShare, isRefresh, isCopy, isExternal, isOpenBrowser, linkSource)
        }
    }

    companion object  {
        @JvmField
        val CREATOR: Parcelable.Creator<WebLinkBean> = WebLinkBeanCreator()
    }

}
