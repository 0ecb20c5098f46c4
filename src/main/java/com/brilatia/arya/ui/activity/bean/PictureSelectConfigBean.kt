/*
 * Bundles a gallery list of ImageVideoItems with the index of the entry to show first, so it can
 * be passed as a Parcelable. The parcel holds a count, then each item in order, then the index,
 * and the creator reads them back in that order. The builder wraps pictures and videos as typed
 * items and attaches the list in build.
 */
package com.brilatia.arya.ui.activity.bean

import android.os.Parcel
import android.os.Parcelable

data class PictureSelectConfigBean(var imageVideoList: ArrayList<ImageVideoItem>, var selectIndex: Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count must come first so the creator knows how many items to read before the index.
        parcel.writeInt(imageVideoList.size)
        for (imageVideo in imageVideoList) {
            imageVideo.writeToParcel(parcel, 0)
        }
        parcel.writeInt(selectIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    class PictureSelectConfigBeanCreator : Parcelable.Creator<PictureSelectConfigBean> {

        override fun newArray(size: Int): Array<PictureSelectConfigBean?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): PictureSelectConfigBean {
            val size = parcel.readInt()
            val imageVideoList: ArrayList<ImageVideoItem> = ArrayList(size)
            // Runs size times, e.g. 3 reads three items and 0 reads none; items are appended, so
            // their order is kept.
            for (i in size downTo 1) {
                imageVideoList.add(ImageVideoItem.CREATOR.createFromParcel(parcel))
            }
            val selectIndex = parcel.readInt()
            return PictureSelectConfigBean(imageVideoList, selectIndex)
        }
    }

    class PictureSelectConfigBeanBuilder {

        private val imageVideoList = ArrayList<ImageVideoItem>()//全部的图片

        private val config = PictureSelectConfigBean(ArrayList(), 0)

        fun addPicture(pictureBean: ImageVideoItem.PictureBean) = apply {
            imageVideoList.add(ImageVideoItem(ImageVideoType.Image, pictureBean))
        }

        fun addVideo(videoBean: ImageVideoItem.VideoBean) = apply {
            imageVideoList.add(ImageVideoItem(ImageVideoType.Video, videoBean))
        }

        fun setSelectIndex(selectIndex: Int) = apply {
            config.selectIndex = selectIndex
        }

        /**
         * Attaches the collected list to the config when called, so items added through addPicture
         * or addVideo reach the config only through build.
         */
        fun build() : PictureSelectConfigBean {
            config.imageVideoList = imageVideoList
            return config
        }
    }

    constructor(): this(ArrayList(), 0)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PictureSelectConfigBean> = PictureSelectConfigBeanCreator()
    }
}
