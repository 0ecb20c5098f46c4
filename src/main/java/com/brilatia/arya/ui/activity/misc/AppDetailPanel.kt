/*
 * Fills the sections of an app detail screen from an AppDetail. Each bind method looks up its
 * views in the activity by id, sets text and icons, and hides its section when the data for it is
 * missing or empty. Clicks go to small listener classes that keep a reference to the panel and use
 * its context or activity. Some state lasts across binds: the screenshot decoration and the two
 * recommendation holders are created once and then reused, and the first icon that loads becomes
 * the placeholder for later icon loads. startTimeMillis, which init sets, and the revealed flag
 * control the single delayed circular reveal of the blurred header. Work that has to wait runs on
 * mainScope.
 */
package com.brilatia.arya.ui.activity.misc

import android.animation.Animator
import android.content.Context
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppSummary
import com.synetix.components.appmarket.core.misc.AppState
import com.synetix.components.appmarket.core.misc.getAppState
import com.brilatia.arya.R
import com.brilatia.arya.app.getShortUpdateTime
import com.brilatia.arya.model.net.glide.GlideDiskCache
import com.brilatia.arya.model.net.glide.listener.DrawableRequestListener
import com.brilatia.arya.model.net.glide.trans.BlurTransformation
import com.brilatia.arya.ui.activity.adapter.AppDetailScreenshotAdapter
import com.brilatia.arya.ui.activity.bean.ImageVideoItem
import com.brilatia.arya.ui.activity.bean.ImageVideoType
import com.brilatia.arya.ui.activity.bean.PictureSelectConfigBean
import com.brilatia.arya.ui.activity.bean.SimpleAppInfo
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.misc.LoadMoreViewHelper
import com.brilatia.arya.ui.misc.navigation.ActivityLauncher
import com.brilatia.arya.ui.misc.navigation.WebViewLauncher
import com.brilatia.arya.ui.widget.flowlayout.TagFlowLayout
import com.brilatia.arya.ui.widget.imageview.ArrowImageView
import com.brilatia.arya.ui.widget.other.PercentBar
import com.brilatia.arya.ui.widget.textview.RichTextView
import com.brilatia.arya.utils.ColorUtils
import com.brilatia.arya.utils.DisplayUtils
import com.brilatia.arya.utils.IntentUtils
import com.brilatia.arya.utils.text.HtmlUtils
import com.brilatia.arya.utils.progress.FormatUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.utils.color
import com.mikepenz.iconics.utils.sizeDp
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial

import io.codetail.animation.ViewAnimationUtils

import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Binds sections of the screen owned by mActivity; the coroutines it launches run on mainScope.
 */
class AppDetailPanel(internal val mActivity: FragmentActivity, private val mainScope: CoroutineScope) {

  /**
   * Looked up when the panel is constructed, so the activity's layout must already hold this view.
   * A null result fails the non-null declaration.
   */
  private val similarAppContainer: LinearLayout = mActivity.findViewById(R.id.more_similar_app_ll)

  /**
   * Created by the first bindGallery call that has items. Later calls keep this decoration, which
   * still holds the first adapter and item list.
   */
  private var screenshotDecoration: ScreenshotItemDecoration? = null
  /**
   * Created the first time a non-empty similar list arrives. After that it is only refilled
   * through setData.
   */
  private var similarAppView: AppRecommendHolder? = null
  private var developerAppView: AppRecommendHolder? = null

  /**
   * The activity itself. Listeners use it to start screens and to resolve strings.
   */
  internal val mContext: Context get() = mActivity

  /**
   * Set by init. revealAfterDelay measures elapsed time from this value. If init never ran, the
   * value stays 0 and no wait happens.
   */
  private var startTimeMillis: Long = 0L
  /**
   * Set once a reveal has started, so later successful blur loads do not start a second animation.
   */
  private var revealed = false

  /**
   * The drawable from the first successful icon load. Later loads show it as their placeholder
   * instead of the flat placeholder color.
   */
  private var placeholderDrawable: Drawable? = null

