/*
 * Event carrying an app install or removal with its app info and an optional download task.
 */
package com.brilatia.arya.ui.event

import com.synetix.components.ultradownloader.db.DownloadTask
import com.brilatia.arya.utils.bean.AppInfo

/**
 * 应用安装事件
 */
class AppInstalledStatusEvent(
    val status: Status,
    val appInfo: AppInfo,
    val downloadTask: DownloadTask?
) {

    enum class Status {
        INSTALL,
        REMOVE
    }

}
