/*
 * Shows one app's detail screen. It is started with a SimpleAppInfo extra, draws the header at
 * once from that partial data, and then asks AppInfoPresenter for the full AppDetail. As the
 * ListContract.ListView, its showLoading, showData and showError switch the LoadingLayout between
 * states and hand the loaded detail to AppDetailPanel and the DownloadButton. The appDetail field
 * is null until showData runs, and it is cleared again by showLoading. The download, torrent and
 * install event handlers use that field to act only on events for the version on screen.
 */
package com.brilatia.arya.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.brilatia.arya.R
import com.brilatia.arya.model.bean.ImagePosition
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.activity.contract.ListContract
import com.brilatia.arya.ui.activity.misc.AppDetailPanel
import com.brilatia.arya.ui.activity.misc.ShareIconHolder
import com.brilatia.arya.ui.activity.presenter.AppInfoPresenter
import com.brilatia.arya.ui.base.activity.ThemeActivity
import com.brilatia.arya.ui.event.AppInstalledStatusEvent
import com.brilatia.arya.ui.event.TorrentAssetStatusEvent
import com.brilatia.arya.ui.misc.analytics.AnalyticsHelper
import com.brilatia.arya.ui.misc.api.CmsListMapper
import com.brilatia.arya.ui.misc.listener.AppBarStateChangeListener
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.misc.LoadMoreViewHelper
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.widget.button.DownloadButton
import com.brilatia.arya.ui.widget.textview.RichTextView
import com.brilatia.arya.utils.DisplayUtils
import com.brilatia.arya.utils.bean.ApkIconUrl
import com.brilatia.arya.utils.bean.AppInfo
import com.brilatia.arya.utils.bean.PackIconInfo
import com.brilatia.arya.utils.bean.XApkPath
import com.brilatia.arya.utils.text.HtmlUtils
import com.brilatia.arya.utils.text.SpanHelper
import com.brilatia.arya.utils.io.ImageUrlHelper
import com.brilatia.arya.utils.theme.ThemeManager
import com.brilatia.arya.utils.toast.ToastUtils
import com.brilatia.arya.app.getDownloadParams
import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppSummary
import com.synetix.components.ultradownloader.db.DownloadTask
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.utils.color
import com.mikepenz.iconics.utils.sizeDp
import com.rishabhharit.roundedimageview.RoundedImageView
import ezy.ui.layout.LoadingLayout

class AppDetailActivity : ThemeActivity(), ListContract.ListView {

    override val layoutId: Int get() {
        return R.layout.activity_app_detail
    }

