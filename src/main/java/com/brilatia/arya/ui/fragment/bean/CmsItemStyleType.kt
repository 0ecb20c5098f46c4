/*
 * Lists row styles, each pairing the view-type id that CmsItemMulti reports with a layout resource
 * and a label.
 */
package com.brilatia.arya.ui.fragment.bean

import com.brilatia.arya.R

enum class CmsItemStyleType(val itemTypeId: Int, val itemResId: Int, val descItem: String = "") {
    Default(
        0,
        R.layout.item_multi_not_found
    ),
    /**
     * HotApp and HotGame share one layout, as do the three app-list styles; only their ids and
     * labels differ.
     */
    HotApp(1, R.layout.item_multi_hot_app_game, "热门App"),
    HotGame(2, R.layout.item_multi_hot_app_game, "热门游戏"),
    DeveloperAppList(
        3,
        R.layout.item_multi_norem_app_info_list, "开发者相关App"
    ),
    SimilarAppList(
        4,
        R.layout.item_multi_norem_app_info_list, "更多相关App"
    ),

    AppHistoryVersion(5, R.layout.item_multi_app_history_version, "历史版本"),

    SearchAppList(
        6,
        R.layout.item_multi_norem_app_info_list, "搜索出来相关App"
    )

}
