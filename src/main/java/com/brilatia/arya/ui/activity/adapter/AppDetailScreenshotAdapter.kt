/*
 * Binds a mixed list of screenshots and videos on an app detail page, choosing each row's layout
 * from its ImageVideoType. On the first bind of a library view holder, bindItem attaches a typed
 * holder through the view holder's associated object and reuses it on later binds. That typed
 * holder then loads a resized thumbnail into its ImageView with Glide. Both holders use the same
 * placeholder, size and no-animation options and differ only in the URL field and target view.
 */
package com.brilatia.arya.ui.activity.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.brilatia.arya.R
import com.brilatia.arya.model.bean.ImagePosition
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.ui.activity.bean.ImageVideoItem
import com.brilatia.arya.ui.activity.bean.ImageVideoType
import com.brilatia.arya.ui.base.viewholder.IBaseViewMultiHolder
import com.brilatia.arya.utils.DisplayUtils
import com.brilatia.arya.utils.io.ImageUrlHelper
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AppDetailScreenshotAdapter(data: List<ImageVideoItem?>) : BaseMultiItemQuickAdapter<ImageVideoItem?, BaseViewHolder?>(data) {

    /**
     * Maps each ImageVideoType entry's id to its layout; two entries sharing an itemTypeId would
     * leave only the last layout registered.
     */
    init {
        for (type in ImageVideoType.values()) {
            addItemType(type.itemTypeId, type.itemResId)
        }
    }

    override fun convert(helper: BaseViewHolder?, item: ImageVideoItem?) {
        // A null holder or item throws NullPointerException at the !! before anything is bound.
        bindItem(helper!!, item!!)
    }

    protected fun bindItem(helper: BaseViewHolder, item: ImageVideoItem) {
        // The typed holder is created only on the first bind and stored on the view holder, so
        // rebinds reuse it and the views it has already looked up.
        var holder = helper.associatedObject
        when (item.imageVideoType) {
            ImageVideoType.Image -> {
                if (holder == null) {
                    holder = ImageViewHolder(mContext, helper)
                    helper.setAssociatedObject(holder)
                }
                val value = item.pictureBean
                // If the stored holder is of the other kind, or the item has no picture, the row
                // keeps whatever it showed before.
                if (holder is ImageViewHolder && value != null) {
                    holder.bindImage(value)
                }
            }
            ImageVideoType.Video -> {
                if (holder == null) {
                    holder = VideoViewHolder(mContext, helper)
                    helper.setAssociatedObject(holder)
                }
                val value = item.videoBean
                if (holder is VideoViewHolder && value != null) {
                    holder.bindVideo(value)
                }
            }
            else -> {
            }
        }
    }

    class ImageViewHolder(private val mContext: Context, baseViewHolder: BaseViewHolder) : IBaseViewMultiHolder(baseViewHolder.itemView) {
        private val screenshotView: ImageView = baseViewHolder.getView<View>(R.id.screen_shot_iv) as ImageView

        override fun setItemTag(o: Any) {
            // A value of another type throws ClassCastException here.
            bindImage(o as ImageVideoItem.PictureBean)
        }

        fun bindImage(dateItem: ImageVideoItem.PictureBean) {
            // This calls super rather than this.setItemTag, because this class's override calls
            // back into bindImage and would recurse forever.
            super.setItemTag(dateItem)
            // The loaded width stays at the source size, while the height is capped at 192 dp
            // converted to pixels. dontAnimate shows the result without a fade.
            GlideDiskCache.GlideImageLoader(mContext, ImageUrlHelper.instance.resizeImageUrl(dateItem.thumbnailUrl, ImagePosition.AppDetailScreen))
                    .options(GlideDiskCache.placeholderOptions(R.drawable.default_app_screenshot)
                            .override(Target.SIZE_ORIGINAL, DisplayUtils.dipToPx(mContext, 192f))
                            .dontAnimate())
                    .into(screenshotView)
        }
    }

    class VideoViewHolder(private val mContext: Context, baseViewHolder: BaseViewHolder) : IBaseViewMultiHolder(baseViewHolder.itemView) {
        private val coverView: ImageView = baseViewHolder.getView<View>(R.id.video_cover_iv) as ImageView

        override fun setItemTag(o: Any) {
            bindVideo(o as ImageVideoItem.VideoBean)
        }

        fun bindVideo(dateItem: ImageVideoItem.VideoBean) {
            super.setItemTag(dateItem)
            GlideDiskCache.GlideImageLoader(mContext, ImageUrlHelper.instance.resizeImageUrl(dateItem.thumbnailImage, ImagePosition.AppDetailScreen))
                    .options(GlideDiskCache.placeholderOptions(R.drawable.default_app_screenshot)
                            .override(Target.SIZE_ORIGINAL, DisplayUtils.dipToPx(mContext, 192f))
                            .dontAnimate())
                    .into(coverView)
        }
    }

}
