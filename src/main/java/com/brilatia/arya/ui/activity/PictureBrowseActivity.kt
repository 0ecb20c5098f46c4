/*
 * Shows a full-screen pager of picture and video pages described by a PictureSelectConfigBean
 * taken from the launching intent. The toolbar title reads "n/total", and its save and share
 * actions follow whichever page is current. initData builds one fragment per usable item and keeps
 * currentBean, the title and the menu in step with page changes. Image save and share go through
 * ImageSavePresenter, and video share sends the play URL as text. Taps and swipes from the pages
 * toggle the app bar and system bars through hideControls and showControls, which share the
 * barsHidden and animating flags.
 */
package com.brilatia.arya.ui.activity

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.brilatia.arya.R
import com.brilatia.arya.ui.activity.bean.ImageVideoItem
import com.brilatia.arya.ui.activity.bean.ImageVideoType
import com.brilatia.arya.ui.activity.bean.PictureSelectConfigBean
import com.brilatia.arya.ui.activity.contract.ImageSaveContract
import com.brilatia.arya.ui.activity.misc.PictureFragment
import com.brilatia.arya.ui.activity.misc.VideoFragment
import com.brilatia.arya.ui.activity.presenter.ImageSavePresenter
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.misc.adapter.PagerFragmentAdapter
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.widget.layout.FingerFrameLayout
import com.brilatia.arya.ui.widget.theme.ColorStatusBarView
import com.brilatia.arya.ui.widget.viewpager.CustomViewPager
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.ShareHelper
import com.brilatia.arya.utils.theme.Theme
import com.brilatia.arya.utils.theme.ThemeManager
import com.brilatia.arya.utils.toast.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import java.io.File
import kotlin.math.abs

/**
 * Acts as the toolbar's menu click listener and as the ImageSaveView the presenter is attached to.
 */
class PictureBrowseActivity : ThemeActivity(), Toolbar.OnMenuItemClickListener, ImageSaveContract.ImageSaveView {

    private lateinit var appbarLayout: AppBarLayout
    private lateinit var statusBarView: ColorStatusBarView
    private lateinit var rootFrameLayout: FrameLayout
    private lateinit var viewpagerFixed: CustomViewPager
    private var pagerAdapter: PagerFragmentAdapter? = null
    private lateinit var toolbar: Toolbar

    /**
     * Becomes true only when the hide animation ends and false only when the show animation ends,
     * so during a slide it still holds the previous state.
     */
    private var barsHidden: Boolean = false
    /**
     * Set on animation start and cleared on end; while it is true, hideControls and showControls
     * return at once, so a toggle during the 300 ms slide is dropped.
     */
    private var animating: Boolean = false
    /**
     * The item of the page on screen; the menu and both actions read from it, and it stays null
     * when the intent carries no config.
     */
    private var currentBean: ImageVideoItem? = null
    /**
     * Lazily created, so the first access is the attachView call in initData.
     */
    private val picBrowseActPresenter: ImageSavePresenter by lazy { ImageSavePresenter() }

    companion object IntentFactory {
        /**
         * The extra key must match the one read back in initData, or the activity opens with no
         * pages.
         */
        fun createIntent(mContext: Context, pictureSelectConfigBean: PictureSelectConfigBean): Intent {
            val intent = Intent(mContext, PictureBrowseActivity::class.java)
            intent.putExtra("key_picture_select_config_bean", pictureSelectConfigBean)
            return intent
        }
    }

    override fun applyThemeOverlay() {
        ThemeManager.clearNavigationBarColor(mActivity)
    }

    /**
     * A transparent style lets the pager draw behind the status bar that setupWindow lays out
     * over.
     */
    override fun getThemeStyle(theme: Theme): Int {
        return theme.transparentStyle
    }

    override fun applyTheme() {
        qiu.niorgai.StatusBarCompat.translucentStatusBar(mActivity, true)
    }

    override fun initView() {
        super.initView()

        statusBarView = findViewById(R.id.status_bar_view)
        rootFrameLayout = findViewById(R.id.root_frame_layout)
        viewpagerFixed = findViewById(R.id.view_pager_fixed)
        toolbar = findViewById(R.id.tool_bar)
        appbarLayout = findViewById(R.id.appbar_layout)

        setupWindow()
    }