    companion object {

        /**
         * Stores the info under "key_app_info_param", the same key initData reads back; if the
         * extra is absent, the activity shows an error toast and finishes.
         */
        fun createIntent(mContext: Context, simpleAppInfo: SimpleAppInfo): Intent {
            val intent = Intent(mContext, AppDetailActivity::class.java)
            intent.putExtra("key_app_info_param", simpleAppInfo)
            return intent
        }

        /**
         * The shared element name must match the one bindAppInfo gives iconRiv on its first call,
         * or the icon will not animate into this screen.
         */
        fun createTransitionOptions(mActivity: Activity, appDetailShareElement: ShareIconHolder): ActivityOptionsCompat {
            return ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                    androidx.core.util.Pair(appDetailShareElement.shareIconView as View, "transition_app_detail_icon"))
        }
    }

    private lateinit var appbarLayout: AppBarLayout
    private lateinit var toolBar: Toolbar
    private lateinit var loadingViewLl: LoadingLayout
    private lateinit var collapsingToolbar: CollapsingToolbarLayout

    private lateinit var toolbarTitleTv: TextView

    private lateinit var summaryViewLl: LinearLayout

    private lateinit var iconRiv: RoundedImageView
    private lateinit var appNameTv: TextView
    private lateinit var developerTv: TextView
    private lateinit var scoreStartIv: ImageView
    private lateinit var otherLl: LinearLayout
    private lateinit var scoreNumberTv: TextView
    private lateinit var price01Tv: TextView
    private lateinit var price02RTv: RichTextView

    private lateinit var installBb: DownloadButton

    private lateinit var nestedScrollView: NestedScrollView

    private lateinit var summaryBackBgIv: ImageView
    private lateinit var summaryAboveBgIv: ImageView

    private lateinit var goToGpLl: LinearLayout

    private lateinit var headGroupLl: LinearLayout

    /**
     * Holds the loaded detail, or null while loading or before the first load; every event handler
     * below does nothing while it is null.
     */
    private var appDetail: AppDetail? = null

    /**
     * Shown in the toolbar only when the app bar is collapsed; it starts as the passed app name
     * and is replaced by the detail's name once that arrives.
     */
    private var appTitle = ""

    /**
     * Attached to this view in initView and detached in onDestroy, so it lives as long as the
     * activity's view.
     */
    private val appDetailActPresenter by lazy {
        AppInfoPresenter()
    }

    /**
     * Its init() runs at the end of initView, which must happen before showData calls its bind
     * methods.
     */
    private val appDetailContent by lazy {
        AppDetailPanel(hostActivity, scope)
    }

    /**
     * Built once, on the first bind that shows a rating, as a 12dp white star reused on later
     * binds.
     */
    private val startIconDrawable by lazy {
        IconHelper.createStarIcon(activity)
                .apply {
                    sizeDp = 12
                    color = IconicsColor.colorInt(ContextCompat.getColor(activity, R.color.white))
                }
    }

    /**
     * The views are looked up here, so every lateinit field below is set only after this runs; the
     * panel is initialised last.
     */
    override fun initView() {
        super.initView()
        appDetailActPresenter.attachView(this)

        appbarLayout = findViewById(R.id.appbar_layout)
        toolBar = findViewById(R.id.tool_bar)
        loadingViewLl = findViewById(R.id.loading_view_ll)
        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout)
        toolbarTitleTv = findViewById(R.id.toolbar_title_tv)

        summaryViewLl = findViewById(R.id.summary_view_ll)

        iconRiv = findViewById(R.id.icon_riv)
        appNameTv = findViewById(R.id.app_name_tv)
        developerTv = findViewById(R.id.developer_tv)
        scoreStartIv = findViewById(R.id.score_start_iv)
        otherLl = findViewById(R.id.other_ll)
        scoreNumberTv = findViewById(R.id.score_number_tv)
        price01Tv = findViewById(R.id.price_01_tv)
        price02RTv = findViewById(R.id.price_02_rtv)
        installBb = findViewById(R.id.install_db)

        nestedScrollView = findViewById(R.id.nest_scroll_view)

        summaryBackBgIv = findViewById(R.id.summary_back_bg_iv)
        summaryAboveBgIv = findViewById(R.id.summary_above_bg_iv)

        goToGpLl = findViewById(R.id.go_to_gp_ll)

        headGroupLl = findViewById(R.id.head_group_ll)

        appDetailContent.init()
    }

    override fun initData() {
        super.initData()
        ThemeManager.instance.setLightStatusBar(this, true)
        // The default top margin is 8dp. On KitKat and later, when the toolbar sits in a
        // FrameLayout, the toolbar is pushed down by the status bar height instead, and the head
        // group gets the same value so both line up. For example, a 72 px status bar gives both a
        // 72 px top margin.
        var marginTop = DisplayUtils.instance.dipToPx(activity, 8f)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val layoutParams = toolBar.layoutParams
            if (layoutParams is FrameLayout.LayoutParams) {
                marginTop = DisplayUtils.instance.getStatusBarHeight()
                layoutParams.setMargins(0, marginTop, 0, 0)
            }
        }
        (headGroupLl.layoutParams as? LinearLayout.LayoutParams)?.apply {
            topMargin = marginTop
        }

        val intent = intent
        // The toolbar is set up before this check, so it is configured even on the path that
        // finishes at once.
        val simpleAppInfo = intent.getParcelableExtra<SimpleAppInfo>("key_app_info_param")
        setupToolbar(toolBar)
        if (simpleAppInfo == null) {
            ToastUtils.instance.showToast(activity, R.string.normal_error_info)
            finish()
            return
        }

        appTitle = simpleAppInfo.appName
        // Reads appTitle each time the state changes, so a later rename in bindAppInfo shows on
        // the next collapse; expanded and in-between states clear the title.
        appbarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                toolbarTitleTv.text = when (state) {
                    State.EXPANDED -> ""
                    State.COLLAPSED -> appTitle
                    else -> ""
                }
            }
        })
        // Retry reloads with the same SimpleAppInfo taken from the intent.
        loadingViewLl.setRetryListener {
            loadAppInfo(simpleAppInfo)
        }

        // The button and header are bound from the partial info first, so the summary is visible
        // while loadAppInfo is still running.
        installBb.bindSimpleAppInfo(simpleAppInfo)
        bindAppInfo(simpleAppInfo)
        loadAppInfo(simpleAppInfo)
    }

    /**
     * Logs a screen view on every resume, not only the first.
     */
    override fun onAfterResume() {
        super.onAfterResume()
        AnalyticsHelper.instance.logScreenView(hostActivity)
    }

    /**
     * Clearing appDetail stops events from updating the button for stale data. The scroll view is
     * sized to the screen height minus the second value from getLocation(appbarLayout) and the
     * status bar height. For example, 1920 − 300 − 72 = 1548 px.
     */
    override fun showLoading() {
        appDetail = null
        val layoutParams = nestedScrollView.layoutParams
        layoutParams.height = DisplayUtils.instance.getScreenHeight() -
                LoadMoreViewHelper.instance.getLocation(appbarLayout)[1] -
                DisplayUtils.instance.getStatusBarHeight()
        loadingViewLl.showLoading()
    }

    /**
     * The detail is stored first so that event handlers can match against it from here on; the
     * scroll view goes back to MATCH_PARENT once content shows.
     */
    override fun showData(appDetail: AppDetail, similarList: List<AppSummary>, developerAppList: List<AppSummary>) {
        this.appDetail = appDetail

        nestedScrollView.layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
        loadingViewLl.showContent()

        // The summary is rebuilt from the full detail and rebound, this time with a non-null
        // detail, so the icon is loaded without zoom and the title is taken from the detail.
        val appInfo: SimpleAppInfo = SimpleAppInfo.factory.fromAppDetail(appDetail)
        bindAppInfo(appInfo, appDetail)
        installBb.bindAppDetail(appDetail)
        appDetailContent.apply {
            bindShareMenu(toolBar, appDetail)
            bindGpBuy(appDetail)
            bindPreRegisterInfo(appDetail)
            bindPreRegisterAddress(appDetail)
            bindGallery(appDetail)
            bindDescription(appDetail)
            bindWhatNew(appDetail)
            bindHistory(appDetail)
            bindScore(appDetail)
            bindRecommendations(appInfo, similarList, developerAppList)
            bindReport(appDetail)
        }
    }

    /**
     * A not-found error shows the empty state with a fixed message; any other error shows the
     * error state, whose retry listener was set in initData.
     */
    override fun showError(e: Exception) {
        if (CmsListMapper.isNotFound(e)) {
            loadingViewLl.setEmptyText(activity.getString(R.string.app_not_found))
            loadingViewLl.showEmpty()
        } else {
            val errorMessage = CmsListMapper.getErrorMessage(activity, e)
            loadingViewLl.setErrorText(errorMessage)
            loadingViewLl.showError()
        }
    }

    /**
     * Forwards only when the button exists, a detail is loaded, and both version ids are non-empty
     * and equal, so events for other apps or versions are ignored.
     */
    override fun onTorrentAssetStatus(torrentAssetStatusEvent: TorrentAssetStatusEvent) {
        super.onTorrentAssetStatus(torrentAssetStatusEvent)
        if (this::installBb.isInitialized && appDetail != null) {
            val versionId = torrentAssetStatusEvent.appDigest.versionId
            val appDetailVersionId = appDetail?.appDigest?.versionId
            if (appDetailVersionId != null && versionId.isNotEmpty() && appDetailVersionId.isNotEmpty() && versionId == appDetailVersionId) {
                installBb.bindTorrentAssetStatus(torrentAssetStatusEvent)
            }
        }
    }

    /**
     * Same version match as for torrent events, but the id comes from the task's download params;
     * a missing id on either side returns without binding.
     */
    override fun onDownloadTask(downloadTask: DownloadTask) {
        super.onDownloadTask(downloadTask)
        if (this::installBb.isInitialized) {
            val appDetailVersionId = appDetail?.appDigest?.versionId ?: return
            val versionId = downloadTask.getDownloadParams()?.appDigest?.versionId ?: return
            if (appDetailVersionId.isNotEmpty() && versionId.isNotEmpty()
                    && appDetailVersionId == versionId) {
                installBb.bindDownloadTask(downloadTask)
            }
        }
    }

    /**
     * An INSTALL event matches on the versionId in the task's download params, while a REMOVE
     * event matches on package name and version code from its AppInfo; other statuses are ignored.
     */
    override fun onAppInstalled(appInstalledStatusEvent: AppInstalledStatusEvent) {
        super.onAppInstalled(appInstalledStatusEvent)
        if (this::installBb.isInitialized && appDetail != null) {
            val status = appInstalledStatusEvent.status
            if (status == AppInstalledStatusEvent.Status.INSTALL) {
                val downloadTask = appInstalledStatusEvent.downloadTask
                if (downloadTask != null) {
                    val bundle = downloadTask.getDownloadParams()
                    if (bundle != null) {
                        val appDigest = bundle.appDigest
                        if (appDigest != null) {
                            // The local copy gives a stable non-null value to pass to
                            // onAppInstalledStatus.
                            val currentDetail = appDetail
                            currentDetail?.appDigest?.let { detailDigest ->
                                if (appDigest.versionId == detailDigest.versionId) {
                                    installBb.onAppInstalledStatus(currentDetail, status)
                                }
                            }
                        }
                    }
                }
            } else if (status == AppInstalledStatusEvent.Status.REMOVE) {
                // Only when both packageName and versionCode equal the loaded digest is the button
                // told of the removal.
                val appInfo: AppInfo = appInstalledStatusEvent.appInfo
                val detail = appDetail
                if (detail != null) {
                    val digest = detail.appDigest
                    if (digest != null && appInfo.packageName == digest.packageName && appInfo.versionCode == digest.versionCode) {
                        installBb.onAppInstalledStatus(detail, status)
                    }
                }
            }
        }
    }

    /**
     * Detaches before super.onDestroy so the presenter stops referring to this view while the
     * activity is torn down.
     */
    override fun onDestroy() {
        appDetailActPresenter.detachView()
        super.onDestroy()
    }

    /**
     * The first call comes from initData with no detail, so zoomImage is true; the call from
     * showData passes the detail, so it is false. The image tag depends on the icon type: a
     * resized network URL, or an object naming the APK file, the installed package or the XAPK
     * path. The panel's loaders use it for both the icon and the blurred background.
     */
    private fun bindAppInfo(simpleAppInfo: SimpleAppInfo, appDetail: AppDetail? = null) {
        val zoomImage = appDetail == null
        val imageTag = when (simpleAppInfo.iconType) {
            SimpleAppInfo.IconType.Network -> ImageUrlHelper.instance.resizeImageUrl(simpleAppInfo.iconUrl, ImagePosition.Icon)
            SimpleAppInfo.IconType.Apk -> ApkIconUrl(simpleAppInfo.apkFilePath, simpleAppInfo.versionCode)
            SimpleAppInfo.IconType.App -> PackIconInfo(simpleAppInfo.packageName, simpleAppInfo.versionCode)
            SimpleAppInfo.IconType.XApk -> XApkPath(simpleAppInfo.xApkFilePath)
        }

        if (appDetail != null) {
            appTitle = appDetail.appName.orEmpty()
        }

        appDetailContent.loadIcon(zoomImage, imageTag, iconRiv)
        appDetailContent.loadBlurredIcon(zoomImage, imageTag, summaryAboveBgIv, summaryBackBgIv, iconRiv)

        val developerName = simpleAppInfo.developerName
        // The developer line is hidden when the name is empty; otherwise the name is rendered as
        // HTML with a non-breaking space and ">" appended.
        developerTv.visibility = if (developerName.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (developerName.isNotEmpty()) {
            developerTv.text = HtmlUtils.fromHtml(developerName + "&nbsp;>")
        }
        // The click listener is set even when the line is hidden, and it opens the developer's
        // apps for this SimpleAppInfo.
        developerTv.setOnClickListener {
            ActivityLauncher.instance.openDeveloperApps(activity, simpleAppInfo)
        }

        // price
        val rating = simpleAppInfo.rating
        val priceInfo = simpleAppInfo.priceInfo
        // The link row is visible exactly when price info exists.
        goToGpLl.visibility = if (priceInfo != null) {
            View.VISIBLE
        } else {
            View.GONE
        }

        appNameTv.text = simpleAppInfo.appName

        // Every item is reset first because this method runs twice. Price takes priority over
        // rating, and a rating is shown only when above 0. For example, rating 4.5 with no price
        // shows the star and "4.5". With neither, the whole row is hidden.
        otherLl.visibility = View.VISIBLE
        scoreStartIv.visibility = View.GONE
        scoreNumberTv.visibility = View.GONE
        price01Tv.visibility = View.GONE
        price02RTv.visibility = View.GONE
        if (priceInfo != null) {
            price01Tv.visibility = View.VISIBLE
            price01Tv.text = priceInfo.price
            price02RTv.visibility = View.VISIBLE
            price02RTv.setHtmlText(SpanHelper.wrapStrikethrough(priceInfo.priceOld))
        } else if (rating > 0) {
            scoreStartIv.visibility = View.VISIBLE
            scoreStartIv.setImageDrawable(startIconDrawable)
            scoreNumberTv.visibility = View.VISIBLE
            scoreNumberTv.text = rating.toString()
        } else {
            otherLl.visibility = View.GONE
        }

        // The summary and top background take the second value from getLocation(summaryViewLl) as
        // their height. After the next layout, both backgrounds are resized to the app bar's
        // height. The listener removes itself, so each call resizes once.
        val maxHeight = LoadMoreViewHelper.instance.getLocation(summaryViewLl)[1]
        summaryViewLl.layoutParams.height = maxHeight
        summaryAboveBgIv.layoutParams.height = maxHeight
        appbarLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                appbarLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                summaryBackBgIv.layoutParams.height = appbarLayout.height
                summaryAboveBgIv.layoutParams.height = appbarLayout.height
                summaryBackBgIv.requestLayout()
            }
        })
        // Only the first, partial bind sets the transition name, matching createTransitionOptions.
        if (zoomImage) {
            ViewCompat.setTransitionName(iconRiv, "transition_app_detail_icon")
        }
    }

    /**
     * Used for the first load and for each retry, always with the same SimpleAppInfo.
     */
    private fun loadAppInfo(simpleAppInfo: SimpleAppInfo) {
        appDetailActPresenter.loadAppInfo(activity, simpleAppInfo)
    }

}
