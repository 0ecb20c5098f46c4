/*
 * Pairs each screenshot item kind with a numeric view-type id and the layout resource used to draw
 * it.
 */
package com.brilatia.arya.ui.activity.bean

import com.brilatia.arya.R

enum class ImageVideoType(val itemTypeId: Int, val itemResId: Int) {
    Video(0, R.layout.item_appdetail_screenshot_video),
    Image(1, R.layout.item_appdetail_screenshot_image)
}
