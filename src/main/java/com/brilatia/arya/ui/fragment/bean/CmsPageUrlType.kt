/*
 * Names page kinds, each with a text label; Default's label is empty.
 */
package com.brilatia.arya.ui.fragment.bean

enum class CmsPageUrlType(
    val descUrl: String = ""
){
    Default(),
    HotApp("热门APP"),
    HotGame("热门游戏"),
    DeveloperAppList("开发者应用集合"),
    SimilarAppList("相似应用集合"),
    AppHistoryVersion("版本历史"),
    SearchApp("首页搜索")

}