    override fun initData() {
        super.initData()

        // Attached before any menu action can reach the presenter; detached again in onDestroy.
        picBrowseActPresenter.attachView(this)

        statusBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.black_alpha_19))

        // When the extra is missing the block below is skipped, leaving no adapter, an empty menu
        // and no title.
        val config = intent.getParcelableExtra<PictureSelectConfigBean>("key_picture_select_config_bean")

        config?.let { safeConfig ->
            val imageVideoList = safeConfig.imageVideoList
            val listSize = imageVideoList.size

            // A var because the page listener below captures and overwrites it on each selection.
            var index = safeConfig.selectIndex

            // An index past the end falls back to the first item for the starting page, the
            // title and the current item.
            if (index >= imageVideoList.size) {
                index = 0
            }

            currentBean = imageVideoList[index]

            setupToolbar(toolbar)

            val fragments = createFragments(safeConfig)
            pagerAdapter = PagerFragmentAdapter(supportFragmentManager, fragments)

            viewpagerFixed.setAdapter(pagerAdapter)
            // Positions are used directly as indexes into imageVideoList; selecting position 2 of
            // 5 items sets the title to "3/5".
            viewpagerFixed.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    index = position
                    currentBean = imageVideoList[position]
                    toolbar.title = String.format("%s/%s", index + 1, listSize)
                    updateMenuItems()
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }
            })
            // The title and menu are set directly here so the starting page is correct without
            // depending on the listener.
            viewpagerFixed.setCurrentItem(index)
            toolbar.title = String.format("%s/%s", index + 1, listSize)
            updateMenuItems()
        }
    }

    override fun onAfterResume() {
        super.onAfterResume()
        AnalyticsHelper.logScreenView(mActivity)
    }

    /**
     * Clears and re-inflates on every page change so visibility from the previous page never
     * carries over. With no current item or type the menu stays empty. Images show save and share
     * per isDownload and isShare; videos always hide save and show share per isShare. If the
     * matching bean is null, both items keep the visibility from the menu resource.
     */
    private fun updateMenuItems() {
        val menu = toolbar.menu
        menu.clear()
        currentBean?.imageVideoType?.let { type ->
            toolbar.inflateMenu(R.menu.menu_share_save)
            toolbar.setOnMenuItemClickListener(this)
            val saveAction = menu.findItem(R.id.action_save)
            val shareAction = menu.findItem(R.id.action_share)

            when (type) {
                ImageVideoType.Image -> {
                    currentBean?.pictureBean?.let { b ->
                        saveAction.isVisible = b.isDownload
                        shareAction.isVisible = b.isShare
                    }
                }
                ImageVideoType.Video -> {
                    currentBean?.videoBean?.let { c ->
                        saveAction.isVisible = false
                        shareAction.isVisible = c.isShare
                    }
                }
            }
        }
    }

    /**
     * Only the picture bean supplies preferredUrl, so image actions need a non-empty URL and
     * otherwise do nothing. Saving applies to images only. Sharing an image goes through the
     * presenter, whose results come back through the ImageSaveView callbacks below, while sharing
     * a video sends its playUrl as text.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {

        var preferredUrl: String? = null

        val readyToDownloadBean = currentBean?.pictureBean
        val videoBean = currentBean?.videoBean

        readyToDownloadBean?.let { b ->
            preferredUrl = b.preferredUrl
        }

        currentBean?.imageVideoType?.let { type ->
            when (item.itemId) {
                R.id.action_save -> {
                    if (type == ImageVideoType.Image) {
                        preferredUrl?.let {
                            if (it.isNotEmpty()) {
                                picBrowseActPresenter.saveImage(activity, it)
                            }
                        }
                    }
                }

                R.id.action_share -> {
                    if (type == ImageVideoType.Image) {
                        preferredUrl?.let {
                            if (it.isNotEmpty()) {
                                picBrowseActPresenter.shareImage(activity, it)
                            }
                        }

                    }

                    if (type == ImageVideoType.Video) {
                        videoBean?.let {
                            ShareHelper.shareText(mActivity, it.playUrl)
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Scans the saved file so it appears in media listings, then shows a toast naming its folder;
     * a file with no parent triggers neither.
     */
    override fun onImageSaved(file: File) {

        file.parentFile?.let {
            IntentUtils.scanFile(activity, file)
            ToastUtils.showToast(activity, String.format(getString(R.string.picture_has_save_to), it.absolutePath))
        }
    }

    override fun onSaveFailed() {
        ToastUtils.showToast(activity, R.string.error_download_image_error_hint)
    }

    override fun onShareImage(file: File) {
        ShareHelper.shareImages(activity, file)
    }

    override fun onShareFailed() {
        ToastUtils.showToast(activity, R.string.error_picture_share_error_hint)
    }

    /**
     * Portrait shows the bars and allows paging, while landscape hides them and locks the pager.
     * Because both toggles return early while animating, a rotation during a slide leaves the bars
     * where they were.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showControls()
            viewpagerFixed.setNoScroll(false)
        } else {
            hideControls()
            viewpagerFixed.setNoScroll(true)
        }
    }

    override fun onBackPressed() {
        // A video page may consume the back press itself
        val fragment = pagerAdapter!!.getItem(viewpagerFixed.currentItem)
        // When handleBackPressed returns false the activity stays open; otherwise the normal back
        // handling runs.
        if (fragment is VideoFragment) {
            if (!fragment.handleBackPressed()) return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        picBrowseActPresenter.detachView()
        super.onDestroy()
    }

    /**
     * Content is laid out under the status and navigation bars while both stay shown;
     * statusBarView fills the status area with the translucent colour set in initData.
     */
    private fun setupWindow() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        statusBarView.visibility = View.VISIBLE
    }

    private fun hideControls() {
        if (animating) {
            return
        }
        val flags: Int
        // The immersive flags are added only on API 19 and above; older versions just hide the
        // navigation bar.
        flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        mActivity.window
                .decorView.systemUiVisibility = flags
        // Moves the app bar up by its own height, taking it fully off screen.
        appbarLayout
                .animate()
                .translationY(-appbarLayout.height.toFloat())
                .setInterpolator(AccelerateInterpolator())
                .setDuration(300).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        animating = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        barsHidden = true
                        animating = false
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                .start()
    }

    private fun showControls() {
        if (animating) {
            return
        }
        mActivity.window
                .decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        // Moves the app bar back to its normal position, wherever it is now.
        appbarLayout
                .animate()
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(300)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        animating = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        barsHidden = false
                        animating = false
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                .start()
    }

    /**
     * Builds one fragment per item whose type has a matching non-null bean; items that fail both
     * checks get no page. Picture and video pages receive the same tap and swipe listeners, so
     * both toggle the bars and can dismiss the activity.
     */
    private fun createFragments(config: PictureSelectConfigBean): MutableList<Fragment> {
        val resultFragments = mutableListOf<Fragment>()

        val list = config.imageVideoList

        list.forEach { imageVideoItem ->

            val type = imageVideoItem.imageVideoType
            val pictureBean = imageVideoItem.pictureBean
            val videoBean = imageVideoItem.videoBean

            when {
                type == ImageVideoType.Image && pictureBean != null -> {
                    val fragment = PictureFragment.newInstance(pictureBean)
                    fragment.setOnTapViewClickListener(itemClickListener)
                    fragment.setOnAlphaChangedListener(swipeListener)
                    resultFragments.add(fragment)
                }

                type == ImageVideoType.Video && videoBean != null -> {
                    val fragment = VideoFragment.newInstance(videoBean)
                    fragment.setOnTapViewClickListener(itemClickListener)
                    fragment.setOnAlphaChangedListener(swipeListener)
                    resultFragments.add(fragment)
                }
            }
        }

        return resultFragments
    }

    /**
     * Both callbacks ignore the view and bean and only toggle the bars based on barsHidden.
     */
    private val itemClickListener = object : BrowseItemClickListener {
        override fun onPictureItemClick(view: View, pictureBean: ImageVideoItem.PictureBean) {
            if (barsHidden) {
                showControls()
            } else {
                hideControls()
            }
        }

        override fun onVideoItemClick(view: View, videoBean: ImageVideoItem.VideoBean) {
            if (barsHidden) {
                showControls()
            } else {
                hideControls()
            }
        }
    }

    private val swipeListener = object : FingerFrameLayout.FingerSwipeListener {
        // A completed swipe closes the browser without any closing animation of its own here.
        override fun onSwipeDismiss() {
            finish()
        }

        // While the bars are shown, any progress report calls hideControls, and once they are
        // hidden a return to zero shows them again.
        override fun onSwipeChanged(progress: Float) {
            if (progress == 0f && barsHidden) {
                showControls()
            } else if (!barsHidden) {
                hideControls()
            }

            // Zero restores the solid black background and a magnitude above 50 switches to
            // black_alpha_20. Values in between leave whatever was last set, so progress 60 then
            // 30 keeps the translucent colour.
            if (progress == 0f) {
                rootFrameLayout.setBackgroundResource(R.color.black)
            } else if (abs(progress) > 50f) {
                rootFrameLayout.setBackgroundResource(R.color.black_alpha_20)
            }
        }

        override fun onSwipeEnded(progress: Float) {

        }
    }

    /**
     * Implemented by itemClickListener and handed to each page through setOnTapViewClickListener.
     */
    interface BrowseItemClickListener {
        fun onPictureItemClick(view: View, pictureBean: ImageVideoItem.PictureBean)
        fun onVideoItemClick(view: View, videoBean: ImageVideoItem.VideoBean)
    }

    /**
     * The layout must contain every id looked up in initView, since those fields are lateinit.
     */
    override val layoutId: Int get() {
        return R.layout.activity_picture_browse
    }

    override fun shouldUseCustomTransition(): Boolean {
        return true
    }
}
