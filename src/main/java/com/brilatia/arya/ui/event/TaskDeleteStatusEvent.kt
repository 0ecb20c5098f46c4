/*
 * Event reporting that a download task was deleted or renamed.
 */
package com.brilatia.arya.ui.event

import com.synetix.components.ultradownloader.db.DownloadTask

class TaskDeleteStatusEvent(
    val status: Status,
    val downloadTask: DownloadTask
) {

    enum class Status {
        DELETE, RENAME
    }

}
