/*
 * Models one entry of a mixed image and video gallery: each ImageVideoItem carries its type plus
 * an optional video and an optional picture, and the secondary constructors fill exactly one of
 * them. The item reports its type's id to a multi-type list adapter. The nested factories turn
 * AppImage and VideoInfo models into beans. Parceling is written by hand: each writeToParcel and
 * its matching Creator must handle fields in the same order, and the item puts a 1/0 presence flag
 * before each bean, which its creator checks before calling that bean's CREATOR.
 */
package com.brilatia.arya.ui.activity.bean

import android.os.Parcel
import android.os.Parcelable
import com.synetix.components.appmarket.core.model.AppImage
import com.synetix.components.appmarket.core.model.VideoInfo
import com.brilatia.arya.app.getOriginalIconUrl
import com.brilatia.arya.app.getThumbnailIconUrl
import com.chad.library.adapter.base.entity.MultiItemEntity

class ImageVideoItem(
    val imageVideoType: ImageVideoType,
    val videoBean: VideoBean?,
    val pictureBean: PictureBean?
) : Parcelable, MultiItemEntity {

    constructor(imageVideoType: ImageVideoType, videoBean: VideoBean) : this(imageVideoType, videoBean, null)
    constructor(imageVideoType: ImageVideoType, pictureBean: PictureBean) : this(imageVideoType, null, pictureBean)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The type is written as its enum name and read back with valueOf, so a name the enum
        // lacks throws IllegalArgumentException on read.
        parcel.writeString(imageVideoType.name)
        // The 1/0 flag tells the reader whether bean fields follow; without it every later read
        // would be misaligned.
        if (videoBean != null) {
            parcel.writeInt(1)
            videoBean.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (pictureBean != null) {
            parcel.writeInt(1)
            pictureBean.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets the multi-item adapter pick a layout for each row from the type's id.
     */
    override fun getItemType(): Int {
        return imageVideoType.itemTypeId
    }

    data class PictureBean(
        val thumbnailUrl: String,
        val originalUrl: String,
        val explain: String,
        var isShare: Boolean,
        var isDownload: Boolean
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(thumbnailUrl)
            parcel.writeString(originalUrl)
            parcel.writeString(explain)
            parcel.writeInt(if (isShare) 1 else 0)
            parcel.writeInt(if (isDownload) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Falls back to the thumbnail only when the original URL is empty, e.g. original "" and
         * thumbnail "t.jpg" gives "t.jpg".
         */
        val preferredUrl: String
            get() {
                return if (originalUrl.isNotEmpty()) originalUrl else thumbnailUrl
            }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PictureBean> = PictureBeanCreator()

            @JvmField
            val FACTORY = PictureBeanFactory()
        }
    }

    data class VideoBean(
        val id: String,
        val title: String,
        val thumbnailImage: String,
        val originalImage: String,
        val playUrl: String,
        val isShare: Boolean
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(title)
            parcel.writeString(thumbnailImage)
            parcel.writeString(originalImage)
            parcel.writeString(playUrl)
            parcel.writeInt(if (isShare) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoBean> = VideoBeanCreator()

            @JvmField
            val FACTORY = VideoBeanFactory()
        }
    }

    class PictureBeanFactory {
        /**
         * Builds a picture with no caption and with both share and download turned on.
         */
        fun create(imageSet: AppImage): PictureBean {
            return PictureBean(
                imageSet.getThumbnailIconUrl(),
                imageSet.getOriginalIconUrl(),
                "",
                true,
                true
            )
        }
    }

    class VideoBeanFactory {
        fun create(videoInfo: VideoInfo): VideoBean {
            // When imageInfo is null, both image URLs become empty strings; a null id or play URL
            // also becomes empty, and the title is always empty.
            val imageInfo = videoInfo.imageInfo
            return VideoBean(
                videoInfo.id.orEmpty(),
                "",
                imageInfo?.getThumbnailIconUrl() ?: "",
                imageInfo?.getOriginalIconUrl() ?: "",
                videoInfo.playUrl.orEmpty(),
                true
            )
        }
    }

    class VideoBeanCreator : Parcelable.Creator<VideoBean> {

        override fun newArray(size: Int): Array<VideoBean?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads in the exact order VideoBean.writeToParcel writes; !! throws if a string slot
         * holds null.
         */
        override fun createFromParcel(parcel: Parcel): VideoBean {
            val id = parcel.readString()!!
            val title = parcel.readString()!!
            val thumbnailImage = parcel.readString()!!
            val originalImage = parcel.readString()!!
            val playUrl = parcel.readString()!!
            val isShare = parcel.readInt() != 0
            return VideoBean(id, title, thumbnailImage, originalImage, playUrl, isShare)
        }
    }

    class PictureBeanCreator : Parcelable.Creator<PictureBean> {

        override fun newArray(size: Int): Array<PictureBean?> {
            return arrayOfNulls(size)
        }

        /**
         * Arguments are evaluated left to right, matching the write order: thumbnail, original,
         * explain, share, download.
         */
        override fun createFromParcel(parcel: Parcel): PictureBean {
            return PictureBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }
    }

    class ImageVideoItemCreator : Parcelable.Creator<ImageVideoItem> {

        override fun newArray(size: Int): Array<ImageVideoItem?> {
            return arrayOfNulls(size)
        }

        /**
         * Mirrors ImageVideoItem.writeToParcel: the type name, then for each bean a flag and, only
         * when the flag is nonzero, that bean's fields.
         */
        override fun createFromParcel(parcel: Parcel): ImageVideoItem {
            val imageVideoType = ImageVideoType.valueOf(parcel.readString()!!)
            val videoBean = if (parcel.readInt() != 0) {
                VideoBean.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            val pictureBean = if (parcel.readInt() != 0) {
                PictureBean.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            return ImageVideoItem(imageVideoType, videoBean, pictureBean)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageVideoItem> = ImageVideoItemCreator()
    }
}
