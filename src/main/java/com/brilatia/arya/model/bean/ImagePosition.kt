/*
 * Pairs each image placement with a width and a height value.
 */
package com.brilatia.arya.model.bean

enum class ImagePosition(val w: Int, val h: Int) {
    Default(0, 0),
    Icon(400, 0),
    RecommendBanner(800, 0),
    RecommendNews(400, 0),
    AppDetailScreen(0, 500),
}