  fun init() {
    startTimeMillis = System.currentTimeMillis()
  }

  // ── share menu ──────────────────────────────────────────────────────────
  fun bindShareMenu(toolbar: Toolbar, appDetail: AppDetail) {
    // Clears the menu first so that binding again does not stack a second share item.
    toolbar.menu.clear()
    toolbar.inflateMenu(R.menu.menu_share)
    val shareUrl = appDetail.shareUrl.orEmpty()
    val item = toolbar.menu.findItem(R.id.action_share)
    item.icon = IconHelper.createWhiteIcon(mContext, GoogleMaterial.Icon.gmd_share)
    // With no share URL the item is disabled. The listener also checks for an empty URL.
    item.isEnabled = shareUrl.isNotEmpty()
    item.setOnMenuItemClickListener(ShareMenuItemListener(shareUrl, this, appDetail))
  }

  // ── gallery ─────────────────────────────────────────────────────────────
  fun bindGallery(appDetail: AppDetail) {
    val layout = mActivity.findViewById<LinearLayout>(R.id.gallery_ll)
    val galleryRv = mActivity.findViewById<RecyclerView>(R.id.gallery_rv)
    val list = appDetail.screenshotList
    val videoList = appDetail.videoInfoList
    // Videos are added before screenshots. With 2 videos and 3 screenshots, position 2 is the
    // first screenshot, and click positions index this same order.
    val items = ArrayList<ImageVideoItem>()
    videoList?.apply {
      for (video in this) {
        items.add(ImageVideoItem(ImageVideoType.Video, ImageVideoItem.VideoBean.FACTORY.create(video)))
      }
    }
    list?.apply {
      for (image in this) {
        items.add(ImageVideoItem(ImageVideoType.Image, ImageVideoItem.PictureBean.FACTORY.create(image)))
      }
    }
    // When both lists are null or empty the whole gallery is hidden, and no adapter or decoration
    // is set up.
    if (items.isEmpty()) {
      layout.visibility = View.GONE
      return
    }
    // The adapter starts empty and receives the items through setNewData once the decoration is in
    // place.
    val adapter = AppDetailScreenshotAdapter(ArrayList())
    galleryRv.setHasFixedSize(true)
    galleryRv.layoutParams.height = DisplayUtils.dipToPx(mContext, 192f)
    galleryRv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
    galleryRv.adapter = adapter
    // This guard keeps repeated binds from adding another decoration each time.
    if (screenshotDecoration == null) {
      screenshotDecoration = ScreenshotItemDecoration(adapter, this, items)
      galleryRv.addItemDecoration(screenshotDecoration!!)
    }
    adapter.setNewData(ArrayList<ImageVideoItem?>(items))
    val clickListener = object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View,
          position: Int) {
        // Uses the items list captured by this bind, so positions match what the adapter shows.
        val config = buildScreenshotSelection(items, position)
        if (config != null) {
          ActivityLauncher.openPictureBrowse(mContext, config)
        }
      }
    }
    adapter.setOnItemClickListener(clickListener)
    layout.visibility = View.VISIBLE
  }

  /**
   * Builds the picture browser config for [all], starting at [startIndex].
   * Returns null if [all] is empty or [startIndex] is out of range.
   */
  private fun buildScreenshotSelection(
      all: List<ImageVideoItem>,
      startIndex: Int,
  ): PictureSelectConfigBean? {
    // An empty list or an out-of-range index returns null, and the click then opens nothing.
    if (all.isEmpty() || startIndex < 0 || startIndex >= all.size) return null
    val builder = PictureSelectConfigBean.PictureSelectConfigBeanBuilder()
    builder.setSelectIndex(startIndex)
    for (item in all) {
      when (item.imageVideoType) {
        ImageVideoType.Image -> {
          // The !! assumes each item carries the bean that matches its type, as bindGallery builds
          // them.
          val picture = item.pictureBean!!
          // Every picture opened from here is marked as downloadable and shareable.
          picture.isDownload = true
          picture.isShare = true
          builder.addPicture(picture)
        }
        ImageVideoType.Video -> {
          val video = item.videoBean!!
          builder.addVideo(video)
        }
      }
    }
    return builder.build()
  }

  // ── description ─────────────────────────────────────────────────────────
  fun bindDescription(appDetail: AppDetail) {
    val rtv = mActivity.findViewById<RichTextView>(R.id.description_rtv)
    val llVersion = mActivity.findViewById<LinearLayout>(R.id.version_ll)
    val ivOfficial = mActivity.findViewById<ImageView>(R.id.official_iv)
    val tvVersion = mActivity.findViewById<TextView>(R.id.version_tv)
    val tvDate = mActivity.findViewById<TextView>(R.id.update_data_tv)
    val tvSize = mActivity.findViewById<TextView>(R.id.size_tv)
    val tvType = mActivity.findViewById<TextView>(R.id.type_tv)
    val tvGroup = mActivity.findViewById<TextView>(R.id.group_tv)
    val tvSuit = mActivity.findViewById<TextView>(R.id.suit_tv)
    val tvSource = mActivity.findViewById<TextView>(R.id.source_tv)
    val tvPermission = mActivity.findViewById<TextView>(R.id.permission_tv)
    val llExpandDesc = mActivity.findViewById<LinearLayout>(R.id.expand_desc_ll)
    val flRightArrow = mActivity.findViewById<FrameLayout>(R.id.desc_right_arrow_fl)
    val ivRightArrow = mActivity.findViewById<ArrowImageView>(R.id.desc_right_arrow_iv)
    val contentRatingTfl = mActivity.findViewById<TagFlowLayout<WarnTagItem>>(R.id.content_rating_tfl)

    val desText = appDetail.description.orEmpty()
    if (appDetail.isOfficial) {
      ivOfficial.visibility = View.VISIBLE
      ivOfficial.setImageDrawable(IconHelper.createVerifiedIcon(mContext))
      llVersion.setOnClickListener(object : View.OnClickListener {
        override fun onClick(it: View) {
          WebViewLauncher.openOfficialSafeUrl(mContext)
        }
      })
    } else {
      ivOfficial.visibility = View.GONE
    }
    // The expand listener reads this tag: true makes the first tap expand. Setting it on every bind
    // resets the toggle state.
    flRightArrow.tag = true
    // Each bind starts the description collapsed to 4 lines, with the expand area hidden to match.
    rtv.setMaxLines(4)
    rtv.setHtmlText(desText)
    llExpandDesc.visibility = View.GONE
    tvVersion.text = appDetail.versionName
    tvDate.text = appDetail.getShortUpdateTime()
    // When there is no apk asset, the size shows as the formatted value of 0 and the type as "-".
    val size = appDetail.apkAsset?.size ?: 0L
    tvSize.text = FormatUtils.formatFileSize(size)
    tvType.text = appDetail.apkAsset?.format ?: "-"
    tvGroup.text = appDetail.categoryName
    tvSuit.text = buildListText(appDetail)
    tvSource.text = appDetail.appSource?.name ?: "-"
    // The source is passed even when it is null. The listener checks for a usable URL at click
    // time.
    tvSource.setOnClickListener(UrlClickListener(appDetail.appSource, this, appDetail))
    bindPermission(tvPermission, appDetail)
    bindWarnTags(contentRatingTfl, appDetail)
    // The listener keeps desText so it can set the HTML again after changing the line limit.
    flRightArrow.setOnClickListener(ExpandToggleListener(flRightArrow,
        rtv, ivRightArrow, llExpandDesc, desText))
  }

  /**
   * Puts the first content-rating entry on its own line and joins the rest with commas.
   * ["A","B","C"] gives "A\nB,C", ["A"] gives "A", and null or empty gives "-".
   */
  private fun buildListText(appDetail: AppDetail): String {
    val list = appDetail.contentRating
    val sb = StringBuilder()
    if (list != null && list.isNotEmpty()) {
      list.forEachIndexed { index, s ->
        if (index == 0 && list.size != 1) {
          sb.append(s).append('\n')
        } else {
          sb.append(s)
          if (index + 1 != list.size) {
            sb.append(",")
          }
        }
      }
    } else {
      sb.append("-")
    }
    return sb.toString()
  }

  /**
   * Shows the formatted permission text only when the first value of the pair is non-empty. It
   * uses the second value, or the "other" string when that is null. Otherwise it shows "-".
   */
  private fun bindPermission(tvPermission: TextView, appDetail: AppDetail) {
    val permissions = appDetail.permissions
    var showText: String? = null
    var cleanTitle: String? = null
    if (permissions != null && permissions.isNotEmpty()) {
      val pair = FormatUtils.buildPermissionDescriptions(mContext, permissions)
      cleanTitle = pair.first
      val second: String? = pair.second
      if (!cleanTitle.isNullOrEmpty()) {
        showText = second ?: mContext.getString(R.string.other)
      }
    }
    // showText is HTML and is rendered through HtmlUtils.
    tvPermission.text = if (showText != null) HtmlUtils.fromHtml(showText) else "-"
    if (cleanTitle != null) {
      // The underline and the click listener are added whenever a title came back non-null.
      val paint = tvPermission.paint
      // Underline text
      paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
      tvPermission.setOnClickListener(PermissionClickListener(cleanTitle, tvPermission, this))
    }
  }

  /**
   * Builds tags in a fixed order: purchase, then ads, both highlighted, then the first content
   * rating, not highlighted. An app with purchases and one rating gets two tags. With no tags the
   * flow layout is hidden.
   */
  private fun bindWarnTags(
      contentRatingTfl: TagFlowLayout<WarnTagItem>,
      appDetail: AppDetail,
  ) {
    val warnList = ArrayList<WarnTagItem>()
    if (appDetail.isBuy) {
      warnList.add(WarnTagItem(true, mContext.getString(R.string.has_product)))
    }
    if (appDetail.adSupported) {
      warnList.add(WarnTagItem(true, mContext.getString(R.string.has_ad)))
    }
    val list = appDetail.contentRating
    if (list != null && list.isNotEmpty()) {
      val rating = list[0]
      warnList.add(WarnTagItem(false, rating))
    }
    if (warnList.isEmpty()) {
      contentRatingTfl.visibility = View.GONE
    } else {
      contentRatingTfl.visibility = View.VISIBLE
      val adapter = WarnTagAdapter(warnList, this, warnList)
      contentRatingTfl.setAdapter(adapter)
    }
  }

  // ── what’s new ──────────────────────────────────────────────────────────
  fun bindWhatNew(appDetail: AppDetail) {
    val llUpdate = mActivity.findViewById<LinearLayout>(R.id.update_group_ll)
    val tvUpdateTime = mActivity.findViewById<TextView>(R.id.update_time_tv)
    val tvVersion = mActivity.findViewById<TextView>(R.id.version_tv_2)
    val whatNewInfoRtv = mActivity.findViewById<RichTextView>(R.id.what_new_info_rtv)
    val whatNewRightArrowFl = mActivity.findViewById<FrameLayout>(R.id.what_new_right_arrow_fl)
    val ivRightArrow = mActivity.findViewById<ArrowImageView>(R.id.what_new_right_arrow_iv)

    // Empty update text hides the section and returns before any views or listeners are set.
    val desText = appDetail.updateText.orEmpty()
    if (desText.isEmpty()) {
      llUpdate.visibility = View.GONE
      return
    }
    llUpdate.visibility = View.VISIBLE
    tvUpdateTime.text = appDetail.getShortUpdateTime()
    tvVersion.text = mContext.getString(R.string.version_) + appDetail.versionName
    whatNewInfoRtv.setMaxLines(4)
    whatNewInfoRtv.setHtmlText(desText)
    whatNewRightArrowFl.setOnClickListener(WhatNewToggleListener(whatNewRightArrowFl, whatNewInfoRtv,
        ivRightArrow, desText))

    // Waits 300 ms so the text has been laid out before isTruncated is checked. Only truncated
    // text gets a visible arrow and a true tag.
    mainScope.launch {
      withContext(Dispatchers.IO) {
        delay(300)
      }
      if (whatNewInfoRtv.isTruncated()) {
        // A true tag makes the next tap on the arrow expand the text.
        whatNewRightArrowFl.tag = true
        whatNewRightArrowFl.setVisibility(View.VISIBLE)
        whatNewRightArrowFl.setEnabled(true)
      } else {
        whatNewRightArrowFl.tag = false
        whatNewRightArrowFl.setVisibility(View.GONE)
        whatNewRightArrowFl.setEnabled(false)
      }
    }
  }

  // ── similar / developer panels ─────────────────────────────────────────
  fun bindRecommendations(
      simpleAppInfo: SimpleAppInfo,
      similarAppList: List<AppSummary>,
      developerAppList: List<AppSummary>,
  ) {
    // An empty list leaves any existing holder as it is, still showing its earlier data. The order
    // of holders in the container follows which list first became non-empty; when both do so in
    // the same call, the similar holder comes first.
    if (similarAppList.isNotEmpty()) {
      if (similarAppView == null) {
        similarAppView = AppRecommendHolder(mContext)
        similarAppContainer.addView(similarAppView!!.view)
        similarAppView!!.setTitleClickListener(
            SimilarMoreClickListener(similarAppView!!, this, simpleAppInfo))
        val title = similarAppView!!.context.getString(R.string.recommend_similar)
        similarAppView!!.setData(title, similarAppList.toMutableList())
      } else {
        similarAppView?.apply {
          val title = context.getString(R.string.recommend_similar)
          this.setData(title, similarAppList.toMutableList())
        }
      }
    }
    if (developerAppList.isNotEmpty()) {
      if (developerAppView == null) {
        developerAppView = AppRecommendHolder(mContext)
        similarAppContainer.addView(developerAppView!!.view)
        developerAppView!!.setTitleClickListener(
            DeveloperMoreClickListener(developerAppView!!, this, simpleAppInfo))
        val developerRecommend = developerAppView!!.context.getString(R.string.recommend_developer)
        developerAppView!!.setData(developerRecommend, developerAppList.toMutableList())
      } else {
        developerAppView?.apply {
          val developerRecommend = context.getString(R.string.recommend_developer)
          this.setData(developerRecommend, developerAppList.toMutableList())
        }
      }
    }
  }

  // ── history ─────────────────────────────────────────────────────────────
  fun bindHistory(appDetail: AppDetail) {
    val llHistory = mActivity.findViewById<LinearLayout>(R.id.history_ll)
    val appDigest = appDetail.appDigest
    // Shown only when the history flag is set and a digest is present.
    if (appDetail.existHistoryApp && appDigest != null) {
      llHistory.visibility = View.VISIBLE
      llHistory.setOnClickListener(object : View.OnClickListener {
        override fun onClick(it: View) {
          ActivityLauncher.openHistoryVersions(mContext, appDigest)
        }
      })
    } else {
      llHistory.visibility = View.GONE
    }
  }

  // ── report ──────────────────────────────────────────────────────────────
  fun bindReport(appDetail: AppDetail) {
    val ivReport = mActivity.findViewById<ImageView>(R.id.report_iv)
    val llReport = mActivity.findViewById<LinearLayout>(R.id.report_ll)
    val url = appDetail.reportUrl.orEmpty()
    // An empty report URL hides the report entry.
    if (url.isNotEmpty()) {
      llReport.visibility = View.VISIBLE
      ivReport.setImageDrawable(
          IconHelper.createIcon(mContext, GoogleMaterial.Icon.gmd_report).apply {
            sizeDp = 16
            color = IconicsColor.colorInt(ColorUtils.resolveThemeColor(mContext, R.attr.themeMajorColor))
          })
      llReport.setOnClickListener(object : View.OnClickListener {
        override fun onClick(it: View) {
          WebViewLauncher.openReportUrl(mContext, url)
        }
      })
    } else {
      llReport.visibility = View.GONE
    }
  }

  // ── score ───────────────────────────────────────────────────────────────
  fun bindScore(appDetail: AppDetail) {
    val llScore = mActivity.findViewById<LinearLayout>(R.id.score_group_ll)
    val tvAverageScore = mActivity.findViewById<TextView>(R.id.average_score_tv)
    val tvAveragePeople = mActivity.findViewById<TextView>(R.id.average_people_tv)
    val pb1 = mActivity.findViewById<PercentBar>(R.id.score_pb_1)
    val pb2 = mActivity.findViewById<PercentBar>(R.id.score_pb_2)
    val pb3 = mActivity.findViewById<PercentBar>(R.id.score_pb_3)
    val pb4 = mActivity.findViewById<PercentBar>(R.id.score_pb_4)
    val pb5 = mActivity.findViewById<PercentBar>(R.id.score_pb_5)
    val tv1 = mActivity.findViewById<TextView>(R.id.score_tv_1)
    val tv2 = mActivity.findViewById<TextView>(R.id.score_tv_2)
    val tv3 = mActivity.findViewById<TextView>(R.id.score_tv_3)
    val tv4 = mActivity.findViewById<TextView>(R.id.score_tv_4)
    val tv5 = mActivity.findViewById<TextView>(R.id.score_tv_5)

    val scoreNumber1 = appDetail.scoreNumber1
    val scoreNumber2 = appDetail.scoreNumber2
    val scoreNumber3 = appDetail.scoreNumber3
    val scoreNumber4 = appDetail.scoreNumber4
    val scoreNumber5 = appDetail.scoreNumber5
    // The section is shown only when at least one rating exists in any of the five buckets.
    val scoreTotalNumber = scoreNumber1 + scoreNumber2 + scoreNumber3 + scoreNumber4 + scoreNumber5
    if (scoreTotalNumber > 0L) {
      llScore.visibility = View.VISIBLE
      // A positive average is shown as is; otherwise "0" is shown.
      tvAverageScore.text = if (appDetail.averageStar > 0) appDetail.averageStar.toString() else "0"
      tvAveragePeople.text = FormatUtils.formatNumber(scoreTotalNumber)
      // One star drawable is built and shared by all five rows.
      val iconDrawable = IconHelper.createStarIcon(mContext).apply {
        sizeDp = 10
        color = IconicsColor.colorInt(ContextCompat.getColor(mContext, R.color.material_grey_500))
      }
      bindScoreRow(tv1, pb1, scoreNumber1, scoreTotalNumber, iconDrawable)
      bindScoreRow(tv2, pb2, scoreNumber2, scoreTotalNumber, iconDrawable)
      bindScoreRow(tv3, pb3, scoreNumber3, scoreTotalNumber, iconDrawable)
      bindScoreRow(tv4, pb4, scoreNumber4, scoreTotalNumber, iconDrawable)
      bindScoreRow(tv5, pb5, scoreNumber5, scoreTotalNumber, iconDrawable)
    } else {
      llScore.visibility = View.GONE
    }
  }

  private fun bindScoreRow(
      textView: TextView,
      percentBar: PercentBar,
      scoreNumber: Long,
      total: Long,
      iconDrawable: Drawable,
  ) {
    LoadMoreViewHelper.setDrawables(textView, null, null, iconDrawable, null)
    // Each bar's fill comes from its bucket count against the total across all buckets.
    val percentage = FormatUtils.getPercentage(scoreNumber, total)
    percentBar.setPercent(percentage)
  }

  // ── gp buy ──────────────────────────────────────────────────────────────
  fun bindGpBuy(appDetail: AppDetail) {
    val llGpBuy = mActivity.findViewById<LinearLayout>(R.id.gp_buy_ll)
    // Visible only when the app state is AppState.Price.
    llGpBuy.visibility = if (appDetail.getAppState() == AppState.Price) View.VISIBLE
    else View.GONE
  }

  // ── pre register ────────────────────────────────────────────────────────
  fun bindPreRegisterInfo(appDetail: AppDetail) {
    val llPreRegister = mActivity.findViewById<LinearLayout>(R.id.pre_register_info_ll)
    val llReplacetime = mActivity.findViewById<LinearLayout>(R.id.replace_time_ll)
    val ivReplaceTime = mActivity.findViewById<ImageView>(R.id.replace_time_iv)
    val tvReplaceTime = mActivity.findViewById<TextView>(R.id.replace_time_tv)
    val llPeopleCount = mActivity.findViewById<LinearLayout>(R.id.people_count_ll)
    val ivPeopleCount = mActivity.findViewById<ImageView>(R.id.people_count_iv)
    val tvPeopleCount = mActivity.findViewById<TextView>(R.id.people_count_tv)
    val preRegister = appDetail.preRegister
    // Pre-register info appears only in the PreRegister state, and only when pre-register data
    // exists.
    if (appDetail.getAppState() != AppState.PreRegister || preRegister == null) {
      llPreRegister.visibility = View.GONE
      return
    }
    val releaseDate = preRegister.releaseDate.orEmpty()
    val preRegisterCount = preRegister.preRegisterCount
    // Hidden when there is neither a release date nor a positive count. Otherwise each of the two
    // rows is shown or hidden on its own.
    if (releaseDate.isEmpty() && preRegisterCount <= 0L) {
      llPreRegister.visibility = View.GONE
      return
    }
    llPreRegister.visibility = View.VISIBLE
    if (releaseDate.isNotEmpty()) {
      llReplacetime.visibility = View.VISIBLE
      tvReplaceTime.text = releaseDate
    } else {
      llReplacetime.visibility = View.GONE
    }
    if (preRegisterCount > 0) {
      llPeopleCount.visibility = View.VISIBLE
      val text = FormatUtils.formatNumber(preRegisterCount)
      // The formatted count is placed into the string resource.
      val person = mContext.getString(R.string.pre_register_people_info, text)
      tvPeopleCount.text = person
    } else {
      llPeopleCount.visibility = View.GONE
    }
  }

  fun bindPreRegisterAddress(appDetail: AppDetail) {
    val llPreRegisterAddress = mActivity.findViewById<LinearLayout>(R.id.pre_register_address_ll)
    val tvPreRegisterAddress = mActivity.findViewById<TextView>(R.id.pre_register_address_tv)
    val preRegister = appDetail.preRegister
    // A null or empty official URL hides the address row.
    if (appDetail.getAppState() != AppState.PreRegister || preRegister == null
        || preRegister.officialUrl.isNullOrEmpty()) {
      llPreRegisterAddress.visibility = View.GONE
      return
    }
    llPreRegisterAddress.visibility = View.VISIBLE
    llPreRegisterAddress.setOnClickListener(object : View.OnClickListener {
      override fun onClick(it: View) {
        // officialUrl is read again at click time, so orEmpty guards the value passed to openUrl.
        IntentUtils.openUrl(mContext, preRegister.officialUrl.orEmpty())
      }
    })
    tvPreRegisterAddress.text = preRegister.officialUrl
  }

  // ── icon / blurred loaders ──────────────────────────────────────────────
  fun loadIcon(isFirstIn: Boolean, iconUrl: Any, iconRiv: ImageView) {
    // On the first load the drawable that arrives is kept. Later loads use it as the placeholder,
    // or fall back to the placeholder color if the first load never succeeded.
    if (isFirstIn) {
      GlideDiskCache
          .GlideImageLoader(mContext, iconUrl)
          .options(GlideDiskCache.placeholderOptions(R.color.placeholder_color))
          .listener(object : DrawableRequestListener() {
            override fun handleResource(resource: Drawable) {
              placeholderDrawable = resource
            }

            // A failure leaves placeholderDrawable unchanged.
            override fun handleFailure() {
            }

          })
          .into(iconRiv)
    } else {
      val loader = GlideDiskCache.GlideImageLoader(mContext, iconUrl)
      if (placeholderDrawable != null) {
        loader.options(GlideDiskCache.placeholderOptions(placeholderDrawable!!))
      } else {
        loader.options(GlideDiskCache.placeholderOptions(R.color.placeholder_color))
      }
      loader.into(iconRiv)
    }
  }

  fun loadBlurredIcon(
      isFirstIn: Boolean,
      iconUrl: Any,
      summaryAboveBgIv: ImageView,
      summaryBackBgIv: ImageView,
      iconRiv: ImageView,
  ) {
    // Only a String iconUrl counts as a URL. It decides both the target view and whether the
    // reveal runs.
    val isLoadUrl = iconUrl is String
    // On first entry with a non-String source, the blur goes into the upper view. In every other
    // case it goes into the back view.
    val imageView = if (isFirstIn && !isLoadUrl) {
      summaryAboveBgIv
    } else {
      summaryBackBgIv
    }
    // The background of the upper view is set only on first entry: translucent white for a String
    // URL, the theme's app background otherwise.
    if (isFirstIn) {
      if (isLoadUrl) {
        summaryAboveBgIv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white_alpha_85))
      } else {
        summaryAboveBgIv.setBackgroundColor(
            ColorUtils.resolveThemeColor(mContext, R.attr.appBackground))
      }
    }
    val blurOptions = GlideDiskCache.defaultRequestOptions().transform(
        BlurTransformation(mContext, 23, 30))
    GlideDiskCache
        .GlideImageLoader(mContext, iconUrl)
        .options(blurOptions)
        .listener(object : DrawableRequestListener() {
          override fun handleResource(resource: Drawable) {
            // The reveal follows only loads from a String URL.
            if (isLoadUrl) {
              revealAfterDelay(summaryBackBgIv, iconRiv)
            }
          }

          override fun handleFailure() {
          }

        })
        .into(imageView)
  }

  /**
   * Hides the back view, waits until at least 760 ms have passed since init, then reveals the view
   * in a circle that grows from the icon's center.
   */
  private fun revealAfterDelay(summaryBackBgIv: ImageView, iconRiv: ImageView) {
    if (revealed) return
    mainScope.launch {
      revealed = true
      summaryBackBgIv.visibility = View.INVISIBLE
      withContext(Dispatchers.IO) {
        val used = System.currentTimeMillis() - startTimeMillis
        // If init ran 500 ms ago, this waits 260 ms. If it ran 900 ms ago, there is no wait.
        if (used < 760) {
          delay(760 - used)
        }
      }
      summaryBackBgIv.visibility = View.VISIBLE
      val location = IntArray(2)
      // cx and cy come from the icon's on-screen location, moved to its center.
      iconRiv.getLocationOnScreen(location)
      var cx = location[0]
      cx += iconRiv.width / 2
      var cy = location[1]
      cy += iconRiv.height / 2
      // Below API 19, the status bar height is subtracted from cy.
      if (Build.VERSION.SDK_INT < 19) {
        cy -= DisplayUtils.getStatusBarHeight()
      }
      val point = Point(cx, cy)
      val targetPoint = Point(summaryBackBgIv.width / 2, summaryBackBgIv.height / 2)
      val distance = sqrt(
          (point.y - targetPoint.y.toDouble()).pow(2.0)
              + (point.x - targetPoint.x.toDouble()).pow(2.0))
      val width = summaryBackBgIv.width.toDouble()
      val height = summaryBackBgIv.height.toDouble()
      // The radius is half the view's diagonal plus the distance from the icon to the view's
      // center. For a 1080x600 view, that is about 617.7 plus, say, 340, giving about 957.7.
      val radius = hypot(width / 2f, height / 2f).toFloat() + distance.toFloat()
      val circularReveal: Animator =
          ViewAnimationUtils.createCircularReveal(summaryBackBgIv, cx, cy, 0f, radius, View.LAYER_TYPE_HARDWARE)
      circularReveal.duration = 500L
      circularReveal.interpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator()
      circularReveal.start()
    }
  }

  /**
   * In WarnTagAdapter, a highlighted tag gets the alert icon and any other tag gets the check
   * icon.
   */
  internal class WarnTagItem(val isHighlighted: Boolean, val info: String)

  companion object
}
