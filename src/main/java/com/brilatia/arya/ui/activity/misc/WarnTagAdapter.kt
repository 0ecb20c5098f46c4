/*
 * Turns each warning tag into a view inflated from the tag layout, with the tag's text and an
 * icon. Highlighted tags (purchases and ads) get the alert outline icon. The content rating tag
 * gets the check outline icon. Both icons are built once per adapter, tinted with the theme's
 * major color at 14 dp, and shared by every view the adapter creates.
 */
package com.brilatia.arya.ui.activity.misc

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brilatia.arya.R
import com.brilatia.arya.ui.misc.IconHelper
import com.brilatia.arya.ui.widget.flowlayout.TagAdapter
import com.brilatia.arya.utils.ColorUtils
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.utils.color
import com.mikepenz.iconics.utils.sizeDp
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial

import java.util.ArrayList

internal class WarnTagAdapter(
    list: List<AppDetailPanel.WarnTagItem>,
    private val panel: AppDetailPanel,
    private val items: ArrayList<AppDetailPanel.WarnTagItem>,
) : TagAdapter<AppDetailPanel.WarnTagItem>(list) {

  private val okIcon = IconHelper.createIcon(
      panel.mContext,
      CommunityMaterial.Icon.cmd_check_circle_outline
  ).apply { color = IconicsColor.colorInt(ColorUtils.resolveThemeColor(panel.mContext, R.attr.themeMajorColor)); sizeDp = 14 }

  private val warnIcon = IconHelper.createIcon(
      panel.mContext,
      CommunityMaterial.Icon.cmd_alert_circle_outline
  ).apply { color = IconicsColor.colorInt(ColorUtils.resolveThemeColor(panel.mContext, R.attr.themeMajorColor)); sizeDp = 14 }

  override fun createView(position: Int, t: AppDetailPanel.WarnTagItem): View {
    // Inflated with no parent; the flow layout adds the returned view itself.
    val itemView = View.inflate(panel.mContext, R.layout.app_details_warn_tag, null)
    val warnTagTv = itemView.findViewById<TextView>(R.id.warn_tag_tv)
    val ivWarnTag = itemView.findViewById<ImageView>(R.id.warn_tag_iv)
    warnTagTv.text = t.info
    if (t.isHighlighted) {
      ivWarnTag.setImageDrawable(warnIcon)
    } else {
      ivWarnTag.setImageDrawable(okIcon)
    }
    return itemView
  }
}
