/*
 * Holds the label and icon shown for a download, serialized with the keys "label" and "icon". Its
 * factories copy them from an app detail or an update, replacing a null name with an empty label;
 * the icon may stay null.
 */
package com.brilatia.arya.ui.misc.download

import com.synetix.components.appmarket.core.model.AppDetail
import com.synetix.components.appmarket.core.model.AppImage
import com.synetix.components.appmarket.core.model.AppUpdate
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DownloadTaskInfo(
    @Expose
    @SerializedName("label")
    val label: String,
    @Expose
    @SerializedName("icon")
    val icon: AppImage?,
) {
    companion object {
        fun fromAppDetail(appDetail: AppDetail) = DownloadTaskInfo(appDetail.appName ?: "", appDetail.appIcon)

        fun fromAppUpdate(appUpdate: AppUpdate) = DownloadTaskInfo(appUpdate.label ?: "", appUpdate.icon)
    }
}
