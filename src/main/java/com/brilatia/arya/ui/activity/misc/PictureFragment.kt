/*
 * Shows one picture of a browse page in a zoomable PhotoView inside a FingerFrameLayout. It loads
 * the picture through Glide, with an optional low-resolution thumbnail first, and switches to an
 * error image if loading fails. The bean and the listeners must be set before the view is built:
 * newInstance assigns the bean, the setters store the listeners, and initView reads them when it
 * calls bindPicture. If the bean was never assigned, initView only looks up the views and nothing
 * is loaded.
 */
package com.brilatia.arya.ui.activity.misc

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.brilatia.arya.R
import com.brilatia.arya.model.bean.ImagePosition
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.model.net.glide.GlideDiskCache.GlideImageLoader
import com.brilatia.arya.model.net.glide.listener.DrawableRequestListener
import com.brilatia.arya.ui.activity.PictureBrowseActivity
import com.brilatia.arya.ui.activity.bean.ImageVideoItem
import com.brilatia.arya.ui.base.fragment.BaseLazyFragment
import com.brilatia.arya.ui.widget.layout.FingerFrameLayout
import com.brilatia.arya.utils.io.ImageUrlHelper
import com.github.chrisbanes.photoview.PhotoView
import com.wang.avi.AVLoadingIndicatorView
import kotlin.math.abs

class PictureFragment : BaseLazyFragment() {
    private lateinit var pictureBean: ImageVideoItem.PictureBean
    /**
     * This is read at tap time through a safe call, so a listener set after the view is built
     * still receives taps.
     */
    private var onTapViewClickListener: PictureBrowseActivity.BrowseItemClickListener? = null
    /**
     * Unlike the tap listener, this is applied only once, inside bindPicture, so setting it after
     * initView has no effect on the current view.
     */
    private var onAlphaChangedListener: FingerFrameLayout.FingerSwipeListener? = null
    private lateinit var imageFingerFfl: FingerFrameLayout
    private lateinit var picturePv: PhotoView
    private lateinit var loadingIndicator: AVLoadingIndicatorView
    private lateinit var errorImageView: ImageView

    companion object {
        fun newInstance(pictureBean: ImageVideoItem.PictureBean): PictureFragment {
            val fragment = PictureFragment()
            fragment.pictureBean = pictureBean
            return fragment
        }
    }

    fun setOnAlphaChangedListener(onAlphaChangedListener: FingerFrameLayout.FingerSwipeListener) {
        this.onAlphaChangedListener = onAlphaChangedListener
    }

    fun setOnTapViewClickListener(onTapViewClickListener: PictureBrowseActivity.BrowseItemClickListener) {
        this.onTapViewClickListener = onTapViewClickListener
    }

    override fun getLayoutId(): Int = R.layout.item_browse_normal_image

    override fun initView(rootView: View) {
        super.initView(rootView)
        imageFingerFfl = rootView.findViewById(R.id.image_finger_ffl)
        picturePv = rootView.findViewById(R.id.picture_pv)
        loadingIndicator = rootView.findViewById(R.id.loading_progress)
        errorImageView = rootView.findViewById(R.id.error_image_view)
        // The lateinit check prevents an access error when the fragment exists without a bean, for
        // example if it was created without newInstance.
        if (!::pictureBean.isInitialized) {
            return
        }
        bindPicture()
    }

    private fun bindPicture() {
        // swipe gestures are only enabled while the picture is not zoomed
        picturePv.setOnScaleChangeListener { scaleFactor, _, _ -> imageFingerFfl.setFinger(abs(scaleFactor - 1) < 0.001f) }
        picturePv.setOnViewTapListener { v, _, _ -> onTapViewClickListener?.onPictureItemClick(v, pictureBean) }
        // Both the picture and the error image report the same bean, so the host cannot tell which
        // one was tapped.
        errorImageView.setOnClickListener { v -> onTapViewClickListener?.onPictureItemClick(v, pictureBean) }

        imageFingerFfl.setUpdateAlpha(false)
        onAlphaChangedListener?.let {
            imageFingerFfl.setOnAlphaChangeListener(it)
        }

        // The main request is only configured here and not started, so the thumbnail can be
        // attached before into() runs.
        val imageLoader = ImageUrlHelper.resizeImageUrl(pictureBean.originalUrl, ImagePosition.Default)
            .let {
                GlideImageLoader(hostContext, it)
                    .options(GlideDiskCache.defaultRequestOptions())
            }
        // The thumbnail is requested only for a non-null, non-empty URL. Its request is fully
        // built and then passed to the main loader as a preview.
        if (!pictureBean.thumbnailUrl.isNullOrEmpty()) {
            ImageUrlHelper.resizeImageUrl(pictureBean.thumbnailUrl, ImagePosition.Default)
                .let {
                    GlideImageLoader(hostContext, it)
                        .options(GlideDiskCache.defaultRequestOptions())
                        .build()
                }
                .let { imageLoader.thumbnail(it) }
        }
        // On success, the spinner and the error image are hidden. On failure, the picture view is
        // also hidden so that only the error image remains and can be tapped.
        imageLoader.listener(object : DrawableRequestListener() {
            override fun handleResource(resource: Drawable) {
                loadingIndicator.visibility = View.GONE
                errorImageView.visibility = View.GONE
            }

            override fun handleFailure() {
                loadingIndicator.visibility = View.GONE
                errorImageView.visibility = View.VISIBLE
                picturePv.visibility = View.GONE
            }
        })
        // Calling into() starts the load, so it has to come after the options, the thumbnail and
        // the listener are set.
        imageLoader.into(picturePv)
    }
}
