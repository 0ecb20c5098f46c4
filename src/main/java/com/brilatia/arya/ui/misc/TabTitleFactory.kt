/*
 * Builds the views for a pager tab strip. One is a badge-capable tab title that is white when
 * selected and uses the white_alpha_70 color otherwise. The other is a white underline indicator 2
 * dp tall. The badge is created hidden and stays hidden until something changes its visibility.
 * Spacing is given in dp and converted to pixels for the device.
 */
package com.brilatia.arya.ui.misc

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.brilatia.arya.R
import com.brilatia.arya.ui.widget.roundview.RoundTextView
import com.brilatia.arya.utils.DisplayUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

object TabTitleFactory {
  fun createBadgeTab(context: Context, title: String, onClickListener: View.OnClickListener): BadgePagerTitleView {
    val badgePagerTitleView = BadgePagerTitleView(context)
    val tabTitleView = net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView(context)
    tabTitleView.text = title
    tabTitleView.isAllCaps = true
    // 28 dp of horizontal padding on each side widens the tap target. There is no vertical
    // padding.
    tabTitleView.setPadding(
        DisplayUtils.dipToPx(context, 28f), 0,
        DisplayUtils.dipToPx(context, 28f), 0)
    tabTitleView.setSelectedColor(Color.WHITE)
    tabTitleView.setNormalColor(ContextCompat.getColor(context, R.color.white_alpha_70))
    badgePagerTitleView.innerPagerTitleView = tabTitleView

    // New message badge for setBadgeView
    val badgeTextView = RoundTextView(context)
    val lpTips = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
    badgeTextView.layoutParams = lpTips
    badgeTextView.setPadding(DisplayUtils.dipToPx(context, 3f), 0, DisplayUtils.dipToPx(context, 3f), 0)
    badgeTextView.setBackgroundColor(Color.WHITE)
    badgeTextView.setStrokeWidth(0)
    badgeTextView.setTextColor(Color.TRANSPARENT)
    badgeTextView.setCornerRadius(3)
    badgeTextView.setTextSize(9.5f)
    badgeTextView.setIsWidthHeightEqual(false)
    badgeTextView.setIsRadiusHalfHeight(false)
    badgeTextView.gravity = Gravity.CENTER
    // Starts GONE, so a tab shows no badge until its visibility changes.
    badgeTextView.visibility = View.GONE
    badgePagerTitleView.badgeView = badgeTextView
    // The badge is placed relative to the title's right edge and top edge, offset by −10 dp
    // horizontally and −3 dp vertically.
    badgePagerTitleView.setXBadgeRule(BadgeRule(BadgeAnchor.RIGHT_EDGE_CENTER_X, -DisplayUtils.dipToPx(context, 10f)))
    badgePagerTitleView.setYBadgeRule(BadgeRule(BadgeAnchor.TOP_EDGE_CENTER_Y, -DisplayUtils.dipToPx(context, 3f)))
    // Selecting the tab does not clear the badge.
    badgePagerTitleView.isAutoCancelBadge = false

    badgePagerTitleView.setOnClickListener(onClickListener)
    // View.setForeground exists only from API 23 (M), so older devices get no foreground drawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      badgePagerTitleView.foreground = ContextCompat.getDrawable(context, LoadMoreViewHelper.getForegroundDrawableRes(context))
    }
    return badgePagerTitleView
  }

  fun createIndicatorLine(context: Context): LinePagerIndicator {
    val indicator = LinePagerIndicator(context)
    indicator.setColors(Color.WHITE)
    // dipToPx returns an int, and multiplying by 1f turns it into the Float that setLineHeight
    // takes. For example, 2 dp at density 3 gives 6, which becomes 6.0f.
    indicator.setLineHeight(DisplayUtils.dipToPx(context, 2f) * 1f)
    return indicator
  }
}
