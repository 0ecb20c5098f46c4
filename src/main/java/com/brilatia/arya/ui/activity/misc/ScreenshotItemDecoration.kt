/*
 * Spaces the gallery items by 10 dp. Every item gets a left gap, and the last item also gets a
 * right gap, so the row has margins at both ends.
 */
package com.brilatia.arya.ui.activity.misc

import com.brilatia.arya.ui.activity.adapter.AppDetailScreenshotAdapter
import com.brilatia.arya.ui.activity.bean.ImageVideoItem
import com.brilatia.arya.ui.widget.divideritem.DividerConfig
import com.brilatia.arya.ui.widget.divideritem.DividerItemDecoration
import com.brilatia.arya.ui.widget.divideritem.DividerLine
import com.brilatia.arya.utils.DisplayUtils

import java.util.ArrayList

internal class ScreenshotItemDecoration(
    private val adapter: AppDetailScreenshotAdapter,
    private val panel: AppDetailPanel,
    private val items: ArrayList<ImageVideoItem>,
) : DividerItemDecoration() {

  private val spacing: DividerLine =
      DividerLine(0, DisplayUtils.dipToPx(panel.mContext, 10f))

  /**
   * The last-item case is checked first. A single screenshot, whose position 0 is also the last,
   * gets both gaps. With three items, position 2 gets both, and positions 0 and 1 get only the
   * left gap.
   */
  override fun getDividerConfig(pos: Int): DividerConfig {
    return when {
      pos == adapter.data.size - 1 -> DividerConfig.Builder()
          .setLeftLine(spacing)
          .setRightLine(spacing)
          .build()
      pos == 0 -> DividerConfig.Builder()
          .setLeftLine(spacing)
          .build()
      else -> DividerConfig.Builder()
          .setLeftLine(spacing)
          .build()
    }
  }
}
