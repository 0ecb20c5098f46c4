/*
 * Builds icon drawables from the two registered icon fonts. init must run once with the
 * application before any icon is created, because it initializes the library and registers both
 * font sets.
 */
package com.brilatia.arya.ui.misc

import android.app.Application
import android.content.Context
import android.graphics.Color
import com.brilatia.arya.R
import com.brilatia.arya.utils.ColorUtils
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.color
import com.mikepenz.iconics.utils.sizeDp

object IconHelper {

  fun init(application: Application) {
    Iconics.init(application)
    Iconics.registerFont(GoogleMaterial)
    Iconics.registerFont(CommunityMaterial)
  }

  fun createIcon(context: Context, icon: IIcon): IconicsDrawable {
    return IconicsDrawable(context, icon)
  }

  /**
   * Same drawable as createIcon, but fixed to white at 20 dp.
   */
  fun createWhiteIcon(context: Context, icon: IIcon): IconicsDrawable {
    return IconicsDrawable(context, icon)
      .apply {
        color = IconicsColor.colorInt(Color.WHITE)
        sizeDp = 20
      }
  }

  /**
   * Tinted with the themeMajorColor attribute resolved from the given context, so it follows that
   * context's theme. Sized to 12 dp.
   */
  fun createVerifiedIcon(context: Context): IconicsDrawable {
    return createIcon(context, GoogleMaterial.Icon.gmd_verified_user)
      .apply {
        color =
            IconicsColor.colorInt(ColorUtils.resolveThemeColor(context, R.attr.themeMajorColor))

        sizeDp = 12
      }
  }

  /**
   * Unlike the other helpers, this leaves the library's default color and size.
   */
  fun createStarIcon(context: Context): IconicsDrawable {
    return createIcon(context, GoogleMaterial.Icon.gmd_star)
  }
}
